package cn.jiguang.core;

/**
 * State shared across the push core: the server's extra text for reports and the last connection state.
 */
public final class SdkState {
    public static volatile String reportExtra;
    public static volatile int currentState;

    private SdkState() {
    }
}
