/*
 * Drives a QR login in three steps. The caller starts the Intent from createScanIntent with
 * REQUEST_CODE, passes its onActivityResult values to parseActivityResult, then hands the result
 * to prcessScanningResult. A non-empty scan creates a fresh ToolListHttpClient, keeps it in a
 * static field, and sends the text as a QRCodeLogin command; the outcome appears as a toast.
 */
package com.aldatia.auth.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

/**
 * QR code login: the scan is done by a barcode scanner app through its SCAN intent, and the token
 * read is sent to the QR login server through the tool list client.
 */
public class NPQRCodeTool {
    public static final int REQUEST_CODE = 1334763;
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";

    /**
     * A new client replaces this one on every non-empty scan, and the last one stays referenced
     * until the next.
     */
    private static ToolListHttpClient qrCodeLoginHttpClient = null;

    public static void createQRCodeLoginHttpClient(final Activity activity) {
        qrCodeLoginHttpClient = new ToolListHttpClient(activity);
        qrCodeLoginHttpClient.setQRCodeLoginHttpListener(new ToolListHttpClient.OnQRCodeLoginListener() {
            @Override
            public void onEvent(final int code, final String msg, String data, int paramNumber) {
                // Toast.show needs a Looper thread, so the toast is posted to the activity's UI
                // thread whatever thread onEvent runs on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1 shows Success; any other code is shown as Fail with the code in
                        // brackets, for example Fail (3).
                        Toast.makeText(activity, "QRCodeLogin " + (code == 1 ? "Success" : "Fail (" + code + ")"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public static Intent createScanIntent(Activity activity) {
        Intent intent = new Intent(SCAN_ACTION);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        return intent;
    }

    public static NPQRCodeResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, a cancelled scan and a missing Intent all give a result whose
        // contents are null, which prcessScanningResult then ignores.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null)
            return new NPQRCodeResult(null);
        return new NPQRCodeResult(data.getStringExtra(SCAN_RESULT));
    }

    public static void prcessScanningResult(Activity activity, NPQRCodeResult result) {
        if (result.getContents() == null || result.getContents().length() == 0)
            return;
        createQRCodeLoginHttpClient(activity);
        qrCodeLoginHttpClient.toolListHttpConnection(activity, ToolListCommandType.QRCodeLogin, -1, result.getContents());
    }
}
