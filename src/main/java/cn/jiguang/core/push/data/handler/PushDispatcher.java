/*
 * Decodes a received packet and passes it to ConnectionManager.handleResponse together with the
 * manager's current session id.
 */
package cn.jiguang.core.push.data.handler;

import android.content.Context;

import cn.jiguang.api.JResponse;
import cn.jiguang.core.protocol.packet.CommonResponse;
import cn.jiguang.core.protocol.packet.codec.PacketDecoder;
import cn.jiguang.session.ConnectionManager;

/**
 * Hands each packet the receive loop reads to the connection manager.
 */
public final class PushDispatcher {

    private PushDispatcher() {
    }

    public static void dispatch(Context context, byte[] packet) {
        JResponse response = PacketDecoder.decode(packet);
        // Register and login answers do not extend CommonResponse, and an undecodable packet is
        // null, so none of these are passed on here.
        if (response instanceof CommonResponse) {
            ConnectionManager.getInstance().handleResponse(response, ConnectionManager.getSessionId());
        }
    }
}
