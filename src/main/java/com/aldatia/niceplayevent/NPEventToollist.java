package com.aldatia.niceplayevent;

/**
 * Tool list events. Opening or closing the tool list sends the stacked events at once.
 */
public class NPEventToollist {
    public static final String EVENT_NAME_TOOLLIST_OPEN = "EventToollistOpen";
    public static final String EVENT_NAME_TOOLLIST_CLOSE = "EventToollistClose";
}
