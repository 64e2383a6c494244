// Stand-in for Play Games' PlayersClient: the current player is the signed-in Google account's
// (id made from the account, name the part of the address before "@"); none when signed out.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null)
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        final String id = Games.playerId(account);
        final String name = account.getAccount().name.split("@")[0];
        return Task.<Player>forResult(new Player() {
            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public Uri getIconImageUri() {
                return Uri.parse("content://com.google.android.gms.games/images/" + id);
            }

            @Override
            public String getPlayerId() {
                return id;
            }
        });
    }
}
