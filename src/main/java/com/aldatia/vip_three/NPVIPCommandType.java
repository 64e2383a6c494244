package com.aldatia.vip_three;

/**
 * The VIP server's commands; each is also the last part of its URL. The int code is what the
 * listener gets back as commandType; the phone binding commands share their codes with
 * ToolListCommandType, which sends them too.
 */
public enum NPVIPCommandType {
    VIPMemberQualifications(29),
    GoldVIPQualifications(30),
    GameToolsGameBindVIP(31),
    CheckBinded(15),
    CheckVerifyCode(18),
    BindPhoneAccount(19),
    FianlCheckBinded(26),
    CommunicationBIND(27),
    PhoneAccountInfoQuesAdd(28),
    CheckBirthdaySerial(32);

    private final int value;

    NPVIPCommandType(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }
}
