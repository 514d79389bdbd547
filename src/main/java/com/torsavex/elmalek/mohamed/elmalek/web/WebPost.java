/*
 * Sends an HTTP POST with OkHttp as soon as it is constructed and reports the outcome to the
 * single receiver passed in. The constructors store the receiver, URL, body and tag, then call
 * sendPost, which enqueues the request with this object as callback. On a transport error
 * onFailure notifies the receiver; otherwise onResponse reads the whole body, parses it as a JSON
 * array and delivers it with the tag, all on an OkHttp worker thread.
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
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;

public class WebPost implements Callback {

    private String mLink;
    private BaseActivity mBaseActivity;
    private BaseService mBaseService;
    private BaseListFragment mBaseListFragment;
    private ActivityHelper.Tags TAG;
    private OkHttpClient okHttpClient;
    private RequestBody mFormBody;


    /**
     * The body is sent as given; its own media type, if any, replaces the JSON Content-Type header.
     */
    public WebPost(BaseActivity baseActivity, String link, RequestBody formBody, ActivityHelper.Tags tag) {

        // Leaving the other two receivers null is what lets the callbacks find this one.
        mBaseActivity = baseActivity;
        mLink = link;
        mFormBody = formBody;
        TAG = tag;

        sendPost();
    }

    public WebPost(BaseService baseService, String link, RequestBody formBody, ActivityHelper.Tags tag) {

        mBaseService = baseService;
        mLink = link;
        mFormBody = formBody;
        TAG = tag;

        sendPost();
    }

    public WebPost(BaseListFragment baseListFragment, String link, RequestBody formBody, ActivityHelper.Tags tag) {

        mBaseListFragment = baseListFragment;
        mLink = link;
        mFormBody = formBody;
        TAG = tag;

        sendPost();
    }

    public void sendPost() {
        okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(mLink)
                .post(mFormBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and a callback fires later on another thread, so the caller must
        // not expect a result when the constructor returns.
        call.enqueue(this);
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // Same dispatch order as onResponse: activity, then service, then list fragment.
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
            // string() loads the full body and closes it; this runs for any HTTP status, including
            // 4xx and 5xx.
            String responseText = response.body().string();
            // A top-level JSON object such as {"ok":true} throws here instead of being delivered.
            JSONArray models = new JSONArray(responseText);

            if (mBaseActivity != null)
                mBaseActivity.onCallBackResult(models, TAG);
            else if (mBaseService != null)
                mBaseService.onCallBackResult(models, TAG);
            else
                mBaseListFragment.onCallBackResult(models, TAG);

        } catch (Exception e) {
            // Errors from parsing or from the receiver are only printed; onFailedResult is not
            // called for them.
            e.printStackTrace();
        }
    }
}
