// Stand-in for Google sign-in's GoogleSignInClient: silent sign-in signs in the account last
// signed in, or else the device's Google account, and fails (sign-in required) when the device has
// none; the sign-in intent opens the stand-in SignInHubActivity; sign-out forgets the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null)
            account = GoogleSignIn.deviceAccount(activity, null);
        if (account == null)
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        GoogleSignIn.setSignedIn(activity, account);
        return Task.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(activity, null);
        return Task.forResult(null);
    }
}
