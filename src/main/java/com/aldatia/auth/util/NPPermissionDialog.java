/*
 * Writes every setting straight into the arguments Bundle that newInstance creates, and
 * onCreateView reads the values back with defaults: a 130 dp minimum height, one button, and empty
 * texts. The setters need that Bundle to exist; without it, getArguments returns null and they
 * throw. The listeners must be Parcelable to fit in the Bundle, and they are fetched at click time
 * rather than when the view is built.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Permission prompt with one or two buttons. Its settings and listeners are kept in the
 * fragment's arguments (the listeners are Parcelable), so they survive a re-creation. A button
 * closes the dialog, then calls its listener.
 */
public class NPPermissionDialog extends DialogFragment {
    /**
     * Keys under which the setters store each value; onCreateView reads the same keys back.
     */
    private static final String DP_HEIGHT = "dpHeight";
    private static final String BUTTON_COUNT = "buttonCount";
    private static final String MESSAGE = "message";
    private static final String POSITIVE_TXT = "positiveTxt";
    private static final String NEGATIVE_TXT = "negativeTxt";
    private static final String POSITIVE_LISTENER = "positiveListener";
    private static final String NEGATIVE_LISTENER = "negativeListener";

    public static NPPermissionDialog newInstance() {
        NPPermissionDialog dialog = new NPPermissionDialog();
        // This empty Bundle gives every setter below somewhere to write, and Android keeps a
        // fragment's arguments when it re-creates the fragment.
        dialog.setArguments(new Bundle());
        dialog.setCancelable(false);
        return dialog;
    }

    public void setDpHeight(int dpHeight) {
        getArguments().putInt(DP_HEIGHT, dpHeight);
    }

    public void setButtonCount(int buttonCount) {
        getArguments().putInt(BUTTON_COUNT, buttonCount);
    }

    public void setMessage(String message) {
        getArguments().putString(MESSAGE, message);
    }

    public void setPositiveButtonTxt(String text) {
        getArguments().putString(POSITIVE_TXT, text);
    }

    public void setNegativeButtonTxt(String text) {
        getArguments().putString(NEGATIVE_TXT, text);
    }

    public void setPositiveButtonListener(onPositiveButtonListener listener) {
        getArguments().putParcelable(POSITIVE_LISTENER, listener);
    }

    public void setNegativeButtonListener(onNegativeButtonListener listener) {
        getArguments().putParcelable(NEGATIVE_LISTENER, listener);
    }

    /**
     * Converts dp to pixels, truncating the result; for example, the default 130 dp at density 3.0
     * becomes 390 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(16), dp(16), dp(16), dp(8));
        // This height is only a minimum; taller content still grows the dialog.
        layout.setMinimumHeight(dp(arguments.getInt(DP_HEIGHT, 130)));

        TextView messageTxt = new TextView(getActivity());
        messageTxt.setText(arguments.getString(MESSAGE, ""));
        messageTxt.setTextColor(Color.BLACK);
        messageTxt.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 lets the centered message take all the vertical space left above
        // the button row.
        layout.addView(messageTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // A count of 2 or more adds the negative button before the positive one. Any other value,
        // including the default of 1, shows only the positive button.
        if (arguments.getInt(BUTTON_COUNT, 1) >= 2) {
            Button negativeBtn = new Button(getActivity());
            negativeBtn.setText(arguments.getString(NEGATIVE_TXT, ""));
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener is read and called, so the
                    // listener runs with the close already requested.
                    dismiss();
                    // The listener is read from the Bundle at click time, so one set after the
                    // view was built is still the one called.
                    onNegativeButtonListener listener = arguments.getParcelable(NEGATIVE_LISTENER);
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            buttons.addView(negativeBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button positiveBtn = new Button(getActivity());
        positiveBtn.setText(arguments.getString(POSITIVE_TXT, ""));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onPositiveButtonListener listener = arguments.getParcelable(POSITIVE_LISTENER);
                if (listener != null)
                    listener.onClick(v);
            }
        });
        buttons.addView(positiveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        return layout;
    }

    public interface onPositiveButtonListener extends Parcelable {
        void onClick(View view);
    }

    public interface onNegativeButtonListener extends Parcelable {
        void onClick(View view);
    }
}
