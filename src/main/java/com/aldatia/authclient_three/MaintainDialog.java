/*
 * Shows a maintenance notice that cannot be cancelled: a title, a scrolling announcement and one
 * OK button whose tap goes to an optional listener. Sizes are applied as raw pixels. Callers set
 * them first and then call setDialogContentView, which builds the views. setTitle and setContent
 * only reach the screen after that build, because they write straight into the views and keep no
 * copy of the text.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * The maintenance notice: title, the announcement (scrolling) and one OK button. Sizes are in
 * pixels (the banner size worked out from the screen).
 */
public class MaintainDialog extends Dialog {
    private final Activity mAct;
    private int width;
    private int height;
    private int buttonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int buttonHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int orientation;
    private TextView titleTv = null, contentTv = null;
    private onCenterListener centerListener = null;

    public MaintainDialog(Activity activity, int width, int height, int themeResId) {
        super(activity, themeResId);
        mAct = activity;
        this.width = width;
        this.height = height;
        // Back presses and outside taps do not close the dialog; it stays until code dismisses it,
        // for example from the OK listener.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));
    }

    public MaintainDialog setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MaintainDialog setButtonWidthHeight(int width, int height) {
        buttonWidth = width;
        buttonHeight = height;
        return this;
    }

    public MaintainDialog setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public MaintainDialog setDialogContentView(int type) {
        LinearLayout panel = new LinearLayout(mAct);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        // Padding is 16 pixels on each side with no dp conversion, so it is physically smaller on
        // denser screens.
        panel.setPadding(16, 16, 16, 16);

        titleTv = new TextView(mAct);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setGravity(Gravity.CENTER);
        panel.addView(titleTv);

        ScrollView scrollView = new ScrollView(mAct);
        contentTv = new TextView(mAct);
        contentTv.setTextColor(Color.BLACK);
        scrollView.addView(contentTv);
        // The scroll view takes the height left after the title and button, so a long announcement
        // scrolls instead of pushing the button off the panel.
        panel.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button centerBtn = new Button(mAct);
        centerBtn.setText(NPUtil.getStringFromXml(mAct, "np_dialog_ok"));
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerListener != null)
                    centerListener.onClick(v);
            }
        });
        // The button size is read from the fields at build time and stays WRAP_CONTENT unless
        // setButtonWidthHeight ran earlier.
        panel.addView(centerBtn, new LinearLayout.LayoutParams(buttonWidth, buttonHeight));

        FrameLayout root = new FrameLayout(mAct);
        // Width and height are used as pixels directly, unlike CustomDialog, which converts dp.
        root.addView(panel, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        setContentView(root);
        return this;
    }

    /**
     * Before setDialogContentView the title view is null, so the text is dropped rather than saved
     * for later; the same holds for setContent.
     */
    public MaintainDialog setTitle(String title) {
        if (titleTv != null)
            titleTv.setText(title);
        return this;
    }

    public MaintainDialog setContent(String content) {
        if (contentTv != null)
            contentTv.setText(content);
        return this;
    }

    public MaintainDialog setCenterListener(onCenterListener listener) {
        centerListener = listener;
        return this;
    }

    public interface onCenterListener {
        void onClick(View view);
    }
}
