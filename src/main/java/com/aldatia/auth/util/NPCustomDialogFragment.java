/*
 * Builds the consent dialog in code rather than from a layout. The setters store texts, icons and
 * listeners in fields, and onCreateView reads them when the view is built, so they must be set
 * before the dialog is shown. The view stacks an optional icon, the linked message, the privacy
 * title and content, a tappable check row, and two equal-width buttons. The check state lives in a
 * field that the row toggles, and the positive button reads it to decide whether to close and
 * which code to pass on.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Privacy consent dialog: icon, message with links, a privacy note and a check box that must be
 * ticked. The positive button reports 1 when ticked (and closes the dialog) or -1 when not.
 */
public class NPCustomDialogFragment extends DialogFragment {
    /**
     * Left null, the header icon row is not added at all.
     */
    private Drawable icon = null;
    /**
     * Images for the unticked and ticked states of the check row; the unticked one is shown first.
     */
    private Drawable checkIcon = null;
    private Drawable checkedIcon = null;
    private CharSequence message = "";
    private String privateTitle = "";
    private String privateContent = "";
    private String privateCheckBox = "";
    private String positiveButtonTxt = "";
    private String negativeButtonTxt = "";
    /**
     * Starts unticked; each tap on the check row flips it, and the positive button reads it.
     */
    private boolean isChecked = false;
    private onPositiveButtonListener positiveButtonListener = null;
    private onNegativeButtonListener negativeButtonListener = null;

    public static NPCustomDialogFragment newInstance() {
        NPCustomDialogFragment dialog = new NPCustomDialogFragment();
        // Back presses and outside taps don't close the dialog; inside this class, only a positive
        // click with the box ticked calls dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setCheckIcon(Drawable checkIcon, Drawable checkedIcon) {
        this.checkIcon = checkIcon;
        this.checkedIcon = checkedIcon;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPrivateTitle(String privateTitle) {
        this.privateTitle = privateTitle;
    }

    public void setPrivateContent(String privateContent) {
        this.privateContent = privateContent;
    }

    public void setPrivateCheckBox(String privateCheckBox) {
        this.privateCheckBox = privateCheckBox;
    }

    public void setPositiveButtonTxt(String text) {
        positiveButtonTxt = text;
    }

    public void setNegativeButtonTxt(String text) {
        negativeButtonTxt = text;
    }

    public void setPositiveButtonListener(onPositiveButtonListener listener) {
        positiveButtonListener = listener;
    }

    public void setNegativeButtonListener(onNegativeButtonListener listener) {
        negativeButtonListener = listener;
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, truncating the result;
     * for example, 16 dp at density 2.0 gives 32 px. It reads the fragment's resources, so it
     * needs the fragment attached.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shared builder for the plain black text views in the dialog.
     */
    private TextView text(CharSequence content) {
        TextView textView = new TextView(getActivity());
        textView.setText(content);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the dialog's title bar; this has to happen before the window's content is set, so
        // it runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(16), dp(16), dp(16), dp(8));

        if (icon != null) {
            ImageView iconView = new ImageView(getActivity());
            iconView.setImageDrawable(icon);
            layout.addView(iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        }
        TextView messageTxt = text(message);
        // LinkMovementMethod lets taps on link spans in the message open them; a plain String
        // message carries no spans, so this matters only for a styled CharSequence.
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(messageTxt);

        TextView titleTxt = text(privateTitle);
        titleTxt.setPadding(0, dp(8), 0, 0);
        layout.addView(titleTxt);
        layout.addView(text(privateContent));

        LinearLayout checkRow = new LinearLayout(getActivity());
        checkRow.setOrientation(LinearLayout.HORIZONTAL);
        checkRow.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView checkView = new ImageView(getActivity());
        checkView.setImageDrawable(checkIcon);
        checkRow.addView(checkView, new LinearLayout.LayoutParams(dp(24), dp(24)));
        checkRow.addView(text(privateCheckBox));
        // The whole row takes the tap, not just the image; each tap flips isChecked and swaps the
        // image to match.
        checkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                checkView.setImageDrawable(isChecked ? checkedIcon : checkIcon);
            }
        });
        layout.addView(checkRow);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button negativeBtn = new Button(getActivity());
        negativeBtn.setText(negativeButtonTxt);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeButtonListener != null)
                    negativeButtonListener.onClick(v);
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(negativeBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button positiveBtn = new Button(getActivity());
        positiveBtn.setText(positiveButtonTxt);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when the box is ticked. An unticked click leaves it open
                // but still calls the listener, with -1.
                if (isChecked)
                    dismiss();
                if (positiveButtonListener != null)
                    positiveButtonListener.onClick(v, isChecked ? 1 : -1);
            }
        });
        buttons.addView(positiveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        return layout;
    }

    public interface onPositiveButtonListener {
        void onClick(View view, int isCheck);
    }

    public interface onNegativeButtonListener {
        void onClick(View view);
    }
}
