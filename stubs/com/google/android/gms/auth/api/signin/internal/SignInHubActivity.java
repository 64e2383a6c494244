// Stand-in for Google sign-in's sign-in screen: it signs the app in to the device's Google account
// (the first AccountManager account of type "com.google") and returns it; with no Google account
// on the device it answers that sign-in was cancelled (status 12501).
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {
    private static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, SIGN_IN_CANCELLED));
        } else {
            GoogleSignIn.setSignedIn(this, GoogleSignIn.deviceAccount(this, accounts[0].name));
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, 0)
                    .putExtra(GoogleSignInApi.EXTRA_ACCOUNT, accounts[0].name));
        }
        finish();
    }
}
