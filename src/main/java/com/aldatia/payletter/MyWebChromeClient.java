/*
 * Shows page JavaScript alerts as native cancelable dialogs.
 */
package com.aldatia.payletter;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d("MyWebChromeClient", message);
        new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
        // Confirms at once, so page script resumes without waiting for the dialog; returning true
        // suppresses the WebView's own alert.
        result.confirm();
        return true;
    }

}
