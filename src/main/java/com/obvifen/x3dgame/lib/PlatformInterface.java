package com.obvifen.x3dgame.lib;

/**
 * A platform function that script code calls by name through PlatformInterfaceManager.
 */
public interface PlatformInterface
{
    String PlatformFunc(String param, String callbackid);
}
