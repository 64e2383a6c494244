package com.aldatia.auth.util;

import com.aldatia.toollist_three.tool.OnToollistVIPListener;

/**
 * The game's role and server as set through setToolList, and the game's listeners for the tool
 * list pages.
 */
public class NPGameInfo {
    public static String serverid = "";
    public static String roleid = "";
    public static int startY;
    public static int Country;
    public static OnToollistVIPListener toollistVIPListener = null;
    public static OnToollistVIPListener toollistPreListener = null;
}
