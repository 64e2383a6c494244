package com.aldatia.niceplayfivestarrate.util;

/**
 * The rating dialog's dp-to-pixel conversion: the tool list's, under the name this package uses.
 */
public class DpPxConvertUtil extends com.aldatia.toollist_three.tool.DpPxConvertUtil {
}
