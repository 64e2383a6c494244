/*
 * Shows a two-button choice screen whose text, listener and caller are handed over through static
 * fields, since start launches the activity by class with no extras. start must run before the
 * activity is created, and onCreate finishes at once when no listener is stored. Agreeing records
 * the preference and calls the listener; cancelling records it, closes this screen and the caller
 * if it is an Activity, and ends the process.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChoiceDialog extends Activity implements View.OnClickListener {
    private static String TAG = "Permissions";
    private static String TITLE;
    private static String CONTENT;
    /**
     * Set when the agree button closes the dialog and never cleared in this class, so once set it
     * stays true.
     */
    public static boolean resumeFromChoiceDialog = false;
    private static Context mContext;
    private static X3DListener mListener;
    private Button btnCancel, btnConfirm, btnSign;
    private LinearLayout signLayout;
    /**
     * Toggled by the sign button; each new instance starts at false, so without a tap the stored
     * choice is YES.
     */
    private boolean signFlag = false;
    private static boolean mShowSign;

    private TextView textTitle,textContent;

    /**
     * The static fields are overwritten on every call, so a second start before the first dialog
     * is created replaces the first call's text and listener; NEW_TASK lets a non-Activity context
     * launch it.
     */
    public static void start(Context context, X3DListener listener, String title, String content, boolean showSign) {
        mContext = context;
        TITLE = title;
        CONTENT = content;
        mListener = listener;
        mShowSign = showSign;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, ChoiceDialog.class);
        mContext.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after the process was killed: the caller's listener and context are gone.
        if (mListener == null) {
            finish();
            return;
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(X3DResUtil.getLayoutId(this, "x3dgame_choice_dialog"));

        btnConfirm = (Button) findViewById(X3DResUtil.getId(this, "x3d_agree_btn"));
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(X3DResUtil.getId(this, "x3d_cancel_btn"));
        btnCancel.setOnClickListener(this);

        textTitle = (TextView) findViewById(X3DResUtil.getId(this, "x3d_single_textbox_title"));
        textContent = (TextView) findViewById(X3DResUtil.getId(this, "x3d_single_textbox"));
        // Only CONTENT is put on screen; TITLE serves as the preference key.
        textContent.setText(CONTENT);
        signLayout = (LinearLayout) findViewById(X3DResUtil.getId(this, "x3d_sign_layout"));
        btnSign = (Button) findViewById(X3DResUtil.getId(this, "x3d_sign_btn"));
        btnSign.setOnClickListener(this);
        // The title view is shown only when the sign layout is hidden.
        if (!mShowSign){
            signLayout.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed() {
        // Back and either button record the switch under the TITLE key: NO once "don't ask
        // again" is ticked, otherwise YES.
        PermissionHelper.setPreferenceStatus(mContext, TITLE, !signFlag);
        super.onBackPressed();
    }
    @Override
    public void onClick(View view) {
        if (view == btnSign) {
            // The sign button only flips the flag and leaves the dialog open.
            signFlag = !signFlag;
            return;
        }
        PermissionHelper.setPreferenceStatus(mContext, TITLE, !signFlag);
        // Buttons are matched by looking their id up again by name, the same lookup onCreate used
        // to find them.
        if (view.getId() == X3DResUtil.getId(this, "x3d_agree_btn")) {
            Log.e("choice-----------------------------", "onClick");
            // finish only schedules the close, so the flag and the callback below still run in
            // this call.
            finish();
            resumeFromChoiceDialog = true;
            mListener.x3dCallback();

        } else if (view.getId() == X3DResUtil.getId(this, "x3d_cancel_btn")) {
            Log.e("choice-----------------------------", "onClick");
            finish();
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            // Ends the whole process after both finish calls.
            System.exit(0);
        }
    }

}
