package cn.jiguang.device;

/**
 * The server's register and login codes, for the log.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    public static String describe(int code) {
        return String.valueOf(code);
    }
}
