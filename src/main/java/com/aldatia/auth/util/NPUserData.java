package com.aldatia.auth.util;

import android.os.Bundle;

/**
 * The last result sent while the game had no listener set, kept until a listener is set.
 */
public class NPUserData {
    public static String ListenerState = "";
    public static int ListenerCode = 0;
    public static String ListenerMessage = "";
    public static Bundle ListenerBundle = null;
}
