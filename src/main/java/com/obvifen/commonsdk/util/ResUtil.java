package com.obvifen.commonsdk.util;

import com.obvifen.x3dgame.lib.X3DResUtil;

/**
 * The SDK's name for the resource lookups by name that X3DResUtil does.
 */
public class ResUtil extends X3DResUtil {
}
