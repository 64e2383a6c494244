// Stand-in for Google sign-in's GoogleSignInApi: reads the status the sign-in activity returned.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    private static final int INTERNAL_ERROR = 8;

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return resultFromIntent(data);
    }

    static GoogleSignInResult resultFromIntent(Intent data) {
        int statusCode = data == null ? INTERNAL_ERROR : data.getIntExtra(EXTRA_STATUS_CODE, INTERNAL_ERROR);
        return new GoogleSignInResult(null, new Status(statusCode));
    }
}
