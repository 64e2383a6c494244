// Stand-in for Google sign-in's GoogleSignInApi: reads the status and the account the sign-in
// activity returned.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int INTERNAL_ERROR = 8;

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return resultFromIntent(data);
    }

    static GoogleSignInResult resultFromIntent(Intent data) {
        int statusCode = data == null ? INTERNAL_ERROR : data.getIntExtra(EXTRA_STATUS_CODE, INTERNAL_ERROR);
        String name = statusCode == 0 ? data.getStringExtra(EXTRA_ACCOUNT) : null;
        if (statusCode == 0 && name == null)
            statusCode = INTERNAL_ERROR;
        // The account is rebuilt from its name alone and has none of the SDK account's id, email
        // or token.
        GoogleSignInAccount account = name == null ? null : new GoogleSignInAccount(new Account(name, GoogleSignIn.ACCOUNT_TYPE));
        return new GoogleSignInResult(account, new Status(statusCode));
    }
}
