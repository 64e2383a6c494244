// Stand-in for Google sign-in (GoogleSignIn): this device has no Google account service, so no
// account is ever signed in and results read from a sign-in intent are failures.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = GoogleSignInApi.resultFromIntent(data);
        return Task.forException(new ApiException(result.getStatus()));
    }
}
