/*
 * Builds the view tree the banner shows for one pre-registration reply. The tree has a back button
 * in the top-left corner and the reply's Msg centred. Unless the binding already succeeded, it
 * also has the reply's Title as a button under the message that opens the reply's Url.
 * createBindingView makes a new tree on each call and returns it for the caller to attach. It
 * reports to two listeners, either of which may be null: the window listener gets close requests
 * from the back button, and the pre-registration listener gets a success while the tree is being
 * built.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;

import org.json.JSONObject;

/**
 * The banner's pre-registration page: the reply of PreLoginModal_Get for one PreAppID, shown over
 * the banner. bindsuccess 1 (reply Status 1) is a pre-registration the game is told of through
 * its pre-registration listener; otherwise the reply's Title is a button that opens its Url, where
 * the user registers. The back button closes the page (type 0).
 */
public class NPPreRegistrationPage {
    /**
     * Only the landscape value is compared when sizing text, so any other orientation value sizes
     * the text as portrait.
     */
    public static int NP_PORTRAIT_ORIENTATION = 1;
    public static int NP_LANDSCAPE_ORIENTATION = 2;
    private Activity mAct;
    private int preOrientation;
    /**
     * Banner sides in pixels from the caller; the short side sizes the back button, and one of the
     * two sides sizes the message text.
     */
    private int bannershortside;
    private int bannerlongside;
    private OnToollistVIPListener mPreListener;
    private OnPreRegListener mWindowslistener;

    public NPPreRegistrationPage(Activity activity, int orientation, int ShortSide, int LongSide, OnToollistVIPListener preListener, OnPreRegListener windowslistener) {
        mAct = activity;
        preOrientation = orientation;
        bannershortside = ShortSide;
        bannerlongside = LongSide;
        mPreListener = preListener;
        mWindowslistener = windowslistener;
    }

    /**
     * bindsuccess 1 leaves out the register button and notifies mPreListener with code 1 and
     * preAppId; any other value adds the button and sends nothing.
     */
    public View createBindingView(int bindsuccess, String preLoginJson, String preAppId) {
        RelativeLayout baseRelativeLayout = new RelativeLayout(mAct);
        baseRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        baseRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));

        ImageButton exitButton = new ImageButton(mAct);
        exitButton.setId(View.generateViewId());
        exitButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_return"));
        // Square button at 2/23 of the short side, using integer division; a short side of 690 px
        // gives 1380 / 23 = 60 px.
        RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(bannershortside * 2 / 23, bannershortside * 2 / 23);
        exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        exitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        exitButton.setLayoutParams(exitParams);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWindowslistener != null) {
                    // Type 0 is the only event this page sends the window listener; what closing
                    // means is left to the caller.
                    mWindowslistener.onEvent(0, "close windows");
                }
            }
        });
        baseRelativeLayout.addView(exitButton);

        // Starting from an empty object keeps reply non-null when parsing throws, so Msg, Title
        // and Url then read as empty strings.
        JSONObject reply = new JSONObject();
        try {
            reply = new JSONObject(preLoginJson);
        } catch (Exception e) {
            // a reply that is not JSON shows no message
        }
        TextView messageView = new TextView(mAct);
        // The id is needed because the register button is placed BELOW this view.
        messageView.setId(View.generateViewId());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        // One twentieth of the short side in landscape and of the long side otherwise; landscape
        // with a 720 px short side gives 36 px, portrait with a 1280 px long side gives 64 px.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (preOrientation == NP_LANDSCAPE_ORIENTATION ? bannershortside : bannerlongside) / 20f);
        messageView.setText(reply.optString("Msg"));
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageView.setLayoutParams(messageParams);
        baseRelativeLayout.addView(messageView);

        if (bindsuccess != 1) {
            final String url = reply.optString("Url");
            Button registerButton = new Button(mAct);
            registerButton.setTextColor(Color.WHITE);
            registerButton.setBackgroundColor(Color.TRANSPARENT);
            // getTextSize returns pixels, so passing it back with COMPLEX_UNIT_PX gives the button
            // exactly the message's size.
            registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageView.getTextSize());
            registerButton.setText(reply.optString("Title"));
            RelativeLayout.LayoutParams registerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            registerParams.addRule(RelativeLayout.BELOW, messageView.getId());
            registerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            registerButton.setLayoutParams(registerParams);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any app that handles ACTION_VIEW for the url opens it; if none does, the
                        // exception is caught and the click has no effect.
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no app can open this url
                    }
                }
            });
            baseRelativeLayout.addView(registerButton);
        }

        // Fires while the view is being built, before the caller has attached the returned view; a
        // null listener means no notice is sent.
        if (bindsuccess == 1 && mPreListener != null) {
            mPreListener.onEvent(1, preAppId);
        }
        return baseRelativeLayout;
    }

    public interface OnPreRegListener {
        void onEvent(int type, String txData);
    }
}
