package com.aldatia.niceplaygb;

import com.aldatia.payletter.NPPLLog;

/**
 * Google billing's log: the payment log of PayLetter (NPPLLog), under the name this package uses.
 */
public class NPGBLog extends NPPLLog {
}
