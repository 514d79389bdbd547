// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers on the main thread with
// a fixed test identity, limited to the requested "fields" as the Graph API does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * The access token is ignored here; the SDK sends it with the request to the Graph API.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No network call is made here, and nothing is returned, unlike the SDK's
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final String fields = parameters.getString("fields", "id,name");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    JSONObject user = new JSONObject()
                            .put("id", "1000001")
                            .put("first_name", "Test")
                            .put("last_name", "User")
                            .put("name", "Test User")
                            .put("email", "fb.user@example.com");
                    for (String field : fields.split(",")) {
                        field = field.trim();
                        if (user.has(field)) {
                            me.put(field, user.get(field));
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
