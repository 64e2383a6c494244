/*
 * Gives a title-less dialog whose only content is a ProgressBar over a transparent window
 * background.
 */
package com.aldatia.vip_three;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a VIP or tool list request runs.
 */
public class NPVIPProgressDialog extends Dialog {

    public NPVIPProgressDialog(Context context) {
        super(context);
    }

    /**
     * The feature request comes before setContentView, as Dialog needs; showing and dismissing are
     * the caller's job.
     */
    public static NPVIPProgressDialog createDialog(Context context) {
        NPVIPProgressDialog dialog = new NPVIPProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }
}
