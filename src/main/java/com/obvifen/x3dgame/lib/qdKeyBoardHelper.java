/*
 * Opens a text input dialog for the game and tracks how tall the on-screen keyboard is.
 * qdKeyBoardOpen chooses between a SoftInputDialog and a Cocos2dxEditBoxDialog, shows it on the UI
 * thread and installs a layout listener on the window's decor view. That listener measures how
 * much of the window is hidden: when this falls to zero after a keyboard was seen, it clears the
 * active flag and dismisses the open dialog, so hiding the keyboard ends input. The remaining
 * methods read and write the last height, the active flag and the stored text.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class qdKeyBoardHelper {

    /**
     * Created on the first getInstance call.
     */
    private static qdKeyBoardHelper instance = null;

    /**
     * Static, so only the latest dialog of each kind can be dismissed by the layout listener.
     */
    public static SoftInputDialog mSoftInputDialog = null;
    public static Cocos2dxEditBoxDialog cocosDialog = null;
    public static boolean mactive = false;
    private String mtext = "";


    private Context mContext = null;
    private int mkeybardType = 0;//1 ：自定义keyboard 0 ：默认keyboard
    public static qdKeyBoardHelper getInstance() {
        if (instance == null) {
            instance = new qdKeyBoardHelper();
        }
        return instance;
    }

    /**
     * Public, so instances can also be made outside getInstance; each one resets the shared static
     * flag to false.
     */
    public qdKeyBoardHelper() {
        mtext = "";
        mactive = false;
    }

    /**
     * Must be an Activity, since qdKeyBoardOpen and getkeyboardheight cast it.
     */
    public void init(Context context) {
        mContext = context;
    }

    public void qdKeyBoardOpen(final String text, int type, final boolean correction, final boolean multiline, final boolean secure, final boolean alert, final String placeholder, int keybardType) {

        mtext = text;

        mkeybardType = keybardType;
        mactive = true;

        final Context context = mContext;
        Activity activity = (Activity) context;

        // The default input method setting has the form package/class; the part before '/' is its
        // package name.
        String mIMCurrentPackagename = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        mIMCurrentPackagename = mIMCurrentPackagename.substring(0,mIMCurrentPackagename.indexOf("/"));

        Log.e("qdKeyBoardOpen",inputmethod_list + "  " + mIMCurrentPackagename);
        // When the active input method's package appears in inputmethod_list, the second dialog is
        // used whatever keybardType asked for; contains is a substring test on the whole list
        // string.
        if(inputmethod_list != null && inputmethod_list.contains(mIMCurrentPackagename))
        {
            mkeybardType = 1;
        }
        else
        {
            mkeybardType = keybardType;
        }


        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(mkeybardType == 0) {
                    mSoftInputDialog = new SoftInputDialog(mContext, text, 0, correction, multiline, secure, alert, placeholder);
                    mSoftInputDialog.show();
                }else{
                    cocosDialog = new Cocos2dxEditBoxDialog(mContext, "", text, 0, 1 | 2, 1, 1024);
                    cocosDialog.show();
                }
            }
        });
        // Each open replaces the previous layout listener with a new one.
        getkeyboardheight();
    }

    /**
     * Filled by callers with package names, searched with contains in qdKeyBoardOpen.
     */
    public String inputmethod_list = "";
    /**
     * Height of the last keyboard that filled more than a fifth of the window; set back to 0 when
     * it hides.
     */
    public int mkeyboardHeight = 0;
    private View mLayoutView = null;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = null;


    public void getkeyboardheight()
    {
        final Context context = mContext;
        Activity activity = ((Activity)context);
        final View decorView = activity.getWindow().getDecorView();

        // Removes the listener added by the previous call, so only one stays on the decor view.
        if (mLayoutListener != null && mLayoutView != null) {
            mLayoutView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
        mLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);

                        // The visible frame leaves out what the keyboard covers, so full height
                        // minus visible height gives the covered part: a 2000 px view with 1200 px
                        // visible gives 800.
                        int displayHeight = rect.bottom - rect.top;
                        int height = decorView.getHeight();
                        int keyboardHeight = height - displayHeight;
                        // Runs once on the change from a seen keyboard to none; clearing the
                        // stored height first makes later layouts with no keyboard do nothing.
                        if (mkeyboardHeight != 0 && keyboardHeight == 0) {
                            mkeyboardHeight = 0;
                            qdKeyBoardHelper.mactive = false;
                            if(mkeybardType == 0)
                            {
                                if(mSoftInputDialog != null)
                                {
                                    mSoftInputDialog.dismiss();
                                    mSoftInputDialog = null;
                                }
                            }
                            else
                            {
                                if(cocosDialog != null)
                                {
                                    cocosDialog.dismiss();
                                    cocosDialog = null;
                                }
                            }

                        }
                        // Only a gap above 20 percent of the window counts as a keyboard: 800 of
                        // 2000 is 0.4 and is stored, 100 of 2000 is 0.05 and is ignored.
                        double rate = (double)keyboardHeight / (double)height;
                        if (rate <= 0.2) {
                            return;
                        }
                        mkeyboardHeight = keyboardHeight;
                    }
                };
        mLayoutView = decorView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Returns 0 until a keyboard over a fifth of the window has been measured.
     */
    public int GetHeight()
    {
        return  mkeyboardHeight;
    }

    public void SetActive(final boolean active)
    {
        mactive =  active;
    }

    public boolean IsActive()
    {
        return mactive;
    }

    /**
     * Stores the text returned by GetText; the open dialog's contents are not changed.
     */
    public void SetText( final String text) {

        mtext = text;
    }

    public String GetText()
    {
        return mtext;
    }
}
