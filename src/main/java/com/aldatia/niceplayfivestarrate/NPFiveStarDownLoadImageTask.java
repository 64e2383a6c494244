/*
 * Fetches the image at the first URL argument on a worker thread, decodes it into a Bitmap and
 * sets it on the ImageView from the UI thread. Every failure, network or decoding, ends as a null
 * bitmap that is only logged.
 */
package com.aldatia.niceplayfivestarrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image and shows it in the given ImageView. A failed download leaves the view as
 * it was.
 */
public class NPFiveStarDownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "NPFiveStarRate";
    /**
     * Held until the task ends; the bitmap is set on this view even if it left the screen
     * meanwhile.
     */
    private ImageView imageView;

    public NPFiveStarDownLoadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                InputStream in = con.getInputStream();
                Bitmap bitmap;
                try {
                    // decodeStream returns null for data it cannot decode, and that null passes on
                    // like a failed download.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // The nested finally blocks close the stream and then disconnect, even when
                    // decoding throws.
                    in.close();
                }
                return bitmap;
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            Log.d(TAG, "download image Exception : " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Null marks a failure, so the view keeps its old image.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }
}
