// Stand-in for the Facebook SDK's LoginManager: a login signs in the device's Facebook account
// (the first AccountManager account of type "com.facebook.auth.login"): it becomes the current
// token's user and the registered callback hears of the success; with no such account the callback
// gets an error. Logout clears the current token.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final long TOKEN_MILLIS = 60L * 24 * 3600 * 1000;
    private static LoginManager instance = null;
    private FacebookCallback<LoginResult> callback = null;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** The Facebook user id of a device account: a number made from the account's name. */
    public static String userIdOf(Account account) {
        return String.valueOf(account.name.hashCode() & 0xffffffffL);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        Account[] accounts = AccountManager.get(fragment.getActivity()).getAccountsByType(ACCOUNT_TYPE);
        final AccessToken token = accounts.length == 0 ? null : new AccessToken(UUID.randomUUID().toString(),
                userIdOf(accounts[0]), new HashSet<String>(permissions), new Date(System.currentTimeMillis() + TOKEN_MILLIS));
        if (token != null)
            AccessToken.setCurrentAccessToken(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (token == null)
                    callback.onError(new FacebookException("no Facebook account on this device"));
                else
                    callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
