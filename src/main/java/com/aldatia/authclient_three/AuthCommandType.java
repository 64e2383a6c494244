/*
 * Maps each authentication command to a fixed integer code, read through getIntValue, for callers
 * that need the numeric form.
 */
package com.aldatia.authclient_three;

public enum AuthCommandType {
    OpenIDLogin(0),
    GuestLogin(1),
    QueryOpenID(2),
    BindingOpenID(3),
    GetAccTransferToken(4),
    TransferTokenQuery(5),
    /**
     * Codes do not follow declaration order here: UseAccountMigrate has ordinal 6 but code 7, and
     * DeactiveAccount has ordinal 7 but code 6, so ordinal() cannot replace getIntValue.
     */
    UseAccountMigrate(7),
    DeactiveAccount(6),
    QALogin(8),
    SwitchOpenID(9),
    AccountMigrateLogin(10),
    GetHelmetInfo(11),
    GetToolListState(12),
    GetToolListBookmark(13),
    QueryFBConnection(14),
    FBBinding(15),
    FBSwitch(16),
    FBLogin(17),
    QuerySwitchOpenID(18),
    SendDebugLog(19),
    QueryVIP(20),
    WebAccountLogin(21),
    GuestLogout(22),
    GoogleLogout(23),
    FBLogout(24),
    FBFanPage(25),
    NaverPage(26);
    
    private final int AuthTypevalue;

    AuthCommandType(int AutoTypevalue) {
        this.AuthTypevalue = AutoTypevalue;
    }

    public int getIntValue() {
        return this.AuthTypevalue;
    }
}
