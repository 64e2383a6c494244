package cn.jiguang.core.protocol.packet.codec;

import cn.jiguang.core.report.cipher.AesCipher;

/**
 * Packets are U16 length | U8 version | U8 command | U64 | U32 | U64 | body (a 24-byte header).
 * Mode 0 (register, which carries the seed) goes as it is; other modes encrypt the body with AesCipher
 * once a seed is set.
 */
public final class PacketEncoder {
    static final int HEADER_LENGTH = 24;

    private PacketEncoder() {
    }

    public static byte[] encode(byte[] packet, int mode) {
        if (packet == null || packet.length < HEADER_LENGTH) {
            return null;
        }
        if (mode == 0) {
            return packet;
        }
        try {
            byte[] body = new byte[packet.length - HEADER_LENGTH];
            System.arraycopy(packet, HEADER_LENGTH, body, 0, body.length);
            byte[] encrypted = AesCipher.encrypt(body);
            if (encrypted == null) {
                return packet;
            }
            byte[] result = new byte[HEADER_LENGTH + encrypted.length];
            System.arraycopy(packet, 0, result, 0, HEADER_LENGTH);
            System.arraycopy(encrypted, 0, result, HEADER_LENGTH, encrypted.length);
            result[0] = (byte) (result.length >>> 8);
            result[1] = (byte) result.length;
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
