/*
 * Holds the SDK version text as a constant; the class cannot be instantiated.
 */
package cn.jiguang.core;

public final class CoreConstants {
    public static final String SDK_VERSION = "1.0.0";

    private CoreConstants() {
    }
}
