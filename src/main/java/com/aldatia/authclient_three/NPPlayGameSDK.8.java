package com.aldatia.authclient_three;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.vip_three.NPVIPProgressDialog;
import com.aldatia.voice_live.AldaTiaVoiceLive;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class NPPlayGameSDK {

    private static boolean isAdjust = false;
    private CustomDialog InternetCustomDialog, switchBindCustomDialog, loginCustomDialog;
    onWebAccountLoginListener webAccountLoginListener;
    private Activity mAct;
    private MaintainDialog maintainCustomDialog;
    private String bindingOpenID;
    private String bindingOpenIDChannel;
    private AldaTiaVoiceLive aldaTiaVoiceLive;
    private String gameRoleInfo;
    private boolean manualOpenToollist;
    /**
     * These static fields are shared by every instance of the class.
     */
    public static Bitmap toollistIcon, toollistPopupIcon;
    public static int taskCount;
    public static List<NPBookMarkData> npBookMarkDataList;
    public static int currentDialog;
    public boolean isOnStart;
    private boolean running;

    private CustomDialog transferCustomDialog;
    private NPToolList npToolList;
    private NPVIPProgressDialog npProgressDialog;

    public interface onNPServiceListener {
        void event(String state, int code, String message, Bundle bundle);
    }

    onNPServiceListener mListener;
        private int npOrientation,helmetWidth,helmetHeight;

    /**
     * The tool list is rebuilt only while it is not showing. Otherwise the progress dialog is
     * simply closed. On failure, manualOpenToollist is cleared so a later manual open is not
     * blocked.
     */
    private void processVIPStatusJsonData(String  mDecodeContent, int orientation) {
        try {
            if (npToolList == null)
                npToolList = NPToolList.getInstance();

            if (npBookMarkDataList == null) {
                npBookMarkDataList = new ArrayList<>();
            }
            Log.d("npToolList", "npToolList.isShowing() = " + npToolList.isShowing());
            if (!npToolList.isShowing()) {
                // These static fields are shared by all instances. They are reset before
                // checkToolListBookMark fills them again, so an earlier open leaves no stale
                // bookmarks or icons.
                taskCount = 0;
                npBookMarkDataList.removeAll(npBookMarkDataList);
                toollistIcon = null;
                toollistPopupIcon = null;
                toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
                toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
                checkToolListBookMark();
            } else {
                dismissNPProgressDialog();
            }
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());
            dismissNPProgressDialog();
            manualOpenToollist = false;
        }
    }


    private void dismissNPProgressDialog(){
        if (npProgressDialog != null && npProgressDialog.isShowing()) {
            npProgressDialog.dismiss();
        }
    }



    /**
     * Both keys are required; a missing key throws, and no callback is sent. The password is
     * handed on under the key "PassWord", not "Password".
     */
    private void processWebAccountJsonData(String mDecodeContent) {
        // 返回帳號密碼
        try {
            JSONObject jsonobj = new JSONObject(mDecodeContent);
            String Account = jsonobj.getString("Account");// 帳號
            String Password = jsonobj.getString("Password");// 密碼
            Bundle bundle = new Bundle();
            bundle.putString("Account", Account);
            bundle.putString("PassWord", Password);
            webAccountLoginListener.event(1, "GetWebAccountLogin Success", bundle);

        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }

    /**
     * code is read only to make sure it is present. A missing field throws, and the page is not
     * opened.
     */
    private void processFBfanPageJsonData(String mDecodeContent) {
        try {
            JSONObject jsonobj = new JSONObject(mDecodeContent);
            int code = jsonobj.getInt("code");
            String FBLink = jsonobj.getString("FBLink");// 粉絲團url
            String FBID = jsonobj.getString("FBID");// 粉絲團ID
            intofbfansclub(mAct, FBID, FBLink);
        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }

    private void processNaverPageJsonData(String mDecodeContent) {
        try {
            JSONObject jsonobj = new JSONObject(mDecodeContent);
            int code = jsonobj.getInt("code");
            String naver_url = jsonobj.getString("NaverID");// 粉絲團ID
            intoNaverCafe(mAct, naver_url);
        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }


    private void bindingGooglePlayAcc() {
        // Binding needs the open ID, its channel, a stored account and an NP uid, all non-empty.
        // If any is missing, -21 is reported.
        if (bindingOpenID.compareTo("") != 0 && bindingOpenIDChannel.compareTo("") != 0 && LocalData.getAccount(mAct, false).compareTo("") != 0 && LocalData.getNPUid(mAct, false).compareTo("") != 0) {
            aldaTiaApiConnection(AuthCommandType.BindingOpenID, bindingOpenID, bindingOpenIDChannel, LocalData.getAccount(mAct, true), "", LocalData.getNPUid(mAct, true), "");
        } else {
            SendListenerAfterActive("AldaTiaLogin", -21, "綁定錯誤", null);
        }

    }

    private void eventADJustInit(String clientID, String UID) {
        if (isAdjust) {
            AldaTiaEvent npEvent = new AldaTiaEvent(mAct);
            npEvent.setAdJidListener(new AldaTiaEvent.OnAdJidustCheckListener() {
                @Override
                public void onProcessDoneAdjust(String adJid) {
                    if (adJid != null) {
                        if (!adJid.equals("")) {
                        }
                    }
                }
            });
        }
    }

    private void eventGameLogin(String EVENT_NAME, String UID) {
        AldaTiaEvent npEvent = new AldaTiaEvent(mAct);
        Bundle bundle = new Bundle();
        // Only "INIT" and "GAME_LOGIN" log an event. Any other name is only written to the log.
        if (EVENT_NAME.equals("INIT")) {
            npEvent.logEvent("EventInit"); // 初始化
        } else if (EVENT_NAME.equals("GAME_LOGIN")) {
            try {
                // ServerID is always sent empty for this event.
                bundle.putString("ServerID", "");
                bundle.putString("UID", UID);
                npEvent.logEvent("EventGameLogin", bundle); // 遊戲登入
            } catch (Exception e) {
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "EVENT_Login_error", "aldaTiaApiConnection",
                        "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", e.toString());
            }
        }
        Log.d("NPGameLog", "EVENT_NAME = " + EVENT_NAME);
    }

    /**
     * Logs the install-attribution info once, and only when it marks a first launch. The stored
     * info is cleared afterwards, so the event is not sent again. Missing attribution fields are
     * sent as empty strings.
     */
    private void eventAppinfo(String UID) {
        String data = "";
        String media_source = "";
        String af_siteid = "";
        String af_prt = "";
        try {
            data = LocalData.getAFInfo(mAct, true);
            if (!data.equals("")) {
                JSONObject jsonobj = new JSONObject(data);
                if (jsonobj.has("is_first_launch")) {
                    String is_first_launch = jsonobj.get("is_first_launch").toString();
                    if (is_first_launch.equalsIgnoreCase("true")) {
                        AldaTiaEvent npEvent = new AldaTiaEvent(mAct);
                        Bundle bundle = new Bundle();
                        if (jsonobj.has("media_source"))
                            media_source = jsonobj.getString("media_source");
                        if (jsonobj.has("af_siteid"))
                            af_siteid = jsonobj.getString("af_siteid");
                        if (jsonobj.has("af_prt"))
                            af_prt = jsonobj.getString("af_prt");
                        bundle.putString("MediaSource", media_source);
                        bundle.putString("SiteID", af_siteid);
                        bundle.putString("Partner", af_prt);
                        bundle.putString("Data", data);
                        bundle.putString("UID", UID);
                        npEvent.logEvent("EventAFInfo", bundle);
                        LocalData.clearAFInfo(mAct);
                    }
                }

            }

        } catch (Exception e) {
            Log.d("NPGameLog", "eventAppinfo Exception : " + e.toString());
        }
    }

    /**
     * Delivers a result to the game's listener, or parks it in NPUserData when no listener is set
     * yet. When parking, the first bundle is kept as is. Later bundles are merged into it key by
     * key, and the last state, code and message win.
     */
    private void SendListenerAfterActive(String state, int code, String message, Bundle bundle) {
        if (mListener != null) {
            mListener.event(state, code, message, bundle);
        } else {
            // With no bundle parked yet, this one is stored as is, even if it is null. A later
            // non-empty bundle then goes through the merge branch, which needs ListenerBundle to
            // be non-null.
            if (NPUserData.ListenerBundle == null) {
                NPUserData.ListenerBundle = bundle;
            } else if (bundle != null && !bundle.isEmpty()) {
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // IsGooglePlayBinding is the only key carried over as a boolean. Every other
                    // key is copied with getString, so non-string values from other keys would
                    // arrive as null.
                    if (key.compareTo(NPPlayGameKeys.IsGooglePlayBinding.toString()) == 0) {
                        NPUserData.ListenerBundle.putBoolean(key, bundle.getBoolean(key));
                    } else {
                        NPUserData.ListenerBundle.putString(key, bundle.getString(key));
                    }
                }
            }

            NPUserData.ListenerCode = code;
            NPUserData.ListenerMessage = message;
            NPUserData.ListenerState = state;
        }
    }

    /**
     * The transfer token is reused for 180 seconds after the stored local time. For example, a
     * time stored 200000 ms ago gives 200 s, so it has expired. Expiry then either closes screen 5
     * to screen 6 or clears the data and starts over.
     */
    public void getAccountTransferToken() {
        // check token
        String AccTransferToken = LocalData.getLocalTime(mAct, false);
        if (AccTransferToken.compareTo("") != 0 && AccTransferToken.length() != 0) {
            String localtime = LocalData.getLocalTime(mAct, true);
            long current_time = System.currentTimeMillis();
            // The stored value is epoch milliseconds, so dividing by 1000 gives the age in
            // seconds. parseLong throws if the stored string is not numeric.
            long token_time = (current_time - Long.parseLong(localtime)) / 1000;

            if (token_time > 180) {
                // Screen 6 replaces screen 5 only while the transfer dialog is on screen 5 during
                // onStart. Otherwise the data is cleared and the method runs again against the
                // cleared values.
                if (isOnStart && currentDialog == 5) {
                    LocalData.clearCurrentTimeAndToken(mAct);
                    switchTransferCustomDialog(6, 0, null);
                    running = false;
                    isOnStart = false;
                } else {
                    LocalData.clearCurrentTimeAndToken(mAct);
                    getAccountTransferToken();
                }

            } else {
                switchTransferCustomDialog(5, 0, null);
            }
        } else {
            // Credentials are tried in a fixed order: a Facebook open ID first, then the Google
            // Play open ID, then account plus password. gameRoleInfo comes from the last
            // showTransferCustomDialog call.
            if (LocalData.getFBOpenID(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, "", "", LocalData.getAccount(mAct, true), "", LocalData.getNPUid(mAct, true), "", "", gameRoleInfo);
            } else if (LocalData.getOpenID(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, LocalData.getOpenID(mAct, true), "GooglePlay", "", "", LocalData.getNPUid(mAct, true), "", "", gameRoleInfo);
            } else if (LocalData.getAccount(mAct, false).compareTo("") != 0 && LocalData.getPassword(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, "", "", LocalData.getAccount(mAct, true), LocalData.getPassword(mAct, true), LocalData.getNPUid(mAct, true), "", "", gameRoleInfo);
            } else {
                Log.d("NPGameLog", "getAccountTransferToken() err");
            }
        }
        if (aldaTiaVoiceLive != null)
            aldaTiaVoiceLive.checkAndRestartVoice();
    }

    private void queryAccountMigrate(String TransferID) {
        aldaTiaApiConnection(AuthCommandType.TransferTokenQuery, LocalData.getOpenID(mAct, true), "GooglePlay", "", "", LocalData.getNPUid(mAct, true), TransferID);
    }

    private void showLoginCustomDialog(int dialogType, int errorcode, final String errorMessage) {
        // Nothing is shown or reported when no login dialog has been created. That includes the
        // case after a button has set it to null.
        if (loginCustomDialog == null)
            return;
        // Types 1 and 2 reopen each other from their left buttons, so the user can go back and
        // forth between the expired and exit prompts. Only their right buttons leave that loop.
        switch (dialogType) {
            case 0:
                loginCustomDialog.setWidthHeight(300, 150).setContentAlign(Gravity.CENTER).setDialogContentView(1).setTitle(NPUtil.getStringFromXml(mAct, "login_fail_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "login_fail") + "(" + errorcode + ")")
                        .setCancelListener(new CustomDialog.onCancelListener() {

                            @Override
                            public void onClick(View address) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1, errorMessage, null);
                            }
                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {

                            @Override
                            public void onClick(View address) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1, errorMessage, null);
                            }
                        });

                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "showLoginCustomDialog","UserAction" + "", "Log", "login fail");
                break;

            case 1:
                loginCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(10).setDialogCancelable(false).setTitle(NPUtil.getStringFromXml(mAct, "np_login_expired_title")).setContent(NPUtil.getStringFromXml(mAct, "np_login_expired"))
                        .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"), 9)
                        .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"), 9)
                        .setLeftListener(new CustomDialog.onLeftListener() {

                            @Override
                            public void onClick(View address) {
                                showLoginCustomDialog(2, 1, "");
                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {

                            @Override
                            public void onClick(View address) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;

                                // Signing out before signing in silently makes the session start
                                // again from a fresh login.
                                signOut();
                                signInSilently();// 登出；登入
                            }
                        });

                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "showLoginCustomDialog","UserAction" + "", "Log", "login expired");
                break;

            case 2:
                loginCustomDialog.setWidthHeight(300, 150).setContentAlign(Gravity.CENTER).setDialogContentView(10).setDialogCancelable(false).setTitle(NPUtil.getStringFromXml(mAct, "np_login_expired_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "np_login_exit"))
                        .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "np_login_back"), 9)
                        .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"), 9)
                        .setLeftListener(new CustomDialog.onLeftListener() {

                            @Override
                            public void onClick(View address) {
                                showLoginCustomDialog(1, 1, "");

                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {

                            @Override
                            public void onClick(View address) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                // 關閉遊戲
                                System.exit(0);
                            }
                        });


                break;
        }

        // Any login prompt closes the switch-bind and transfer dialogs. It reports -26 or -35 so
        // the game knows they closed.
        if (switchBindCustomDialog != null && switchBindCustomDialog.isShowing()) {
            switchBindCustomDialog.dismiss();
            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
        }
        if (transferCustomDialog != null && transferCustomDialog.isShowing()) {
            transferCustomDialog.dismiss();
            // currentDialog is reset so getAccountTransferToken no longer treats screen 5 as open.
            currentDialog = 0;
            SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
        }

    }

    private void showInternetCustomDialog() {
        // The dialog is built on the UI thread, while the dismissals below run at once on the
        // calling thread.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (InternetCustomDialog == null) {
                    InternetCustomDialog = new CustomDialog(mAct, 300, 150,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }
                InternetCustomDialog.setWidthHeight(300, 150).setContentAlign(Gravity.CENTER).setDialogContentView(1).setTitle(NPUtil.getStringFromXml(mAct, "warning"))
                        .setContent(NPUtil.getStringFromXml(mAct, "network_error"))
                        .setCancelListener(new CustomDialog.onCancelListener() {

                            @Override
                            public void onClick(View address) {
                                InternetCustomDialog.dismiss();
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A one-second pause comes before onStart retries the
                                            // startup flow. This runs on the UI thread.
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            Log.d("NPGameLog", e.toString());
                                        }
                                        onStart(mAct);
                                    }
                                });
                            }
                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {

                            @Override
                            public void onClick(View address) {
                                InternetCustomDialog.dismiss();
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            Log.d("NPGameLog", e.toString());
                                        }
                                        onStart(mAct);
                                    }
                                });
                            }
                        });

                InternetCustomDialog.show();
            }
        });
        // The login dialog is only hidden here, not set to null, so it can be shown again later.
        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {
            loginCustomDialog.dismiss();
        }
        if (switchBindCustomDialog != null && switchBindCustomDialog.isShowing()) {
            switchBindCustomDialog.dismiss();
            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
        }
        if (transferCustomDialog != null && transferCustomDialog.isShowing()) {
            transferCustomDialog.dismiss();
            currentDialog = 0;
            SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
        }
    }

    /**
     * Stores the role as JSON for later token requests. A new dialog is made on every call, always
     * starting at screen 1.
     */
    public void showTransferCustomDialog(String oid, String userLevel) {
        Map<String, String> participant = new HashMap<>();
        participant.put("userID", oid);
        participant.put("userLevel", userLevel);
        JSONObject jsonobj = new JSONObject(participant);
        gameRoleInfo = jsonobj.toString();

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                transferCustomDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                switchTransferCustomDialog(1, 0, null);
                transferCustomDialog.show();
            }
        });
    }

    private void showMaintainCustomDialog(final String title, final String contentStr) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("NPGameLog", "showMaintainCustomDialog");
                maintainCustomDialog = new MaintainDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                String titleStr = title;
                if (titleStr.compareTo("") == 0) {
                    titleStr = NPUtil.getStringFromXml(mAct, "maintain_dialog_title");
                }
                int width = 100;
                int height = 50;
                // Button size follows the screen width for orientation 0 or 1. Any other
                // orientation keeps 100x50. Multiplying before dividing keeps integer precision.
                // For example, helmetWidth 1200 at orientation 0 gives 800 x 85, and 1080 at
                // orientation 1 gives 864 x 104.
                if (npOrientation == 0) {
                    width = 8 * helmetWidth / 12;
                    height = 3 * helmetWidth /42;
                } else if (npOrientation == 1) {
                    width = 4 * helmetWidth / 5;
                    height = 3 * helmetWidth /31;
                }
                Log.d("NPGameLog", "1width = " + helmetWidth);
                Log.d("NPGameLog", "height = " + helmetHeight);
                maintainCustomDialog.setWidthHeight(helmetWidth, helmetHeight).setButtonWidthHeight(width, height).setOrientation(npOrientation).setDialogContentView(5).setTitle(titleStr)
                        .setContent(contentStr)
                        .setCenterListener(new MaintainDialog.onCenterListener() {

                            @Override
                            public void onClick(View address) {
                                // The null check stops a second tap from re-running loginProcess
                                // after the dialog is already cleared.
                                if (maintainCustomDialog != null) {
                                    maintainCustomDialog.dismiss();
                                    maintainCustomDialog = null;
                                    loginProcess(mAct);
                                }
                            }
                        });
                maintainCustomDialog.show();
            }
        });
    }

    private void informalLoginDialog(final int errorCode, final Bundle bundle) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomDialog informalDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                informalDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).setTitle("").setContent(NPUtil.getStringFromXml(mAct, "np_informallogin_toast"))
                        .setCancelListener(new CustomDialog.onCancelListener() {

                            // Either button closes the dialog and reports code 45 with the bundle
                            // passed in.
                            @Override
                            public void onClick(View address) {
                                informalDialog.dismiss();
                                SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                            }
                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {

                            @Override
                            public void onClick(View address) {
                                informalDialog.dismiss();
                                SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                            }
                        });
                informalDialog.show();
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "informalLoginDialog","UserAction" + "", "Log", "Not logged in with original account, please restart game");
            }
        });
    }


}
