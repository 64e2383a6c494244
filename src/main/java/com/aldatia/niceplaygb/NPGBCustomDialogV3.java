/*
 * A Dialog with nothing added: it only hands the context to Dialog.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;

/**
 * Google billing's message dialog.
 */
public class NPGBCustomDialogV3 extends Dialog {
    public NPGBCustomDialogV3(Context context) {
        super(context);
    }
}
