package com.obvifen.x3dgame.lib;

/**
 * Run when the user confirms a dialog of the permission flow.
 */
public interface X3DListener
{
    void x3dCallback();
}
