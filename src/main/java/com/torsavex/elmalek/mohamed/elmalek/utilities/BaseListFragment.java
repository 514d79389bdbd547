/*
 * List fragment base with empty network callbacks; WebGet and WebPost accept it as a receiver.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

import android.app.ListFragment;

import org.json.JSONArray;

public class BaseListFragment extends ListFragment implements CallBackInterface {

    @Override
    public void onFailedResult() {

    }

    @Override
    public void onCallBackResult(JSONArray models, ActivityHelper.Tags tag) {

    }
}
