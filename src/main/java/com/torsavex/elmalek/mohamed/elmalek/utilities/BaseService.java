/*
 * Service base with empty network callbacks, so a service can receive WebGet or WebPost results
 * itself.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.json.JSONArray;

public class BaseService extends Service implements CallBackInterface {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service can only be started.
        return null;
    }

    @Override
    public void onFailedResult() {

    }

    @Override
    public void onCallBackResult(JSONArray models , ActivityHelper.Tags tag) {

    }
}
