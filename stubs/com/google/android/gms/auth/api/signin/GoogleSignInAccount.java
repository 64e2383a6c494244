// Stand-in for Google sign-in's GoogleSignInAccount. No account can be signed in through the
// stand-in, so none is ever made.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
