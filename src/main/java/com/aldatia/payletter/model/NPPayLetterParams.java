/*
 * Holds nine payment fields that are fixed in the constructor and have only getters, and five that
 * start as "" and are filled in later through setters. It is Serializable so that a whole instance
 * can travel as one Intent extra.
 */
package com.aldatia.payletter.model;

import java.io.Serializable;

/**
 * What the game gives a PayLetter payment (passed to AldaTiaPayLetter as the extra
 * "NPPayLetterParams"); the player's OpenID, device and web account are filled in on the way.
 */
public class NPPayLetterParams implements Serializable {
    /**
     * Fixed at 1 so that a serialized instance can be read back by this class; changing it makes
     * data serialized with the old value fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String apiKey;
    private String uid;
    private String roleId;
    private String serverId;
    private String itemId;
    private String orderId;
    private boolean testMode;
    private boolean debugMode;

    /**
     * These five start as "" rather than null, so a getter called before its setter returns an
     * empty string.
     */
    private String openid = "";
    private String openIDChannel = "";
    private String advertisingId = "";
    private String password = "";
    private String account = "";

    /**
     * Stores the values as given, with no null or format checks.
     */
    public NPPayLetterParams(String appId, String apiKey, String uid, String roleId, String serverId,
                             String itemId, String orderId, boolean testMode, boolean debugMode) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.itemId = itemId;
        this.orderId = orderId;
        this.testMode = testMode;
        this.debugMode = debugMode;
    }

    public String getAppId() { return appId; }
    public String getApiKey() { return apiKey; }
    public String getUid() { return uid; }
    public String getRoleId() { return roleId; }
    public String getServerId() { return serverId; }
    public String getItemId() { return itemId; }
    public String getOrderId() { return orderId; }
    public boolean isTestMode() { return testMode; }
    public boolean isDebugMode() { return debugMode; }

    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
    public String getOpenIDChannel() { return openIDChannel; }
    public void setOpenIDChannel(String openIDChannel) { this.openIDChannel = openIDChannel; }
    public String getAdvertisingId() { return advertisingId; }
    public void setAdvertisingId(String advertisingId) { this.advertisingId = advertisingId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
}
