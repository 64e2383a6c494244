package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayersClient;
import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPGuestPromptDialogFragment;
import com.aldatia.auth.util.NPMembershipDialogFragment;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.niceplayevent.AldaTiaAdjustHelp;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPBDGiftDialog;
import com.aldatia.vip_three.NPVIPProgressDialog;
import com.aldatia.voice_live.AldaTiaVoiceLive;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;

public class NPPlayGameSDK {
    private static final String TAG = "NPGameLog";
    private static final String TAG_FB = "NPGameLogFB";

    public static final String ACCOUNT = "Account";
    public static final String PASSWORD = "PassWord";
    public static final String OpenIDChannel = "GooglePlay";
    public static final String GCIDChannel = "GameCenter";
    public static final String FBIDChannel = "FB";
    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static String FACEBOOK_URL = "https://www.facebook.com/exampleofficial";

    private static final int BACKOFF_MILLI_SECONDS = 500;
    private static final int MAX_ATTEMPTS = 2;
    private static final int LIMIT_TIME = 180;
    private static final String BaseGameUtilsClassPath = "com.google.example.games.basegameutils.BaseGameActivity";
    private static final String FCM_REGISTER_URL = "https://api.example/api/PushRegister";
    private static final String GooglePlayGamePackageName = "com.google.android.play.games";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String NPCheck = "NPCheck";
    public static int PREMISSION_CODE = 9002;
    public static final int QRCODE_REQUESTCODE = 1334763;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    private static int RC_SIGN_IN = 9001;
    private static int RC_UNUSED = 5001;

    public static String MemberUpdateURL = "";
    public static String MemberVersion = "";
    public static String MemberURL = "";
    public static String PrivacyURL = "";
    private static final String SDK_VERSION = "npplaygamesdkV3_1.8.63.A21";
    public static int SDKLogState = 0;

    private final static Random random = new Random();
    private static boolean isAdjust = false;
    private static boolean isRestart;
    public static boolean isInitPlayGameServices = false;
    // Handling Client
    private String npAppid = "";
    AuthHttpClient authhttpclient;
    // User Info
    private NPUserData npUserData = null;
    private String openID = "";
    private String playGameName = "";
    private String bindingOpenID = "";
    private String bindingOpenIDChannel = "";
    private String temp_token = "";
    private CallbackManager callbackManager;
    private String roleID = "";
    private String roleLevel = "";
    public static String toollistRoleID = "";
    public static String toollistServerID = "";
    public static boolean isVIPPlayer = false;

    private Activity mAct;
    // Custom Dialog
    private CustomDialog transferCustomDialog = null;
    private CustomDialog switchBindCustomDialog = null;
    private CustomDialog InternetCustomDialog = null;
    private CustomDialog loginCustomDialog = null;
    private CustomDialog logoutCustomDialog = null;
    private CustomDialog reLoginCustomDialog = null;
    private MaintainDialog maintainCustomDialog = null;
    private PrivacyDialog privacyDialog = null;
    private NPCustomDialogFragment npCustomDialogFragment = null;
    private NPPermissionDialog npPermissionDialog = null;
    private NPMembershipDialogFragment npMembershipDialogFragment;
    private NPGuestPromptDialogFragment npGuestPromptDialogFragment;

    private final String NPLoginName = "AldaTiaLogin";
    public final String NPGoogleSwitchName = "NPGoogleSwitch";
    public final String NPFBSwitchName = "NPFBSwitch";
    public final String NPInformalLoginName = "NPInformalLogin";
    private String gameRoleInfo = "";
    private PlayersClient mPlayersClient;

    public boolean isOnStart = false;
    private boolean mAutoStartSignInflow = true;
    private boolean isSwitchAccount = false;
    private boolean isBindAccount = false;
    private boolean running = true;
    private static final int UPDATE_DIALOG_TIME = 888;
    private long lastClickTime;
    private boolean isRequestPermissions = false;
    private boolean isNewMessage = false;
    private static String local_adjid = "";
    private static int onConnectionFailedCode;

    // Tool icon positions
    public static final int LEFT_TOP = 5;
    public static final int LEFT_BOTTOM = 6;
    public static final int RIGHT_TOP = 7;
    public static final int RIGHT_BOTTOM = 8;

    private int nToolIconPosition = LEFT_TOP;

    public static String memo = "";
    public static String boardLogdate = "";
    public static String vipLogdate = "";
    public static int wmX = -1;
    public static int wmY = -1;
    public static final int ZH_TW = 1;
    public static final int EN = ZH_TW - 1;
    public static final int ZH_CN = ZH_TW + 1;
    public static final int KR = ZH_TW + 2;
    public static final int JP = ZH_TW + 3;
    private int defaultLanguage = EN;
    private int nLanguage = -1;
    private int nTopic = -1;
    private int npOrientation;
    private static final String url = "https://service-webpage.example/Contact/Index?";
    onNPServiceListener mListener = null;
    onWebAccountLoginListener webAccountLoginListener = null;
    // Adjust
    private static boolean isAdjustfirst = true;
    private static boolean isAdjustfirst_init = false;
    /*
    *  Key,   Value
    *  ClassName, CLassPaht
    * */
    public static final Map<String, String> npMapClassPath;
    static {
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("Toollist", "com.aldatia.toollist_three.main.NPToolListActivity");
        aMap.put("Chatroom", "com.aldatia.chat_three.NPChatActivity");
        npMapClassPath = Collections.unmodifiableMap(aMap);
    }
    public static List<NPBookMarkData> npBookMarkDataList;
    // Helmet Data
    private int helmetHeight;
    private int helmetWidth;
    public static Bitmap toollistIcon;
    public static Bitmap toollistPopupIcon;
    private GoogleSignInClient mGoogleSignInClient;
    public static int toollistYaxis;
    public static int toollistPosition;
    private static NPPlayGameSDK instance = null;
    public static int currentDialog;
    private LruCache<String, Bitmap> mImageLruCache;
    private boolean testToollistOpen = true;
    private AsyncImageLoader asyncImageLoader = null;
    /**
     * Synchronized because lifecycle callbacks and other threads may touch it. A compound step
     * such as get(size()-1) is still not atomic.
     */
    private List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    private ToastCustom toastCustom = null;
    public static String base64 = "";
    private NPBDGiftDialog npbdGiftDialog = null;
    private NPToolList npToolList = null;
    public static int taskCount = 0;
    private List<String> toollistFunctionList = null;
    private int liveStatus = 0;
    private AldaTiaVoiceLive aldaTiaVoiceLive;
    private String npFBAppID = "";
    private String npFBUID = "";
    private String npFBName = "";
    private JSONArray imageJsonArray = null;
    public static int chatPageIndex;
    private boolean manualOpenToollist = false;
    private Bundle npChatBundle = null;
    public static boolean sslStatus = true;
    NPFBLogInDialogFragment logInDialogFragment = null;
    private Bundle maintainBundle = null;
    private NPVIPProgressDialog npProgressDialog;
    private int showVIPState = 0;
    private int showVVIPState = 0;
    public static int jsonDataIndex;
    private int BannerStatus = 0;
    private boolean isOnStop = false;
    private boolean isUnnormalLogin = false;
    private boolean isPermissionEverReject = false;
    private String[] gamePermission = null;
    private List<String> noAgreePermissionList = null;
    private String permissionDescription = "";
    private boolean isPermissionShowing = false;
    private boolean isRestartAfterSwitchAccount = true;
    private boolean isSwitchBindCustomDialogCanClick = true;
    private boolean isLiveInit = false;
    private Class<?> intentClass = null;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // Runs for every activity, not only the main one, before the stack is updated.
            getAllData(activity);
            Log.i(TAG, "onCreate");
            Log.i(TAG, "ClassName : " + activity.getLocalClassName());
            Log.i(TAG, "SDK_VERSION : " + SDK_VERSION);
            // Push the activity before the main-activity check, so every activity created is
            // tracked. onActivityDestroyed pops it again to keep the stack in step with live
            // activities.
            pushActivity(activity);
            if(!isMainActivity(activity))
                return;
            // The appId and key are passed empty, so the static AppID and AppKey keep whatever
            // values were set before.
            npOnCreate(activity, "", "", savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            Log.i(TAG, "onStart");
            Log.i(TAG, "Activity : " + activity);
            checkLocalLanguage(activity);
            // The check uses the top of the activity stack, not the activity passed in. So onStart
            // hooks run only while the main activity is the most recently created one still alive.
            if(!isMainActivity(currentActivity()))
                return;
            npOnStart(activity, "", "", null);
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            Log.i(TAG, "onResume");
            if(!isMainActivity(currentActivity()))
                return;
            AldaTiaAdjustHelp.onNPResume();
            npOnResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Log.i(TAG, "onPause");
            if(!isMainActivity(currentActivity()))
                return;
            AldaTiaAdjustHelp.onNPPause();
            npOnPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            Log.i(TAG, "onStop");
            if (!isMainActivity(currentActivity()))
                return;
            npOnStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            Log.i(TAG, "onActivitySaveInstanceState");
            if (!isMainActivity(activity))
                return;
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            Log.i(TAG, "onDestroy");
            // Only pop activities that were pushed, so callbacks for activities created before
            // registration leave the list alone.
            if (mActivitys.contains(activity))
                popActivity(activity);
            if (!isMainActivity(activity))
                return;
            npOnDestroyed(activity);
        }
    };
    private long minute;
    private long second;
    // Refreshes the dialog countdown
    Handler Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == UPDATE_DIALOG_TIME)
                setDialogTime(minute, second);
            super.handleMessage(msg);
        }
    };

    public static NPPlayGameSDK getInstance() {
        Log.i(TAG, "getInstance()");
        // Lazy and without locking. Two threads calling this together for the first time could
        // each create an instance. The constructor is public, so other instances can also exist.
        if (instance == null) {
            instance = new NPPlayGameSDK();
        }
        return instance;
    }

    public static void setSSL(boolean enable) {
        sslStatus = enable;
    }

    public NPPlayGameSDK() {
    }

    private void pushActivity(Activity activity)
    {
        mActivitys.add(activity);
        Log.d(TAG,"activityList:size:"+ mActivitys.size());
    }

    private void popActivity(Activity activity)
    {
        mActivitys.remove(activity);
        Log.d(TAG,"activityList:size:"+ mActivitys.size());
    }

    private Activity currentActivity()
    {
        // The list is a stack: the last element is the most recently created live activity.
        // Returns null when nothing is tracked. isMainActivity would then fail on null, so callers
        // must not reach it with an empty stack.
        if(mActivitys == null || mActivitys.isEmpty())
            return null;
        Activity activity = mActivitys.get(mActivitys.size()-1);
        return activity;
    }

    private String mainActivityFullPath = "";

    private boolean isPointActivity(Activity activity)
    {
        Log.i(TAG, "mainActivityFullPath = " + activity.getClass().getName());
        Log.i(TAG, "isMainActivity = " + activity.getClass().getName().compareTo(mainActivityFullPath));
        if (activity.getClass().getName().compareTo(mainActivityFullPath) == 0)
            return true;
        return false;
    }

    private boolean isLauncher(Activity activity)
    {
        Set<String> categories = activity.getIntent().getCategories();
        if (categories == null) {
            Log.i(TAG, activity.getLocalClassName() + " categories = null");
            return false;
        }

        // Every category must be LAUNCHER. An intent with LAUNCHER plus any other category fails
        // the test, and so does one with no categories at all (null set).
        for(String ck:categories.toArray(new String[categories.size()]))
        {
            if (!ck.equals("android.intent.category.LAUNCHER")){
                Log.i(TAG, activity.getLocalClassName() + " is not Launcher");
                return false;
            }
        }
        return true;
    }

    private boolean isMainActivity(Activity activity)
    {
        // An empty mainActivityFullPath means no class was named, so the main activity is picked
        // by its launch intent, and otherwise only by an exact class-name match. The first test
        // alone covers empty; the length test adds nothing.
        if(mainActivityFullPath.compareTo("") == 0 || mainActivityFullPath.length() == 0)
        {
            if (!isLauncher(activity))
                return false;
        }
        else
        {
            if (!isPointActivity(activity))
                return false;
        }
        return true;
    }

    public void npOnCreate(Activity activity, String appId, String key, Bundle saveInstanceStates)
    {

        mAct = activity;

        // Credentials are replaced only when both values are non-empty. A call with either one
        // empty leaves the earlier AppID and AppKey in place. AppID is stored upper-cased and
        // trimmed.
        if (appId.compareTo("") != 0 && key.compareTo("") != 0) {
            AuthHttpClient.AppID = appId.toUpperCase().trim();
            AuthHttpClient.AppKey = key;
        }
        AldaTiaEvent.isAdjustConfig = true;
        setHelmetInfo();
        // The games sign-in client must exist before later calls that sign in.
        // isInitPlayGameServices marks that this has happened.
        mGoogleSignInClient = GoogleSignIn.getClient(mAct,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        isInitPlayGameServices = true;
        Log.i(TAG, "createHttpClient");
        getAppid();
        // Each HTTP client is created on every onCreate, so a recreated activity gets fresh
        // clients bound to the new mAct.
        createMaintainHttpClient();
        createImageLoadingClient();
        createAuthHttpClient();
        createToolListHttpClient();
        createSwitchBindingHttpClient();
        createTransferHttpClient();
        createFacebookHttpClient();
        createVIPHttpClient();
        createFBfanPageHttpClient();
        createNaverPageHttpClient();

        AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "onCreate", "", "Log", SDK_VERSION);

        //check
        SharedPreferences npSharedPreferences = mAct.getApplicationContext().getSharedPreferences("GoogleBilling",Context.MODE_PRIVATE);
        NPGameLog.i("BACKGROUND", "BACKGROUND data = " + (npSharedPreferences.contains("niceplaykeyjson") ? npSharedPreferences.getString("niceplaykeyjson", "") : "no niceplaykeyjson"));
        AldaTiaGBillingInBackGroundV3.CheckBackground(mAct,mAct.getApplicationContext());

        // A maintenance dialog from an earlier activity instance is closed and dropped, so it
        // cannot stay attached to a dead window.
        if (maintainCustomDialog != null) {
            if (maintainCustomDialog.isShowing()) {
                maintainCustomDialog.dismiss();
            }
            maintainCustomDialog = null;
        }
        //Toollist icon is Left_Top or Right_Top
        if (nToolIconPosition == LEFT_TOP || nToolIconPosition == RIGHT_TOP)
        {
            //Right position
            if(nToolIconPosition == RIGHT_TOP)
            {
                toollistPosition = 1;
            }
            // The icon is placed at one tenth of the screen height for top positions and eight
            // tenths for bottom ones. The division is done first, so with integer height 1920 the
            // results are 192 and 1536. toollistPosition is set to 1 only for right-side positions
            // and is never reset here, so a left position keeps any earlier value.
            toollistYaxis = (int)((getScreenHight()/10)*1);
        }
        else if (nToolIconPosition == LEFT_BOTTOM || nToolIconPosition == RIGHT_BOTTOM)
        {
            //Right position
            if(nToolIconPosition == RIGHT_BOTTOM)
            {
                toollistPosition = 1;
            }
            toollistYaxis = (int)((getScreenHight()/10)*8);
        }

        //check googleplay version
        try {
            // Reads a compile-time constant of the Play Services library for logging only. A
            // failure is logged and ignored.
            int playServiceVersionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            Log.d(TAG, "GooglePlayServicesVersionCode = " + playServiceVersionCode);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Log Google Play Services Version Code Err");
        }

        Log.i(TAG, "npOnCreate end");
    }

    public void npOnStart(Activity activity, String appId, String key, Bundle data) {
        Log.i(TAG, "onStart in");
        if (appId.compareTo("") != 0 && key.compareTo("") != 0) {
            AuthHttpClient.AppID = appId.toUpperCase().trim();
            AuthHttpClient.AppKey = key;
        }
        if (isAdjust) {
            new AldaTiaEvent(mAct);
            Log.i(TAG, "showadjid onStart = " + AldaTiaEvent.testGetADJidInAuth());
        }

        if (data != null) {
            String maintainStr = data.getString("MaintainUrl", "");
            String openIdLoginUrlStr = data.getString("OpenIDLoginUrlStr", "");
            String makeLoginUrlStr = data.getString("MakeLoginUrlStr", "");

            // Test endpoints are overridden only for non-empty bundle values, and each gets a
            // fixed API path appended. A null bundle keeps the defaults.
            if (maintainStr.compareTo("") != 0)
                AuthHttpClient.TestServerStateAPI = maintainStr + "/api/Open/GetMaintainStatusV3?";
            if (openIdLoginUrlStr.compareTo("") != 0)
                AuthHttpClient.TestOpenIDApiUrl = openIdLoginUrlStr + "/api/MemberV3/OpenID";

            if (makeLoginUrlStr.compareTo("") != 0)
                AuthHttpClient.TestLoginApiUrl = makeLoginUrlStr + "/api/MemberV3/MakeLogin";

        }

        // This sets the singleton's activity, which is the same object when this method runs on
        // the instance.
        getInstance().mAct = activity;
        // A visible tool list is torn down and cleared on each start so it is rebuilt for the
        // current activity.
        if (npToolList != null && npToolList.isShowing()) {
            npToolList.toolListOnDestory();
            npToolList = null;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onStart(mAct);
                // currentDialog 5 triggers a new account-transfer token request when the app comes
                // back.
                if (currentDialog == 5) {
                    getAccountTransferToken();
                }

                // isOnStart is set true in npOnPaused and cleared only after this UI-thread work
                // runs, so it marks the span from a pause until the next start has finished.
                isOnStart = false;
            }

        });

        if(aldaTiaVoiceLive != null){
            aldaTiaVoiceLive.checkAndRestartVoice();
        }
    }

    public void npOnPaused(Activity activity) {
        isOnStart = true;
        // isAdjustfirst is reset on every pause, so the next resume counts as a first event again.
        isAdjustfirst = true;
    }

    public void npOnStopped(Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onStop(mAct);
            }

        });

        // Set right away on the calling thread, while onStop runs later on the UI thread.
        running = false;
    }

    /**
     * onNPServiceListener for App Handling
     */
    public interface onNPServiceListener {
        public abstract void event(String isFinish, int result_code,
                                   String messages, Bundle data);
    }

    public interface onWebAccountLoginListener
    {
        public abstract void event(int result_code, String message, Bundle data);
    }
}
