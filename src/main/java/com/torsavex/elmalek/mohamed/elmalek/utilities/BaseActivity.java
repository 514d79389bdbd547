/*
 * Activity base whose network callbacks do nothing, so subclasses override only what they use and
 * can be passed to WebGet or WebPost.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

import android.support.v7.app.AppCompatActivity;

import org.json.JSONArray;

public class BaseActivity extends AppCompatActivity implements CallBackInterface {

    @Override
    public void onFailedResult() {

    }

    @Override
    public void onCallBackResult(JSONArray models, ActivityHelper.Tags tag) {

    }
}
