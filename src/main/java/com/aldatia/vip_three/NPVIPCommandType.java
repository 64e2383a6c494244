package com.aldatia.vip_three;

/**
 * The VIP server's commands; each is also the last part of its URL. The int code is what the
 * listener gets back as commandType.
 */
public enum NPVIPCommandType {
    VIPMemberQualifications(0),
    GoldVIPQualifications(1),
    GameToolsGameBindVIP(2),
    CheckBinded(3),
    CheckVerifyCode(4),
    BindPhoneAccount(5),
    FianlCheckBinded(6),
    CommunicationBIND(7),
    PhoneAccountInfoQuesAdd(8),
    CheckBirthdaySerial(9);

    private final int value;

    NPVIPCommandType(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }
}
