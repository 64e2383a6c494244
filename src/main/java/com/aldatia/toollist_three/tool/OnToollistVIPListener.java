package com.aldatia.toollist_three.tool;

/**
 * Told by the tool list's VIP binding page when a phone binding succeeds.
 */
public interface OnToollistVIPListener {
    void onEvent(int code, String msg);
}
