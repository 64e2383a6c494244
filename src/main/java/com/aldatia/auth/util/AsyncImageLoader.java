/*
 * Runs each download request as a task on a fixed-size thread pool. Each task fetches the URL and
 * decodes the bytes into a bitmap, then posts the outcome to the main looper, so the listener is
 * called on the UI thread. The index and imageType passed in come back unchanged, which lets the
 * caller match a result to its request. The listener field is read when the posted callback runs,
 * not when the download starts.
 */
package com.aldatia.auth.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images on a pool of threads and hands each result to the listener on the main
 * thread: status 1 with the bitmap, or 0 with null when the download or decoding failed.
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    private final ExecutorService executorService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoadedListener imageLoadedListener = null;

    public AsyncImageLoader(int poolSize) {
        // Tasks beyond poolSize wait in the executor's queue; a poolSize of zero or less makes
        // newFixedThreadPool throw IllegalArgumentException.
        executorService = Executors.newFixedThreadPool(poolSize);
    }

    public void setImageLoadedListener(ImageLoadedListener listener) {
        imageLoadedListener = listener;
    }

    public void download(final int index, final int imageType, final String imageUrl) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    try {
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        InputStream inputStream = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "download " + imageUrl + " : " + e.toString());
                }
                // The inner Runnable needs a final copy. It stays null when any step threw or the
                // stream held no decodable image, and null is reported as status 0.
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageLoadedListener != null)
                            imageLoadedListener.imageLoaded(result != null ? 1 : 0, index, imageType, result);
                    }
                });
            }
        });
    }

    public interface ImageLoadedListener {
        void imageLoaded(int status, int index, int imageType, Bitmap bitmap);
    }
}
