// Stand-in for the Facebook SDK's LoginManager: there is no Facebook login service here, so a
// login reports an error to the registered callback; logout clears the current token.
package com.facebook.login;

import android.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance = null;
    private FacebookCallback<LoginResult> callback = null;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        if (callback != null)
            callback.onError(new FacebookException("Facebook login not available"));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
