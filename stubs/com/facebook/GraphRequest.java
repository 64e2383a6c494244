// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the id and name of the
// token's user, the device's Facebook account (an AccountManager account of type
// "com.facebook.auth.login") that logged in; a token whose account is gone gets an error.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        FacebookException error = new FacebookException("no such user");
        for (Account account : AccountManager.get(FacebookSdk.getApplicationContext()).getAccountsByType(LoginManager.ACCOUNT_TYPE)) {
            if (accessToken != null && LoginManager.userIdOf(account).equals(accessToken.getUserId())) {
                try {
                    // Fields other than id and name are put as null, which JSONObject drops.
                    for (String field : parameters.getString("fields", "id").split(","))
                        me.put(field, field.equals("id") ? accessToken.getUserId() : field.equals("name") ? account.name : null);
                    error = null;
                } catch (JSONException e) {
                    error = new FacebookException(e.toString());
                }
            }
        }
        final GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // On error the SDK passes a null object but this passes me, and a null callback
                // throws here where the SDK skips it.
                callback.onCompleted(me, response);
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
