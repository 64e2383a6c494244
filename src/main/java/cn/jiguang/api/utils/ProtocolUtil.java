package cn.jiguang.api.utils;

/**
 * Fills fixed-offset fields of a datagram.
 */
public class ProtocolUtil {

    /** Copies the string's bytes at the offset (the caller leaves room for them). */
    public static void fillStringData(byte[] data, String value, int offset) {
        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    /** Writes the int big-endian at the offset. */
    public static void fillIntData(byte[] data, int value, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}
