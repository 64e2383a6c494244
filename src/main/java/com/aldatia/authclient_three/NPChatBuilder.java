package com.aldatia.authclient_three;

import android.os.Bundle;

/**
 * Holds the extras handed to the chat room activity when it is opened from the tool list.
 */
public class NPChatBuilder {
    private final Bundle chatBundle = new Bundle();

    public Bundle getChatBundle() {
        return chatBundle;
    }
}
