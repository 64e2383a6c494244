package com.obvifen.x3dgame.lib;

/**
 * Receives the display cutout's length (0 when the screen has none).
 */
public interface NotchSupportCallback
{
    void cutoutLengthAndroidP(float widthHeight);
}
