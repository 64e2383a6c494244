package com.obvifen.commonsdk;

/**
 * The platform's settings: the channel (ditch) id that the application reads from its manifest.
 */
public class QdPlatInfo {
    private static final QdPlatInfo instance = new QdPlatInfo();

    public static QdPlatInfo getInstance() {
        return instance;
    }

    public String getDitchId() {
        return UtilMessage.Ditchid;
    }
}
