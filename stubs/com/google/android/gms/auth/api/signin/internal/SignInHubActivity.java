// Stand-in for Google sign-in's sign-in screen: with no Google account service on the device it
// answers at once that sign-in was cancelled (status 12501).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {
    private static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, SIGN_IN_CANCELLED));
        finish();
    }
}
