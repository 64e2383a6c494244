package com.aldatia.authclient_three;

/**
 * Names of the stored login positions and of the keys in the bundles sent to the game.
 */
public enum NPPlayGameKeys {
    GOOGLE,
    ALDATIA,
    DISPLAYNAME,
    ICONIMAGEURL,
    NPGameUid,
    TOKEN,
    IsGooglePlayBinding,
    IsFacebookBinding,
    REWARD
}
