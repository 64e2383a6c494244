// Stand-in for Google sign-in (GoogleSignIn): signs in the Google accounts of the device
// (AccountManager accounts of type "com.google"). The account last signed in is kept for the app
// (its preferences) while it is still on the device; sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFERENCES = "com.google.android.gms.signin";
    private static final String SIGNED_IN = "signedInAccount";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(SIGNED_IN, null);
        return name == null ? null : deviceAccount(context, name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = GoogleSignInApi.resultFromIntent(data);
        if (!result.isSuccess())
            return Task.forException(new ApiException(result.getStatus()));
        return Task.forResult(result.getSignInAccount());
    }

    /** The device's Google account of this name (any, for a null name), or null. */
    public static GoogleSignInAccount deviceAccount(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (name == null || name.equals(account.name))
                return new GoogleSignInAccount(account);
        }
        return null;
    }

    /** Keeps the account as signed in to the app (null: none); the sign-in screen calls it too. */
    public static void setSignedIn(Context context, GoogleSignInAccount account) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(SIGNED_IN, account == null ? null : account.getAccount().name).apply();
    }
}
