// Stand-in for the Facebook SDK's AccessToken: issued by the LoginManager stand-in for the account it
// is configured with, and carries that account's profile to the GraphRequest stand-in.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final JSONObject mProfile;

    public AccessToken(JSONObject profile) {
        mProfile = profile;
    }

    JSONObject getProfile() {
        return mProfile;
    }
}
