package com.obvifen.commonsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids and device fields shared by the statistics and lost-rate reports.
 */
public class UtilMessage {
    public static String Gameid = "";
    public static String Ditchid = "";
    public static String Uid = "";
    /** Device fields added to each report; values may be null. */
    public static Map<String, String> DeviceInfo = new HashMap<String, String>();

    private static final String COMM_VERSION = "2.0";

    public static String ToCommVersion() {
        return COMM_VERSION;
    }
}
