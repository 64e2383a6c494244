package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import com.aldatia.asniceplayfcmclient.NPFirebaseTopic;
import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPGuestPromptDialogFragment;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.voice_live.AldaTiaVoiceLive;
import java.util.Locale;

/**
 * 功能: 遊戲服務
 */

public class NPPlayGameSDK {


    private static NPPlayGameSDK instance;
    public static boolean isInitPlayGameServices;
    public static String base64;
    private static int RC_SIGN_IN = 9001;
    private static boolean isRestart;
    private static boolean isAdjust = false;

    onNPServiceListener mListener;

    private Activity mAct;

    AuthHttpClient authhttpclient;


    private String npFBAppID;
    private String npFBUID;
    private String npFBName;

    private int nLanguage;

    private int nTopic;

    private int nToolIconPosition;

    private int defaultLanguage;

    private String mainActivityFullPath;

    private boolean isOnStop;

    private NPGuestPromptDialogFragment npGuestPromptDialogFragment;
    private NPCustomDialogFragment npCustomDialogFragment;

    private CustomDialog InternetCustomDialog;
    private CustomDialog loginCustomDialog;
    private CustomDialog reLoginCustomDialog;
    private MaintainDialog maintainCustomDialog;
    private ToastCustom toastCustom;
    private NPToolList npToolList;

    // 加入 call back
    public interface onNPServiceListener{
        void event(String third, int code, String msg, Bundle bundle);
    }

    private NPUserData npUserData;

    private boolean isLiveInit;
    private AldaTiaVoiceLive aldaTiaVoiceLive;
    public void npOnDestroyed(Activity activity){
        if((toastCustom != null)&&toastCustom.isShowing())
            toastCustom.cancel();

        if((npToolList != null)&&npToolList.isShowing())
            npToolList.toolListOnDestory();

        if(maintainCustomDialog != null) {
            if (maintainCustomDialog.isShowing())
                maintainCustomDialog.dismiss();

            maintainCustomDialog = null;
        }
        if(aldaTiaVoiceLive != null) {
            isLiveInit = false;
            aldaTiaVoiceLive.clear();
        }
    }

    private void onStart(Activity activity) {
        if(!authhttpclient.isInternetAvailable()) {
            SendListenerAfterActive("AldaTiaLogin", -500, "Network error", null);
            showInternetCustomDialog();
            return;
        }
        else if(InternetCustomDialog != null && InternetCustomDialog.isShowing()) {
            return;
        }
        else
        {
            if(reLoginCustomDialog != null) {
                if (reLoginCustomDialog.isShowing())
                    return;
            }

            if(maintainCustomDialog != null) {
                if (maintainCustomDialog.isShowing())
                    return;
            }
        }
        getHetmetInfo();
    }

    private void onStop(Activity activity) {
        Log.i("NPGameLog", "isOnStop = true");
        isOnStop = true;
        isRestart = true;
        Log.d("NPGameLog", "onStop(): disconnecting");

        if((InternetCustomDialog != null) && InternetCustomDialog.isShowing())
            InternetCustomDialog.dismiss();

        if((loginCustomDialog != null) && loginCustomDialog.isShowing()) {
            loginCustomDialog.dismiss();
            loginCustomDialog = null;
        }

        if((npCustomDialogFragment != null) && (npCustomDialogFragment.getDialog() != null)
                && npCustomDialogFragment.getDialog().isShowing()) {
            npCustomDialogFragment.getDialog().dismiss();
            npCustomDialogFragment = null;
        }

        if((npGuestPromptDialogFragment != null) && (npGuestPromptDialogFragment.getDialog() != null)
                && npGuestPromptDialogFragment.getDialog().isShowing()) {
            npGuestPromptDialogFragment.getDialog().dismiss();
            npGuestPromptDialogFragment = null;
        }

        if(aldaTiaVoiceLive != null)
            aldaTiaVoiceLive.stopVoiceLive();
    }

    /*
    * 裝置斷網等原因時重新登入
    * */
    public void refreshToken() {
        Log.d("NPGameLog", "start refreshToken");
        if(loginCustomDialog != null) {
            if(loginCustomDialog.isShowing()) {
                Log.d("NPGameLog", "loginCustomDialog is running");
                return;
            }
        }

        try {

            if ((LocalData.getFBOpenID(mAct, false).compareTo("") != 0) && (LocalData.getFBOpenID(mAct, false).length()!= 0)) {
                npFBAppID = NPUtil.getStringFromXml(mAct,"facebook_app_id");

                npFBUID = LocalData.getFBOpenID(mAct, true);
                npFBName = LocalData.getFBName(mAct, true);

                aldaTiaApiConnection(AuthCommandType.FBLogin, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
            } else if ((LocalData.getAuthPosition(mAct, false).compareTo("") != 0) && (LocalData.getAuthPosition(mAct, false).length()!= 0)) {
                if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                    aldaTiaApiConnection(AuthCommandType.OpenIDLogin, LocalData.getOpenID(mAct, true), "GooglePlay", "", "");
                } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {

                    aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", LocalData.getAccount(mAct, true),
                            LocalData.getPassword(mAct, true));

                }
            } else {
                SendListenerAfterActive("AldaTiaLogin", 28, "refreshToken getAuthPosition fail",null);
                NPDebugLogUtils.sendDebugLogToServer(mAct, "Auth refreshToken", "refreshToken", "", "Log", "RefreshToken not GetAuthPosition " );
                Log.d("NPGameLog", "AuthPosition = " + LocalData.getAuthPosition(mAct, false));
            }
        } catch (Exception e) {
            Log.d("NPGameLog", "Exception = " + e.toString());
        }
    }


    private void loginProcess(Activity activity) {
        LocalData.getSharedPreferencesAllData(activity);

        isRestart = false;

        Log.i("NPGameLog", "Login Start");

        if (isInitPlayGameServices) {
            if ((getAldaTiaQueryString().compareTo("") == 0) && (getAldaTiaQueryString().length() <= 0)) {
                if (!isFirstSign()) {
                    Log.i("NPGameLog", "is not first sign");

                    if ((LocalData.getFBOpenID(mAct, false).compareTo("") != 0) && (LocalData.getFBOpenID(mAct, false).length()!= 0)) {
                        npFBAppID = NPUtil.getStringFromXml(mAct,"facebook_app_id");

                        npFBUID = LocalData.getFBOpenID(mAct, true);
                        npFBName = LocalData.getFBName(mAct, true);

                        aldaTiaApiConnection(AuthCommandType.FBLogin, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                    } else if (LocalData.getAuthPosition(activity, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                        if (checkGooglePlayAppInstalled()) {
                            signInSilently();
                        }
                        else
                        {
                            aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", "", "");
                        }
                    } else if (LocalData.getAuthPosition(activity, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {


                        aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", LocalData.getAccount(activity, true), 
                                              LocalData.getPassword(activity, true));
                    }
                    else
                    {
                        Log.d("test","AuthPosition = " + LocalData.getAuthPosition(activity, true));
                    }

                }
                else {

                    Log.d("NPGameLog","isFirstSign - after");
                    if (checkGooglePlayAppInstalled()){
                        signInSilently();
                    }
                    else
                    {
                        // dont has google apk install
                        aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", "", "");
                    }

                }
            } else {

                Log.i("NPGameLog", "QALogin from test");
                String[] querystr = getAldaTiaQueryString().split("_");

                String Username = querystr.length > 1 ? querystr[0] : "";
                String Password = querystr.length > 1 ? querystr[1] : "";
                if(!((Username.compareTo("") == 0)&&(Username.length()==0)&&(Password.compareTo("") == 0)&&(Password.length()==0))) {

                    aldaTiaApiConnection(AuthCommandType.QALogin, "", "", Username, Password);
                }
                else
                {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct,"QALogin登入失敗",Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        }else
        {
            Log.d("NPGameLog","not init");

        }
    }

    public void npLogout(){
        if (checkGooglePlayAppInstalled()) {
            if ((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0)) {

                if (isSignedIn()) {
                    LocalData.clearAuthLocalData(mAct);
                    signOut();
                } else {

                    Log.d("NPGameLog", "isNotSignedIn");
                }
            } else if ((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0)) {
                LocalData.clearAuthLocalData(mAct);
            } else {
                Log.d("NPGameLog", "not AuthPosition");
                if (isSignedIn()) {
                    LocalData.clearAuthLocalData(mAct);
                    signOut();
                } else {
                    LocalData.clearAuthLocalData(mAct);
                    Log.d("NPGameLog", "isNotSignedIn");
                }

            }
        }
    }

    // 加入 call back
    public void setPlayGameServiceListener(onNPServiceListener tmpListener) {
        if (instance != null) {
            mListener = tmpListener;
            if(null == npUserData)
                return;
            if ((NPUserData.ListenerMessage.compareTo("") != 0) && (NPUserData.ListenerMessage.length()!= 0)) {

                SendListenerAfterActive(NPUserData.ListenerState, NPUserData.ListenerCode,
                        NPUserData.ListenerMessage, NPUserData.ListenerBundle);
            }
        }
    }

    public void settingTopic(int language){
        if(checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i("NPGameLog", "NPFirebaseTopicClass");
            NPFirebaseTopic npFirebaseTopic = new NPFirebaseTopic();

            nTopic = language;
            String topic = "en-US";
            switch (nTopic){
                case 0:
                    topic = "en-US";
                    break;
                case 1:
                    topic = "zh-TW";
                    break;
                case 2:
                    topic = "zh-CN";
                    break;
                case 3:
                    topic = "ko-KR";
                    break;
                case 4:
                    topic = "ja-JP";
                    break;
            }
            npFirebaseTopic.subscribeToTopic(topic);
        }
    }

    private boolean checkClassDef(String path){

        try {
            Class.forName(path);
            return true;

        } catch (ClassNotFoundException e) {
            Log.d("ClassNotFound",path + " " + e.toString());
        }
        catch (NoClassDefFoundError e){
            Log.d("NoClassDef", path + " " + e.toString());
        }
        return false;
    }

    public void unsettingTopic(int language){
        Log.i("NPGameLog" , "nTopic = " + nTopic + "Local language = " + LocalData.getNPLanuage(mAct, true));
        if(checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i("NPGameLog", "NPFirebaseTopicClass");
            NPFirebaseTopic npFirebaseTopic = new NPFirebaseTopic();
            if(language != nTopic) {
                String lastTopic = "en-US";
                switch (nTopic) {
                    case 0:
                        break;
                    case 1:
                        lastTopic = "zh-TW";
                        break;
                    case 2:
                        lastTopic = "zh-CN";
                        break;
                    case 3:
                        lastTopic = "ko-KR";
                        break;
                    case 4:
                        lastTopic = "ja-JP";
                        break;
                }

                npFirebaseTopic.unsubscribeFromTopic(lastTopic);

                nTopic = language;

                String topic = "en-US";
                switch (nTopic) {
                    case 0:
                        topic = "en-US";
                        break;
                    case 1:
                        topic = "zh-TW";
                        break;
                    case 2:
                        topic = "zh-CN";
                        break;
                    case 3:
                        topic = "ko-KR";
                        break;
                    case 4:
                        topic = "ja-JP";
                        break;
                }
                npFirebaseTopic.subscribeToTopic(topic);
            }
        }
    }

    private void checkLocalLanguage(Activity activity){

        Log.d("NPGameLog", "nLanguage = " + nLanguage);
        if ((LocalData.getNPLanuage(activity, false).compareTo("") == 0) || (LocalData.getNPLanuage(activity, false).length() == 0) ){
            Log.d("NPGameLog", "init language = " + nLanguage);
            if(nLanguage < 0) {
                nLanguage = defaultLanguage;
            }
            settingLanguage(nLanguage);
            settingTopic(nLanguage);
        }
        else
        {
            Log.d("NPGameLog", "init local language");
            settingLanguage(Integer.parseInt(LocalData.getNPLanuage(activity, true)));
            settingTopic(Integer.parseInt(LocalData.getNPLanuage(activity, true)));
        }
    }

    public void settingLanguage(int language){
        settingLanguage(mAct, language);
    }

    public void settingLanguage(Activity activity, int language){

        Log.i("NPGameLog", "start settingLanguage");
        Log.i("NPGameLog", "language = " + language);
        Log.i("NPGameLog", "VERSION = " + Build.VERSION.SDK_INT);
        Log.i("NPGameLog", "Activity = " + activity);

        if (activity == null)
            return;


        nLanguage = language;

        Resources resources;
        resources = activity.getResources();

        Configuration config = resources.getConfiguration();

        unsettingTopic(nLanguage);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i("NPGameLog", "Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1");
            switch (nLanguage) {
                case 0:
                    config.locale = Locale.US;
                    break;
                case 1:
                    config.locale = Locale.TAIWAN;
                    break;
                case 2:
                    config.locale = Locale.CHINA;
                    break;
                case 3:
                    config.locale = Locale.KOREA;
                    break;
                case 4:
                    config.locale = Locale.JAPAN;
                    break;
                default:
                    config.locale = Locale.US;
                    break;
            }
        } else {
            Log.i("NPGameLog","Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1");
            switch (nLanguage) {
                case 0:
                    config.setLocale(Locale.US);
                    break;
                case 1:
                    config.setLocale(Locale.TAIWAN);
                    break;
                case 2:
                    config.setLocale(Locale.CHINA);
                    break;
                case 3:
                    config.setLocale(Locale.KOREA);
                    break;
                case 4:
                    config.setLocale(Locale.JAPAN);
                    break;
                default:
                    config.setLocale(Locale.US);
                    break;
            }

        }
        Log.i("NPGameLog", "updateConfiguration before");

       resources.updateConfiguration(config, resources.getDisplayMetrics());



        Log.i("NPGameLog", "updateConfiguration after");

        LocalData.saveLanguage(activity, this.nLanguage);

        Log.i("NPGameLog", "npToolList = " + npToolList);


    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey,String tmpbase64) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1,"", 5,false);
    }

    // Values above 4 are taken as the tool icon position instead of a language
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos) {
        if(LangPos <= 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, "", 5,false);
        else if(LangPos > 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, "", LangPos, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, boolean isGA) {
        if(LangPos <= 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, "", 5, true);
        else if(LangPos > 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, "", LangPos, true);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, int toolPos) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, "", toolPos,false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, int toolPos, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos,"", toolPos,true);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, 5, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, 5, true);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, String lunchActivity) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, lunchActivity, 5, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, String lunchActivity, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, lunchActivity, 5, true);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity, int toolPos) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, toolPos, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity, int toolPos, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, toolPos, true);
    }

    private int getConfigLocale(Locale locale){
        if(locale.equals(Locale.TAIWAN) || locale.toString().contains("zh_TW"))
            return 1;
        else if(locale.equals(Locale.CHINA) || locale.toString().contains("zh_CN"))
            return 2;
        else if(locale.equals(Locale.KOREA) || locale.toString().contains("ko_KR"))
            return 3;
        else if(locale.equals(Locale.JAPAN) || locale.toString().contains("ja_JP"))
            return 4;
        else
            return 0;
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, String lunchActivity, int toolPos, boolean isGA) {

        // -1 means: take the language from the device locale
        if (LangPos == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                LangPos = getConfigLocale(application.getResources().getConfiguration().getLocales().get(0));
            else
                LangPos = getConfigLocale(application.getResources().getConfiguration().locale);
        }

        if (LangPos >= 0)
            nLanguage = LangPos;

        mainActivityFullPath = lunchActivity;
        if (toolPos >= 0) {
            nToolIconPosition = toolPos;
        }

        NPPlayGameSDK.isAdjust = isGA;

        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        AuthHttpClient.AppID = PlayGameAppID.toUpperCase().trim();
        AuthHttpClient.AppKey = PlayGameAppKey;
        base64 = tmpbase64;
    }
    public void setLoginRequestCode(int req){
        RC_SIGN_IN = req;
    }

    // Query of a launch intent with action "com.aldatia.action", used for QA login
    private String getAldaTiaQueryString(){
        String querystr = "";
        try {
            if((mAct != null) && (mAct.getIntent() != null)
                    && mAct.getIntent().getAction().equalsIgnoreCase("com.aldatia.action")){

                Uri uri = mAct.getIntent().getData();
                if(uri != null) {

                    querystr = uri.getQuery();
                    Log.i("NPGameLog", "getquerystr is " + querystr);
                    if (querystr == null)
                        querystr = "";

                }
                else
                {
                    Log.i("NPGameLog", "outsite intent uri is null");
                }

            }
            else
            {
                Log.i("NPGameLog", "outsite intent is null");
            }
        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());

        }

        return querystr;

    }
}
