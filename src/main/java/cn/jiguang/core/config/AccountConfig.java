package cn.jiguang.core.config;

/**
 * The account's juid and the heartbeat interval the server gave at login (Clock.setInterval).
 */
public final class AccountConfig {

    private AccountConfig() {
    }

    public static Long getUid() {
        return SessionInfo.getJuid();
    }

    /** In seconds. */
    public static int getHeartbeatInterval() {
        return (int) (Clock.intervalMillis / 1000L);
    }
}
