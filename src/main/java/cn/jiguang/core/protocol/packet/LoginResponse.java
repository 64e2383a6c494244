package cn.jiguang.core.protocol.packet;

import cn.jiguang.api.JResponse;

/**
 * Answer to the login packet (command 1): code, session id and heartbeat interval in seconds.
 */
public class LoginResponse extends JResponse {
    public int code;
    private int sid;
    private int interval;

    public LoginResponse(Head head, int code, int sid, int interval) {
        super(head);
        this.code = code;
        this.sid = sid;
        this.interval = interval;
    }

    public int getSid() {
        return sid;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return super.toString() + " " + code + " " + sid + " " + interval;
    }
}
