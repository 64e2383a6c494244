package com.obvifen.commonsdk;

import android.os.HandlerThread;

/**
 * A background queue for the statistics reports.
 */
public class XQdLooper {
    public void loop() {
        HandlerThread thread = new HandlerThread("XQdLooper");
        thread.start();
        thread.quit();
    }
}
