/*
 * Fragment base whose two network callbacks do nothing, so subclasses override only the ones they
 * need.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

import android.app.Fragment;

import org.json.JSONArray;

public class BaseFragment extends Fragment implements CallBackInterface {

    @Override
    public void onFailedResult() {

    }

    @Override
    public void onCallBackResult(JSONArray models, ActivityHelper.Tags tag) {

    }
}
