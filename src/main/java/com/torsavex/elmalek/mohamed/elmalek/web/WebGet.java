/*
 * Sends an HTTP GET with OkHttp the moment it is constructed and routes the outcome to the one
 * receiver it was given. Each constructor stores a receiver, the URL and a tag, then calls
 * sendGet, which enqueues the request with this object as callback. OkHttp later calls onFailure
 * on transport errors, or onResponse, which parses the body as a JSON array and passes it on with
 * the tag, on an OkHttp worker thread rather than the UI thread.
 */
package com.torsavex.elmalek.mohamed.elmalek.web;

import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseListFragment;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseService;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;

public class WebGet implements Callback {

    private String mLink;
    private BaseActivity mBaseActivity;
    private BaseService mBaseService;
    private BaseListFragment mBaseListFragment;
    private ActivityHelper.Tags TAG;
    private OkHttpClient okHttpClient;


    public WebGet(BaseActivity baseActivity, String link, ActivityHelper.Tags tag) {

        // Only this receiver field is set; the other two stay null, and the callbacks pick the
        // target by testing them in order.
        mBaseActivity = baseActivity;
        mLink = link;
        TAG = tag;

        sendGet();
    }

    public WebGet(BaseService baseService, String link, ActivityHelper.Tags tag) {

        mBaseService = baseService;
        mLink = link;
        TAG = tag;

        sendGet();
    }

    public WebGet(BaseListFragment baseListFragment, String link, ActivityHelper.Tags tag) {

        mBaseListFragment = baseListFragment;
        mLink = link;
        TAG = tag;

        sendGet();
    }

    public void sendGet() {
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(mLink)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // If neither an activity nor a service was set, the list fragment is assumed; the
        // IOException itself is not forwarded.
        if (mBaseActivity != null)
            mBaseActivity.onFailedResult();
        else if (mBaseService != null)
            mBaseService.onFailedResult();
        else
            mBaseListFragment.onFailedResult();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            // Every HTTP status lands here rather than in onFailure, so an error page also reaches
            // the JSON parser.
            String responseText = response.body().string();
            JSONArray models = new JSONArray(responseText);

            if (mBaseActivity != null)
                mBaseActivity.onCallBackResult(models, TAG);
            else if (mBaseService != null)
                mBaseService.onCallBackResult(models, TAG);
            else
                mBaseListFragment.onCallBackResult(models, TAG);

        } catch (Exception e) {
            // Parse errors and exceptions from the receiver end here, so no callback fires for
            // them.
            e.printStackTrace();
        }
    }
}
