// Stand-in for Google sign-in's GoogleSignInClient: silent sign-in fails (sign-in required), the
// sign-in intent opens the stand-in SignInHubActivity, which answers "cancelled", and sign-out
// succeeds.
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
        return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
