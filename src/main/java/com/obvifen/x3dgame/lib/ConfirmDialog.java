/*
 * Shows a one-button notice whose title, text and listener are passed through static fields set by
 * start, which then launches the activity by class in a new task. Taps on the title and content
 * views reach onClick but match no id there, so only the confirm view calls the listener and
 * closes the screen.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Activity implements View.OnClickListener {
    private static String TAG = "ConfirmDialog";
    private static String TITLE;
    private static String CONTENT;
    private static Context mContext;
    private LinearLayout btnConfirm;

    private TextView textTITLE;
    private TextView textContent;

    /**
     * Public, so it can be set or cleared from outside; onClick checks it for null before calling.
     */
    public static X3DListener mListener;

    public static void start(Context context, X3DListener listener, String title, String content) {
        mContext = context;
        TITLE = title;
        CONTENT = content;
        mListener = listener;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, ConfirmDialog.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(X3DResUtil.getLayoutId(this, "x3dgame_confirm_dialog"));

        // The confirm control is a LinearLayout acting as a button.
        btnConfirm = (LinearLayout) findViewById(X3DResUtil.getId(this, "x3d_confirm_btn"));
        btnConfirm.setOnClickListener(this);

        textTITLE = (TextView) findViewById(X3DResUtil.getId(this, "x3d_textbox_title"));
        textTITLE.setText(TITLE);
        // Taps here reach onClick, where this view's id differs from the confirm id, so nothing
        // happens.
        textTITLE.setOnClickListener(this);

        textContent = (TextView) findViewById(X3DResUtil.getId(this, "x3d_textbox_content"));
        textContent.setText(CONTENT);
        textContent.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == X3DResUtil.getId(this, "x3d_confirm_btn")) {
            if (mListener != null) {
                mListener.x3dCallback();
            }
            Log.e("ConfirmDialog-----------------------------", "onClick");
            finish();
        }
    }

    /**
     * Reports every key as unhandled without calling super, so Activity's default key handling is
     * skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
