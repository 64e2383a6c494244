/*
 * Forwards to PacketEncoder.encode unchanged, so mode 0 returns the packet as it is.
 */
package cn.jiguang.core.protocol.packet.codec;

/**
 * The heartbeat's name for PacketEncoder.
 */
public final class PacketEncryptor {

    private PacketEncryptor() {
    }

    public static byte[] encrypt(byte[] packet, int mode) {
        return PacketEncoder.encode(packet, mode);
    }
}
