/*
 * Shows the privacy page in a web view over a dimmed background, with one agree button; back
 * presses and outside taps cannot cancel the dialog. The caller sets the sizes and the language,
 * then calls setDialogContentView. That call starts loading the page with the language as the
 * Accept-Language header and installs the views. The agree tap goes to the optional listener.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aldatia.auth.util.NPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The privacy page (PrivacyURL from the maintenance reply, in the given language) with one agree
 * button. Sizes are in pixels.
 */
public class PrivacyDialog extends Dialog {
    private final Activity mAct;
    private int width;
    private int height;
    private int buttonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int buttonHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int orientation;
    /**
     * Sent as the Accept-Language header; it stays empty unless setLanguage runs before the build.
     */
    private String language = "";
    private onPrivacyListener privacyListener = null;

    public PrivacyDialog(Activity activity, int width, int height, int themeResId) {
        super(activity, themeResId);
        mAct = activity;
        this.width = width;
        this.height = height;
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));
    }

    public PrivacyDialog setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public PrivacyDialog setButtonWidthHeight(int width, int height) {
        buttonWidth = width;
        buttonHeight = height;
        return this;
    }

    public PrivacyDialog setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public PrivacyDialog setLanguage(String language) {
        this.language = language;
        return this;
    }

    public PrivacyDialog setDialogContentView(int type) {
        LinearLayout panel = new LinearLayout(mAct);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);

        WebView webView = new WebView(mAct);
        Map<String, String> headers = new HashMap<String, String>();
        // The language is read here, so a setLanguage after the build only takes effect on the
        // next build.
        headers.put("Accept-Language", language);
        // The page address is read from NPPlayGameSDK.PrivacyURL when the view is built, so it
        // must be set by then.
        webView.loadUrl(NPPlayGameSDK.PrivacyURL, headers);
        // Height 0 with weight 1 gives the page all the panel's height except the button's.
        panel.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button agreeBtn = new Button(mAct);
        agreeBtn.setText(NPUtil.getStringFromXml(mAct, "np_dialog_agree"));
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyListener != null)
                    privacyListener.onClick(v);
            }
        });
        // The button size comes from the fields at build time and stays WRAP_CONTENT unless
        // setButtonWidthHeight ran first.
        panel.addView(agreeBtn, new LinearLayout.LayoutParams(buttonWidth, buttonHeight));

        FrameLayout root = new FrameLayout(mAct);
        // Width and height are used as pixels with no dp conversion.
        root.addView(panel, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        setContentView(root);
        return this;
    }

    public PrivacyDialog setPrivacyListener(onPrivacyListener listener) {
        privacyListener = listener;
        return this;
    }

    public interface onPrivacyListener {
        void onClick(View view);
    }
}
