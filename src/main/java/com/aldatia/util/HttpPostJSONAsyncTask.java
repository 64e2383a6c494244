package com.aldatia.util;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The payletter JSON POST task (body JSONObject(postData), whose values may also be Boolean or
 * JSONArray; body on 200, "error:<code>" on other statuses, null on exceptions) with a listener
 * that gets the result on the UI thread and a loading view shown while it runs.
 */
public class HttpPostJSONAsyncTask extends com.aldatia.payletter.serverutil.HttpPostJSONAsyncTask {
    private FrameLayout progress;
    private OnPostFinishListener onPostFinishListener;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public HttpPostJSONAsyncTask(Map<String, Object> postData, String token, FrameLayout progress) {
        // JSONObject(Map) takes any value type, so the map goes to the String-typed parent as is
        super((Map) postData, token);
        this.progress = progress;
    }

    public void setOnPostFinishListener(OnPostFinishListener onPostFinishListener) {
        this.onPostFinishListener = onPostFinishListener;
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
        if (onPostFinishListener != null) {
            onPostFinishListener.onFinish(result);
        }
    }

    public interface OnPostFinishListener {
        void onFinish(String result);
    }
}
