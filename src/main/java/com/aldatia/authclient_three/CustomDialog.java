/*
 * Builds a dialog in code whose rows depend on a numeric type, dims the window behind it, and
 * passes each button tap to an optional listener. Texts and button settings are kept in fields, so
 * they can be set before or after setDialogContentView. Each setter stores its value and also
 * pushes it into the live view when one exists. setDialogContentView creates a new view tree on
 * every call and reads width, height and content gravity at that moment. No button in the layout
 * dismisses the dialog; the listeners decide what happens.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * The SDK's message dialog. One instance is reused: setDialogContentView picks the content type
 * and rebuilds the view, and the fluent setters fill it in.
 * <ul>
 * <li>1: title, content, OK (center) and close</li>
 * <li>2: title, content, left and right buttons, back and close</li>
 * <li>3: title, content, a code entry with confirm, a note, back and close</li>
 * <li>4: title, content, the code, the time left, a note, back and close</li>
 * <li>5: title, content, back and close</li>
 * <li>10: title, content, left and right buttons</li>
 * <li>-1: title, content, Google Play sign-in (center), back and close</li>
 * <li>-2: title, content, Next (center), back and close</li>
 * </ul>
 * Sizes are in dp. The number given with a button text is its text size in sp (0 or less keeps
 * the default size).
 */
public class CustomDialog extends Dialog {
    private final Activity mAct;
    private int width;
    private int height;
    private int contentGravity = Gravity.START;

    private String title = "";
    private String content = "";
    private String leftButtonTxt = "";
    private String rightButtonTxt = "";
    private int leftButtonTxtSize = 0;
    private int rightButtonTxtSize = 0;
    private String psTxt = "";
    private String tokenTxt = "";
    private String timeTxt = "";

    private TextView titleTv, contentTv, psTv, tokenTv, timeTv;
    private Button leftBtn, rightBtn;
    private EditText tokenEdit;

    private onLeftListener leftListener = null;
    private onRightListener rightListener = null;
    private onCenterListener centerListener = null;
    private onCancelListener cancelListener = null;
    private onBackListener backListener = null;
    private onConfirmListener confirmListener = null;

    public CustomDialog(Activity activity, int width, int height, int themeResId) {
        super(activity, themeResId);
        mAct = activity;
        this.width = width;
        this.height = height;
        // The window background is black at alpha 128 of 255, so the activity shows through, half
        // dimmed, around the centred panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));
    }

    /**
     * Converts dp to pixels with the activity's display density and truncates the result: at
     * density 2.0, dp(12) gives 24, and at 1.5, dp(13) gives 19 (19.5 cut down).
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mAct.getResources().getDisplayMetrics());
    }

    /**
     * Only stores the size. It reaches the screen on the next setDialogContentView, because the
     * panel's layout params are built there from these fields.
     */
    public CustomDialog setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Kept in contentGravity as well, so a later rebuild applies the same alignment; without a
     * call the content stays at Gravity.START.
     */
    public CustomDialog setContentAlign(int gravity) {
        contentGravity = gravity;
        if (contentTv != null)
            contentTv.setGravity(gravity);
        return this;
    }

    public CustomDialog setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public CustomDialog setTitle(String title) {
        this.title = title;
        if (titleTv != null)
            titleTv.setText(title);
        return this;
    }

    public CustomDialog setContent(String content) {
        this.content = content;
        if (contentTv != null)
            contentTv.setText(content);
        return this;
    }

    /**
     * A size of 0 or less leaves the button's current size. On a live button an earlier positive
     * size therefore stays in effect instead of going back to the default.
     */
    public CustomDialog setLeftButtonTxt(String text, int textSize) {
        leftButtonTxt = text;
        leftButtonTxtSize = textSize;
        if (leftBtn != null)
            setButton(leftBtn, text, textSize);
        return this;
    }

    public CustomDialog setRightButtonTxt(String text, int textSize) {
        rightButtonTxt = text;
        rightButtonTxtSize = textSize;
        if (rightBtn != null)
            setButton(rightBtn, text, textSize);
        return this;
    }

    public CustomDialog setPsTxt(String text) {
        psTxt = text;
        if (psTv != null)
            psTv.setText(text);
        return this;
    }

    public CustomDialog setTokenTxt(String text) {
        tokenTxt = text;
        if (tokenTv != null)
            tokenTv.setText(text);
        return this;
    }

    public CustomDialog setTimeTv(String text) {
        timeTxt = text;
        if (timeTv != null)
            timeTv.setText(text);
        return this;
    }

    public CustomDialog setLeftListener(onLeftListener listener) {
        leftListener = listener;
        return this;
    }

    public CustomDialog setRightListener(onRightListener listener) {
        rightListener = listener;
        return this;
    }

    public CustomDialog setCenterListener(onCenterListener listener) {
        centerListener = listener;
        return this;
    }

    public CustomDialog setCancelListener(onCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public CustomDialog setBackListener(onBackListener listener) {
        backListener = listener;
        return this;
    }

    public CustomDialog setConfirmListener(onConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * The size is applied in sp only when it is positive: 16 gives 16sp, while 0 or -1 skips
     * setTextSize.
     */
    private void setButton(Button button, String text, int textSize) {
        button.setText(text);
        if (textSize > 0)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Helper text views are black so they stay readable on the white panel.
     */
    private TextView text(String value) {
        TextView textView = new TextView(mAct);
        textView.setText(value);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    private Button button(String value) {
        Button button = new Button(mAct);
        button.setText(value);
        return button;
    }

    /**
     * Builds the panel from top to bottom: title bar, content, then the rows for the type, and
     * installs it as the dialog's content. Type 2 gives back and close plus the left/right row.
     * Type 10 gives neither back nor close. An unlisted type such as 7 gives only title, content
     * and close, because hasClose is true for every type except 10.
     */
    public CustomDialog setDialogContentView(int type) {
        boolean hasBack = type == 2 || type == 3 || type == 4 || type == 5 || type == -1 || type == -2;
        boolean hasClose = type != 10;

        LinearLayout panel = new LinearLayout(mAct);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Padding is in dp: 12 on the left and right, 8 on the top and bottom.
        panel.setPadding(dp(12), dp(8), dp(12), dp(8));

        LinearLayout titleBar = new LinearLayout(mAct);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        if (hasBack) {
            Button backBtn = button("<");
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null)
                        backListener.onClick(v);
                }
            });
            titleBar.addView(backBtn, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }
        titleTv = text(title);
        titleTv.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the bar width that the 40dp back and close
        // buttons leave free.
        titleBar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (hasClose) {
            Button closeBtn = button("X");
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null)
                        cancelListener.onClick(v);
                }
            });
            titleBar.addView(closeBtn, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }
        panel.addView(titleBar);

        contentTv = text(content);
        contentTv.setGravity(contentGravity);
        // Height 0 with weight 1 lets the rows below keep their natural height while the content
        // takes the rest of the panel's height.
        panel.addView(contentTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // These references are cleared before each build. After a switch to a type without these
        // rows, the setters then see null and do not write into views from the previous layout.
        tokenTv = null;
        timeTv = null;
        psTv = null;
        tokenEdit = null;
        leftBtn = null;
        rightBtn = null;
        if (type == 3) {
            LinearLayout entry = new LinearLayout(mAct);
            entry.setOrientation(LinearLayout.HORIZONTAL);
            tokenEdit = new EditText(mAct);
            entry.addView(tokenEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button confirmBtn = button(NPUtil.getStringFromXml(mAct, "np_dialog_confirm"));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null)
                        confirmListener.onClick(v, tokenEdit.getText().toString().trim());
                }
            });
            entry.addView(confirmBtn);
            panel.addView(entry);
        }
        if (type == 4) {
            tokenTv = text(tokenTxt);
            tokenTv.setGravity(Gravity.CENTER);
            tokenTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // Selectable, so the user can copy the shown code.
            tokenTv.setTextIsSelectable(true);
            panel.addView(tokenTv);
            timeTv = text(timeTxt);
            timeTv.setGravity(Gravity.CENTER);
            panel.addView(timeTv);
        }
        if (type == 3 || type == 4) {
            psTv = text(psTxt);
            panel.addView(psTv);
        }
        if (type == 2 || type == 10) {
            LinearLayout buttons = new LinearLayout(mAct);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            leftBtn = new Button(mAct);
            // Uses the stored text and size, so button text set before the build is applied here.
            setButton(leftBtn, leftButtonTxt, leftButtonTxtSize);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftListener != null)
                        leftListener.onClick(v);
                }
            });
            buttons.addView(leftBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            rightBtn = new Button(mAct);
            setButton(rightBtn, rightButtonTxt, rightButtonTxtSize);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightListener != null)
                        rightListener.onClick(v);
                }
            });
            buttons.addView(rightBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            panel.addView(buttons);
        }
        if (type == 1 || type == -1 || type == -2) {
            // The type picks the resource name for the single full-width button: 1 uses
            // np_dialog_ok, -1 uses np_dialog_google_play, and otherwise (-2) np_dialog_next is
            // used.
            String centerTxt = type == 1 ? "np_dialog_ok" : (type == -1 ? "np_dialog_google_play" : "np_dialog_next");
            Button centerBtn = button(NPUtil.getStringFromXml(mAct, centerTxt));
            centerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (centerListener != null)
                        centerListener.onClick(v);
                }
            });
            panel.addView(centerBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        FrameLayout root = new FrameLayout(mAct);
        // The panel takes dp(width) by dp(height) and sits centred in a full-window frame; a width
        // of 300 at density 2.0 gives a panel 600 pixels wide.
        root.addView(panel, new FrameLayout.LayoutParams(dp(width), dp(height), Gravity.CENTER));
        setContentView(root);
        return this;
    }

    public interface onLeftListener {
        void onClick(View view);
    }

    public interface onRightListener {
        void onClick(View view);
    }

    public interface onCenterListener {
        void onClick(View view);
    }

    public interface onCancelListener {
        void onClick(View view);
    }

    public interface onBackListener {
        void onClick(View view);
    }

    /**
     * The only callback that carries data: the code typed into the type 3 entry box.
     */
    public interface onConfirmListener {
        void onClick(View view, String token);
    }
}
