package cn.jiguang.core.protocol.packet.codec;

import java.nio.ByteBuffer;

import cn.jiguang.api.JResponse;
import cn.jiguang.core.protocol.packet.CommonResponse;
import cn.jiguang.core.protocol.packet.LoginResponse;
import cn.jiguang.core.protocol.packet.RegisterResponse;
import cn.jiguang.core.report.cipher.AesCipher;

/**
 * Reads a server packet (layout in PacketEncoder) from the start of a receive buffer. Bodies other than
 * the register answer's are decrypted once a seed is set. Returns null for a malformed packet.
 * Register body: U16 code, U64 juid, LP uid, LP registration id, LP aid. Login body: U16 code,
 * U32 sid, U16 interval (s). LP = U16 length + bytes.
 */
public final class PacketDecoder {

    private PacketDecoder() {
    }

    public static JResponse decode(byte[] buffer) {
        try {
            ByteBuffer data = ByteBuffer.wrap(buffer);
            JResponse.Head head = new JResponse.Head();
            head.length = data.getShort() & 0xffff;
            head.version = data.get() & 0xff;
            head.command = data.get() & 0xff;
            head.requestId = data.getLong();
            head.sid = data.getInt();
            head.juid = data.getLong();
            if (head.length < PacketEncoder.HEADER_LENGTH || head.length > buffer.length) {
                return null;
            }
            byte[] body = new byte[head.length - PacketEncoder.HEADER_LENGTH];
            data.get(body);
            if (head.command != 0 && body.length > 0) {
                byte[] decrypted = AesCipher.decrypt(body);
                if (decrypted != null) {
                    body = decrypted;
                }
            }
            ByteBuffer in = ByteBuffer.wrap(body);
            if (head.command == 0) {
                int code = in.getShort();
                if (code != 0) {
                    return new RegisterResponse(head, code, 0L, null, null, null);
                }
                long juid = in.getLong();
                return new RegisterResponse(head, code, juid, readString(in), readString(in), readString(in));
            } else if (head.command == 1) {
                int code = in.getShort();
                int sid = in.getInt();
                int interval = in.getShort() & 0xffff;
                return new LoginResponse(head, code, sid, interval);
            }
            return new CommonResponse(head);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readString(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xffff];
        in.get(bytes);
        return new String(bytes);
    }
}
