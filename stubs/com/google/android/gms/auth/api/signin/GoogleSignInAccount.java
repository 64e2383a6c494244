// Stand-in for Google sign-in's GoogleSignInAccount: a Google account of the device (an
// AccountManager account of type "com.google") that has signed in to this app.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
