package com.obvifen.commonsdk;

import android.os.HandlerThread;

/**
 * A background queue for the statistics reports.
 */
public class XQdLooper {
    public void loop() {
        new HandlerThread("XQdLooper").start();
    }
}
