// Stand-in for the Facebook SDK's GraphRequest: no Graph API is reachable; a "me" request completes
// with the requested fields of the signed-in account's profile (the token's), or with no object
// when there is none. Only the members the app calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback mCallback;
    private final AccessToken mAccessToken;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(me(), new GraphResponse());
                }
            }
        });
    }

    /** The profile's fields named in the "fields" parameter (all of them when none is given). */
    private JSONObject me() {
        if (mAccessToken == null || mAccessToken.getProfile() == null) {
            return null;
        }
        JSONObject profile = mAccessToken.getProfile();
        String fields = mParameters.getString("fields", "");
        if (fields.isEmpty()) {
            return profile;
        }
        JSONObject out = new JSONObject();
        for (String field : fields.split(",")) {
            Object value = profile.opt(field.trim());
            if (value != null) {
                try {
                    out.put(field.trim(), value);
                } catch (org.json.JSONException e) {
                    // a field name is never null here
                }
            }
        }
        return out;
    }
}
