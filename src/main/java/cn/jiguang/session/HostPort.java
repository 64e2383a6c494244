package cn.jiguang.session;

/**
 * A "host:port" text split in two; throws IllegalArgumentException (or NumberFormatException) on other text.
 */
public final class HostPort {
    public final String host;
    public final int port;

    public HostPort(String text) {
        int colon = text.lastIndexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException(text);
        }
        host = text.substring(0, colon);
        port = Integer.parseInt(text.substring(colon + 1).trim());
    }
}
