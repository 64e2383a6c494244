package com.aldatia.authclient_three;

/**
 * Result codes sent to the game's listener.
 */
public enum NPCallBackKeys {
    SignOutSuccess(0);

    private final int value;

    NPCallBackKeys(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
