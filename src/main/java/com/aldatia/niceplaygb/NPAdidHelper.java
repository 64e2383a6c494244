package com.aldatia.niceplaygb;

import com.aldatia.payletter.NPPLUtil;

/**
 * Google billing's advertising-id lookup: PayLetter's (NPPLUtil), under the name this package uses.
 */
public class NPAdidHelper extends NPPLUtil {
}
