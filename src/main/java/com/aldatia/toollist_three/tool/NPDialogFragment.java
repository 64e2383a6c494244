/*
 * Builds an AlertDialog from the fragment's argument bundle: a message, plus up to three buttons,
 * each added only when its text key is present. Each button forwards its click to a listener
 * field. The fields are read at click time, so the setters can be called before or after the
 * dialog is created. A missing listener makes that button just close the dialog.
 */
package com.aldatia.toollist_three.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The tool list's message dialog. Arguments: "content" the message, "leftbtn" the positive
 * button, "rightbtn" the negative button, "canterbtn" a single centre button. A click calls the
 * button's listener and closes the dialog.
 */
public class NPDialogFragment extends DialogFragment {
    /**
     * Runs for the "leftbtn" button, which is the AlertDialog's positive button.
     */
    private onPositiveButtonListener positiveButtonListener;
    /**
     * Runs for the "rightbtn" button, which is the AlertDialog's negative button.
     */
    private onNegativeButtonListener negativeButtonListener;
    /**
     * Runs for the "canterbtn" button, which is the AlertDialog's neutral button.
     */
    private onCenterButtonListener centerButtonListener;

    public void setPositiveButtonListener(onPositiveButtonListener listener) {
        this.positiveButtonListener = listener;
    }

    public void setNegativeButtonListener(onNegativeButtonListener listener) {
        this.negativeButtonListener = listener;
    }

    public void setCenterButtonListener(onCenterButtonListener listener) {
        this.centerButtonListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setArguments must have been called before the dialog is created; otherwise this is null
        // and the first getString throws.
        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(bundle.getString("content"));
        // A null text means no negative button at all, not a button with an empty label.
        if (bundle.getString("rightbtn") != null) {
            builder.setNegativeButton(bundle.getString("rightbtn"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(dialog, which);
                    }
                }
            });
        }
        // Same rule as above for the positive button.
        if (bundle.getString("leftbtn") != null) {
            builder.setPositiveButton(bundle.getString("leftbtn"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialog, which);
                    }
                }
            });
        }
        // The key is spelled "canterbtn", and callers must use exactly that spelling for the
        // neutral button to appear.
        if (bundle.getString("canterbtn") != null) {
            builder.setNeutralButton(bundle.getString("canterbtn"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (centerButtonListener != null) {
                        centerButtonListener.onClick(dialog, which);
                    }
                }
            });
        }
        // Any mix of the three buttons is possible, including none, leaving only the message.
        return builder.create();
    }

    public interface onPositiveButtonListener {
        void onClick(DialogInterface dialog, int which);
    }

    public interface onNegativeButtonListener {
        void onClick(DialogInterface dialog, int which);
    }

    public interface onCenterButtonListener {
        void onClick(DialogInterface dialog, int which);
    }
}
