package com.obvifen.commonsdk;

/**
 * The link from a plugin back to the SDK that loaded it.
 */
public class BinderLayer {
}
