package com.aldatia.util;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The payletter GET task (query string of URL-encoded values; body on 200, otherwise null) with a
 * listener that gets the result on the UI thread and an optional loading view shown while it runs.
 */
public class HttpGetAsyncTask extends com.aldatia.payletter.serverutil.HttpGetAsyncTask {
    private FrameLayout progress;
    private OnGetFinishListener onGetFinishListener;

    public HttpGetAsyncTask(Map<String, String> postData, String token) {
        super(postData, token);
    }

    public HttpGetAsyncTask(Map<String, String> postData, String token, FrameLayout progress) {
        super(postData, token);
        this.progress = progress;
    }

    public void setOnGetFinishListener(OnGetFinishListener onGetFinishListener) {
        this.onGetFinishListener = onGetFinishListener;
    }

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (onGetFinishListener != null) {
            onGetFinishListener.onFinish(result);
        }
    }

    public interface OnGetFinishListener {
        void onFinish(String result);
    }
}
