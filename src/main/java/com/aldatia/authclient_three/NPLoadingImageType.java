package com.aldatia.authclient_three;

/**
 * Kinds of bookmark icon the image loader downloads: 0 the released icon, 1 the pressed icon.
 */
public enum NPLoadingImageType {
    TOOLLIST_BOOKMARK1(0),
    TOOLLIST_BOOKMARK2(1);

    private final int value;

    NPLoadingImageType(int value) {
        this.value = value;
    }

    public static NPLoadingImageType valueOf(int value) {
        for (NPLoadingImageType type : values()) {
            if (type.value == value)
                return type;
        }
        return null;
    }
}
