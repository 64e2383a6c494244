/*
 * Builds the birthday gift dialog in code as one vertical column: server texts from the bundle, a
 * copy button, a "don't show" check box and a close button. The copy button puts the gift serial
 * on the clipboard. When the box is ticked, the close button stores the current year and month
 * through LocalData before dismissing. Padding and width are derived from the screen's shorter
 * side and the orientation given to the constructor, so the dialog's size follows the device.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.authclient_three.LocalData;

import java.util.Calendar;

/**
 * The birthday gift dialog. Bundle keys (texts from the server): BirthdayText1, BirthdayText2,
 * GiftTitle, GiftName (the gift's serial), BirthdayText4, BirthdayText5, copy (copy button),
 * Gift (close button), Checknotshow (the box that keeps the dialog away for the rest of the
 * month: the current year and month are stored, which the login compares before showing it).
 */
public class NPBDGiftDialog extends Dialog {
    /**
     * Only this value picks the portrait width in onCreate; any other value, not just 2, gets the
     * landscape width.
     */
    public static final int NP_PORTRAIT_ORIENTATION = 1;
    public static final int NP_LANDSCAPE_ORIENTATION = 2;
    /**
     * Used as the Context for every view the dialog builds, and as the source of the display
     * metrics.
     */
    private Activity mAct;
    private Bundle bundle;
    private int screenOrientation;

    public NPBDGiftDialog(Activity activity, int gameType, boolean cancelable, Bundle bundle, int screenOrientation, int theme, OnBDGiftListener onBDGiftListener) {
        super(activity, theme);
        this.mAct = activity;
        this.bundle = bundle;
        this.screenOrientation = screenOrientation;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = mAct.getResources().getDisplayMetrics();
        // Taking the smaller dimension makes padding and portrait width the same whichever way the
        // screen is turned.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        LinearLayout layout = new LinearLayout(mAct);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // On a 1080-pixel short side this gives 1080 / 30 = 36 px on each edge.
        layout.setPadding(shortSide / 30, shortSide / 30, shortSide / 30, shortSide / 30);
        addText(layout, bundle.getString("BirthdayText1"));
        addText(layout, bundle.getString("BirthdayText2"));
        addText(layout, bundle.getString("GiftTitle"));
        // Declared final so the copy button's click listener can capture it.
        final String giftName = bundle.getString("GiftName");
        addText(layout, giftName);
        Button copyButton = new Button(mAct);
        copyButton.setText(bundle.getString("copy"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("GiftName", giftName));
                // The toast text is looked up by resource name at click time, so a "copy_success"
                // string must exist in the app's resources.
                Toast.makeText(mAct, NPToolUtils.getStringFromXml(mAct, "copy_success"), Toast.LENGTH_SHORT).show();
            }
        });
        layout.addView(copyButton);
        addText(layout, bundle.getString("BirthdayText4"));
        addText(layout, bundle.getString("BirthdayText5"));
        final CheckBox notShowCheckBox = new CheckBox(mAct);
        notShowCheckBox.setText(bundle.getString("Checknotshow"));
        layout.addView(notShowCheckBox);
        Button closeButton = new Button(mAct);
        closeButton.setText(bundle.getString("Gift"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notShowCheckBox.isChecked()) {
                    Calendar calendar = Calendar.getInstance();
                    LocalData.saveBirthYear(mAct, Integer.toString(calendar.get(Calendar.YEAR)));
                    // Calendar.MONTH counts from 0, so March is stored as "3". Both values are
                    // stored as strings.
                    LocalData.saveBirthMonth(mAct, Integer.toString(calendar.get(Calendar.MONTH) + 1));
                }
                // Dismisses whether or not the box is ticked; only ticking it changes what is
                // stored.
                dismiss();
            }
        });
        layout.addView(closeButton);
        // On a 1080x1920 screen, portrait gives 1080 * 9 / 10 = 972 px and landscape gives 1920 /
        // 2 = 960 px. The height always wraps the content.
        int width = screenOrientation == NP_PORTRAIT_ORIENTATION ? shortSide * 9 / 10 : Math.max(dm.widthPixels, dm.heightPixels) / 2;
        setContentView(layout, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds one centred line to the column; it is called once per text so the rows appear in call
     * order.
     */
    private void addText(LinearLayout layout, String text) {
        TextView textView = new TextView(mAct);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        layout.addView(textView);
    }

    /**
     * Callback type the constructor takes as its last argument.
     */
    public interface OnBDGiftListener {
        void onEvent(int error, String message);
    }
}
