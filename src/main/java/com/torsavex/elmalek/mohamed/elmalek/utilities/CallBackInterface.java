/*
 * How WebGet and WebPost report a failure, or a JSON array with its request tag.
 */
package com.torsavex.elmalek.mohamed.elmalek.utilities;

import org.json.JSONArray;

public interface CallBackInterface {

    void onFailedResult();

    void onCallBackResult(JSONArray models, ActivityHelper.Tags tag);
}
