// Stand-in for the Facebook SDK's LoginManager. No Facebook app or server runs here: logIn
// records the asked permissions, and the answer comes only from a test's finishLogIn,
// cancelLogIn or failLogIn call, which goes to the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    /** The permissions of each logIn call. */
    public final List<List<String>> logIns = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        logIns.add(new ArrayList<>(permissions));
    }

    public void finishLogIn(String token) {
        AccessToken accessToken = new AccessToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    public void cancelLogIn() {
        callback.onCancel();
    }

    public void failLogIn(String message) {
        callback.onError(new FacebookException(message));
    }
}
