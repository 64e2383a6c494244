// Stand-in for the Facebook SDK's AccessToken: the current token of this process (none until a
// login succeeds), with its user's id; changes are told to the started trackers.
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken = null;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyChanged(oldAccessToken, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
