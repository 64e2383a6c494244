/*
 * Builds the terms dialog in code. The setters store the icon, title, page URL, button texts and
 * listeners in fields, and onCreateView reads them when the view is built, so they must be set
 * before the dialog is shown. The view stacks an optional icon, the title, a WebView loading the
 * terms URL at a fixed 200 dp height, and two equal-width buttons. Only the positive button closes
 * the dialog, and it does so before calling its listener.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the updated membership terms page. The positive button accepts (closes the dialog, then
 * calls its listener); the negative button only calls its listener, and the dialog stays.
 */
public class NPMembershipDialogFragment extends DialogFragment {
    public String ToastTxt = "";
    private Drawable icon = null;
    private String memberURL = "";
    private String membershipTitle = "";
    private String positiveButtonTxt = "";
    private String negativeButtonTxt = "";
    private onPositiveButtonListener positiveButtonListener = null;
    private onNegativeButtonListener negativeButtonListener = null;

    public static NPMembershipDialogFragment newInstance() {
        NPMembershipDialogFragment dialog = new NPMembershipDialogFragment();
        // Back presses and outside taps don't close the dialog, so it stays until some path calls
        // dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setMemberURL(String memberURL) {
        this.memberURL = memberURL;
    }

    public void setmembershipTitle(String membershipTitle) {
        this.membershipTitle = membershipTitle;
    }

    public void setToastTxt(String toastTxt) {
        ToastTxt = toastTxt;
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
     * Converts density-independent pixels to whole pixels for this screen; for example, 200 dp at
     * density 1.5 gives 300 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar and sets a white window background before any content is built.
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
        TextView titleTxt = new TextView(getActivity());
        titleTxt.setText(membershipTitle);
        titleTxt.setTextColor(Color.BLACK);
        layout.addView(titleTxt);

        // The page starts loading as soon as the view is built; because of the fixed 200 dp
        // height, longer terms scroll inside the WebView.
        WebView webView = new WebView(getActivity());
        webView.loadUrl(memberURL);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(200)));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button negativeBtn = new Button(getActivity());
        negativeBtn.setText(negativeButtonTxt);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here: after a negative click, the dialog stays up unless the
                // listener closes it.
                if (negativeButtonListener != null)
                    negativeButtonListener.onClick(v);
            }
        });
        // Width 0 with weight 1 on both buttons gives each button half the row.
        buttons.addView(negativeBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button positiveBtn = new Button(getActivity());
        positiveBtn.setText(positiveButtonTxt);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the listener, so the close has already been requested when
                // the listener is called.
                dismiss();
                if (positiveButtonListener != null)
                    positiveButtonListener.onClick(v);
            }
        });
        buttons.addView(positiveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        return layout;
    }

    public interface onPositiveButtonListener {
        void onClick(View view);
    }

    public interface onNegativeButtonListener {
        void onClick(View view);
    }
}
