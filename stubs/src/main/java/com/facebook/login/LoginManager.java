// Stand-in for the Facebook SDK's LoginManager: no Facebook app or network here. A login signs in the
// account the stand-in is configured with (the system property "fenrino.facebook.account": a JSON
// profile with id, name, first_name, last_name, email, birthday, gender); with none configured it
// reports an error to the registered callback. Only the members the app calls.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;
    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience mDefaultAudience = DefaultAudience.EVERYONE;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public LoginBehavior getLoginBehavior() {
        return mLoginBehavior;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        mDefaultAudience = defaultAudience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                String account = System.getProperty("fenrino.facebook.account", "");
                try {
                    if (account.isEmpty()) {
                        callback.onError(new FacebookException("Facebook login is not available"));
                    } else {
                        callback.onSuccess(new LoginResult(new AccessToken(new JSONObject(account))));
                    }
                } catch (org.json.JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }
}
