/*
 * Shows a draggable floating menu button over an activity's window through WindowManager, using
 * one shared instance. setIcon is the entry point: it records the activity, works out the
 * unread-message flag from stored and current log values, derives the screen sizes and edge
 * bounds, and builds the view tree in SetUI. show must then be called to add that tree to the
 * window or refresh it. Touch handling drags the button, snaps it to the left or right edge on
 * release and opens the configured activity on a tap. A ten-second timer half-fades the button and
 * slides it partly off screen. A stored flag decides whether the wider popup image is shown first,
 * and releasing it or letting the timer run out clears that flag and rebuilds the UI.
 */
package com.aldatia.toollist_three.icon;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most state is instance fields, but the screen metrics and the menu button are static, so every
 * rebuild through SetUI overwrites them.
 */
public class NPToolList {
    private static final String TAG = "NPToolList";

    /**
     * Created lazily by getInstance and kept until the process ends; toolListOnDestory clears the
     * views but not this reference.
     */
    private static NPToolList npToolList;
    private Activity mAct;
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    /**
     * Recreated on each SetUI run; the touch listener, the fade handler and the edge snap all act
     * on whichever button was built last.
     */
    private static ImageButton menu;

    private FrameLayout rootLayout;
    private RelativeLayout BtnMenuLayout;

    private LinearLayout MenuControl;
    /**
     * True once the timer has faded the button and slid it half off screen; while set, drags are
     * ignored and the next release only slides it back.
     */
    private boolean isHide = false;
    private static boolean isDestory = false;
    private AnimatorSet set = null;
    /**
     * One tenth of the screen height, used as the fallback y when setIcon receives a negative
     * position.
     */
    private static int NICECOUNT_Y;
    private static int DefaultY;
    /**
     * Vertical snap bounds. On a 1080x1920 portrait screen UpY = 192 and DownY = 192*9 -
     * (int)(1080*0.12) = 1728 - 129 = 1599.
     */
    private static int UpY;
    private static int DownY;
    private static int widthpixels;
    private static int heightpixels;
    private static int shortside;
    private static int longside;
    /**
     * Button height in pixels, 12% of the shorter screen side, so it keeps the same size in either
     * orientation.
     */
    int iconsize;
    private ProgressBar progressBarNew = null;
    /**
     * Set from the group and VIP flags in checkToolListMessageTime; when true, SetUI overlays an
     * indeterminate progress drawable on the button as an indicator.
     */
    private boolean isNewMessage = false;
    public static boolean isGroupNewMessage;
    public static boolean isVIPNewMessage;
    private Bitmap toollistIcon = null;
    private Bitmap toollistPopupIcon = null;
    /**
     * Filled only when setFunctionList receives two or more names.
     */
    private List<String> toollistFunctionList = null;

    /**
     * Maps a function name to the fully qualified activity class that setFunctionList loads with
     * Class.forName.
     */
    public static final Map<String, String> npMapClassPath;

    static {
        java.util.Map<String, String> aMap = new HashMap<String, String>();

        aMap.put("Toollist", "com.aldatia.toollist_three.main.NPToolListActivity");
        aMap.put("Chatroom", "com.aldatia.chat_three.NPChatActivity");

        npMapClassPath = Collections.unmodifiableMap(aMap);
    }

    /**
     * Activity started when the button is tapped; while null, a tap does nothing.
     */
    private Class<?> intentClass = null;
    private Bundle npChatBundle = null;
    /**
     * isMonkeyPopup is a snapshot taken at the start of SetUI. isMonkeyPopupGone is set by timer
     * message 1 so that the next SetMenuToHalfAlpha fades the rebuilt icon at once instead of
     * waiting another ten seconds.
     */
    private boolean isMonkeyPopup = false;
    private boolean isMonkeyPopupGone = false;
    /**
     * A single timer that is reused: SetMenuToHalfAlpha restarts it and the ACTION_DOWN touch
     * handler cancels it.
     */
    CountDownTimer countdown;

    // The popup stays active until a non-zero value has been stored for it.
    private Boolean isMonkeyPopup(){
        String getMonkeyPopup = LocalData.getMonkeyPopup(mAct, true);
        // A non-empty stored value must parse as an integer, otherwise parseInt throws out of this
        // method; "0" or an empty value keeps the popup.
        if (!getMonkeyPopup.equals("") && getMonkeyPopup.length() != 0 && Integer.parseInt(getMonkeyPopup) != 0){
            return false;
        }else {
            return true;
        }
    }


    /**
     * Runs on the looper of the thread that built the instance. Message 1 means the popup timed
     * out: it is rebuilt as the regular icon, and that rebuild sends message 2 through
     * SetMenuToHalfAlpha. Message 2 half-fades the button and slides it toward its edge.
     */
    private Handler AlphaToHalf = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                isMonkeyPopupGone = true;
                changeMonkeyStatus();
            } else if (msg.what == 2) {
                isHide = true;
                menu.setAlpha((float) 0.5);
                if (isNewMessage && progressBarNew != null) {
                    progressBarNew.setAlpha(0.5f);
                }
                move();
            }

        }
    };

    /**
     * Returns the shared instance, creating it on the first call; the instance holds no activity
     * until setIcon runs.
     */
    public static NPToolList getInstance() {
        Log.i(TAG, "getInstance()");
        if (npToolList == null) {
            npToolList = new NPToolList();
        }

        return npToolList;
    }

    /**
     * Reads the display size, orders it into short and long sides for the current orientation, and
     * derives the y values used for placing and snapping the button.
     */
    private void toolListOnCreate(Context context) {

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int[] metrics = getPhoneMetrics(wm);

        widthpixels = metrics[0];
        heightpixels = metrics[1];


        if (widthpixels < heightpixels) {
            Log.d(TAG, "直");
            shortside = widthpixels;
            longside = heightpixels;
        } else {
            Log.d(TAG, "橫");

            longside = widthpixels;
            shortside = heightpixels;
        }
        NICECOUNT_Y = heightpixels / 10;
        DefaultY = NICECOUNT_Y;
        UpY = heightpixels / 10;
        DownY = (heightpixels / 10) * 9 - (int) (shortside * 0.12);
    }

    /**
     * A negative position falls back to one tenth of the screen height, e.g. -1 on a 1920 px high
     * screen gives DefaultY = 192; then builds the UI.
     */
    public void toolListonStart(int DefaultX_Position) {
        Log.d(TAG, "onStartCommand");
        try {
            if (DefaultX_Position < 0) {
                DefaultY = NICECOUNT_Y;
            } else {
                DefaultY = DefaultX_Position;
            }
        } catch (Exception e) {
            DefaultY = NICECOUNT_Y;
        }
        SetUI();
    }

    /**
     * Set by show once the regular (non-popup) icon has been added to the window; after that SetUI
     * builds nothing and show only updates the layout.
     */
    boolean update = false;

    private void SetUI() {
        isMonkeyPopup = isMonkeyPopup();

        // In popup mode the button is widened by 637/200 while its height stays iconsize, e.g.
        // iconsize 129 gives a width of 129*637/200 = 410 px.
        iconsize = (int) (shortside * 0.12);

        int REALSIZE = 0;
        if (isMonkeyPopup) {
            REALSIZE = iconsize * 637 / 200;
        } else {
            REALSIZE = iconsize;
        }

        Log.e(TAG, "onStartCommand");
        if (!update) {
            Log.i(TAG, "update no");
            // The root is reused across rebuilds. Its children are cleared only when building the
            // regular icon; in popup mode the new MenuControl is added alongside whatever the root
            // already holds.
            if (rootLayout == null) {
                rootLayout = new FrameLayout(mAct);
            }

            // The touch listener switches on view id 106, so the button must keep that id.
            rootLayout.setId(101);

            ViewGroup.LayoutParams layoutParamsRoot = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            rootLayout.setLayoutParams(layoutParamsRoot);

            if (!isMonkeyPopup){
                rootLayout.removeAllViews();
            }

            MenuControl = null;
            MenuControl = new LinearLayout(mAct);
            LinearLayout.LayoutParams layoutParamsMenuControl = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    iconsize);

            MenuControl.setId(103);
            MenuControl.setLayoutParams(layoutParamsMenuControl);
            rootLayout.addView(MenuControl);

            BtnMenuLayout = null;
            BtnMenuLayout = new RelativeLayout(mAct);
            RelativeLayout.LayoutParams layoutParamsBtnMenu = new RelativeLayout.LayoutParams(
                    REALSIZE, iconsize);

            BtnMenuLayout.setLayoutParams(layoutParamsBtnMenu);

            BtnMenuLayout.setId(105);
            MenuControl.addView(BtnMenuLayout);

            menu = null;
            menu = new ImageButton(mAct);
            if (isMonkeyPopup) {
                menu.setBackground(new BitmapDrawable(mAct.getResources(), toollistPopupIcon));
            } else {
                menu.setBackground(new BitmapDrawable(mAct.getResources(), toollistIcon));
            }
            LinearLayout.LayoutParams layoutParamsMenu = new LinearLayout.LayoutParams(
                    REALSIZE, iconsize);
            menu.setScaleType(ImageView.ScaleType.FIT_XY);
            menu.setLayoutParams(layoutParamsMenu);
            menu.setOnTouchListener(TouchListen);
            menu.setId(106);
            BtnMenuLayout.addView(menu);

            // The new-message indicator is shown only on the regular icon, sized like the button
            // and stacked on it inside BtnMenuLayout.
            if (!isMonkeyPopup && isNewMessage) {
                progressBarNew = null;
                progressBarNew = new ProgressBar(mAct);
                progressBarNew.generateViewId();
                LinearLayout.LayoutParams layoutParamsPbar = new LinearLayout.LayoutParams(
                        REALSIZE, iconsize);
                menu.setScaleType(ImageView.ScaleType.FIT_XY);
                progressBarNew.setLayoutParams(layoutParamsPbar);
                progressBarNew.setIndeterminateDrawable(
                        mAct.getResources().getDrawable(
                                NPToolUtils.getIDFromDrawable(mAct, "progress_new_r")));
                BtnMenuLayout.addView(progressBarNew);
            }

            // Starts or restarts the ten-second fade timer each time the tree is rebuilt.
            SetMenuToHalfAlpha();

            // A panel window attached to the activity. NOT_FOCUSABLE together with NOT_TOUCH_MODAL
            // lets keys and touches outside the button reach the activity below.
            params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP | Gravity.LEFT;

            // A non-zero saved side places the button at the right edge; otherwise x keeps the
            // default 0 of a new LayoutParams, the left edge.
            if (NPPlayGameSDK.toollistPosition != 0) {
                params.x = widthpixels - BtnMenuLayout.getWidth();
            }

            // params.y ends up as the y saved in NPPlayGameSDK.toollistYaxis by the last edge
            // snap.
            if (NPPlayGameSDK.toollistYaxis == DefaultY) {
                params.y = DefaultY;
            } else {
                params.y = NPPlayGameSDK.toollistYaxis;
            }
        }
    }

    /**
     * The order matters: mAct must be set before the message check reads LocalData with it, the
     * metrics must be computed before SetUI uses shortside, and the bitmaps must be stored before
     * SetUI sets them as backgrounds. show still has to be called to put the button on screen.
     */
    public void setIcon(Activity mActivity, Bitmap toolListIcon, Bitmap toolListPopupIcon, int yPosition) {
        mAct = mActivity;
        checkToolListMessageTime();
        toolListOnCreate(mAct);
        toollistIcon = toolListIcon;
        toollistPopupIcon = toolListPopupIcon;
        toolListonStart(yPosition);
    }

    /**
     * A null bundle is ignored, so an earlier bundle stays attached to later taps.
     */
    public void setChatBundle(Bundle bundle) {
        if (bundle != null) {
            npChatBundle = bundle;
        }
    }

    /**
     * Null selects the tool list activity and an empty list leaves intentClass as it was. A single
     * name such as "Chatroom" loads the class mapped to it, while an unknown single name changes
     * nothing. Longer lists are only stored. A class that fails to load is logged.
     */
    public void setFunctionList(List functionList) {
        try {
            if (functionList == null) {
                intentClass = Class.forName(npMapClassPath.get("Toollist"));
            } else if (functionList.size() == 0) {
                Log.d(TAG, "Toollist function not set");
            } else if (functionList.size() == 1) {
                for (Object key : npMapClassPath.keySet()) {
                    if (functionList.get(0).equals(key)) {
                        intentClass = Class.forName(npMapClassPath.get(key));
                    }
                }
            } else {
                toollistFunctionList = functionList;
            }
        } catch (Exception e) {
            Log.d(TAG, "NPToolList " + e.toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener TouchListen = new View.OnTouchListener() {
        // lastX/lastY hold the raw finger position at press, and paramX/paramY hold the window
        // position at press; a move adds the finger's displacement to the latter.
        int lastX, lastY;
        boolean usedup = false;
        boolean moveing = false;
        int paramX, paramY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {
                case 106:
                    switch (event.getAction()) {
                        // Pressing makes the button fully opaque and cancels the fade timer, so it
                        // cannot fade while held.
                        case MotionEvent.ACTION_DOWN:
                            BtnMenuLayout.isFocusableInTouchMode();
                            lastX = (int) event.getRawX();// 按下的座標
                            lastY = (int) event.getRawY();
                            paramX = params.x;// 按下時window位置(px)
                            paramY = params.y;
                            menu.setAlpha((float) 1);

                            if (isNewMessage && progressBarNew != null) {
                                progressBarNew.setAlpha(1);
                            }
                            if (countdown != null) {
                                countdown.cancel();
                            }
                            break;

                        // Dragging is disabled while the popup image is shown or the button is
                        // half hidden. Example: pressed at (100,500) with the window at (0,300), a
                        // finger at (160,540) moves the window to (60,340).
                        case MotionEvent.ACTION_MOVE:
                            if (isMonkeyPopup()) {
                                return false;
                            } else if (isHide) {
                                return false;
                            }

                            int dx = (int) event.getRawX() - lastX; // 計算位移量
                            int dy = (int) event.getRawY() - lastY;
                            Log.d(TAG, "dx = " + dx);
                            Log.d(TAG, "dy = " + dy);
                            params.x = paramX + dx;// 計算位網後的window位置
                            params.y = paramY + dy;

                            Log.d(TAG, "params.x = " + params.x);
                            Log.d(TAG, "params.y = " + params.y);

                            if (rootLayout != null) {
                                wm.updateViewLayout(rootLayout, params);// 更新位置
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            // midY is half the screen height minus half the button width, e.g. 960
                            // - 129/2 = 896 on a 1920 px screen with a 129 px button.
                            int midX = widthpixels / 2;
                            int midY = (heightpixels / 2 - BtnMenuLayout.getWidth() / 2);

                            // A release on the popup turns it into the regular icon, and a release
                            // on a half-hidden button only slides it back; neither counts as a tap
                            // or a snap.
                            if (isMonkeyPopup()) {
                                changeMonkeyStatus();
                            } else if (isHide == true) {
                                isHide = false;
                                moveBack();
                            } else if (Math.abs(lastX - event.getRawX()) < 15
                                    && Math.abs(lastY - event.getRawY()) < 15) {
                                if (intentClass != null) {

                                    Intent intent = new Intent(mAct, intentClass);
                                    if (npChatBundle != null) {
                                        intent.putExtras(npChatBundle);
                                    }

                                    Log.d("intentClass", "start intentClass");
                                    AldaTiaEvent eventTracker = new AldaTiaEvent(mAct);
                                    Bundle aBundle = new Bundle();
                                    aBundle.putString("Appid", AuthHttpClient.AppID);
                                    aBundle.putString("Type", "0");
                                    aBundle.putString("SubType", "0");
                                    eventTracker.logEvent("EventToollistTrackClick", aBundle);


                                    mAct.startActivity(intent);
                                    mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct, "anim_enter"), NPUtil.getIDFromAnim(mAct, "anim_out"));
                                }
                            } else {
                                // Snap to the nearest screen edge
                                if (params.x < midX) {
                                    NPPlayGameSDK.toollistPosition = 0;
                                    params.x = 0;
                                    if (params.y < midY && params.y > UpY) {
                                        params.y = UpY;
                                    } else if (params.y > midY && params.y < DownY) {
                                        params.y = DownY;
                                    }
                                    wm.updateViewLayout(rootLayout, params);

                                    // The indicator is rebuilt as an iconsize square using the
                                    // drawable for the side the button snapped to: progress_new_r
                                    // on the left and progress_new_l on the right.
                                    if (isNewMessage && progressBarNew != null) {
                                        BtnMenuLayout.removeView(progressBarNew);
                                        progressBarNew = null;
                                        progressBarNew = new ProgressBar(mAct);
                                        progressBarNew.generateViewId();
                                        LinearLayout.LayoutParams layoutParamsPbar = new LinearLayout.LayoutParams(
                                                iconsize, iconsize);
                                        menu.setScaleType(ImageView.ScaleType.FIT_XY);
                                        progressBarNew.setLayoutParams(layoutParamsPbar);
                                        progressBarNew.setIndeterminateDrawable(
                                                mAct.getResources().getDrawable(
                                                        NPToolUtils.getIDFromDrawable(mAct, "progress_new_r")));
                                        BtnMenuLayout.addView(progressBarNew);
                                    }

                                } else {
                                    NPPlayGameSDK.toollistPosition = 1;
                                    params.x = widthpixels - BtnMenuLayout.getWidth();
                                    if (params.y < midY && params.y > UpY) {
                                        params.y = UpY;
                                    } else if (params.y > midY && params.y < DownY) {
                                        params.y = DownY;
                                    }
                                    wm.updateViewLayout(rootLayout, params);

                                    if (isNewMessage && progressBarNew != null) {
                                        BtnMenuLayout.removeView(progressBarNew);
                                        progressBarNew = null;
                                        progressBarNew = new ProgressBar(mAct);
                                        progressBarNew.generateViewId();
                                        LinearLayout.LayoutParams layoutParamsPbar = new LinearLayout.LayoutParams(
                                                iconsize, iconsize);
                                        menu.setScaleType(ImageView.ScaleType.FIT_XY);
                                        progressBarNew.setLayoutParams(layoutParamsPbar);
                                        progressBarNew.setIndeterminateDrawable(
                                                mAct.getResources().getDrawable(
                                                        NPToolUtils.getIDFromDrawable(mAct, "progress_new_l")));
                                        BtnMenuLayout.addView(progressBarNew);
                                    }
                                }
                                // Saves the snapped y so that the next SetUI places the rebuilt
                                // button at the same height.
                                NPPlayGameSDK.toollistYaxis = params.y;

                            }
                            // Every release restarts the fade countdown.
                            SetMenuToHalfAlpha();
                            break;

                        default:
                            break;
                    }


            }
            return false;
        }

    };

    public void refreshNewIcon(){
        
    }

    /**
     * Removes the new-message indicator and clears the flag; a null wm means setIcon has not run
     * yet, and any exception is only logged.
     */
    public void updateToollistDot() {
        try {
            if (wm != null && isNewMessage) {
                BtnMenuLayout.removeView(progressBarNew);
                progressBarNew = null;
                isNewMessage = false;
                wm.updateViewLayout(rootLayout, params);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }


    }

    /**
     * The first call adds the root to the window. update is set only for the regular icon, so
     * while the popup is shown later calls go to addView again, and their exceptions are logged.
     */
    public void show() {
        try {

            if (update) {
                wm.updateViewLayout(rootLayout, params);
            } else {
                wm.addView(rootLayout, params);
                if (!isMonkeyPopup && rootLayout != null) {
                    update = true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Three cases. If the popup has just timed out, the fade happens now. If there is no timer
     * yet, a ten-second timer is created whose finish sends message 1 in popup mode or 2
     * otherwise, reading the popup flag at finish time. An existing timer is restarted from the
     * full ten seconds.
     */
    private void SetMenuToHalfAlpha() {
        if (isMonkeyPopupGone) {
            Log.d(TAG, "isMonkeyPopupGone");
            AlphaToHalf.sendEmptyMessage(2);
            isMonkeyPopupGone = false;
        } else if (countdown == null) {
            countdown = new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (isMonkeyPopup) {
                        AlphaToHalf.sendEmptyMessage(1);
                    } else {
                        AlphaToHalf.sendEmptyMessage(2);
                    }
                }
            }.start();
        } else {
            countdown.cancel();
            countdown.start();
        }
    }

    private void changeMonkeyStatus(){
        // Storing 1 makes isMonkeyPopup() return false from now on, so SetUI, which still runs
        // because update stays false in popup mode, builds the regular icon, and updateViewLayout
        // applies the new params.
        LocalData.saveMonkeyPopup(mAct, 1);
        SetUI();
        try {
            wm.updateViewLayout(rootLayout, params);
        }catch (Exception e){
            Log.d("changeMonkeyStatus","Exception :"+e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Slides the whole menu half the button width toward its nearer edge over 300 ms, e.g. -64 px
     * on the left for a 129 px button; isHide is set by the caller.
     */
    private void move() {
        int midX = widthpixels / 2;

        if (params.x < midX) {

            set = null;
            set = new AnimatorSet();
            ObjectAnimator moveTag = ObjectAnimator.ofFloat(MenuControl, "translationX", 0, (0 - BtnMenuLayout.getWidth() / 2));
            moveTag.setDuration(300);
            set.play(moveTag);
            set.start();

        } else {

            set = null;
            set = new AnimatorSet();
            ObjectAnimator moveTag = ObjectAnimator.ofFloat(MenuControl, "translationX", 0, (0 + BtnMenuLayout.getWidth() / 2));
            moveTag.setDuration(300);
            set.play(moveTag);
            set.start();
        }

    }

    /**
     * False before setIcon and after toolListOnDestory, when there is no root view.
     */
    public boolean isShowing() {
        if (rootLayout != null) {
            return rootLayout.isShown();
        }
        return false;

    }

    /**
     * Reverses move: the translation returns from half the button width to 0 over 100 ms.
     */
    private void moveBack() {
        int midX = widthpixels / 2;

        if (params.x < midX) {

            set = null;
            set = new AnimatorSet();
            ObjectAnimator moveTag = ObjectAnimator.ofFloat(MenuControl, "translationX", (0 - BtnMenuLayout.getWidth() / 2), 0);
            moveTag.setDuration(100);
            set.play(moveTag);
            set.start();

        } else {

            set = null;
            set = new AnimatorSet();
            ObjectAnimator moveTag = ObjectAnimator.ofFloat(MenuControl, "translationX", (0 + BtnMenuLayout.getWidth() / 2), 0);
            moveTag.setDuration(100);
            set.play(moveTag);
            set.start();
        }

    }

    /**
     * Removing the pending handler messages stops a queued fade from touching views that are
     * already gone. Resetting update and rootLayout lets a later setIcon and show build and add a
     * fresh tree.
     */
    public void toolListOnDestory() {
        if (rootLayout != null) {
            wm.removeView(rootLayout);
        }
        rootLayout = null;
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
        AlphaToHalf.removeCallbacksAndMessages(null);
        isDestory = true;
        update = false;
    }

    /**
     * Returns {width, height} of the default display in pixels for the current orientation, so the
     * values swap when the device rotates.
     */
    private int[] getPhoneMetrics(WindowManager wm) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Compares the values stored under the JSON keys with the current board and VIP values, both
     * parsed as integers; a stored value lower than the current one means there is a new message,
     * e.g. stored 20 against current 21. With no stored data the message counts as new. A parse
     * failure clears the stored data and runs the check again. The VIP flag is only updated for
     * VIP players and otherwise keeps its static value.
     */
    private void checkToolListMessageTime() {
        if (!NPPlayGameSDK.boardLogdate.equals("") || NPPlayGameSDK.boardLogdate.length() != 0) {
            if (LocalData.getToollistLogdate(mAct, false).equals("")) {
                isGroupNewMessage = true;
            } else {
                try {
                    Log.d(TAG, "boardLogdate = " + NPPlayGameSDK.boardLogdate);
                    JSONObject Jsourcedata = new JSONObject(LocalData.getToollistLogdate(mAct, true));
                    if (Jsourcedata.has("NP9SGROUPLOGDATE")) {
                        isGroupNewMessage = Integer.parseInt(Jsourcedata.getString("NP9SGROUPLOGDATE")) < Integer.parseInt(NPPlayGameSDK.boardLogdate);
                    } else {
                        isGroupNewMessage = true;
                    }
                } catch (Exception e) {
                    Log.d("abc", "JSONException = " + e.toString());
                    LocalData.clearToollistLogdate(mAct);
                    checkToolListMessageTime();
                }
            }
        } else {
            isGroupNewMessage = false;
        }

        if (!NPPlayGameSDK.vipLogdate.equals("") || NPPlayGameSDK.vipLogdate.length() != 0) {
            if (LocalData.getToollistLogdate(mAct, false).equals("")) {
                if (NPPlayGameSDK.isVIPPlayer) {
                    isVIPNewMessage = true;
                }
            } else {
                Log.d("abc", "vipLogdate = " + NPPlayGameSDK.vipLogdate);
                try {
                    JSONObject Jsourcedata = new JSONObject(LocalData.getToollistLogdate(mAct, true));
                    if (NPPlayGameSDK.isVIPPlayer) {
                        if (Jsourcedata.has("NP9SVIPLOGDATE")) {
                            isVIPNewMessage = Integer.parseInt(Jsourcedata.getString("NP9SVIPLOGDATE")) < Integer.parseInt(NPPlayGameSDK.vipLogdate);
                        } else {
                            isVIPNewMessage = true;
                        }
                    }
                } catch (Exception e) {
                    Log.d("abc", "JSONException = " + e.toString());
                    LocalData.clearToollistLogdate(mAct);
                    checkToolListMessageTime();
                }
            }
        } else {
            isVIPNewMessage = false;
        }
        // The indicator is shown when either source has something new.
        if (isGroupNewMessage || isVIPNewMessage) {
            isNewMessage = true;
        } else {
            isNewMessage = false;
        }
    }

}
