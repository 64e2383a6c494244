package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.aldatia.asniceplayfcmclient.NPFirebaseMessagingService;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPBDGiftDialog;
import com.aldatia.voice_live.AldaTiaVoiceLive;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Np play game sdk.
 */
public class NPPlayGameSDK {
    public static int PREMISSION_CODE = 9002;
    private static NPPlayGameSDK instance;
    private Activity mAct;
    private AldaTiaVoiceLive aldaTiaVoiceLive;
    private String openID;
    private String playGameName;
    private String bindingOpenID;
    private String roleID;
    private String roleLevel;
    private int npOrientation;
    private boolean testToollistOpen;
    private int liveStatus;
    private Bundle maintainBundle;
    private boolean isOnStop;
    private boolean isUnnormalLogin;
    private boolean isRestartAfterSwitchAccount;
    private boolean isLiveInit;
    private  String[] gamePermission;
    private NPPermissionDialog npPermissionDialog;
    private List<String> noAgreePermissionList;
    private String permissionDescription;
    private boolean isPermissionShowing;
    private boolean isPermissionEverReject;

    /**
     * Rebuilds the list of game permissions not yet granted and asks for them through a dialog.
     * With nothing missing, it goes straight to the maintenance check. Called again from the retry
     * dialog after a partial denial.
     */
    private void hasPermissions(){
        Log.d("NPGameLog","android.os.Build.VERSION.SDK_INT = " + android.os.Build.VERSION.SDK_INT);
        // Runtime permissions exist only from API 23, so SDK_INT > 22 is the same test as >= 23
        // used in onRequestPermissionResult.
        if(gamePermission!= null && android.os.Build.VERSION.SDK_INT > 22){
            // A system request is already open, so a second one is not stacked on top of it.
            // onRequestPermissionResult clears this flag.
            if(isPermissionShowing) return;
            if(noAgreePermissionList == null) noAgreePermissionList = new ArrayList<String>();
            for(String per : gamePermission){
                if(ActivityCompat.checkSelfPermission(mAct, per) != PackageManager.PERMISSION_GRANTED) {
                    // The contains checks keep the list free of duplicates across repeated calls,
                    // and drop entries the user has granted since the last pass.
                    if(!noAgreePermissionList.contains(per)) noAgreePermissionList.add(per);
                }else{
                    if(noAgreePermissionList.contains(per)) noAgreePermissionList.remove(per);
                }
            }
        }else{
            // Without a permission list, or below API 23, the permission step is skipped.
            // maintainBundle must already be set here, or the getInt call fails.
            showMaintainDialog(maintainBundle.getInt("MaintainStatus"),
                    maintainBundle.getString("MaintainTitle"),
                    maintainBundle.getString("MaintainAnnouncement"));
        }
        if(this.noAgreePermissionList != null){
            if(this.noAgreePermissionList.size()>0){
                showPermissionDialog(1,
                        this.permissionDescription,
                        NPUtil.getStringFromXml(mAct,"np_permission_next"),
                        "",
                        new NPPermissionDialog.onPositiveButtonListener() {
                            // single is never assigned in this listener, so createFromParcel
                            // returns null. writeToParcel writes nothing either, so the listener
                            // carries no state through a Parcel.
                            private NPPermissionDialog.onPositiveButtonListener single;
                            public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                                @Override
                                public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel in) {
                                    return single;
                                }

                                @Override
                                public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                                    return new NPPermissionDialog.onPositiveButtonListener[size];
                                }
                            };

                            @Override
                            public void onClick(View v) {
                                // Set before the request so that hasPermissions returns early
                                // until the result arrives.
                                isPermissionShowing = true;
                                // Sends the whole pending list in one request. The result comes
                                // back through onRequestPermissionResult with PREMISSION_CODE.
                                ActivityCompat.requestPermissions(mAct , noAgreePermissionList.toArray(new String[noAgreePermissionList.size()]), PREMISSION_CODE);
                            }

                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {}
                        },
                          null,
                        160);
            }else{
                showMaintainDialog(maintainBundle.getInt("MaintainStatus"),
                        maintainBundle.getString("MaintainTitle"),
                        maintainBundle.getString("MaintainAnnouncement"));
            }
        }
    }
    /**
     * Opens this app's details page in system settings so the user can grant permissions that can
     * no longer be asked for in-app.
     */
    private void startAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:"+ NPUtil.getPackgetName(mAct)));
        mAct.startActivity(intent);
    }
    /**
     * On request permission result.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    public void onRequestPermissionResult(int requestCode,
                                          @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        // Only results for PREMISSION_CODE are handled, so other request codes routed here leave
        // the pending list and the showing flag as they were.
        if(requestCode == PREMISSION_CODE && android.os.Build.VERSION.SDK_INT >= 23){
            // Cleared before anything else so that a later hasPermissions call, such as from the
            // retry dialog below, is not stopped by its early return.
            isPermissionShowing = false;
            for(int i = 0 ; i < grantResults.length ; i++){
                Log.d("NPGameLog","grant = "+grantResults[i]);
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    // Assumes permissions and grantResults are parallel arrays of the same length,
                    // as the platform delivers them. Granted entries leave the pending list;
                    // denied ones stay.
                    noAgreePermissionList.remove(permissions[i]);
                }
            }
            if(noAgreePermissionList.size() != 0) {
                // Starts as true and turns false if any still-missing permission can still show a
                // rationale. It stays true only when every remaining permission returns false from
                // shouldShowRequestPermissionRationale, which the two branches below treat as a
                // lasting refusal.
                isPermissionEverReject = true;
                for (int x = 0; x < noAgreePermissionList.size(); x++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mAct, noAgreePermissionList.get(x))) {
                        isPermissionEverReject = false;
                        Log.d("NPGameLog", "isPermissionEverReject = false");
                    }
                }
                // At least one permission can still be asked in-app, so a one-button dialog leads
                // back to hasPermissions for another request.
                if (!isPermissionEverReject) {
                    showPermissionDialog(1,
                            NPUtil.getStringFromXml(mAct,"permission_dialog1"),
                            NPUtil.getStringFromXml(mAct,"np_permission_next"),
                            "",
                            new NPPermissionDialog.onPositiveButtonListener() {
                                private NPPermissionDialog.onPositiveButtonListener single;
                                public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                                    @Override
                                    public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel in) {
                                        return single;
                                    }

                                    @Override
                                    public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                                        return new NPPermissionDialog.onPositiveButtonListener[size];
                                    }
                                };

                                @Override
                                public void onClick(View v) {
                                    hasPermissions();
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {}
                            }, null,
                            130);
                } else {
                    // Every remaining permission is treated as permanently refused. The two-button
                    // dialog either ends the process or opens the app's system settings page,
                    // where the user can grant them by hand.
                    showPermissionDialog(2,
                            NPUtil.getStringFromXml(mAct,"permission_dialog2"),
                            NPUtil.getStringFromXml(mAct,"permission_dialog2_button1"),
                            NPUtil.getStringFromXml(mAct,"permission_dialog2_button2"),
                            new NPPermissionDialog.onPositiveButtonListener() {
                                private NPPermissionDialog.onPositiveButtonListener single;
                                public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                                    @Override
                                    public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel in) {
                                        return single;
                                    }

                                    @Override
                                    public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                                        return new NPPermissionDialog.onPositiveButtonListener[size];
                                    }
                                };

                                @Override
                                public void onClick(View v) {
                                    // Ends the whole process at once, with no activity shutdown
                                    // callbacks.
                                    System.exit(0);
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {}
                            },
                            new NPPermissionDialog.onNegativeButtonListener() {
                                private NPPermissionDialog.onNegativeButtonListener single;
                                public final Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener>() {
                                    @Override
                                    public NPPermissionDialog.onNegativeButtonListener createFromParcel(Parcel in) {
                                        return single;
                                    }

                                    @Override
                                    public NPPermissionDialog.onNegativeButtonListener[] newArray(int size) {
                                        return new NPPermissionDialog.onNegativeButtonListener[size];
                                    }
                                };

                                @Override
                                public void onClick(View v) {
                                    startAppSettings();
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {}
                            }, 130);
                }
            }else{
                // Every requested permission is now granted, so the flow goes on to the
                // maintenance check and then to login.
                showMaintainDialog(maintainBundle.getInt("MaintainStatus"),
                        maintainBundle.getString("MaintainTitle"),
                        maintainBundle.getString("MaintainAnnouncement"));
            }
        }
    }

    /**
     * Shows one permission dialog at a time. An open one is dismissed and replaced, so only the
     * latest message and listeners stay live. param is passed to setDpHeight; the callers use 160
     * and 130.
     */
    private void showPermissionDialog(int buttonCount,String msg,String pBText,String nBText,NPPermissionDialog.onPositiveButtonListener pos,NPPermissionDialog.onNegativeButtonListener nos,int param){
        if(npPermissionDialog != null&&npPermissionDialog.getDialog() != null){
            if(npPermissionDialog.getDialog().isShowing()){
                npPermissionDialog.getDialog().dismiss();
            }
        }
        npPermissionDialog = null;
        npPermissionDialog = NPPermissionDialog.newInstance();
        npPermissionDialog.setDpHeight(param);
        npPermissionDialog.setButtonCount(buttonCount);
        npPermissionDialog.setMessage(msg);
        npPermissionDialog.setPositiveButtonTxt(pBText);
        npPermissionDialog.setNegativeButtonTxt(nBText);
        // A null listener is simply not set, so the dialog keeps whatever its own default is for
        // that button.
        if (pos!= null){
            npPermissionDialog.setPositiveButtonListener(pos);
        }
        if(nos!= null){
            npPermissionDialog.setNegativeButtonListener(nos);
        }
        npPermissionDialog.show(mAct.getFragmentManager(), "dialog");
    }

    /**
     * A status of 0 means no maintenance and login goes on. Any other value shows the maintenance
     * dialog and login does not start.
     */
    private void showMaintainDialog(int MaintainStatus,String MaintainTitle,String MaintainAnnouncement){
        if(MaintainStatus == 0){
            loginProcess(mAct);
        }else{
            // Tests for the four-letter text "null", not a Java null. A null MaintainAnnouncement
            // would throw here.
            if(MaintainAnnouncement.compareTo("null")==0){
                showMaintainCustomDialog(MaintainTitle, "system error");
            }else{
                showMaintainCustomDialog(MaintainTitle, MaintainAnnouncement);
            }
        }
    }

    private ToastCustom toastCustom;

    /**
     * Parses the auth server reply, saves the session locally according to authCommandType, and
     * sends exactly one result callback or dialog. Any parse or JSON error is only logged and
     * reported as a debug log, and no success callback is sent.
     */
    private void processAuthJsonData(String result, int authCommandType) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String Account = jsonObject.getString("Account");
            // Password is read only for guest login. For every other command type it is "". A
            // missing Password key throws inside the try rather than giving null.
            String Password = authCommandType == AuthCommandType.GuestLogin.getIntValue() &&
                    jsonObject.getString("Password") != null
                    ? jsonObject.getString("Password") : "";
            String Token = jsonObject.getString("Token");
            // The token is stored globally before the local save, so calls made later in this
            // method already use it.
            AuthHttpClient.TOKEN_ID = Token;
            final String gameUID = jsonObject.getString("NPGameUID");
            Log.d("NPGameLog","gameUID : " + gameUID);
            String NPUID = jsonObject.getString("NPUID");
            String bindingInfo = "";
            boolean isGoogleBinding = false;
            boolean isFacebookBinding = false ;

            if(!jsonObject.isNull("BindingOpenIDArray")){
                bindingInfo = jsonObject.getString("BindingOpenIDArray");
                JSONArray jsonArray = new JSONArray(bindingInfo);
                for(int i = 0; i < jsonArray.length() ; i++){
                    if(jsonArray.getString(i).compareTo("GooglePlay")==0){
                        isGoogleBinding = true;
                    }
                    if(jsonArray.getString(i).compareTo("FB")==0){
                        isFacebookBinding = true;
                    }
                }
                // The binding list is kept only when it contains GooglePlay. For example ["FB"]
                // gives bindingInfo "" but still sets isFacebookBinding to true.
                bindingInfo = (isGoogleBinding==false)?"":bindingInfo;
            }

            // The push token is sent on first sign-in and on every account switch, type 9, on a
            // background thread so network work stays off the caller's thread.
            if(isFirstSign() || authCommandType == 9){
                Log.i("NPGameLog","Send Firebasetoken");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //將token送至server
                        register(mAct, NPFirebaseMessagingService.Token, gameUID);
                    }
                }).start();
            }

            switch (authCommandType) {
                case 0:
                    Log.d("NPGameLog", "save OpenID");
                    // When a different OpenID was saved before, the stored transfer time and token
                    // are cleared so they are not carried over to the new account.
                    if(LocalData.getOpenID(mAct,false).compareTo("")!=0 &&
                            LocalData.getOpenID(mAct,false).length()!=0){
                        if(openID.compareTo(LocalData.getOpenID(mAct,true))!=0){
                            LocalData.clearCurrentTimeAndToken(mAct);
                        }
                    }
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, gameUID, Account, Password, bindingInfo, playGameName);
                    Log.d("NPGameLog", "into bd dialog");
                    //if birth day
                    if(LocalData.getOpenID(mAct,false).compareTo("")!=0 &&
                            LocalData.getOpenID(mAct,false).length()!=0) {
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        String CalendarYear = Integer.toString(year);
                        String CalendarMonth = Integer.toString(month);
                        Log.i("NPGameLog", year + " - " + month + " Local : " + CalendarYear + " - " + CalendarMonth);
                        if (LocalData.getBirthYear(mAct, true).equals(CalendarYear)
                                && LocalData.getBirthMonth(mAct, true).equals(CalendarMonth)) {
                            Log.i("NPGameLog", "Birth gift dialog not show ");
                        } else {
                            // Only orientation 1, portrait, and 0, landscape, show the gift
                            // dialog. Any other value shows nothing.
                            if (npOrientation == 1) {
                                NPPlayGameSDK.getInstance().showBDGiftDialog(mAct,
                                        NPBDGiftDialog.NP_PORTRAIT_ORIENTATION,
                                        new NPBDGiftDialog.OnBDGiftListener() {
                                            @Override
                                            public void onEvent(int error, String message) {
                                                Log.i("NPGameLog", "show birth gift dialog");
                                            }
                                        });
                            } else if (npOrientation == 0) {
                                NPPlayGameSDK.getInstance().showBDGiftDialog(mAct,
                                        NPBDGiftDialog.NP_LANDSCAPE_ORIENTATION,
                                        new NPBDGiftDialog.OnBDGiftListener() {
                                            @Override
                                            public void onEvent(int error, String message) {
                                                Log.i("NPGameLog", "show birth gift dialog");
                                            }
                                        });
                            }
                        }
                    }

                    if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                        Log.d("NPGameLog","save local data fail");
                    }
                    break;
                case 1:
                    Log.d("NPGameLog", "save Guest");
                    if(LocalData.getAccount(mAct,false).compareTo("")!=0 &&
                            LocalData.getAccount(mAct,false).length()!=0){
                        if(Account.compareTo(LocalData.getAccount(mAct,true))!=0){
                            LocalData.clearCurrentTimeAndToken(mAct);
                        }
                    }
                    // Local auth data is cleared only when the reply carried a password. In this
                    // method that happens only for guest login.
                    if(Password.compareTo("")!=0){
                        LocalData.clearAuthLocalData(mAct);
                    }
                    LocalData.saveNPAuthData(mAct, "", NPPlayGameKeys.ALDATIA.toString(), NPUID, gameUID, Account, Password, bindingInfo, "");
                    if(!LocalData.isGuestLoginLocalDateExist(mAct)){
                        Log.d("NPGameLog","save local data fail");
                    }
                    toastCustom = ToastCustom.makeText(mAct,Account);
                    toastCustom.show();
                    break;
                case 3:
                    Log.d("NPGameLog", "bind save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.saveNPAuthData(mAct, bindingOpenID, NPPlayGameKeys.GOOGLE.toString(), NPUID, gameUID, Account, Password, bindingInfo, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct)) {
                        Log.d("NPGameLog", "save local data fail");
                    }
                    break;
                case 8:
                    Log.d("NPGameLog", "QALogin save Guest");
                    if(LocalData.getAccount(mAct,false).compareTo("")!=0 &&
                            LocalData.getAccount(mAct,false).length()!=0){
                        if(Account.compareTo(LocalData.getAccount(mAct,true))!=0){
                            LocalData.clearCurrentTimeAndToken(mAct);
                        }
                    }
                    if(Password.compareTo("")!=0){
                        LocalData.clearAuthLocalData(mAct);
                    }
                    LocalData.saveNPAuthData(mAct, "", NPPlayGameKeys.ALDATIA.toString(), NPUID, gameUID, Account, Password, bindingInfo, "");
                    if(!LocalData.isGuestLoginLocalDateExist(mAct)){
                        Log.d("NPGameLog","save local data fail");
                    }
                    ToastCustom.makeText(mAct, Account).show();
                    break;
                case 9:
                    Log.d("NPGameLog","switch save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    // Switching and migrating wipe the transfer token and Facebook state before
                    // saving, so the new account starts without the old account's bindings.
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    facebookLogout();
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, gameUID, Account, Password, bindingInfo, playGameName);
                    if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                        Log.d("NPGameLog","save local data fail");
                    }
                    // A restart failure is logged and the switch callback below is still sent.
                    try {
                        if (isRestartAfterSwitchAccount) {
                            restartApp2();
                        }
                    }catch (Exception e){
                        Log.d("NPGameLog","Exception switch restart fail");
                        Log.i("AuthClient",e.toString());
                    }
                    break;
                case 10:
                    Log.d("NPGameLog","AccountMigrateLogin save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    facebookLogout();
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, gameUID, Account, Password, bindingInfo, playGameName);
                    if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                        Log.d("NPGameLog","save local data fail");
                    }
                    break;
            }
            Bundle bundleAction = new Bundle();
            bundleAction.putString(NPPlayGameKeys.NPGameUid.toString(), gameUID);
            bundleAction.putString(NPPlayGameKeys.TOKEN.toString(),Token);
            bundleAction.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(),isGoogleBinding);
            bundleAction.putBoolean(NPPlayGameKeys.IsFacebookBinding.toString(),isFacebookBinding);
            // Exactly one outcome is chosen. The command-type checks come first, and the
            // informal-login dialog applies only when login was unusual and the app was stopped.
            if (authCommandType == AuthCommandType.AccountMigrateLogin.getIntValue()) {
                switchTransferCustomDialog(12, 0, bundleAction);
            } else if(authCommandType == AuthCommandType.SwitchOpenID.getIntValue()) {
                SendListenerAfterActive("NPGoogleSwitch", 25, "switch account successful", bundleAction);
            } else if (authCommandType == AuthCommandType.BindingOpenID.getIntValue()) {
                SendListenerAfterActive("AldaTiaLogin", 24, "binding successful", bundleAction);
            } else if (isUnnormalLogin && isOnStop) {
                informalLoginDialog(0, bundleAction);
            } else {
                SendListenerAfterActive("AldaTiaLogin", 1, "sign in successful", bundleAction);
                Log.d("NPGameLog","authCommandType == "+authCommandType);
                if(testToollistOpen){
                    checkToolListState();
                }
            }
            // Reset after each processed reply so the informal-login dialog is not shown again on
            // the next login.
            isUnnormalLogin = false;
            isOnStop = false;
            eventGameLogin("GAME_LOGIN", gameUID);
            eventAppinfo(gameUID);
            // The voice-live instance is created only once per SDK instance, and only when
            // liveStatus is 1.
            if (liveStatus == 1 && !isLiveInit) {
                isLiveInit = true;
                aldaTiaVoiceLive = AldaTiaVoiceLive.getInstance(mAct);
            }
        }catch (Exception e) {
            Log.d("NPGameLog","Exception");
            Log.i("NPGameLog", e.toString());
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Facebook_Login", "aldaTiaApiConnection",
                    "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", e.toString());
        }
    }

    /**
     * Saves the transfer token with the current time in milliseconds, then opens dialog 5 on the
     * UI thread, since this may run off it. Errors are only logged.
     */
    private void processTransferJsonData(String result, int authCommandType){
        try {
            JSONObject jsonObject = new JSONObject(result);
            final String AccountTransferToken = jsonObject.getString("AccountTransferToken");
            long nowTime = System.currentTimeMillis();
            LocalData.saveCurrentTimeAndToken(mAct, String.valueOf(nowTime), AccountTransferToken);
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    switchTransferCustomDialog(5, 0, null);
                }
            });
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());
        }
    }

    /**
     * GameRoleInfo arrives as a JSON string nested inside the reply, so it is parsed a second
     * time. roleID and roleLevel are set before dialog 8 opens.
     */
    private void processTransferBindJsonData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject GameRoleInfo = new JSONObject(jsonObject.getString("GameRoleInfo"));
            roleID = GameRoleInfo.getString("userID");
            roleLevel = GameRoleInfo.getString("userLevel");
            switchTransferCustomDialog(8, 0, null);
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());
        }
    }
}
