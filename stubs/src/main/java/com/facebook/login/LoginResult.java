// Stand-in for the Facebook SDK's LoginResult: made by the LoginManager stand-in when its configured
// account signs in; only the members the app calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
