package cn.jiguang.base.common;

/**
 * Whether the push service is enabled (ServiceHelper.setEnabled); page tracking runs only then.
 */
public final class ServiceState {
    private static volatile boolean available = true;

    private ServiceState() {
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void setAvailable(boolean value) {
        available = value;
    }
}
