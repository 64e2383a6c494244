package com.aldatia.toollist_three.tool;

/**
 * Type of an unused dialog field of NPBoardFragment and NPSuggestFragment.
 */
public class NPToolCustomDialog {
}
