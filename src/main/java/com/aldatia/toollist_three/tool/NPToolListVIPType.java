package com.aldatia.toollist_three.tool;

/**
 * The page type the VIP binding page builds.
 */
public enum NPToolListVIPType {
    VIP_BINDING
}
