/*
 * Carries the register answer's fields as PacketDecoder reads them. On a nonzero code only the
 * code is set, and juid, uid, registration id and aid stay 0 or null.
 */
package cn.jiguang.core.protocol.packet;

import cn.jiguang.api.JResponse;

/**
 * Answer to the register packet (command 0): code, then on success juid, uid, registration id and aid.
 */
public class RegisterResponse extends JResponse {
    /**
     * Public and read directly; 0 means success, the only case in which the other fields are
     * filled.
     */
    public int code;
    private long juid;
    private String uid;
    private String registrationId;
    private String aid;

    public RegisterResponse(Head head, int code, long juid, String uid, String registrationId, String aid) {
        super(head);
        this.code = code;
        this.juid = juid;
        this.uid = uid;
        this.registrationId = registrationId;
        this.aid = aid;
    }

    public long getJuid() {
        return juid;
    }

    /**
     * SessionInfo.saveRegistration stores this uid as the password.
     */
    public String getUid() {
        return uid;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getAid() {
        return aid;
    }

    @Override
    public String toString() {
        // The uid is left out of this text.
        return super.toString() + " " + code + " " + juid + " " + registrationId + " " + aid;
    }
}
