package cn.jiguang.core.protocol.packet;

import cn.jiguang.api.JResponse;

/**
 * Any other packet from the server; its code is the command it answers (2 is the heartbeat's).
 */
public class CommonResponse extends JResponse {

    public CommonResponse(Head head) {
        super(head);
    }

    public int getCode() {
        return head.command;
    }
}
