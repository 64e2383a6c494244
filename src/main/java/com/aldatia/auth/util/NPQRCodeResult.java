package com.aldatia.auth.util;

/**
 * What a QR scan returned: the text read, or null when the scan was cancelled.
 */
public class NPQRCodeResult {
    private final String contents;

    public NPQRCodeResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
