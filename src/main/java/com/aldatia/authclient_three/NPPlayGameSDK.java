/*
 * Drives a game's account layer from the host app's activity lifecycle. initPlayGameServices
 * registers lifecycle callbacks, and when the chosen main activity is created and then started
 * they install the shared AuthHttpClient listeners and query the maintenance state. Privacy,
 * membership and permission prompts follow, and then a login with the stored Facebook, Google Play
 * Games or guest credentials. Replies come back through those listeners: the process*JsonData
 * handlers save the account to LocalData and report to the game's onNPServiceListener, parking the
 * event in NPUserData while no listener is set. The same singleton also runs the switch/bind and
 * account-transfer dialog state machines, the tool-list chain (state, VIP, bookmarks, image
 * downloads), the VIP and birthday-gift dialogs, Firebase topics and push registration. Many
 * fields are static or shared, and the host must forward activity, permission and QR results to
 * the matching methods here.
 */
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;
import com.aldatia.asniceplayfcmclient.NPFirebaseTopic;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPUtil;
import java.util.Locale;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import androidx.annotation.NonNull;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.quest.Quests;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.voice_live.AldaTiaVoiceLiveGBillingV3;
import java.io.UnsupportedEncodingException;
import org.json.JSONObject;
import com.aldatia.toollist_three.main.NPToolListActivity;
import android.graphics.BitmapFactory;
import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import com.aldatia.asniceplayfcmclient.NPFirebaseMessagingService;
import java.util.Calendar;
import java.util.Iterator;
import android.content.pm.ActivityInfo;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.aldatia.auth.util.NPEventTool;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.auth.util.NPQRCodeTool;
import com.aldatia.auth.util.NPResolutionCounter;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDialog;
import com.aldatia.vip_three.NPVIPHttpClient;
import java.util.TimeZone;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import java.net.URLEncoder;
import android.app.AlarmManager;
import android.app.PendingIntent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;

/**
 * 功能: 遊戲服務
 * <p>
 * Entry point for Google Play Games sign-in and Facebook binding flows tied to one Activity. The
 * host activity must forward its onActivityResult calls here, or neither sign-in nor billing
 * results are processed.
 * <p>
 * The type Np play game sdk.
 * <p>
 * Entry point for the game-side features: customer service, tool list, news, QR login, Facebook
 * linking, VIP and birthday-gift dialogs. Several fields are static, so every instance shares the
 * tool-list icons, role/server IDs, bookmark list and task count.
 */
public class NPPlayGameSDK {
    private static final String TAG = "NPGameLog";
    private static final String TAG_FB = "NPGameLogFB";

    /**
     * ACCOUNT and PASSWORD match the bundle keys that processWebAccountJsonData fills for
     * onWebAccountLoginListener, so a game can read "Account" and "PassWord" through these
     * constants instead of repeating the literals.
     */
    public static final String ACCOUNT = "Account";
    public static final String PASSWORD = "PassWord";
    /**
     * These channel names have the same text as the literal channel strings that isChannelBinding
     * looks for in the stored binding array and that the API calls send as openIDChannel
     * ("GooglePlay", "GameCenter", "FB").
     */
    public static final String OpenIDChannel = "GooglePlay";
    public static final String GCIDChannel = "GameCenter";
    public static final String FBIDChannel = "FB";
    /**
     * Public mutable defaults. The fan-page flow below opens the page ID and link returned by the
     * server in processFBfanPageJsonData, not these values.
     */
    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static String FACEBOOK_URL = "https://www.facebook.com/exampleofficial";

    /**
     * Push-registration retry settings. The first wait is 500 ms plus a random 0–999 ms, and with
     * MAX_ATTEMPTS at 2 there is at most one wait, before the second and final attempt.
     */
    private static final int BACKOFF_MILLI_SECONDS = 500;
    private static final int MAX_ATTEMPTS = 2;
    /**
     * Lifetime of an account-transfer token in seconds. getAccountTransferToken discards a saved
     * token older than 180 s, and the step-5 countdown starts from 180 minus the seconds already
     * elapsed since the token was saved.
     */
    private static final int LIMIT_TIME = 180;
    private static final String BaseGameUtilsClassPath = "com.google.example.games.basegameutils.BaseGameActivity";
    private static final String FCM_REGISTER_URL = "https://api.example/api/PushRegister";
    private static final String GooglePlayGamePackageName = "com.google.android.play.games";
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    private static final String NPCheck = "NPCheck";
    /**
     * Request code passed to ActivityCompat.requestPermissions by the permission dialog.
     * onRequestPermissionResult reacts only to this code, so the host must forward its permission
     * results unchanged.
     */
    public static int PREMISSION_CODE = 9002;
    /**
     * Request code for the QR scanner activity started by showQRCodeScanner. The host passes that
     * activity result to onQRCodeResult; onActivityResult does not look at it.
     */
    public static final int QRCODE_REQUESTCODE = 1334763;
    /**
     * Request codes for the achievement and leaderboard screens. onActivityResult compares only
     * against RC_SIGN_IN and the billing request code, so results with these codes get no
     * handling.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * Google sign-in request code, static and changeable through setLoginRequestCode. signInIntent
     * starts the sign-in with the current value and onActivityResult compares against the current
     * value, so changing it while a sign-in is open makes the result go unmatched.
     */
    private static int RC_SIGN_IN = 9001;
    private static int RC_UNUSED = 5001;

    /**
     * Filled from the maintenance reply in processHelmetJsonData. MemberVersion is compared and
     * saved by isVersionChange and the consent dialogs, while PrivacyURL and MemberURL feed the
     * privacy and membership dialogs.
     */
    public static String MemberUpdateURL = "";
    public static String MemberVersion = "";
    public static String MemberURL = "";
    public static String PrivacyURL = "";
    private static final String SDK_VERSION = "npplaygamesdkV3_1.8.63.A21";
    /**
     * SDKLog setting from the maintenance reply, read as a string and parsed with Integer.valueOf,
     * so a non-numeric value throws inside processHelmetJsonData and ends that handler.
     */
    public static int SDKLogState = 0;

    /**
     * Shared by register to add 0–999 ms of jitter to the first retry wait, so many devices
     * failing together do not all retry at the same moment.
     */
    private final static Random random = new Random();
    /**
     * Copied from the isGA argument of initPlayGameServices. When true, npOnStart creates an
     * AldaTiaEvent and logs its id on every start.
     */
    private static boolean isAdjust = false;
    /**
     * Set by onStop and cleared at the start of loginProcess.
     */
    private static boolean isRestart;
    /**
     * Becomes true once npOnCreate has built the Google sign-in client. While it is false,
     * loginProcess, the achievement, leaderboard and event calls, and goToPlayVideo only log "not
     * init".
     */
    public static boolean isInitPlayGameServices = false;
    // Handling Client
    private String npAppid = "";
    /** API接口 */
    AuthHttpClient authhttpclient;
    // User Info
    private NPUserData npUserData = null;
    /** 平台OpenID */
    private String openID = "";
    /**
     * Display name of the last Google Play Games player from onConnected. It is sent to the
     * listener with code 10 and saved with the Google login data in processAuthJsonData.
     */
    private String playGameName = "";
    /**
     * bindingOpenID and bindingOpenIDChannel hold the Google player chosen during a bind. They
     * outlive the query round trip so that bindingGooglePlayAcc and the bind case of
     * processAuthJsonData can use them after the server answers.
     */
    private String bindingOpenID = "";
    private String bindingOpenIDChannel = "";
    /**
     * Token typed into transfer step 4. Step 8 later sends it with UseAccountMigrate, after the
     * token query has confirmed which role it belongs to.
     */
    private String temp_token = "";
    private CallbackManager callbackManager;
    /**
     * Role id and level of the account behind a typed transfer token, filled by
     * processTransferBindJsonData and shown in the step-8 confirmation text.
     */
    private String roleID = "";
    private String roleLevel = "";
    /**
     * Role and server ids set through setToolListInfo. They are static, so any code can read them
     * without holding the instance.
     */
    public static String toollistRoleID = "";
    public static String toollistServerID = "";
    /** 是否VIP */
    public static boolean isVIPPlayer = false;

    /** 主Activity */
    private Activity mAct;
    // Custom Dialog
    private CustomDialog transferCustomDialog = null;
    /** 切换/绑定对话框 */
    private CustomDialog switchBindCustomDialog = null;
    /**
     * Network-error dialog, built once and then reused by showInternetCustomDialog. onStart
     * returns early while it is on screen, so the retry buttons are the only way forward.
     */
    private CustomDialog InternetCustomDialog = null;
    /** 登入对话框 */
    private CustomDialog loginCustomDialog = null;
    /**
     * Rebuilt on every setLogOutDialog call, with its text and height chosen by the logout type.
     */
    private CustomDialog logoutCustomDialog = null;
    /**
     * Re-login choice dialog built by setLogInDialog. While it is showing, onStart skips the
     * maintenance query and the whole login chain.
     */
    private CustomDialog reLoginCustomDialog = null;
    // 維護提示的切版dialog
    private MaintainDialog maintainCustomDialog = null;
    /**
     * Built by showPrivicyDialog and set to null again once the user accepts it.
     */
    private PrivacyDialog privacyDialog = null;
    // 隱私權 dialog
    private NPCustomDialogFragment npCustomDialogFragment = null;
    /**
     * Only one permission dialog exists at a time: showPermissionDialog dismisses the previous one
     * before creating a fresh instance.
     */
    private NPPermissionDialog npPermissionDialog = null;
    //-----------------------Dialog-----------------------------------
    private NPMembershipDialogFragment npMembershipDialogFragment;
    private NPGuestPromptDialogFragment npGuestPromptDialogFragment;

    /**
     * State strings sent as the first argument of the listener. NPGoogleSwitchName, NPFBSwitchName
     * and NPInformalLoginName carry the same text as the literals used with
     * SendListenerAfterActive for Google switch, Facebook switch and informal-login events.
     */
    private final String NPLoginName = "AldaTiaLogin";
    public final String NPGoogleSwitchName = "NPGoogleSwitch";
    public final String NPFBSwitchName = "NPFBSwitch";
    public final String NPInformalLoginName = "NPInformalLogin";
    /**
     * JSON holding userID and userLevel, set by showTransferCustomDialog and sent as GameRoleInfo
     * with each token request in getAccountTransferToken.
     */
    private String gameRoleInfo = "";
    /**
     * Created in onConnected for the signed-in Google account and set to null by onDisconnected
     * after a sign-out or a failed sign-in.
     */
    private PlayersClient mPlayersClient;

    /**
     * Set to true by npOnPaused and back to false at the end of the UI task posted by npOnStart.
     * getAccountTransferToken reads it to tell that the app has just come back while the countdown
     * step is on screen.
     */
    public boolean isOnStart = false;
    private boolean mAutoStartSignInflow = true;
    /** 是否正在切换帐号 */
    private boolean isSwitchAccount = false;
    /** 是否正在绑定帐号 */
    private boolean isBindAccount = false;
    /**
     * Loop flag of the step-5 countdown thread. npOnStopped, leaving or expiring step 5, and
     * setDialogTime at zero all clear it, and each new countdown thread sets it back to true.
     */
    private boolean running = true;
    /** Incremented each time step 5 starts a countdown; an older countdown thread stops once it no longer matches. */
    private volatile int countdownGeneration = 0;
    /**
     * Message.what value that the countdown thread sends to Handler so the remaining time is
     * redrawn on the Handler's thread.
     */
    private static final int UPDATE_DIALOG_TIME = 888;
    //-----Para-----
    private long lastClickTime;
    private boolean isRequestPermissions = false;
    private boolean isNewMessage = false;
    private static String local_adjid = "";
    private static int onConnectionFailedCode;

    // Tool icon positions
    public static final int LEFT_TOP = 5;
    /**
     * LEFT_BOTTOM, RIGHT_TOP and RIGHT_BOTTOM follow LEFT_TOP as 6, 7 and 8. Keeping all four
     * above the language codes 0–4 is what lets the five-argument initPlayGameServices overloads
     * read one int as either a language or a corner.
     */
    public static final int LEFT_BOTTOM = 6;
    public static final int RIGHT_TOP = 7;
    public static final int RIGHT_BOTTOM = 8;

    /**
     * Corner chosen at init. npOnCreate turns it into toollistYaxis and toollistPosition before
     * the floating icon is ever shown.
     */
    private int nToolIconPosition = LEFT_TOP;

    /**
     * Memo of the first raw entry in the latest bookmark reply. It is kept only when that entry is
     * enabled, because disabled entries are skipped before the memo is read.
     */
    public static String memo = "";
    // toollist
    public static String boardLogdate = "";
    /**
     * boardLogdate above and vipLogdate here hold the Logdate of the 9sGroup and VIP bookmarks,
     * copied while processToolListBookMarkJsonData walks the reply.
     */
    public static String vipLogdate = "";
    public static int wmX = -1;
    public static int wmY = -1;
    /**
     * Language codes: EN 0, ZH_TW 1, ZH_CN 2, KR 3, JP 4, each derived from ZH_TW so the order is
     * fixed. They select the locale in settingLanguage, the Firebase topic, and the language tags
     * sent with the customer-service and maintenance requests.
     */
    public static final int ZH_TW = 1;
    public static final int EN = ZH_TW - 1;
    public static final int ZH_CN = ZH_TW + 1;
    public static final int KR = ZH_TW + 2;
    public static final int JP = ZH_TW + 3;
    /**
     * Language used when none was passed or stored. nLanguage stays -1 until initPlayGameServices
     * or settingLanguage gives it a value.
     */
    private int defaultLanguage = EN;
    private int nLanguage = -1;
    /**
     * Language code whose Firebase topic is currently subscribed. It is -1 before the first
     * subscription, and unsettingTopic treats that like EN when unsubscribing.
     */
    private int nTopic = -1;
    /**
     * Holds ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1) or SCREEN_ORIENTATION_LANDSCAPE (0), set
     * by setHelmetInfo. Dialog button sizes and the birthday-gift orientation branch on these two
     * values.
     */
    private int npOrientation;
    private static final String url = "https://service-webpage.example/Contact/Index?";
    /**
     * Game's callback for every SDK event. While it is null, SendListenerAfterActive parks events
     * in NPUserData, and setPlayGameServiceListener replays the parked one.
     */
    onNPServiceListener mListener = null;
    /** WebAccount登入监听器 */
    onWebAccountLoginListener webAccountLoginListener = null;
    // Adjust
    private static boolean isAdjustfirst = true;
    private static boolean isAdjustfirst_init = false;
    /*
    *  Key,   Value
    *  ClassName, CLassPaht
    * */
    /** Class路径对照表 */
    public static final Map<String, String> npMapClassPath;
    static {
        // Built once in a static block and wrapped unmodifiable. The tool-list code looks up the
        // class to start by the "Toollist" key and loads it with Class.forName.
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("Toollist", "com.aldatia.toollist_three.main.NPToolListActivity");
        aMap.put("Chatroom", "com.aldatia.chat_three.NPChatActivity");
        npMapClassPath = Collections.unmodifiableMap(aMap);
    }
    /** 书签数据 */
    public static List<NPBookMarkData> npBookMarkDataList;
    // Helmet Data
    private int helmetHeight;
    /**
     * Banner size computed in setHelmetInfo by NPResolutionCounter from the screen pixels. The
     * maintenance and privacy dialogs take this size, and derive their button sizes from
     * helmetWidth.
     */
    private int helmetWidth;
    /** ToolList图标 */
    public static Bitmap toollistIcon;
    /**
     * toollistIcon above and toollistPopupIcon are decoded from drawables before each bookmark
     * fetch. The image-loader listener waits for toollistIcon to be non-null before it shows or
     * opens the list.
     */
    public static Bitmap toollistPopupIcon;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Pixel Y of the floating tool icon, derived in npOnCreate from the screen height and the
     * chosen corner.
     */
    public static int toollistYaxis;
    /**
     * 1 marks an icon on the right. npOnCreate sets it only for the right corners and leaves it
     * unchanged for the left ones.
     */
    public static int toollistPosition;
    private static NPPlayGameSDK instance = null;
    /**
     * Number of the transfer step now on screen, or 0 when the transfer dialog is closed. The
     * countdown thread, npOnStart and getAccountTransferToken all test it for 5, the countdown
     * step.
     */
    public static int currentDialog;
    /** 图片缓存 */
    private LruCache<String, Bitmap> mImageLruCache;
    /**
     * When true, a plain successful login in processAuthJsonData also starts the tool-list state
     * query.
     */
    private boolean testToollistOpen = true;
    /** 图片加载器 */
    private AsyncImageLoader asyncImageLoader = null;
    /**
     * Synchronized list of live activities in creation order. The lifecycle callbacks add and
     * remove entries, and currentActivity returns the one added last.
     */
    private List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    private ToastCustom toastCustom = null;
    /**
     * Value stored as given to initPlayGameServices.
     */
    public static String base64 = "";
    /**
     * Only one birthday-gift dialog is kept; processBDGiftJsonData dismisses the old one before
     * creating a new one.
     */
    private NPBDGiftDialog npbdGiftDialog = null;
    /**
     * Shared NPToolList, obtained lazily in processVIPStatusJsonData. npOnStart and npOnDestroyed
     * tear it down when it is showing.
     */
    private NPToolList npToolList = null;
    /** 已载入完成的图片数 */
    public static int taskCount = 0;
    /**
     * Names of the enabled tool-list functions ("Toollist", "Chatroom") taken from the
     * FunctionName flags of the tool-list state reply. It is handed to the floating list in
     * showToolListButton.
     */
    private List<String> toollistFunctionList = null;
    /**
     * LiveStatus from the maintenance reply. A value of 1 makes the next successful login create
     * AldaTiaVoiceLive, once until isLiveInit is cleared again.
     */
    private int liveStatus = 0;
    private AldaTiaVoiceLive aldaTiaVoiceLive;
    /**
     * Facebook app id, user id and name used by the FB login, bind and switch requests. They are
     * loaded from LocalData on login or set from the Facebook dialog result.
     */
    private String npFBAppID = "";
    private String npFBUID = "";
    private String npFBName = "";
    /** 待载入的图片列表 */
    private JSONArray imageJsonArray = null;
    public static int chatPageIndex;
    /** 是否手动打开ToolList */
    private boolean manualOpenToollist = false;
    /** 传给ToolList页面的参数 */
    private Bundle npChatBundle = null;
    /**
     * Set through setSSL.
     */
    public static boolean sslStatus = true;
    /**
     * Facebook login dialog created by showNPFBDialog. processFBJsonData dismisses it after a
     * successful bind or switch.
     */
    NPFBLogInDialogFragment logInDialogFragment = null;
    /**
     * MaintainStatus, title and announcement from the last maintenance reply. hasPermissions and
     * onRequestPermissionResult read it to call showMaintainDialog once the consent and permission
     * steps are done.
     */
    private Bundle maintainBundle = null;
    /** 进度条 */
    private NPVIPProgressDialog npProgressDialog;
    /**
     * ShowVIPModal and ShowVVIPModal from the tool-list state reply. Both start at 0, so
     * showVIPDialog reports -25 at once until a tool-list state reply has arrived.
     */
    private int showVIPState = 0;
    private int showVVIPState = 0;
    public static int jsonDataIndex;
    /** Banner状态 */
    private int BannerStatus = 0;
    /**
     * Set by onStop and cleared after each handled login reply. Together with isUnnormalLogin it
     * routes a completed login to the informal-login dialog instead of the normal success event.
     */
    private boolean isOnStop = false;
    /**
     * Set when the Google player lookup fails and the sign-in is restarted from onConnected.
     */
    private boolean isUnnormalLogin = false;
    private boolean isPermissionEverReject = false;
    private String[] gamePermission = null;
    /**
     * Permissions still denied. The list is created on the first hasPermissions run with
     * permissions configured on API 23 or newer, then updated in place as results come in.
     */
    private List<String> noAgreePermissionList = null;
    private String permissionDescription = "";
    /**
     * True between the system permission request and its result, so that hasPermissions returns
     * without asking a second time in between.
     */
    private boolean isPermissionShowing = false;
    /**
     * When true, a successful Google switch restarts the app through restartApp2;
     * showSwitchAndBindDialog sets it for each switch session.
     */
    private boolean isRestartAfterSwitchAccount = true;
    private boolean isSwitchBindCustomDialogCanClick = true;
    /**
     * Guards the one-time creation of AldaTiaVoiceLive after a login; npOnDestroyed and
     * restartApp2 clear it.
     */
    private boolean isLiveInit = false;
    /** 欲跳转之Class */
    private Class<?> intentClass = null;
    /**
     * Registered by initPlayGameServices. Every created activity is pushed on the activity stack,
     * but only the main activity (the launcher, or the class named at init) drives the npOn*
     * methods.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // Loads LocalData's stored values for every created activity, before the main-activity
            // check.
            getAllData(activity);
            Log.i(TAG, "onCreate");
            Log.i(TAG, "ClassName : " + activity.getLocalClassName());
            Log.i(TAG, "SDK_VERSION : " + SDK_VERSION);
            pushActivity(activity);
            if(!isMainActivity(activity))
                return;
            // AppID and key were already set at init, so passing empty strings here leaves the
            // AuthHttpClient values untouched.
            npOnCreate(activity, "", "", savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            Log.i(TAG, "onStart");
            Log.i(TAG, "Activity : " + activity);
            // Runs for every started activity, so each one gets the saved language applied to its
            // resources.
            checkLocalLanguage(activity);
            // Tests the top of the activity stack rather than the started activity, so this passes
            // while the most recently created live activity is the main one.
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
            // Popped before the main check, so activities that are not the main one also leave the
            // stack when destroyed.
            if (mActivitys.contains(activity))
                popActivity(activity);
            if (!isMainActivity(activity))
                return;
            npOnDestroyed(activity);
        }
    };
    /**
     * minute and second are written by the countdown thread just before it sends
     * UPDATE_DIALOG_TIME; the message itself carries no values.
     */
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

    /**
     * Lazily creates the one shared instance. The lifecycle callbacks, the listener replay and
     * npOnStart all work on this object.
     */
    public static NPPlayGameSDK getInstance() {
        Log.i(TAG, "getInstance()");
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

    /**
     * Returns the most recently created live activity, or null when none is recorded.
     */
    private Activity currentActivity()
    {
        if(mActivitys == null || mActivitys.isEmpty())
            return null;
        return mActivitys.get(mActivitys.size()-1);
    }

    /**
     * Class name passed as lunchActivity to initPlayGameServices. An empty value means the
     * activity launched with the LAUNCHER category counts as the main one.
     */
    private String mainActivityFullPath = "";

    /**
     * True only when the activity's fully qualified class name equals mainActivityFullPath
     * exactly.
     */
    private boolean isPointActivity(Activity activity)
    {
        Log.i(TAG, "mainActivityFullPath = " + activity.getClass().getName());
        Log.i(TAG, "isMainActivity = " + activity.getClass().getName().compareTo(mainActivityFullPath));
        if (activity.getClass().getName().compareTo(mainActivityFullPath) == 0)
            return true;
        return false;
    }

    /**
     * True when the launching intent has categories and every one of them is LAUNCHER. An intent
     * without categories fails, so does one with any extra category, and an empty set passes.
     */
    private boolean isLauncher(Activity activity)
    {
        Set<String> categories = activity.getIntent().getCategories();
        if (categories == null) {
            Log.i(TAG, activity.getLocalClassName() + " categories = null");
            return false;
        }

        for(String ck:categories.toArray(new String[categories.size()]))
        {
            if (!ck.equals("android.intent.category.LAUNCHER")){
                Log.i(TAG, activity.getLocalClassName() + " is not Launcher");
                return false;
            }
        }
        return true;
    }

    /**
     * With no class name configured, the launcher test decides; otherwise only the configured
     * class counts as main.
     */
    private boolean isMainActivity(Activity activity)
    {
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

    /**
     * Sets up the main activity: an optional AppID/AppKey override, the banner size, the Google
     * sign-in client, all AuthHttpClient listeners, a background billing check, and the tool icon
     * position. The listeners have to be in place before onStart sends the maintenance query,
     * whose reply is handled by the maintain listener.
     */
    public void npOnCreate(Activity activity, String appId, String key, Bundle saveInstanceStates)
    {

        mAct = activity;

        // Both values must be non-empty to override; the lifecycle path passes empty strings.
        if (appId.compareTo("") != 0 && key.compareTo("") != 0) {
            AuthHttpClient.AppID = appId.toUpperCase().trim();
            AuthHttpClient.AppKey = key;
        }
        AldaTiaEvent.isAdjustConfig = true;
        // Must run before any dialog sizing, since it fills helmetWidth, helmetHeight and
        // npOrientation.
        setHelmetInfo();
        // Requests the default games sign-in options. signInSilently, signInIntent, signOut and
        // the logout dialog all go through this client.
        mGoogleSignInClient = GoogleSignIn.getClient(mAct,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        isInitPlayGameServices = true;
        Log.i(TAG, "createHttpClient");
        getAppid();
        // Each create* call makes the shared AuthHttpClient if it is missing and installs one
        // listener on it. The web-account listener is not installed here but by the
        // getWebAccountLogin methods.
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
        // Logs the stored niceplaykeyjson entry, or that none is stored, before the background
        // billing check runs.
        NPGameLog.i("BACKGROUND", "BACKGROUND data = " + (npSharedPreferences.contains("niceplaykeyjson") ? npSharedPreferences.getString("niceplaykeyjson", "") : "no niceplaykeyjson"));
        AldaTiaGBillingInBackGroundV3.CheckBackground(mAct,mAct.getApplicationContext());

        // Drops a maintenance dialog left over from an earlier instance of the main activity.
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
                // Right corners set the side flag to 1; left corners leave it as it was.
                toollistPosition = 1;
            }
            // Top icons sit at one tenth of the screen height, for example 192 px on a 1920 px
            // screen.
            toollistYaxis = (getScreenHight()/10)*1;
        }
        else if (nToolIconPosition == LEFT_BOTTOM || nToolIconPosition == RIGHT_BOTTOM)
        {
            //Right position
            if(nToolIconPosition == RIGHT_BOTTOM)
            {
                toollistPosition = 1;
            }
            // Bottom icons sit at eight tenths. The integer division happens first, so a 1925 px
            // screen gives 192 × 8 = 1536 px.
            toollistYaxis = (getScreenHight()/10)*8;
        }

        //check googleplay version
        try {
            // Reads the Play services version constant only to log it.
            int playServiceVersionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            Log.d(TAG, "GooglePlayServicesVersionCode = " + playServiceVersionCode);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Log Google Play Services Version Code Err");
        }

        Log.i(TAG, "npOnCreate end");
    }

    /**
     * Runs when the main activity starts. Optional test endpoints come from data, which the
     * lifecycle path passes as null.
     */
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

        // Each non-empty URL in data replaces one AuthHttpClient test endpoint, with the fixed API
        // path appended to it.
        if (data != null) {
            String maintainStr = data.getString("MaintainUrl", "");
            String openIdLoginUrlStr = data.getString("OpenIDLoginUrlStr", "");
            String makeLoginUrlStr = data.getString("MakeLoginUrlStr", "");

            if (maintainStr.compareTo("") != 0)
                AuthHttpClient.TestServerStateAPI = maintainStr + "/api/Open/GetMaintainStatusV3?";
            if (openIdLoginUrlStr.compareTo("") != 0)
                AuthHttpClient.TestOpenIDApiUrl = openIdLoginUrlStr + "/api/MemberV3/OpenID";

            if (makeLoginUrlStr.compareTo("") != 0)
                AuthHttpClient.TestLoginApiUrl = makeLoginUrlStr + "/api/MemberV3/MakeLogin";

        }

        // Points the shared instance at the started activity, so later dialogs attach to it.
        getInstance().mAct = activity;
        // A tool list still on screen from before is torn down here; a later login rebuilds it
        // through the tool-list chain.
        if (npToolList != null && npToolList.isShowing()) {
            npToolList.toolListOnDestory();
            npToolList = null;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // onStart checks the network and starts the maintenance query. If the countdown
                // step was on screen, the transfer token is checked again while isOnStart is still
                // true from npOnPaused.
                onStart(mAct);
                if (currentDialog == 5) {
                    getAccountTransferToken();
                }

                // Cleared after the check above, so getAccountTransferToken sees true only during
                // this resume.
                isOnStart = false;
            }

        });

        if(aldaTiaVoiceLive != null){
            aldaTiaVoiceLive.checkAndRestartVoice();
        }
    }

    /**
     * Marks that the app went to the background; the UI task posted by npOnStart reads the mark
     * and clears it.
     */
    public void npOnPaused(Activity activity) {
        isOnStart = true;
        isAdjustfirst = true;
    }

    /**
     * Tidies the dialogs on the UI thread and stops the transfer countdown loop.
     */
    public void npOnStopped(Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onStop(mAct);
            }

        });

        // The countdown thread sees this on its next tick and leaves its loop.
        running = false;
    }

    //--Listener
    // 加入 call back
    /**
     * onNPServiceListener for App Handling
     */
    public interface onNPServiceListener {
        /**
         * isFinish carries the state string, for example "AldaTiaLogin" or "NPGoogleSwitch".
         * result_code is the event code, such as 1 for a successful login or -500 for a network
         * error, and data is an optional bundle.
         */
        public abstract void event(String isFinish, int result_code,
                                   String messages, Bundle data);
    }

    public interface onWebAccountLoginListener
    {
        /**
         * Called with 1 and an Account/PassWord bundle on success, -1 when the request fails, or
         * -11 when no Google or Facebook binding exists.
         */
        public abstract void event(int result_code, String message, Bundle data);
    }

    /**
     * Tears down the custom toast, the tool list, the maintenance dialog and voice live for the
     * main activity. Clearing isLiveInit lets the next login create voice live again.
     */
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

    /**
     * Login entry point. Without network it reports -500 and shows the retry dialog. While the
     * network, re-login or maintenance dialog is showing it returns. Otherwise it starts the
     * maintenance query, whose reply continues the login chain.
     */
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
        // Recorded so that a login which completes after a restarted sign-in can be routed to the
        // informal-login dialog.
        isOnStop = true;
        isRestart = true;
        Log.d("NPGameLog", "onStop(): disconnecting");

        if((InternetCustomDialog != null) && InternetCustomDialog.isShowing())
            InternetCustomDialog.dismiss();

        // The login-failure dialog is also set to null, so the next failure builds a new one.
        if((loginCustomDialog != null) && loginCustomDialog.isShowing()) {
            loginCustomDialog.dismiss();
            loginCustomDialog = null;
        }

        // Fragment dialogs are dismissed through their underlying Dialog, and the references are
        // dropped so the next use creates new fragments.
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
        // Logs in again with the stored credentials, in the order Facebook, Google, guest account.
        // A login-failure dialog on screen blocks the attempt.
        Log.d("NPGameLog", "start refreshToken");
        if(loginCustomDialog != null) {
            if(loginCustomDialog.isShowing()) {
                Log.d("NPGameLog", "loginCustomDialog is running");
                return;
            }
        }

        try {

            // A stored Facebook id wins, even when an auth position is also stored.
            if ((LocalData.getFBOpenID(mAct, false).compareTo("") != 0) && (LocalData.getFBOpenID(mAct, false).length()!= 0)) {
                npFBAppID = NPUtil.getStringFromXml(mAct,"facebook_app_id");

                npFBUID = LocalData.getFBOpenID(mAct, true);
                npFBName = LocalData.getFBName(mAct, true);

                // The FB login request carries the Facebook app id and user id in the last two
                // slots and leaves every other slot empty.
                aldaTiaApiConnection(AuthCommandType.FBLogin, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
            } else if ((LocalData.getAuthPosition(mAct, false).compareTo("") != 0) && (LocalData.getAuthPosition(mAct, false).length()!= 0)) {
                if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                    // The Google path sends the stored open id directly, without a new Google
                    // sign-in.
                    aldaTiaApiConnection(AuthCommandType.OpenIDLogin, LocalData.getOpenID(mAct, true), "GooglePlay", "", "");
                } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {

                    aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", LocalData.getAccount(mAct, true),
                            LocalData.getPassword(mAct, true));

                }
            } else {
                // Code 28 tells the game that nothing was stored to log in with.
                SendListenerAfterActive("AldaTiaLogin", 28, "refreshToken getAuthPosition fail",null);
                NPDebugLogUtils.sendDebugLogToServer(mAct, "Auth refreshToken", "refreshToken", "", "Log", "RefreshToken not GetAuthPosition " );
                Log.d("NPGameLog", "AuthPosition = " + LocalData.getAuthPosition(mAct, false));
            }
        } catch (Exception e) {
            Log.d("NPGameLog", "Exception = " + e.toString());
        }
    }


    /**
     * Chooses the login path: a QA query string in the launch intent first, then the first-time
     * path, then the stored Facebook, Google or guest position.
     */
    private void loginProcess(Activity activity) {
        LocalData.getSharedPreferencesAllData(activity);

        isRestart = false;

        Log.i("NPGameLog", "Login Start");

        if (isInitPlayGameServices) {
            // An empty query string means a normal launch.
            if ((getAldaTiaQueryString().compareTo("") == 0) && (getAldaTiaQueryString().length() <= 0)) {
                // isFirstSign is true when neither an auth position nor a Facebook id is stored.
                if (!isFirstSign()) {
                    Log.i("NPGameLog", "is not first sign");

                    if ((LocalData.getFBOpenID(mAct, false).compareTo("") != 0) && (LocalData.getFBOpenID(mAct, false).length()!= 0)) {
                        npFBAppID = NPUtil.getStringFromXml(mAct,"facebook_app_id");

                        npFBUID = LocalData.getFBOpenID(mAct, true);
                        npFBName = LocalData.getFBName(mAct, true);

                        aldaTiaApiConnection(AuthCommandType.FBLogin, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                    } else if (LocalData.getAuthPosition(activity, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                        // Without a Play Store package the Google sign-in is skipped and a guest
                        // account is requested with empty credentials.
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
                        // Any other stored position starts no login at all.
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
                // The query is split on "_": "user_pass" gives user and pass, "a_b_c" drops c, and
                // a query with no "_" leaves both parts empty.
                String[] querystr = getAldaTiaQueryString().split("_");

                String Username = querystr.length > 1 ? querystr[0] : "";
                String Password = querystr.length > 1 ? querystr[1] : "";
                // QA login is sent when either part is non-empty; only when both are empty does
                // the failure toast appear.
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

    /**
     * Clears the stored login data. For a Google position it clears and signs out only while
     * Google still reports a signed-in account.
     */
    public void npLogout(){
        if ((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0)) {

            // isSignedIn reports code 2 to the listener when no account is signed in, so a logout
            // can also produce that event.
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

    // 加入 call back
    public void setPlayGameServiceListener(onNPServiceListener tmpListener) {
        // The listener is set only after getInstance has created the singleton.
        if (instance != null) {
            mListener = tmpListener;
            // A parked event (non-empty ListenerMessage) is replayed once, with its stored state,
            // code and merged bundle.
            if ((NPUserData.ListenerMessage.compareTo("") != 0) && (NPUserData.ListenerMessage.length()!= 0)) {

                // Cleared before the replay, so an event parked again (no listener) is kept.
                String message = NPUserData.ListenerMessage;
                Bundle bundle = NPUserData.ListenerBundle;
                NPUserData.ListenerMessage = "";
                NPUserData.ListenerBundle = null;
                SendListenerAfterActive(NPUserData.ListenerState, NPUserData.ListenerCode,
                        message, bundle);
            }
        }
    }

    /**
     * Subscribes to the Firebase topic for a language code: 0–4 map to en-US, zh-TW, zh-CN, ko-KR
     * and ja-JP, and any other value to en-US. Nothing happens when NPFirebaseTopic cannot be
     * loaded.
     */
    public void settingTopic(int language){
        if(checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i("NPGameLog", "NPFirebaseTopicClass");
            NPFirebaseTopic npFirebaseTopic = new NPFirebaseTopic();

            // Remembered so that unsettingTopic can unsubscribe this topic when the language
            // changes.
            nTopic = language;
            String topic = "en-US";
            switch (nTopic){
                case EN:
                    topic = "en-US";
                    break;
                case ZH_TW:
                    topic = "zh-TW";
                    break;
                case ZH_CN:
                    topic = "zh-CN";
                    break;
                case KR:
                    topic = "ko-KR";
                    break;
                case JP:
                    topic = "ja-JP";
                    break;
            }
            npFirebaseTopic.subscribeToTopic(topic);
        }
    }

    /**
     * Returns whether a class can be loaded by name. A missing class and a class that fails to
     * link both give false instead of throwing.
     */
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

    /**
     * Moves the topic subscription when the requested language differs from nTopic; the same code
     * does nothing.
     */
    public void unsettingTopic(int language){
        Log.i("NPGameLog" , "nTopic = " + nTopic + "Local language = " + LocalData.getNPLanuage(mAct, true));
        if(checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i("NPGameLog", "NPFirebaseTopicClass");
            NPFirebaseTopic npFirebaseTopic = new NPFirebaseTopic();
            if(language != nTopic) {
                String lastTopic = "en-US";
                // The previous topic stays en-US for EN, for any unknown value and for -1 before
                // the first subscription, so en-US is what gets unsubscribed in those cases.
                switch (nTopic) {
                    case EN:
                        break;
                    case ZH_TW:
                        lastTopic = "zh-TW";
                        break;
                    case ZH_CN:
                        lastTopic = "zh-CN";
                        break;
                    case KR:
                        lastTopic = "ko-KR";
                        break;
                    case JP:
                        lastTopic = "ja-JP";
                        break;
                }

                npFirebaseTopic.unsubscribeFromTopic(lastTopic);

                nTopic = language;

                String topic = "en-US";
                switch (nTopic) {
                    case EN:
                        topic = "en-US";
                        break;
                    case ZH_TW:
                        topic = "zh-TW";
                        break;
                    case ZH_CN:
                        topic = "zh-CN";
                        break;
                    case KR:
                        topic = "ko-KR";
                        break;
                    case JP:
                        topic = "ja-JP";
                        break;
                }
                npFirebaseTopic.subscribeToTopic(topic);
            }
        }
    }

    private void checkLocalLanguage(Activity activity){

        Log.d("NPGameLog", "nLanguage = " + nLanguage);
        // With no saved language, nLanguage is used, or EN while it is still -1. A saved language
        // string is parsed as its code.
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

    /**
     * Applies a language code to the activity's resources, moves the Firebase topic, and saves the
     * code. A null activity changes nothing.
     */
    public void settingLanguage(Activity activity, int language){

        Log.i("NPGameLog", "start settingLanguage");
        Log.i("NPGameLog", "language = " + language);
        Log.i("NPGameLog", "VERSION = " + Build.VERSION.SDK_INT);
        Log.i("NPGameLog", "Activity = " + activity);

        if (activity == null)
            return;


        // Set before unsettingTopic, so the topic change compares the new code against nTopic.
        nLanguage = language;

        Resources resources;
        resources = activity.getResources();

        Configuration config = resources.getConfiguration();

        unsettingTopic(nLanguage);

        // Before API 17 the locale field is set directly; newer versions use setLocale. In both
        // paths any code outside 0–4 becomes Locale.US.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i("NPGameLog", "Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1");
            switch (nLanguage) {
                case EN:
                    config.locale = Locale.US;
                    break;
                case ZH_TW:
                    config.locale = Locale.TAIWAN;
                    break;
                case ZH_CN:
                    config.locale = Locale.CHINA;
                    break;
                case KR:
                    config.locale = Locale.KOREA;
                    break;
                case JP:
                    config.locale = Locale.JAPAN;
                    break;
                default:
                    config.locale = Locale.US;
                    break;
            }
        } else {
            Log.i("NPGameLog","Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1");
            switch (nLanguage) {
                case EN:
                    config.setLocale(Locale.US);
                    break;
                case ZH_TW:
                    config.setLocale(Locale.TAIWAN);
                    break;
                case ZH_CN:
                    config.setLocale(Locale.CHINA);
                    break;
                case KR:
                    config.setLocale(Locale.KOREA);
                    break;
                case JP:
                    config.setLocale(Locale.JAPAN);
                    break;
                default:
                    config.setLocale(Locale.US);
                    break;
            }

        }
        Log.i("NPGameLog", "updateConfiguration before");

       // Changes this Resources object in place, so later string lookups through this activity use
       // the new locale.
       resources.updateConfiguration(config, resources.getDisplayMetrics());



        Log.i("NPGameLog", "updateConfiguration after");

        // Saved so that checkLocalLanguage applies it again on each activity start.
        LocalData.saveLanguage(activity, this.nLanguage);

        Log.i("NPGameLog", "npToolList = " + npToolList);


    }
    /**
     * Defaults: device language, launcher activity as main, top-left icon, event flag off.
     */
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey,String tmpbase64) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1,"", LEFT_TOP,false);
    }

    // Values above 4 are taken as the tool icon position instead of a language
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos) {
        // -1 (device language) and 0–4 are read as a language, anything above 4 as a corner. For
        // example 3 selects Korean with a top-left icon, while 7 selects the device language with
        // a top-right icon.
        if(LangPos <= 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, "", LEFT_TOP,false);
        else if(LangPos > 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, "", LangPos, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, boolean isGA) {
        // Same split as above, with the event flag passed through.
        if(LangPos <= 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, "", LEFT_TOP, isGA);
        else if(LangPos > 4)
            initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, "", LangPos, isGA);
    }

    /**
     * Language and corner are given separately here, so no split is applied.
     */
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, int toolPos) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, "", toolPos,false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, int toolPos, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos,"", toolPos,isGA);
    }

    /**
     * lunchActivity is the class name compared with each created activity to find the main one.
     */
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, LEFT_TOP, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, LEFT_TOP, isGA);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, String lunchActivity) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, lunchActivity, LEFT_TOP, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, String lunchActivity, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, LangPos, lunchActivity, LEFT_TOP, isGA);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity, int toolPos) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, toolPos, false);
    }

    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, String lunchActivity, int toolPos, boolean isGA) {
        initPlayGameServices(application, PlayGameAppID, PlayGameAppKey, tmpbase64, -1, lunchActivity, toolPos, isGA);
    }

    /**
     * Maps a device locale to a language code by exact match or by a substring of its text, so
     * "zh_TW_#Hant" still counts as ZH_TW. Anything unmatched becomes EN.
     */
    private int getConfigLocale(Locale locale){
        if(locale.equals(Locale.TAIWAN) || locale.toString().contains("zh_TW"))
            return ZH_TW;
        else if(locale.equals(Locale.CHINA) || locale.toString().contains("zh_CN"))
            return ZH_CN;
        else if(locale.equals(Locale.KOREA) || locale.toString().contains("ko_KR"))
            return KR;
        else if(locale.equals(Locale.JAPAN) || locale.toString().contains("ja_JP"))
            return JP;
        else
            return EN;
    }

    /**
     * Every overload ends here. It must run before the main activity is created, because the
     * lifecycle callbacks it registers are what call npOnCreate and npOnStart.
     */
    public void initPlayGameServices(Application application, String PlayGameAppID, String PlayGameAppKey, String tmpbase64, int LangPos, String lunchActivity, int toolPos, boolean isGA) {

        // -1 means: take the language from the device locale
        if (LangPos == -1) {
            // API 24+ reads the first locale of the locale list; older versions read the single
            // locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                LangPos = getConfigLocale(application.getResources().getConfiguration().getLocales().get(0));
            else
                LangPos = getConfigLocale(application.getResources().getConfiguration().locale);
        }

        // Values below -1 leave nLanguage untouched.
        if (LangPos >= 0)
            nLanguage = LangPos;

        mainActivityFullPath = lunchActivity;
        // A negative toolPos keeps the current corner.
        if (toolPos >= 0) {
            nToolIconPosition = toolPos;
        }

        NPPlayGameSDK.isAdjust = isGA;

        // Each call registers the callbacks again, so calling init twice would deliver each
        // lifecycle event twice.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // AppID is upper-cased and trimmed; the key is stored exactly as given.
        AuthHttpClient.AppID = PlayGameAppID.toUpperCase().trim();
        AuthHttpClient.AppKey = PlayGameAppKey;
        base64 = tmpbase64;
    }
    public void setLoginRequestCode(int req){
        RC_SIGN_IN = req;
    }

    // Query of a launch intent with action "com.aldatia.action", used for QA login
    private String getAldaTiaQueryString(){
        // Returns empty unless the launch intent's action is com.aldatia.action (in any case) with
        // a data URI that has a query. A null action makes equalsIgnoreCase throw, and the catch
        // turns that into an empty result.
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

    /**
     * Tries Google sign-in without UI. Success goes to onConnected; failure opens the interactive
     * sign-in, whose result must come back through onActivityResult with RC_SIGN_IN.
     */
    public void signInSilently() {
        Log.d("NPGameLog", "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mAct,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("NPGameLog", "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d("NPGameLog", "signInSilently(): failure", task.getException());
                            signInIntent();
                        }
                    }
                });
    }

    private void signInIntent() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mAct.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Google. Success reports code 0 "登出成功", and onDisconnected drops the players
     * client in either case.
     */
    private void signOut() {
        Log.d("NPGameLog", "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(mAct,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("NPGameLog", "signOut(): success");
                            SendListenerAfterActive("AldaTiaLogin", 0, "登出成功", null);
                        } else {
                            Log.d("NPGameLog", task.getException().toString());
                        }
                        onDisconnected();
                    }
                });
    }

    /**
     * Shows the logout confirmation for the current position: Google when signed in, else Facebook
     * when a Facebook id is stored, else guest. When none applies, no dialog is shown.
     * isNeedRestart is carried through to signOutFinish.
     */
    public void signOutCurrentAccount(boolean isNeedRestart) {
        Log.d("NPGameLog", "signOutAccount()");

        // isSignedIn can emit code 2 here as a side effect when the position is Google but no
        // account is signed in.
        if (((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) && isSignedIn())) {
            Log.d("NPGameLog", "Google signOutCurreLogout");

            setLogOutDialog(AuthCommandType.GoogleLogout, isNeedRestart);

        } else if (!LocalData.getFBOpenID(mAct, false).isEmpty()) {
            Log.d("NPGameLog", "Facebook Logout");

            setLogOutDialog(AuthCommandType.FBLogout, isNeedRestart);

        } else if ((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0)) {
            Log.d("NPGameLog", "Guest Logout");

            setLogOutDialog(AuthCommandType.GuestLogout, isNeedRestart);
        }
    }


    private void onDisconnected() {
        Log.d("NPGameLog", "onDisconnected()");
        mPlayersClient = null;
    }

    /**
     * The Google and Facebook messages get a dialog 150 high, and the unbound-guest warning gets
     * one 250 high. On confirm, the Google path finishes only after a successful sign-out, while
     * Facebook and guest finish at once.
     */
    private void setLogOutDialog(AuthCommandType type, boolean isNeedRestart) {
        int height = 250;

        String content = "";

        switch (type) {
            case GoogleLogout:
                content = NPUtil.getStringFromXml(mAct, "np_logout_confirm_message");
                height = 150;
                break;

            case FBLogout:
                content = NPUtil.getStringFromXml(mAct, "np_logout_fb_confirm_message");
                height = 150;
                break;

            default:
                content = NPUtil.getStringFromXml(mAct, "np_logout_no_bind_confirm_message");
                height = 250;
                break;
        }

        logoutCustomDialog = new CustomDialog(mAct, 350, height, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        logoutCustomDialog.setContentAlign(Gravity.CENTER)
                .setDialogContentView(10)
                .setDialogCancelable(true)
                .setTitle(NPUtil.getStringFromXml(mAct, "np_logout_confirm_title"))
                .setContent(content)
                .setLeftButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_logout_cancel"),
                        10)
                .setRightButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_logout_confirm"),
                        10)
                .setLeftListener(
                        new CustomDialog.onLeftListener() {

                            @Override
                            public void onClick(View v) {
                                logoutCustomDialog.dismiss();
                            }
                        })
                .setRightListener(new CustomDialog.onRightListener() {

                    @Override
                    public void onClick(View v) {
                        logoutCustomDialog.dismiss();

                        switch (type) {
                            case GoogleLogout:
                                mGoogleSignInClient.signOut().addOnCompleteListener(mAct,
                                        new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Log.d("NPGameLog", "signOut(): success");
                                                    signOutFinish(isNeedRestart);
                                                } else {
                                                    Log.d("NPGameLog", task.getException().toString());
                                                }
                                                onDisconnected();
                                            }
                                        });
                                break;

                            case FBLogout:
                                facebookLogout();
                                signOutFinish(isNeedRestart);
                                break;

                            default:
                                signOutFinish(isNeedRestart);
                        }
                    }
                });

        logoutCustomDialog.show();
    }

    /**
     * Non-cancellable choice between Google sign-in (left) and a guest login (right). While it is
     * showing, onStart skips the login chain.
     */
    public void setLogInDialog() {
        String content = NPUtil.getStringFromXml(mAct, "np_relogin_confirm_message");

        reLoginCustomDialog = new CustomDialog(mAct, 350, 150, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        reLoginCustomDialog.setContentAlign(Gravity.CENTER)
                .setDialogContentView(10)
                .setDialogCancelable(false)
                .setTitle(NPUtil.getStringFromXml(mAct, "np_relogin_title"))
                .setContent(content)
                .setLeftButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_relogin_google"),
                        10)
                .setRightButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_relogin_guest"),
                        10)
                .setLeftListener(
                        new CustomDialog.onLeftListener() {

                            @Override
                            public void onClick(View v) {
                                reLoginCustomDialog.dismiss();
                                signInSilently();
                            }
                        })
                .setRightListener(new CustomDialog.onRightListener() {

                    @Override
                    public void onClick(View v) {
                        reLoginCustomDialog.dismiss();
                        // Guest login with empty credentials. aldaTiaApiConnection turns it into
                        // the login-expired dialog instead when the stored position is Google.
                        aldaTiaApiConnection(AuthCommandType.GuestLogin,
                                "",
                                "",
                                "",
                                "");
                    }
                });

        reLoginCustomDialog.show();
    }

    /**
     * Loads the signed-in player, reports code 10 with the name and icon, and then picks the
     * request: switch, bind, or a normal OpenIDLogin. A failed player lookup marks the login as
     * unnormal and restarts the sign-in.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("NPGameLog", "onConnected(): connected to Google APIs");

        mPlayersClient = Games.getPlayersClient(mAct, googleSignInAccount);

        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Bundle data = null;
                    try {
                        // Any exception while reading the player or setting up the popup view
                        // shows a toast and stops before any server call.
                        playGameName = task.getResult().getDisplayName();
                        data = new Bundle();
                        data.putString(NPPlayGameKeys.DISPLAYNAME.toString(), playGameName);
                        data.putString(NPPlayGameKeys.ICONIMAGEURL.toString(), task.getResult().getIconImageUri().toString());
                        SendListenerAfterActive("AldaTiaLogin", 10, "Google Play Sign in Success", data);

                        openID = task.getResult().getPlayerId();

                        // Play Games popups are placed at the top centre, over this activity's
                        // window.
                        GamesClient gamesClient = Games.getGamesClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct)); // first parameter is the activity
                        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        gamesClient.setViewForPopups(mAct.getWindow().getDecorView());
                    } catch (Exception e) {
                        Log.d("NPGameLog", "getCurrentPlayer Exception " + e.toString());
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_login_fail_toast"), Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    // For a switch, the server is asked about the Google id first only when
                    // nothing is stored locally. Otherwise the switch is sent directly, and no
                    // request at all is made when the same Google account was picked again.
                    if (isSwitchAccount) {

                        String sendServerLog = "";

                        if (LocalData.getAuthPosition(mAct, false).compareTo("") == 0 ||
                                LocalData.getAuthPosition(mAct, false).length() == 0) {
                            sendServerLog = "isSwitchAccount = true , " + AuthCommandType.QuerySwitchOpenID.toString();
                            aldaTiaApiConnection(AuthCommandType.QuerySwitchOpenID,
                                    openID,
                                    "GooglePlay",
                                    "",
                                    "");
                        } else {

                            if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                                /** 如果換同一個 google 帳號登入不刷 API **/

                                if (openID.equalsIgnoreCase(LocalData.getOpenID(mAct, true))) {
                                    new StringBuilder().append("isSwitchAccount = true , ")
                                            .append("switch same account no action").toString();
                                    // Same account picked again: the dialog closes with -26 and no
                                    // server call is made.
                                    switchBindCustomDialog.dismiss();
                                    isSwitchAccount = false;
                                    SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                                    return;
                                } else {
                                    sendServerLog = "isSwitchAccount = true , " + AuthCommandType.SwitchOpenID.toString() + "from another google";

                                    aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                            openID,
                                            "GooglePlay",
                                            "",
                                            "");
                                }

                            } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {
                                //從訪客切換帳號登入刷 API
                                sendServerLog = "isSwitchAccount = true , " + AuthCommandType.SwitchOpenID.toString() + "from another guest";

                                aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                        openID,
                                        "GooglePlay",
                                        "",
                                        "");
                            } else {

                                // A stored position other than Google or guest ends the switch
                                // with no request.
                                sendServerLog = new StringBuilder().append("isSwitchAccount = true , ").append("local have AuthPosition but not both Google and AldaTia").toString();
                                isSwitchAccount = false;
                                Log.d("test", LocalData.getAuthPosition(mAct, true));

                            }
                        }

                        // The branch taken is logged to the server as a user action.
                        AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct,
                                "Auth",
                                "onConnected",
                                "UserAction",
                                "Log",
                                sendServerLog);

                    } else if (isBindAccount) {

                        // A bind first queries the server with the new Google id. The switch/bind
                        // listener then either binds it (code 3) or reports it already taken (code
                        // 2).
                        String sendServerLog = "isBindAccount = true , " + AuthCommandType.QueryOpenID.toString();

                        bindingOpenID = openID;
                        bindingOpenIDChannel = "GooglePlay";

                        aldaTiaApiConnection(AuthCommandType.QueryOpenID,
                                bindingOpenID,
                                bindingOpenIDChannel,
                                "",
                                "");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            NPToolUtils.settingToolListLanguage(mAct);
                        }

                        AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct,
                                "Auth",
                                "onConnected",
                                "UserAction",
                                "Log",
                                sendServerLog);

                    } else {
                        // Normal login: the player id is sent as the GooglePlay open id.
                        aldaTiaApiConnection(AuthCommandType.OpenIDLogin,
                                openID,
                                "GooglePlay",
                                "",
                                "");
                    }

                } else {
                    Log.d("NPGameLog", "getCurrentPlayer error");
                    if (task.getException() != null) {
                        NPDebugLogUtils.sendDebugLogToServer(mAct,
                                "Google Auth",
                                "onConnected",
                                "",
                                "Exception",
                                task.getException().toString());
                        Log.d("NPGameLog", "getCurrentPlayer Error Exception " + task.getException());
                    }

                    // This flag makes the eventual successful login end in the informal-login
                    // dialog when onStop has also run.
                    isUnnormalLogin = true;
                    signOut();
                    signInSilently();
                }
            }
        });

    }

    /**
     * Opens the achievements screen when initialised and signed in. onActivityResult does not
     * handle its result code.
     */
    public void showAchievements() {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                mAct.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * Opens the leaderboard whose id is passed, with the same init and sign-in checks as the other
     * Play Games calls.
     */
    public void showLeaderboards(String gbillingID) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getLeaderboardsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getLeaderboardIntent(gbillingID)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                mAct.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        });
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * True when Google has a last signed-in account. A false result also sends code 2 "not sign
     * in" to the listener, so any caller that only checks the state can still emit that event.
     */
    public boolean isSignedIn() {
        if (GoogleSignIn.getLastSignedInAccount(mAct) != null) {
            return true;
        } else {
            SendListenerAfterActive("AldaTiaLogin", 2, "not sign in", null);
            return false;
        }
    }

    /**
     * Unlocks an achievement by id; when not signed in, nothing is sent apart from isSignedIn's
     * code 2.
     */
    public void unlockAccomplishments(String achievementID) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .unlock(achievementID);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * Adds point steps to an incremental achievement, with the same guards.
     */
    public void incrementAccomplishments(String achievementID, int point) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .increment(achievementID,
                                point);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * Submits a score to a leaderboard, with the same guards.
     */
    public void submitScoreToLeaderboards(String leaderboardsID, int point) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getLeaderboardsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .submitScore(leaderboardsID,
                                point);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * Increments a Play Games event by point, with the same guards.
     */
    public void incrementEvents(String gBillingGameCode, int point) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getEventsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .increment(gBillingGameCode, point);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * Asks the server for the fan page. The reply goes through the fan-page listener to
     * processFBfanPageJsonData and then intofbfansclub.
     */
    public void getFBfanpage() {

        aldaTiaApiConnection(AuthCommandType.FBFanPage,
                "",
                "",
                "",
                "");
    }

    /**
     * Same request for the Naver cafe; the reply is handled by processNaverPageJsonData and
     * intoNaverCafe.
     */
    public void getNaverpage() {
        aldaTiaApiConnection(AuthCommandType.NaverPage,
                "",
                "",
                "",
                "");

    }

    private static void intofbfansclub(Activity activity, String fb_id, String fb_url) {
        boolean isFaceBookInstalled = isAppInstalled("com.facebook.katana");
        if (isFaceBookInstalled) {
            String urlToIntent = "fb://page/" + fb_id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlToIntent));
            activity.startActivity(intent);
        } else {
            //no faceBook app, offer to open the page with a browser.
            Toast.makeText(FacebookSdk.getApplicationContext(), "facebook app not installing", Toast.LENGTH_SHORT).show();
            NPDialogFragment npDialogFragment = new NPDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(activity, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_2"));
            npDialogFragment.setArguments(bundle);
            npDialogFragment.setCancelable(false);
            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(fb_url));
                    activity.startActivity(intent);
                }
            });
            npDialogFragment.show(activity.getFragmentManager(), "TAG");
        }
    }

    /**
     * Opens the cafe in the Naver cafe app through its cafeUrl scheme when installed. Otherwise it
     * offers a browser page built from the same cafeId.
     */
    private static void intoNaverCafe(Activity activity, String cafeId) {
        boolean isNaverAppInstalled = isAppInstalled("com.nhn.android.navercafe");
        if (isNaverAppInstalled) {
            String urlToIntent = "navercafe://cafe?cafeUrl=" + cafeId;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlToIntent));
            activity.startActivity(intent);
        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), "naver cafe app not installing", Toast.LENGTH_SHORT).show();
            String openBrowserUrl = "https://cafe.naver.com/" + cafeId;
            NPDialogFragment npDialogFragment = new NPDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(activity, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_2"));
            npDialogFragment.setArguments(bundle);
            npDialogFragment.setCancelable(false);
            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openBrowserUrl));
                    activity.startActivity(intent);
                }
            });
            npDialogFragment.show(activity.getFragmentManager(), "TAG");
        }

    }

    /**
     * NameNotFoundException from the package manager means the package is not installed. The
     * lookup uses the Facebook SDK's application context.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The host must forward its activity results here. Only the Google sign-in code and, when the
     * billing class is present, the live billing request code are handled; all other codes are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NPGameLog", "onActivityResult");
        if (requestCode == RC_SIGN_IN) {
            Log.d("NPGameLog", "resultCode = " + resultCode);

            // A null result intent returns without any callback, so the game hears nothing about
            // this attempt.
            if (data == null) {
                Log.d("NPError", "RC_SIGN_IN onActivityResult Intent data is null ");
                return;
            }

            // Auth.GoogleSignInApi's result decides success; the account itself is then read from
            // the sign-in task.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);
                } catch (ApiException apiException) {
                    NPDebugLogUtils.sendDebugLogToServer(mAct,
                            "Google Auth",
                            "onActivityResult",
                            "",
                            "Exception",
                            apiException.toString());

                    onDisconnected();

                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mAct).setMessage("err")
                                    .setNeutralButton(android.R.string.ok, null)
                                    .show();
                        }
                    });
                }
            } else {
                // This branch also runs when result is null.
                String message = result != null ? result.getStatus().toString() : "null GoogleSignInResult";
                NPDebugLogUtils.sendDebugLogToServer(mAct,
                        "Google Auth",
                        "onActivityResult",
                        "",
                        "Status",
                        message);
                Log.d("NPGameLog", "!=RESULT_OK");
                // Failure handling: a bind is abandoned; a switch from a Google position reopens
                // the sign-in screen and from any other position ends; a still-signed-in account
                // is signed out and tried again; otherwise a guest login is requested.
                if (isBindAccount) {
                    isBindAccount = false;
                } else if (isSwitchAccount) {
                    if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                        // Each further cancel comes back here with isSwitchAccount still set, so
                        // the sign-in screen opens again every time.
                        signInIntent();
                    } else {
                        isSwitchAccount = false;
                    }
                } else if (isSignedIn()) {
                    NPDebugLogUtils.sendDebugLogToServer(mAct,
                            "Google Auth",
                            "onActivityResult",
                            "",
                            "Log",
                            "是登入狀態但登入失敗，登出在呼叫google登入");

                    Log.w("NPGameLog", "是登入狀態但登入失敗");
                    signOut();
                    signInSilently();
                } else {

                    Log.w("NPGameLog", "登入取消OR失敗後快速註冊");

                    // When the stored position is Google, this guest login becomes the
                    // login-expired dialog inside aldaTiaApiConnection.
                    aldaTiaApiConnection(AuthCommandType.GuestLogin,"","","","");
                }
            }
        } else if (checkClassDef("com.aldatia.niceplaygb.AldaTiaGBillingV3")
                && requestCode == AldaTiaGBillingV3.GBillingLive_REQUEST) {
            try {
                // The class check runs first, so AldaTiaGBillingV3 is touched only when it can be
                // loaded. Code 1 replaces the message with the trade id before passing it on, and
                // any missing extra ends in the catch.
                int code = data.getExtras().getInt(AldaTiaGBillingV3.code);
                String message = data.getExtras().getString(AldaTiaGBillingV3.message);
                if (code == 1) {
                    message = data.getExtras().getString(AldaTiaGBillingV3.Tradeid);
                }
                Log.d("NPGameLog", "GBillingLive_REQUEST code : " + code + " message : " + message);
                AldaTiaVoiceLiveGBillingV3.getInstance().sendOnAldaTiaTradeGoogleFinished(code, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the claimed milestone's reward bytes, decoded as UTF-8, with code 4. A failed claim
     * only logs and shows a toast.
     */
    private void onMilestoneClaimed(Quests.ClaimMilestoneResult result) {
        try {
            if (result.getStatus().isSuccess()) {
                byte[] rewardData = result.getQuest().getCurrentMilestone().getCompletionRewardData();

                String reward = new String(rewardData, "UTF-8");

                Bundle extraData = new Bundle();
                extraData.putString(NPPlayGameKeys.REWARD.toString(), reward);

                SendListenerAfterActive("AldaTiaLogin", 4, "Quest was completed , got a reward", extraData);
            } else {
                Log.e("NPGameLog", "Reward was not claimed due to error.");
                Toast.makeText(mAct, "Reward was not claimed due to error.", Toast.LENGTH_LONG).show();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the Play Games app through its launcher entry when it is installed; otherwise nothing
     * happens.
     */
    public void goToPlayVideo() {
        if (isInitPlayGameServices) {
            if (checkGooglePlayGameAppInstalled()) {
                Intent orgIntent = new Intent();
                PackageManager pkManager = mAct.getPackageManager();
                orgIntent = pkManager.getLaunchIntentForPackage("com.google.android.play.games");
                orgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mAct.startActivity(orgIntent);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }

    }

    /**
     * Scans every installed package for either Play Store package name, and reports a miss to the
     * server as well. Automatic sign-in and the switch/bind buttons check this before starting
     * Google sign-in.
     */
    private boolean checkGooglePlayAppInstalled() {
        boolean isInstalled = false;
        Application myApplication = mAct.getApplication();
        PackageManager packageManager = myApplication.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals("com.google.market") || pi.packageName.equals("com.android.vending")) {
                isInstalled = true;
                break;
            }
        }

        if (isInstalled) {
            Log.i("NPGameLog", "GooglePlayApp exist");
        } else {
            NPDebugLogUtils.sendDebugLogToServer(mAct,
                    "Google Auth",
                    "checkGooglePlayAppInstalled",
                    "",
                    "Log",
                    "GooglePlayApp not exist");
            Log.i("NPGameLog", "GooglePlayApp not exist");
        }
        return isInstalled;
    }


    /**
     * Same package scan, for the Play Games app only.
     */
    private boolean checkGooglePlayGameAppInstalled() {
        boolean isInstalled = false;
        Application myApplication = mAct.getApplication();
        PackageManager packageManager = myApplication.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals("com.google.android.play.games")) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * True when neither an auth position nor a Facebook id is saved, and also when reading them
     * throws.
     */
    private boolean isFirstSign() {
        boolean isFirst = false;
        try {
            if (LocalData.getAuthPosition(mAct, false).equalsIgnoreCase("") || LocalData.getAuthPosition(mAct, false).length() == 0) {
                if (LocalData.getFBOpenID(mAct, false).equalsIgnoreCase("") || LocalData.getFBOpenID(mAct, false).length() == 0) {
                    isFirst = true;
                }
            }
        } catch (Exception e) {
            NPDebugLogUtils.sendDebugLogToServer(mAct,
                    "Google Auth",
                    "isFirstSign",
                    "",
                    "Exception",
                    e.toString());
            isFirst = true;
        }

        return isFirst;
    }

    /**
     * Handles Facebook API replies. -136 drops the Facebook session. Codes 0 and 1 for
     * QueryFBConnection decide between saving, binding or offering a switch, based on LocalData's
     * binding list. Code 1 for a bind, switch or login goes to processFBJsonData. Anything else
     * logs out of Facebook and shows an error toast.
     */
    private void createFacebookHttpClient() {
        if (authhttpclient == null) {
            authhttpclient = new AuthHttpClient(mAct);
        }
        authhttpclient.setFackbookHttpListener(new AuthHttpClient.OnFacebookHttpListener() {
            @Override
            public void onEvent(final int code, String errorMessage, final String data, int commandType) {

                if (code == -136) {
                    facebookLogout();
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, "第三方串接資訊錯誤(" + code + ")", Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (code == 0) {
                    // A code-0 reply carries an NPUID in data, which is compared with the locally
                    // stored one.
                    if (commandType == AuthCommandType.QueryFBConnection.getIntValue()) {
                        // FB already in the local list: the same NPUID just marks Facebook as
                        // bound locally, while a different NPUID opens a dialog asking whether to
                        // switch to that account.
                        if (isChannelBinding("FB") == 1) {
                            String NPUID = "";
                            try {
                                JSONObject json = new JSONObject(data);
                                NPUID = json.getString("NPUID");
                                json.getString("Account");
                            } catch (Exception e) {
                                Log.d("NPGameLog", e.toString());
                            }
                            if (NPUID.compareTo(LocalData.getNPUid(mAct, true)) == 0) {
                                LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, "", "", "", "true", "");
                            } else {
                                NPDialogFragment dialog = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                dialog.setArguments(b);
                                dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        // Yes sends FBSwitch, whose code-1 reply then reaches
                                        // processFBJsonData.
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                    }
                                });
                                dialog.show(mAct.getFragmentManager(), "TAG");
                            }
                        } else if (isChannelBinding("FB") == 0) {
                            // FB missing from the local list: with neither GooglePlay nor
                            // GameCenter bound, the description3 prompt asks to switch; with one
                            // of them bound, the description2 prompt does; with both results -1
                            // from an unreadable list, an error toast is shown.
                            if (isChannelBinding("GooglePlay") == 0 && isChannelBinding("GameCenter") == 0) {
                                NPDialogFragment dialog = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description3"));
                                b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                dialog.setArguments(b);
                                dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                    }
                                });
                                dialog.show(mAct.getFragmentManager(), "TAG");
                            } else if (isChannelBinding("GooglePlay") != 1 && isChannelBinding("GameCenter") != 1) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                NPDialogFragment dialog = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                dialog.setArguments(b);
                                dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                    }
                                });
                                dialog.show(mAct.getFragmentManager(), "TAG");
                            }
                        } else {
                            // Unreadable binding list (-1): drops the Facebook session and the
                            // stored Facebook info.
                            facebookLogout();
                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                        }
                    } else {
                        // A code-0 reply to any other command is treated as an error.
                        facebookLogout();
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else if (code == 1) {
                    // Code 1 to QueryFBConnection: when the local list already has FB, the switch
                    // is offered; when it does not, FBBinding is sent with the stored account and
                    // NPUID; when the list is unreadable, Facebook is cleared.
                    if (commandType == AuthCommandType.QueryFBConnection.getIntValue()) {
                        if (isChannelBinding("FB") == 1) {
                            NPDialogFragment dialog = new NPDialogFragment();
                            Bundle b = new Bundle();
                            b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                            b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                            b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                            dialog.setArguments(b);
                            dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("NPGameLogFB", "否");
                                    facebookLogout();
                                    LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                }
                            });
                            dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("NPGameLogFB", "是");
                                    aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                }
                            });
                            dialog.show(mAct.getFragmentManager(), "TAG");
                        } else if (isChannelBinding("FB") == 0) {
                            // FBBinding puts the account and NPUID in their own slots and the
                            // Facebook app and user ids in the last two.
                            aldaTiaApiConnection(AuthCommandType.FBBinding, "", "", LocalData.getAccount(mAct, true), "", LocalData.getNPUid(mAct, true), "", "", "", npFBAppID, npFBUID);
                        } else {
                            facebookLogout();
                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                        }
                    } else if (commandType == AuthCommandType.FBBinding.getIntValue()) {
                        processFBJsonData(data, commandType);
                    } else if (commandType == AuthCommandType.FBSwitch.getIntValue()) {
                        processFBJsonData(data, commandType);
                    } else if (commandType == AuthCommandType.FBLogin.getIntValue()) {
                        processFBJsonData(data, commandType);
                    }

                } else {
                    // Any other code: the Facebook session is dropped and the code is shown in a
                    // toast.
                    facebookLogout();
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, "不可預期錯誤(" + code + ")", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * ImageCanche initial
     */
    private void createImageLoadingClient(){

        // The loader is created once, with argument 10. Its listener fills in the bookmark bitmaps
        // and opens the list when every queued download has finished.
        if( asyncImageLoader == null ) asyncImageLoader = new AsyncImageLoader(10);

        asyncImageLoader.setImageLoadedListener(new AsyncImageLoader.ImageLoadedListener() {

            @Override
            public void imageLoaded(int status, int index, int imageType, Bitmap bitmap) {
                // do some stuff once image download finished

                if(status == 1){

                    // Only successful downloads (status 1) count toward completion.
                    taskCount++;
                    switch(NPLoadingImageType.valueOf(imageType)){

                        case TOOLLIST_BOOKMARK1:

                            // index is the bookmark's position in npBookMarkDataList, which
                            // processToolListBookMarkJsonData queued as ImageIndex. The bitmap is
                            // also cached under its URL so that the next fetch can skip the
                            // download.
                            npBookMarkDataList.get(index).setBookmarkBitmapRelease(bitmap);
                            mImageLruCache.put(npBookMarkDataList.get(index).getBookmarkPicUrlRelease(), bitmap);

                            Log.d("AsyncImageLoader","bitmap = " + bitmap );
                            Log.d("AsyncImageLoader","TOOLLIST_BOOKMARK1 = index : " + index);

                            break;
                        case TOOLLIST_BOOKMARK2:

                            npBookMarkDataList.get(index).setBookmarkBitmapPressed(bitmap);
                            mImageLruCache.put(npBookMarkDataList.get(index).getBookmarkPicUrlPressed(), bitmap);

                            Log.d("AsyncImageLoader","bitmap = " + bitmap );
                            Log.d("AsyncImageLoader","TOOLLIST_BOOKMARK2 = index : " + index);

                            break;
                        default:
                            break;
                    }

                    Log.d("AsyncImageLoader","npBookMarkDataList.size() = " + npBookMarkDataList.size());
                    // Completion needs every queued download counted and the icon decoded. For
                    // example, 3 bookmarks with 4 uncached URLs open on the fourth success; a
                    // failed download leaves the count short, so this listener never opens the
                    // list.
                    if( npBookMarkDataList.size() != 0 && taskCount == imageJsonArray.length() && toollistIcon != null ){

                        // Captured before the flag is cleared, so the banner step below can tell
                        // that this was a manual open.
                        boolean isOpened = manualOpenToollist;

                        if( manualOpenToollist ){

                            if( npProgressDialog != null && npProgressDialog.isShowing() )
                                npProgressDialog.dismiss();

                            // Manual opens go straight to NPToolListActivity; automatic ones only
                            // show the floating button.
                            Intent intent = new Intent(mAct, NPToolListActivity.class);
                            mAct.startActivity(intent);

                            manualOpenToollist = false;
                        }
                        else     showToolListButton();

                        // With BannerStatus 1 and no manual open, the class looked up by the
                        // "Toollist" key of npMapClassPath is started after the button is shown.
                        if( BannerStatus == 1 && !isOpened ){

                            try {
                                intentClass = Class.forName(npMapClassPath.get("Toollist"));
                            } catch (ClassNotFoundException e) {
                                Log.d("intentClass", "intentClass null");
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(mAct, intentClass);
                            if( npChatBundle != null ) intent.putExtras(npChatBundle);
                            mAct.startActivity(intent);
                            // Enter and exit animations are looked up by name among the app's anim
                            // resources.
                            mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct, "anim_enter"), NPUtil.getIDFromAnim(mAct, "anim_out"));

                        }

                    }

                }
            }
        });

    }

    /**
     * ToolList initial
     */
    private void createToolListHttpClient(){

        // A success reply is routed by command to the state handler or the bookmark handler. A
        // failed bookmark request is also passed to the bookmark handler, while a failed state
        // request is dropped.
        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setToolListHttpListener(new AuthHttpClient.OnToolListHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {
                switch (Code) {

                    case 1:{

                        if( getMode == AuthCommandType.GetToolListState.getIntValue() )
                            processToolListJsonData(jsonString, getMode);
                        else if( getMode == AuthCommandType.GetToolListBookmark.getIntValue() )
                            processToolListBookMarkJsonData(jsonString, getMode);

                    }break;
                    default:{

                        if( getMode == AuthCommandType.GetToolListBookmark.getIntValue() )
                            processToolListBookMarkJsonData(jsonString, getMode);

                    }break;
                }
            }

        });
    }

    /**
     * Maintain initial
     */
    private void createMaintainHttpClient(){

        // Code 1 continues with the maintenance reply. Any other code skips the maintenance,
        // privacy and permission steps and starts the login directly.
        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setMaintainHttpListener(new AuthHttpClient.OnMaintainHttpListener(){

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {
                switch(Code){

                    case 1:
                        processHelmetJsonData(jsonString, getMode);
                        break;
                    default:
                        loginProcess(mAct);
                        break;

                }
            }

        });

    }

    /**
     * API initial
     */
    private void createAuthHttpClient(){

        // Login replies. Code 1 saves the account through processAuthJsonData, except for
        // DeactiveAccount, which has no follow-up. -501 and -500 are reported to the game, and
        // every other code shows the login-failure dialog.
        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener(){

            @Override
            public void onEvent(int nResultCode, String ErrMsg, String jsonString, int getMode) {

                if(nResultCode != 1){

                    // -501 is reported to the game as -1 with "Appid or Appkey error".
                    if(nResultCode == -501){

                        SendListenerAfterActive( "AldaTiaLogin",  -1, "Appid or Appkey error",null);

                    }else if(nResultCode == -500){

                        SendListenerAfterActive( "AldaTiaLogin",  -500, "Internet error",null);
                        showInternetCustomDialog();

                    }else{

                        // The mapped name is used only in the log and as the message the dialog
                        // sends when closed; the dialog itself shows the numeric code. For
                        // example, -110 gives PasswordError, -109 a localized suspension text, and
                        // -404 ServerHttpStatusError.
                        String  errorMessage ="";

                        if (nResultCode == 0)
                            errorMessage = "Default";
                        else if (nResultCode == -1)
                            errorMessage = "Fail";
                        else if (nResultCode == -2)
                            errorMessage = "Data_Not_Exists";
                        else if (nResultCode == -3)
                            errorMessage = "Maintain";
                        else if (nResultCode == -100)
                            errorMessage = "SignError";
                        else if (nResultCode == -101)
                            errorMessage = "AppIDError";
                        else if (nResultCode == -102)
                            errorMessage = "PackageNameError";
                        else if (nResultCode == -106)
                            errorMessage = "AppKeyError";
                        else if (nResultCode == -107)
                            errorMessage = "AccountError";
                        else if (nResultCode == -108)
                            errorMessage = "AccountClosed";
                        else if (nResultCode == -109)
                            errorMessage = NPUtil.getStringFromXml(mAct,"account_suspended");
                        else if (nResultCode == -110)
                            errorMessage = "PasswordError";
                        else if (nResultCode == -113)
                            errorMessage = "OpenIDChannelError";
                        else if (nResultCode == -115)
                            errorMessage = "AccountBoundFail";
                        else if (nResultCode == -200)
                            errorMessage = "Expires";
                        else if (nResultCode == -9999)
                            errorMessage = "SystemError";
                        else
                            errorMessage = "ServerHttpStatusError";
                        Log.d("NPGameLog", "Code = " + nResultCode +  ", errorMessage = " +  errorMessage );

                        // The first failure builds the dialog on the UI thread before showing it.
                        // Later failures reuse it and show it again on the UI thread.
                        if(loginCustomDialog == null){

                            final String dialogMessage = errorMessage;
                            final int dialogCode = nResultCode;
                            mAct.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {

                                    loginCustomDialog = new CustomDialog(mAct, 300, 150, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    showLoginCustomDialog(0, dialogCode, dialogMessage);
                                    loginCustomDialog.show();

                                }
                            });

                        }else{

                            final String dialogMessage = errorMessage;
                            final int dialogCode = nResultCode;
                            mAct.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    if (loginCustomDialog == null)
                                        return;
                                    showLoginCustomDialog(0, dialogCode, dialogMessage);
                                    loginCustomDialog.show();
                                }
                            });

                        }

                        Log.i("NPGameLog", "Code : "
                                + nResultCode);

                        Log.i("NPGameLog",
                                "登入失敗回傳 : " + ErrMsg);
                    }

                }
                else{

                    // A successful DeactiveAccount is accepted without any callback.
                    if( getMode == AuthCommandType.DeactiveAccount.getIntValue() ){

                    }
                    else{

                        processAuthJsonData(jsonString, getMode);
                    }
                }

            }

        });

    }

    /**
     * API，查詢/切換/綁定平台帳號的狀態listener
     */
    private void createSwitchBindingHttpClient(){

        // Codes: 1 means a bind or switch is done, 2 that the Google id already has an account, 3
        // that it has none, and anything else is an error shown together with its code.
        Log.e("NPGameLog", "createSwitchBindingHttpClient");

        if( authhttpclient == null )
            authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setSwitchBindingHttpListener(new AuthHttpClient.OnSwitchBindingHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {

                final int code = Code;
                Log.i("NPGameLog", "setBindingHttpListener");
                Log.i("NPGameLog", "Code : " + Code);
                switch(Code) {
                    case 1:
                        //绑定或切换成功
                        if( getMode == AuthCommandType.BindingOpenID.getIntValue() ){
                            // Bind done: success dialog 6, then processAuthJsonData's bind case
                            // saves the bound Google data.
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(6, 0);
                                }
                            });
                            processAuthJsonData(jsonString, getMode);
                        }
                        else if( getMode == AuthCommandType.SwitchOpenID.getIntValue() ){
                            // Switch done: the flag is cleared before processAuthJsonData saves
                            // the account and possibly restarts the app.
                            isSwitchAccount = false;
                            switchBindCustomDialog.dismiss();
                            //切换成功后
                            processAuthJsonData(jsonString, getMode);
                        }

                        break;
                    case 3:
                        //可绑(没有uid)
                        Log.i("NPGameLog", "可綁(沒有uid)");
                        // Free id: a bind query goes on to BindingOpenID through
                        // bindingGooglePlayAcc, and a switch query goes on to SwitchOpenID.
                        if( getMode == AuthCommandType.QueryOpenID.getIntValue() ){
                            bindingGooglePlayAcc();
                            isBindAccount = false;
                        }
                        else if( getMode == AuthCommandType.QuerySwitchOpenID.getIntValue() ){
                            aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                    openID, "GooglePlay", "", "");
                        }
                        break;

                    case 2:
                        //不可綁(已有uid)
                        if( getMode == AuthCommandType.QueryOpenID.getIntValue() ){
                            // Id already taken during a bind: dialog 4 (bind failed), which signs
                            // out of Google first.
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(4, 0);
                                }
                            });
                            isBindAccount = false;

                        }
                        else if( getMode == AuthCommandType.QuerySwitchOpenID.getIntValue() ){

                            // Id already taken during a switch: if its GameUID is the one stored
                            // locally, the dialog closes with -26 and the stored birth year and
                            // month are cleared; otherwise the switch goes ahead.
                            try {
                                JSONObject jsonData = new JSONObject(jsonString);
                                String npGameUid = jsonData.getString("GameUID");
                                if( LocalData.getNPGameUid(mAct, true).compareTo(npGameUid) == 0 ){

                                    switchBindCustomDialog.dismiss();
                                    isSwitchAccount = false;
                                    LocalData.clearBirthYear(mAct);
                                    LocalData.clearBirthMonth(mAct);
                                    SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);

                                }
                                else
                                    aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                            openID, "GooglePlay", "", "");

                            } catch (final Exception e) {
                                mAct.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(mAct, "發生不可預期錯誤(" + e.toString() + ")", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }


                        }
                        else{
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(4, 0);
                                }
                            });
                            isBindAccount = false;
                        }
                        break;

                    default:
                        Log.i("NPGameLog", "Code : " + Code);
                        Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : " + errorMessage);
                        // Any error ends a bind. The dialog shown depends on the command: 9 for
                        // the query, 7 for the bind, and 10 for the switch, which also ends the
                        // switch.
                        isBindAccount = false;
                        if( getMode == AuthCommandType.QueryOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(9, code);
                                }
                            });
                        }
                        if( getMode == AuthCommandType.BindingOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(7, code);
                                }
                            });
                        }
                        if( getMode == AuthCommandType.SwitchOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    isSwitchAccount = false;
                                    switchBindCustomDialog(10, code);
                                }
                            });
                        }
                        break;

                }

            }

        });

    }

    /**
     * API，轉移的狀態listener
     */
    private void createTransferHttpClient(){

        // Maps transfer replies to dialog steps: token issued → 5, 10 → 15, -200 → 10, 8 → role
        // confirmation 8, 9 → 7, -130 → 9, -129 → 11, other codes → 13 with the code. A successful
        // UseAccountMigrate logs in with the stored Google id, and that login's reply is saved and
        // then shown as step 12.
        Log.e("NPGameLog", "createTransferHttpClient");

        if( authhttpclient == null )
            authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setTransferHttpListener(new AuthHttpClient.OnTransferHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {

                Log.i("NPGameLog", "setTransferHttpListener");
                switch(Code) {
                    case 1:
                        if( getMode == AuthCommandType.GetAccTransferToken.getIntValue() ){
                            processTransferJsonData(jsonString, getMode);
                        }
                        else if( getMode == AuthCommandType.UseAccountMigrate.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Without a stored Google id nothing is sent and the dialog
                                    // stays as it is.
                                    if ( LocalData.getOpenID(mAct, false).compareTo("") == 0 ||  LocalData.getOpenID(mAct, false).length() == 0 ) {
                                        Log.d("NPGameLog", "getOpenID is null");
                                    } else {
                                        // This is called from the UI thread, unlike the other
                                        // aldaTiaApiConnection calls in this class.
                                        aldaTiaApiConnection( AuthCommandType.AccountMigrateLogin,
                                                LocalData.getOpenID(mAct, true),
                                                "GooglePlay", "", "");

                                    }
                                }});
                        }
                        else if( getMode == AuthCommandType.AccountMigrateLogin.getIntValue() ){
                            processAuthJsonData(jsonString, getMode);
                        }
                        break;
                    case 10:
                        if( getMode == AuthCommandType.GetAccTransferToken.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(15,0,null);
                                }
                            });
                        }
                        break;
                    case -200:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(10,0,null);
                                }
                            });
                        }
                        break;
                    case 8:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            processTransferBindJsonData(jsonString);
                        }
                        break;
                    case 9:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(7,0,null);
                                }
                            });
                        }
                        break;
                    case -130:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(9,0,null);
                                }
                            });
                        }
                        break;
                    case -129:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(11,0,null);
                                }
                            });
                        }
                        break;
                    default:
                        mAct.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                switchTransferCustomDialog(13,Code,null);
                            }
                        });
                        Log.i("NPGameLog", "Code : " + Code);
                        Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : " + errorMessage);

                        break;

                }

            }

        });

    }

    /**
     * API，VIP的狀態listener
     */
    private void createVIPHttpClient(){

        // Sets isVIPPlayer from the code, then continues the tool-list chain whatever the code
        // was.
        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setVIPHttpListener(new AuthHttpClient.OnVIPHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {
                switch(Code) {
                    case 1:
                        isVIPPlayer = true;
                        break;
                    default:
                        isVIPPlayer = false;
                        Log.i("NPGameLog", "Code : " + Code);
                        Log.i("NPGameLog", "失敗回傳 : " + errorMessage);
                        break;

                }

                processVIPStatusJsonData(jsonString, getMode);
            }

        });

    }

    /**
     * API，取得帳號的狀態listener
     */
    private void createWebAccountHttpClient(){

        // Installed by the getWebAccountLogin methods, not by npOnCreate. A failure shows a toast
        // and calls the listener with -1.
        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setWebAccountHttpListener(new AuthHttpClient.OnWebAccountListener() {

            @Override
            public void onEvent(final int Code, final String errorMessage, String jsonString, int getMode) {
                switch(Code) {
                    case 1:
                        processWebAccountJsonData(jsonString);
                        break;
                    default:
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        mAct,
                                        "GetWebAccountLogin " + "Fail" + " (" + Code+ ")",
                                        Toast.LENGTH_LONG).show();

                                if(webAccountLoginListener != null){
                                    webAccountLoginListener.event(-1, "GetWebAccountLogin Fail", null);
                                }
                            }
                        });
                        break;

                }

            }

        });

    }

    /**
     * API，取得FBfanPage监听器
     */
    private void createFBfanPageHttpClient(){

        // Code 1 opens the fan page; any other code shows it in a toast.
        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setFBfanPageHttpListener(new AuthHttpClient.OnFBfanPageListener(){

            @Override
            public void onEvent(final int Code, final String errorMessage, String jsonString, int getMode) {
                switch(Code) {
                    case 1:
                        processFBfanPageJsonData(jsonString);
                        break;
                    default:
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        mAct,
                                        "GetFBfanPage " + "Fail" + " (" + Code+ ")",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        break;

                }

            }

        });

    }

	/**
	 * Code 1 opens the Naver cafe; any other code shows it in a toast.
	 */
	private void createNaverPageHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setNaverPageHttpListener(new AuthHttpClient.OnNaverPageListener() {
			@Override
			public void onEvent(final int returnCode, String error, final String data, int commandType) {
				if (returnCode != 1) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mAct, "GetNaverPage Fail (" + returnCode + ")", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					processNaverPageJsonData(data);
				}
			}
		});

	}

	/**
	 * Entry for login-type calls; the NPUID and transfer-token slots are filled with empty
	 * strings.
	 */
	private void aldaTiaApiConnection(AuthCommandType Method, String openID, String openIDChannel, String account,
			String password) {
		aldaTiaApiConnection(Method, openID, openIDChannel, account, password, "", "");
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String openID, String openIDChannel, String account,
			String password, String NPUID, String AccTransferToken) {
		// Every overload drops the call while AuthHttpClient.isNetWorking is true, so a request
		// made during another one is lost rather than queued.
		if (AuthHttpClient.isNetWorking == true)
			return;
		aldaTiaApiConnection(Method, openID, openIDChannel, account, password, NPUID, "", AccTransferToken);
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String openID, String openIDChannel, String account,
			String password, String NPUID, String GameUID, String AccTransferToken) {
		if (AuthHttpClient.isNetWorking == true)
			return;
		aldaTiaApiConnection(Method, openID, openIDChannel, account, password, NPUID, GameUID, AccTransferToken, "");
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String openID, String openIDChannel, String account,
			String password, String NPUID, String GameUID, String AccTransferToken, String GameRoleInfo) {
		if (AuthHttpClient.isNetWorking == true)
			return;
		aldaTiaApiConnection(Method, openID, openIDChannel, account, password, NPUID, GameUID, AccTransferToken, GameRoleInfo, "", "");
	}

	/**
	 * A guest login is intercepted when the stored position is Google: instead of a request, the
	 * login-expired dialog (type 1) offers a Google re-login or leaving the game.
	 */
	private void aldaTiaApiConnection(AuthCommandType Method, String openID, String openIDChannel, String account,
			String password, String NPUID, String GameUID, String AccTransferToken, String GameRoleInfo, String fbAppId, String fbUserId) {
		if (AuthHttpClient.isNetWorking == true)
			return;
		if (Method == AuthCommandType.GuestLogin) {
			if (LocalData.getAuthPosition(mAct, true).equalsIgnoreCase(NPPlayGameKeys.GOOGLE.toString())) {
				if (loginCustomDialog == null) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int mWidth = 300;
							int mHeight = 150;
							int mStyle = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
							loginCustomDialog = new CustomDialog(mAct, mWidth, mHeight, mStyle);
							showLoginCustomDialog(1, 1, "");
							loginCustomDialog.show();
						}
					});
				} else {
					// When the dialog already exists it is only refilled here; whether it is
					// showing is left unchanged.
					showLoginCustomDialog(1, 1, "");
				}
				return;
			} else {
				NPDebugLogUtils.sendDebugLogToServer(mAct, "GuestLogin", "aldaTiaApiConnection", "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", "訪客登入");
			}
		}
		// All API traffic goes through the shared client, and replies arrive through the listeners
		// registered in npOnCreate.
		authhttpclient.authHttpConnection(mAct, Method, openID, openIDChannel, account, password, NPUID, GameUID, AccTransferToken, GameRoleInfo, fbAppId, fbUserId);
	}

	/**
	 * Parses a Facebook login, bind or switch reply, stores the token, and reports the binding
	 * flags. A non-numeric Status or any missing field aborts everything, including the events.
	 */
	private void processFBJsonData(String Data, int type) {
		try {
			NPGameLog.i("NPGameLog", "Data = " + Data);
			JSONObject jsonData = new JSONObject(Data);
			// Status must be a number, otherwise parsing is aborted
			Integer.parseInt(jsonData.getString("Status"));
			String Account = jsonData.getString("Account");
			String NPUID = jsonData.getString("NPUID");
			String NPGameUID = jsonData.getString("NPGameUID");
			Log.d("NPGameLog", "gameUID : " + NPGameUID);
			String Token = jsonData.getString("Token");
			AuthHttpClient.TOKEN_ID = Token;
			boolean hasGooglePlay = false;
			boolean hasFB = false;
			String OpneIDStr = "";
			// BindingOpenIDArray lists channel names, and GooglePlay and FB set the two flags. For
			// example ["GooglePlay","FB"] sets both.
			if (!jsonData.isNull("BindingOpenIDArray")) {
				OpneIDStr = jsonData.getString("BindingOpenIDArray");
				JSONArray jsons = new JSONArray(OpneIDStr);
				for (int i = 0; i < jsons.length(); i++) {
					if (jsons.getString(i).compareTo("GooglePlay") == 0)
						hasGooglePlay = true;
					if (jsons.getString(i).compareTo("FB") == 0)
						hasFB = true;
				}
			}
			// NPGameUID,Token,GooglePlayBinding
			Bundle bundle = new Bundle();
			bundle.putString(NPPlayGameKeys.NPGameUid.toString(), NPGameUID);
			bundle.putString(NPPlayGameKeys.TOKEN.toString(), Token);
			bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), hasGooglePlay);
			bundle.putBoolean(NPPlayGameKeys.IsFacebookBinding.toString(), hasFB);
			// The labels are raw command values; their comments name bind, switch and Facebook
			// login.
			switch (type) {
			case 15: // 綁定
				SendListenerAfterActive("AldaTiaLogin", 24, "binding successful", bundle);
				LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, NPUID, NPGameUID, Account, "true", OpneIDStr);
				if (logInDialogFragment != null) {
					logInDialogFragment.dismiss();
				}
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "bind_dialog_prompt3"), Toast.LENGTH_LONG).show();
					}
				});
				break;
			// Switch: Google is signed out, all stored auth, transfer and Facebook data is
			// cleared, and the new Facebook account is saved before NPFBSwitch 25 is sent.
			case 16: // 切換帳號
				if (isSignedIn()) {
					signOut();
				}
				LocalData.clearAuthLocalData(mAct);
				LocalData.clearCurrentTimeAndToken(mAct);
				LocalData.clearFacebookInfo(mAct);
				LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, NPUID, NPGameUID, Account, "true", OpneIDStr);
				SendListenerAfterActive("NPFBSwitch", 25,
						"switch account successful", bundle);
				if (logInDialogFragment != null) {
					logInDialogFragment.dismiss();
				}
				break;
			// Facebook login also starts the tool-list chain and shows the Facebook name in the
			// custom toast.
			case 17: // facebookLogin
				SendListenerAfterActive("AldaTiaLogin", 1, "aldatia sign in successful", bundle);
				LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, NPUID, NPGameUID, Account, "true", OpneIDStr);
				checkToolListState();
				toastCustom = ToastCustom.makeText(mAct, npFBName);
				toastCustom.show();
				break;
			default:
				break;
			}
			// The login and app-info events go out for every type, after the switch.
			eventGameLogin("GAME_LOGIN", NPGameUID);
			eventAppinfo(NPGameUID);
		} catch (Exception e) {
			Log.i("AuthClient", e.toString());
		}
	}

	/**
	 * Builds npBookMarkDataList from the bookmark reply, taking each image from a local drawable,
	 * from the LRU cache, or from a queued download. The list must be empty on entry, because
	 * download indexes count from 0.
	 */
	private void processToolListBookMarkJsonData(String Data, int type) {
		try {
			if (mImageLruCache == null) {
				// Max available VM memory in kilobytes, as LruCache takes an
				// int in its constructor.
				int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

				// Use 1/8th of the available memory for this memory cache.
				int cacheSize = maxMemory / 8;

				// For example, a 256 MB heap limit gives 262144 KB and so a 32768 KB cache. sizeOf
				// counts each bitmap in KB to match that unit.
				mImageLruCache = new LruCache<String, Bitmap>(cacheSize) {

					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount() / 1024;
					}
				};
			}
			JSONObject jsonData = new JSONObject(Data);
			// Status must be present; its value is not checked.
			jsonData.getInt("Status");
			JSONArray jsonArry = jsonData.getJSONArray("Data");
			// Replaced on every reply; the image-loader listener compares taskCount against this
			// array's length.
			imageJsonArray = null;
			imageJsonArray = new JSONArray();
			int imageIndex = 0;
			for (int i = 0; i < jsonArry.length(); i++) {
				NPBookMarkData npBookMarkData = new NPBookMarkData();
				JSONObject jsons = jsonArry.getJSONObject(i);
				// 0:停用 1: 啟動(預設)
				if (jsons.getInt("Status") == 0) {
					// Disabled entries add neither a bookmark nor an image index.
					continue;
				}
				npBookMarkData.setBookmarkID(jsons.getInt("ID"));
				npBookMarkData.setBookmarkTitle(jsons.getString("Bookmark"));
				npBookMarkData.setBookmarkStatus(jsons.getInt("Status"));
				npBookMarkData.setBookmarkMemo(jsons.getString("Memo"));
				String logdate = jsons.getString("Logdate");
				npBookMarkData.setBookmarkLogdate(logdate);
				String bookmarkType = jsons.getString("Type");
				npBookMarkData.setBookmarkType(bookmarkType);
				npBookMarkData.setBookmarkWebViewUrl(jsons.getString("WebViewURL"));
				Log.d("memohttp", "Memo" + jsons.getString("Memo"));
				// The memo comes from the raw first entry only, so it is not updated when that
				// entry is disabled.
				if (i == 0) {
					memo = jsons.getString("Memo");
				}
				// Local fallback drawables by type: Banner tab1, 9sGroup tab2, Account tab3, 9sCs
				// tab4, VIP tab5, each with an "r" variant for the pressed image. Any other type
				// leaves the names empty.
				String PicUrlReleaseIconName = "", PicUrlPressedIconName = "";
				if (bookmarkType.compareTo("Banner") == 0) {
					PicUrlReleaseIconName = "tab1";
					PicUrlPressedIconName = "tab1r";
				} else if (bookmarkType.compareTo("9sGroup") == 0) {
					PicUrlReleaseIconName = "tab2";
					PicUrlPressedIconName = "tab2r";
					boardLogdate = logdate;
					Log.i("abc", "9sGroup logdate = " + boardLogdate);
				} else if (bookmarkType.compareTo("Account") == 0) {
					PicUrlReleaseIconName = "tab3";
					PicUrlPressedIconName = "tab3r";
				} else if (bookmarkType.compareTo("9sCs") == 0) {
					PicUrlReleaseIconName = "tab4";
					PicUrlPressedIconName = "tab4r";
				} else if (bookmarkType.compareTo("VIP") == 0) {
					PicUrlReleaseIconName = "tab5";
					PicUrlPressedIconName = "tab5r";
					vipLogdate = logdate;
					Log.i("abc", "9sVIP logdate = " + vipLogdate);
				}
				// Null URL: local drawable and an empty URL. Cached URL: the cached bitmap is
				// reused. Otherwise a download is queued with this bookmark's index and type 0,
				// for the released image.
				if (jsons.isNull("PicUrlRelease")) {
					Log.d("NPGameLog", "toollist loading localdata PicUrlRelease");
					npBookMarkData.setBookmarkPicUrlRelease("");
					npBookMarkData.setBookmarkBitmapRelease(BitmapFactory.decodeResource(mAct.getResources(),
							NPToolUtils.getIDFromDrawable(mAct, PicUrlReleaseIconName)));
				} else if (mImageLruCache.get(jsons.getString("PicUrlRelease")) != null) {
					Log.i("AuthClient1", "mImageLruCache PicUrlRelease");
					npBookMarkData.setBookmarkPicUrlRelease(jsons.getString("PicUrlRelease"));
					npBookMarkData.setBookmarkBitmapRelease(mImageLruCache.get(jsons.getString("PicUrlRelease")));
				} else {
					npBookMarkData.setBookmarkPicUrlRelease(jsons.getString("PicUrlRelease"));
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ImageIndex", imageIndex);
					jsonObject.put("ImageType", 0);
					jsonObject.put("ImageUrl", jsons.getString("PicUrlRelease"));
					imageJsonArray.put(jsonObject);
				}
				// The same three cases for the pressed image, with downloads queued as type 1.
				if (jsons.isNull("PicUrlPressed")) {
					Log.d("NPGameLog", "toollist loading localdata PicUrlPressed");
					npBookMarkData.setBookmarkPicUrlPressed("");
					npBookMarkData.setBookmarkBitmapPressed(BitmapFactory.decodeResource(mAct.getResources(),
							NPToolUtils.getIDFromDrawable(mAct, PicUrlPressedIconName)));
				} else if (mImageLruCache.get(jsons.getString("PicUrlPressed")) != null) {
					Log.i("AuthClient1", "mImageLruCache PicUrlPressed");
					npBookMarkData.setBookmarkPicUrlPressed(jsons.getString("PicUrlPressed"));
					npBookMarkData.setBookmarkBitmapPressed(mImageLruCache.get(jsons.getString("PicUrlPressed")));
				} else {
					npBookMarkData.setBookmarkPicUrlPressed(jsons.getString("PicUrlPressed"));
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ImageIndex", imageIndex);
					jsonObject.put("ImageType", 1);
					jsonObject.put("ImageUrl", jsons.getString("PicUrlPressed"));
					imageJsonArray.put(jsonObject);
				}
				npBookMarkDataList.add(npBookMarkData);
				// The index advances only for bookmarks that were added, so it always equals the
				// bookmark's position in the list.
				imageIndex++;
			}
			// With anything queued, the downloads start and the loader's listener finishes the
			// job; with nothing queued, the list is opened or shown right away.
			if (imageJsonArray.length() > 0) {
				Log.i("AuthClient1", "imageJsonArray " + imageJsonArray.length());
				for (int i = 0; i < imageJsonArray.length(); i++) {
					JSONObject jsonObject = imageJsonArray.getJSONObject(i);
					int iindex = jsonObject.getInt("ImageIndex");
					int itype = jsonObject.getInt("ImageType");
					String iurl = jsonObject.getString("ImageUrl");
					asyncImageLoader.download(iindex, itype, iurl);
					NPGameLog.i("NPGameLog", "i  " + i);
				}
			} else {
				boolean isOpened = manualOpenToollist;
				if (manualOpenToollist == true) {
					if (npProgressDialog != null) {
						if (npProgressDialog.isShowing()) {
							npProgressDialog.dismiss();
						}
					}
					Intent intent = new Intent(mAct, NPToolListActivity.class);
					mAct.startActivity(intent);
					manualOpenToollist = false;
				} else {
					showToolListButton();
				}
				// BannerStatus comes from the last tool list reply and opens the class mapped to
				// Toollist, unless the manual open above already started it.
				if (BannerStatus == 1 && !isOpened) {
					try {
						intentClass = Class.forName(npMapClassPath.get("Toollist"));
					} catch (ClassNotFoundException e) {
						Log.d("intentClass", "intentClass null");
						e.printStackTrace();
					}
					Intent intent = new Intent(mAct, intentClass);
					if (npChatBundle != null) {
						intent.putExtras(npChatBundle);
					}
					mAct.startActivity(intent);
					mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct, "anim_enter"),
							NPUtil.getIDFromAnim(mAct, "anim_out"));
				}
			}
		} catch (Exception e) {
			// Any parse error closes the progress dialog and clears the manual flag, so that
			// showToolList accepts a new call.
			if (npProgressDialog != null) {
				if (npProgressDialog.isShowing()) {
					npProgressDialog.dismiss();
				}
			}
			manualOpenToollist = false;
			e.printStackTrace();
			Log.i("NPGameLog", e.toString());
		}
	}

	/**
	 * Reads the first tool-list state entry. A missing field aborts before the VIP query, so the
	 * chain stops at this step.
	 */
	private void processToolListJsonData(String Data, int type) {
		try {
			JSONObject jsonData = new JSONObject(Data);
			JSONObject jsons = jsonData.getJSONArray("Data").getJSONObject(0);
			// required fields; parsing fails if one is missing
			jsons.getString("Color");
			int ToolListStatus = jsons.getInt("Status");
			jsons.getString("ToolListVersion");
			jsons.getString("AppID");
			jsons.getString("PackageName");
			jsons.getString("OSType");
			jsons.getString("Language");
			jsons.getString("PicUrl");
			// BannerStatus 1 later opens the tool-list screen by itself once the bookmarks have
			// loaded.
			BannerStatus = jsons.getInt("BannerStatus");

			showVIPState = jsons.getInt("ShowVIPModal");
			showVVIPState = jsons.getInt("ShowVVIPModal");

			Log.d("BannerStatus", "BannerStatus = " + BannerStatus);
			// TimeZone可能為空
			if (!jsons.isNull("TimeZone")) {
				jsons.getInt("TimeZone");
			}
			JSONObject FunctionName = null;
			if (!jsons.isNull("FunctionName")) {
				FunctionName = jsons.getJSONArray("FunctionName").getJSONObject(0);
			}
			// Without FunctionName the previous function list is kept.
			if (FunctionName != null) {
				Log.d("NPGameLog", "JSONObject = " + FunctionName);
				toollistFunctionList = null;
				toollistFunctionList = new ArrayList<String>();
				if (FunctionName.getInt("Toollist") == 1) {
					toollistFunctionList.add("Toollist");
				}
				if (FunctionName.getInt("Chatroom") == 1) {
					toollistFunctionList.add("Chatroom");
				}
				Log.d("NPGameLog", "toollistFunctionList = " + toollistFunctionList);
			}
			Log.d("NPGameLog", "ToolList status = " + ToolListStatus);
			// The VIP query runs only when the tool list is enabled; the game uid is passed in the
			// GameUID slot of this overload.
			if (ToolListStatus == 1) {
				aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", "", "", "", LocalData.getNPGameUid(mAct, true), "");
			}
		} catch (Exception e) {
			Log.i("AuthClient", e.toString());
		}
	}

	/**
	 * Handles the maintenance reply: copies the SDK, privacy, member and live settings, keeps
	 * MaintainStatus for later, and then starts the consent path. A malformed reply ends here
	 * without starting a login.
	 */
	private void processHelmetJsonData(String Data, int type) {
		try {
			NPGameLog.d("NPGameLog", "Helmet = " + Data);
			JSONObject jsonData = new JSONObject(Data);
			JSONArray jsonArry = jsonData.getJSONObject("ResultObj").getJSONObject("Obj").getJSONArray("MaintainStatus");
			JSONObject jsons = jsonArry.getJSONObject(0);
			jsons.getString("Appid");
			jsons.getInt("MaintainType");
			int MaintainStatus = jsons.getInt("MaintainStatus");
			String MaintainTitle = jsons.getString("MaintainTitle");
			String MaintainAnnouncement = jsons.getString("MaintainAnnouncement");

			// SDKLog is read with getString and parsed, so a non-numeric value throws into the
			// catch.
			SDKLogState = Integer.valueOf(jsons.getString("SDKLog"));

			int privacySwitch = jsons.getInt("PrivacySwitch");
			PrivacyURL = jsons.getString("PrivacyURL");
			MemberURL = jsons.getString("MemberURL");

			MemberUpdateURL = jsons.getString("MemberUpdateURL");
			MemberVersion = jsons.getString("MemberVersion");

			// Kept in a field because the maintenance decision runs only after consent and
			// permissions have been handled.
			maintainBundle = null;
			maintainBundle = new Bundle();
			maintainBundle.putInt("MaintainStatus", MaintainStatus);
			maintainBundle.putString("MaintainTitle", MaintainTitle);
			maintainBundle.putString("MaintainAnnouncement", MaintainAnnouncement);

			liveStatus = jsons.getInt("LiveStatus");
			// first install shows the privacy dialog, a newer membership version shows the membership dialog
			if(isFirstInstall()){
				if (privacySwitch == 1) {
					showPrivacyAlertDialog(PrivacyURL,MemberURL,maintainBundle,MemberVersion);
				}else{
					hasPermissions();
				}
			}else{
				if(isVersionChange()){
					showMemberShipAlertDialog(MemberUpdateURL,maintainBundle,MemberVersion);
				}else{
					hasPermissions();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AuthClient", e.toString());
		}
	}

	/*
	 * return if check membership version is change or not
	 */
	private boolean isVersionChange() {
		// Compares the saved member version with the server's. The first run saves it and reports
		// no change. A change counts only when the text differs and the new number is higher, for
		// example 3 saved and 4 received; 5 saved and 4 received is not a change. Non-numeric
		// versions fall into the catch and give false.
		try{

		String LastMemberVersion = LocalData.getMemberVersion(mAct,true);
		//first time
        if (LastMemberVersion.equals("")) {
            LocalData.saveNPMemberVersion(mAct, MemberVersion);
            return false;
        }else {
            int MemberVer = Integer.valueOf(NPPlayGameSDK.MemberVersion);
            int LastMemVer = Integer.valueOf(LastMemberVersion);
            if (LastMemberVersion.compareTo("") == 0 || LastMemberVersion == null) {
                return true;
            } else if (!LastMemberVersion.equals(NPPlayGameSDK.MemberVersion) && (MemberVer > LastMemVer)) {
                return true;
            } else {
                return false;
            }
        }
		} catch (Exception e) {
        Log.d("NPGameLog", "isVersionChange Exception : " + e.toString());
		}
        return false;
	}
    // permissions requested by the game and the text explaining them
    public void setGamePermission(String[] permission,String permitDescript){
        // Must be set before the maintenance reply arrives for hasPermissions to ask for these
        // permissions.
        gamePermission = permission;
        permissionDescription = permitDescript;
    }

    /**
     * On API 23+ with permissions configured, collects the ones still denied and asks for them
     * through the permission dialog. With none missing, no permissions configured, or an older
     * API, it moves on to showMaintainDialog. While a system request is open it returns without
     * doing anything.
     */
    private void hasPermissions(){
        Log.d("NPGameLog","android.os.Build.VERSION.SDK_INT = " + android.os.Build.VERSION.SDK_INT);
        if(gamePermission!= null && android.os.Build.VERSION.SDK_INT > 22){
            // isPermissionShowing is set when the system request starts and cleared in
            // onRequestPermissionResult.
            if(isPermissionShowing) return;
            if(noAgreePermissionList == null) noAgreePermissionList = new ArrayList<String>();
            for(String per : gamePermission){
                if(ActivityCompat.checkSelfPermission(mAct, per) != PackageManager.PERMISSION_GRANTED) {
                    if(!noAgreePermissionList.contains(per)) noAgreePermissionList.add(per);
                }else{
                    if(noAgreePermissionList.contains(per)) noAgreePermissionList.remove(per);
                }
            }
        }else{
            showMaintainDialog(maintainBundle.getInt("MaintainStatus"),
                    maintainBundle.getString("MaintainTitle"),
                    maintainBundle.getString("MaintainAnnouncement"));
        }
        // When the list exists, empty means everything is granted and leads to the maintenance
        // step, while non-empty shows the request dialog.
        if(this.noAgreePermissionList != null){
            if(this.noAgreePermissionList.size()>0){
                showPermissionDialog(1,
                        this.permissionDescription,
                        NPUtil.getStringFromXml(mAct,"np_permission_next"),
                        "",
                        new NPPermissionDialog.onPositiveButtonListener() {
                            // NPPermissionDialog's listeners are Parcelable. This one writes no
                            // state to the parcel, and its CREATOR hands back the single field.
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
                                isPermissionShowing = true;
                                // Asks for every still-denied permission in one system request
                                // with PREMISSION_CODE.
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
     * Opens the system settings page for this package, where permissions can be granted by hand.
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
        // The host must forward its permission results here; other request codes and pre-23
        // devices are ignored.
        if(requestCode == PREMISSION_CODE && android.os.Build.VERSION.SDK_INT >= 23){
            isPermissionShowing = false;
            // Granted permissions leave the list, so whatever remains is still denied.
            for(int i = 0 ; i < grantResults.length ; i++){
                Log.d("NPGameLog","grant = "+grantResults[i]);
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    noAgreePermissionList.remove(permissions[i]);
                }
            }
            // If the system would show a rationale for any remaining permission, they can be asked
            // again, so a one-button dialog reruns hasPermissions. If it would show none, the
            // two-button dialog offers leaving the game or opening the app settings.
            if(noAgreePermissionList.size() != 0) {
                isPermissionEverReject = true;
                for (int x = 0; x < noAgreePermissionList.size(); x++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mAct, noAgreePermissionList.get(x))) {
                        isPermissionEverReject = false;
                        Log.d("NPGameLog", "isPermissionEverReject = false");
                    }
                }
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
                                    // The first button ends the process.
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
                                    // The second button opens the app's settings page.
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
                // Everything granted: continue to the maintenance step.
                showMaintainDialog(maintainBundle.getInt("MaintainStatus"),
                        maintainBundle.getString("MaintainTitle"),
                        maintainBundle.getString("MaintainAnnouncement"));
            }
        }
    }

    /**
     * Replaces any permission dialog on screen. param is the dialog height in dp and buttonCount
     * selects one or two buttons.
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
        if (pos!= null){
            npPermissionDialog.setPositiveButtonListener(pos);
        }
        if(nos!= null){
            npPermissionDialog.setNegativeButtonListener(nos);
        }
        npPermissionDialog.show(mAct.getFragmentManager(), "dialog");
    }

    /**
     * Status 0 logs in at once; any other status shows the maintenance dialog, whose button starts
     * the login. The text "null" as an announcement is shown as "system error".
     */
    private void showMaintainDialog(int MaintainStatus,String MaintainTitle,String MaintainAnnouncement){
        if(MaintainStatus == 0){
            loginProcess(mAct);
        }else{
            if(MaintainAnnouncement.compareTo("null")==0){
                showMaintainCustomDialog(MaintainTitle, "system error");
            }else{
                showMaintainCustomDialog(MaintainTitle, MaintainAnnouncement);
            }
        }
    }

    /**
     * Saves a successful login, bind, switch or migration reply to LocalData and tells the game. A
     * missing Account, Token, NPGameUID or NPUID aborts the whole step, and the error is only
     * logged to the server.
     */
    private void processAuthJsonData(String result, int authCommandType) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String Account = jsonObject.getString("Account");
            // The password is read only for guest logins; every other command stores an empty
            // password.
            String Password = authCommandType == AuthCommandType.GuestLogin.getIntValue() &&
                    jsonObject.getString("Password") != null
                    ? jsonObject.getString("Password") : "";
            String Token = jsonObject.getString("Token");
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
                // Binding info is stored only when GooglePlay is among the channels; otherwise an
                // empty string is saved, even when FB is listed.
                bindingInfo = (isGoogleBinding==false)?"":bindingInfo;
            }

            // First sign is judged before this reply is saved, so the push token is sent on the
            // first login and on every reply with command value 9, the switch case below.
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

            // The case labels are raw command values; the log line in each case names its command.
            switch (authCommandType) {
                case 0:
                    Log.d("NPGameLog", "save OpenID");
                    // Google login: a Google id different from the stored one invalidates the
                    // saved transfer token before the new data is saved.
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
                        // The birthday gift is offered unless the saved birth year and month equal
                        // the current ones. Calendar months start at 0, so March gives 2 and the
                        // +1 makes it "3".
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
                            // The orientation values are ActivityInfo constants: 1 for portrait, 0
                            // for landscape.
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
                // Guest login: a changed account drops the saved transfer token, and the stored
                // auth data is cleared only when the reply carries a password.
                case 1:
                    Log.d("NPGameLog", "save Guest");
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
                    // Shows the account name in the custom toast.
                    toastCustom = ToastCustom.makeText(mAct,Account);
                    toastCustom.show();
                    break;
                // Bind: saved with the Google id chosen in onConnected, kept in bindingOpenID.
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
                // Switch: clears the auth, transfer and Facebook data and the Facebook session,
                // saves the new Google account, and then restarts the app when
                // isRestartAfterSwitchAccount is set.
                case 9:
                    Log.d("NPGameLog","switch save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    facebookLogout();
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, gameUID, Account, Password, bindingInfo, playGameName);
                    if(!LocalData.isOpenIDLoginLocalDateExist(mAct)){
                        Log.d("NPGameLog","save local data fail");
                    }
                    try {
                        if (isRestartAfterSwitchAccount) {
                            restartApp2();
                        }
                    }catch (Exception e){
                        Log.d("NPGameLog","Exception switch restart fail");
                        Log.i("AuthClient",e.toString());
                    }
                    break;
                // Account migration: the same clearing as a switch, without the restart.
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
            // After saving: a migration shows transfer step 12, which tells the game when it
            // closes; a switch sends 25 and a bind 24; a login after a restarted sign-in while
            // stopped shows the informal dialog; any other login sends 1 and starts the tool-list
            // chain.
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
            // Both flags are cleared whichever branch ran.
            isUnnormalLogin = false;
            isOnStop = false;
            eventGameLogin("GAME_LOGIN", gameUID);
            eventAppinfo(gameUID);
            // Voice live is created once after a login with LiveStatus 1; npOnDestroyed and
            // restartApp2 allow it again.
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
     * Saves the issued token together with the current time in ms. That time starts both the 180 s
     * lifetime and the step-5 countdown.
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
     * GameRoleInfo is itself a JSON string, parsed a second time for userID and userLevel, which
     * step 8 then shows.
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

    /**
     * The tool list is rebuilt while it is not showing, or when showToolList opens it by hand
     * (which has emptied the bookmarks). Otherwise the progress dialog is simply closed. On
     * failure, manualOpenToollist is cleared so a later manual open is not blocked.
     */
    private void processVIPStatusJsonData(String  mDecodeContent, int type) {
        try {
            if (npToolList == null)
                npToolList = NPToolList.getInstance();

            if (npBookMarkDataList == null) {
                npBookMarkDataList = new ArrayList<>();
            }
            Log.d("npToolList", "npToolList.isShowing() = " + npToolList.isShowing());
            if (!npToolList.isShowing() || manualOpenToollist) {
                taskCount = 0;
                // removeAll with the list itself empties it, and taskCount restarts at 0 for the
                // new downloads.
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
     * Passes Account and Password to the web-account listener with code 1. A parse error calls
     * nothing.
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
     * code must be present; FBID and FBLink then open the fan page.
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

    /**
     * code must be present; NaverID is used as the cafe id.
     */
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


    /**
     * Needs the chosen Google id and channel plus a stored account and NPUID. If any of them is
     * empty, the game gets -21 instead of a bind request.
     */
    private void bindingGooglePlayAcc() {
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

    /**
     * INIT logs EventInit; GAME_LOGIN logs EventGameLogin with the game uid and an empty ServerID.
     * Any other name is only logged locally.
     */
    private void eventGameLogin(String EVENT_NAME, String UID) {
        AldaTiaEvent npEvent = new AldaTiaEvent(mAct);
        Bundle bundle = new Bundle();
        if (EVENT_NAME.equals("INIT")) {
            npEvent.logEvent("EventInit"); // 初始化
        } else if (EVENT_NAME.equals("GAME_LOGIN")) {
            try {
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
     * Sends the stored install attribution once: only when is_first_launch is "true", with the
     * media source, site id and partner when present, and then clears it so later logins skip it.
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
     * Delivers to the game's listener, or parks the event in NPUserData when none is set. The
     * latest state, code and message win, while bundles merge: the first one is kept and later
     * keys are copied in. For example, code 10 with DISPLAYNAME followed by code 1 with NPGameUid
     * replays as code 1 carrying both keys.
     */
    private void SendListenerAfterActive(String state, int code, String message, Bundle bundle) {
        if (mListener != null) {
            mListener.event(state, code, message, bundle);
        } else {
            if (NPUserData.ListenerBundle == null) {
                NPUserData.ListenerBundle = bundle;
            } else if (bundle != null && !bundle.isEmpty()) {
                Iterator<String> iterator = bundle.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // IsGooglePlayBinding and IsFacebookBinding are carried over as booleans. Every
                    // other key is copied with getString.
                    if (key.compareTo(NPPlayGameKeys.IsGooglePlayBinding.toString()) == 0
                            || key.compareTo(NPPlayGameKeys.IsFacebookBinding.toString()) == 0) {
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
     * Reuses a saved transfer token for up to 180 s; otherwise it requests a new one with the
     * first stored credentials (Facebook, Google, guest). For example, a token saved 100 s ago
     * shows step 5 with 80 s left.
     */
    public void getAccountTransferToken() {
        // check token
        String AccTransferToken = LocalData.getLocalTime(mAct, false);
        // The saved time doubles as the check that a token is present.
        if (AccTransferToken.compareTo("") != 0 && AccTransferToken.length() != 0) {
            String localtime = LocalData.getLocalTime(mAct, true);
            long current_time = System.currentTimeMillis();
            long token_time = (current_time - Long.parseLong(localtime)) / 1000;

            // Expired: if the app has just resumed with the countdown on screen, the expiry dialog
            // is shown; otherwise the token is dropped and the method runs again, this time taking
            // the request path.
            if (token_time > LIMIT_TIME) {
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
            if (LocalData.getFBOpenID(mAct, false).compareTo("") != 0) {
                // Facebook users send the account and NPUID, and the role info from
                // showTransferCustomDialog goes in the last slot.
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

    /**
     * Checks a typed token: TransferID goes in the transfer-token slot of the seven-argument
     * overload, and the transfer listener shows the resulting step.
     */
    private void queryAccountMigrate(String TransferID) {
        aldaTiaApiConnection(AuthCommandType.TransferTokenQuery, LocalData.getOpenID(mAct, true), "GooglePlay", "", "", LocalData.getNPUid(mAct, true), TransferID);
    }

    /**
     * Refills the login dialog: 0 for a failure with its code, 1 for login expired (re-login with
     * Google, or leave), 2 for the exit confirmation. Any switch/bind or transfer dialog on screen
     * is closed and reported.
     */
    private void showLoginCustomDialog(int dialogType, int errorcode, final String errorMessage) {
        if (loginCustomDialog == null)
            return;
        switch (dialogType) {
            case 0:
                // Both close paths drop the dialog and report -1 with the mapped message.
                loginCustomDialog.setWidthHeight(300, 150).setContentAlign(Gravity.CENTER).setDialogContentView(1).setTitle(NPUtil.getStringFromXml(mAct, "login_fail_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "login_fail") + "(" + errorcode + ")")
                        .setCancelListener(new CustomDialog.onCancelListener() {

                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1, errorMessage, null);
                            }
                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {

                            @Override
                            public void onClick(View v) {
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
                            public void onClick(View v) {
                                // Left goes to the exit confirmation; right signs out and starts
                                // Google sign-in again.
                                showLoginCustomDialog(2, 1, "");
                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {

                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;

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
                            public void onClick(View v) {
                                // Left returns to the expired prompt; right ends the process.
                                showLoginCustomDialog(1, 1, "");

                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {

                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                // 關閉遊戲
                                System.exit(0);
                            }
                        });


                break;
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
     * Shows the reusable network dialog on the UI thread. Both buttons wait one second and rerun
     * onStart, which shows the dialog again if the network is still down.
     */
    private void showInternetCustomDialog() {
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
                            public void onClick(View v) {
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
                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {

                            @Override
                            public void onClick(View v) {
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
        // The other flow dialogs are closed right here, reporting -26 and -35, while the network
        // dialog is handed to the UI thread.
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
     * Public entry to account transfer. It keeps the role id and level as JSON such as
     * {"userID":"123","userLevel":"45"} for the token request, then opens step 1.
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

    /**
     * Maintenance screen sized to the banner, with the button size depending on orientation.
     * Landscape with helmetWidth 1200 gives 800 × 85, and portrait with 900 gives 720 × 87.
     * Closing it starts the login.
     */
    private void showMaintainCustomDialog(final String title, final String contentStr) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("NPGameLog", "showMaintainCustomDialog");
                maintainCustomDialog = new MaintainDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                String titleStr = title;
                // An empty title falls back to the localized default.
                if (titleStr.compareTo("") == 0) {
                    titleStr = NPUtil.getStringFromXml(mAct, "maintain_dialog_title");
                }
                int width = 100;
                int height = 50;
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
                            public void onClick(View v) {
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

    /**
     * Tells the user the login did not use the original account; either button sends
     * NPInformalLogin 45 with the login bundle.
     */
    private void informalLoginDialog(final int errorCode, final Bundle bundle) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomDialog informalDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                informalDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1).setTitle("").setContent(NPUtil.getStringFromXml(mAct, "np_informallogin_toast"))
                        .setCancelListener(new CustomDialog.onCancelListener() {

                            @Override
                            public void onClick(View v) {
                                informalDialog.dismiss();
                                SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                            }
                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {

                            @Override
                            public void onClick(View v) {
                                informalDialog.dismiss();
                                SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                            }
                        });
                informalDialog.show();
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "informalLoginDialog","UserAction" + "", "Log", "Not logged in with original account, please restart game");
            }
        });
    }

	/**
	 * Transfer dialog state machine on a single CustomDialog. Each step sets currentDialog to its
	 * number, and every close path resets it to 0 and sends -35, except step 12, which sends 35
	 * with the bundle.
	 */
	private void switchTransferCustomDialog(int type, int remain, Bundle buyInfo) {
		switch (type) {
		case 1:
			// Step 1: left issues a token (step 2), right enters one (step 4).
			transferCustomDialog.setWidthHeight(300, 200).setDialogContentView(2)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_description"))
					.setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button1"), View.VISIBLE)
					.setRightButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button2"), View.VISIBLE)
					.setLeftListener(new CustomDialog.onLeftListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(2, 0, null);
						}
					}).setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}

					}).setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}

					});
			currentDialog = 1;
			AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchTransferCustomDialog",
					"UserAction", "Log", "Transfering");
			break;
		case 2:
			// Step 2: left explains the process (step 3), right fetches or reuses a token, which
			// leads to step 5.
			transferCustomDialog.setWidthHeight(300, 190).setDialogContentView(2)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt1"))
					.setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button3"), View.GONE)
					.setRightButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button4"), View.GONE)
					.setLeftListener(new CustomDialog.onLeftListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(3, 0, null);
						}
					}).setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							mAct.runOnUiThread(new Runnable() {
								public void run() {
									getAccountTransferToken();
								}
							});
						}
					}).setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(1, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}

					});
			currentDialog = 2;
			break;
		case 3:
			transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt2"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 3;
			break;
		case 4:
			// Step 4: the typed token is kept in temp_token; without a stored Google id, step 14
			// is shown instead of a query.
			transferCustomDialog.setWidthHeight(300, 325).setDialogContentView(3)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt3"))
					.setPsTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_ps1"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(1, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setConfirmListener(new CustomDialog.onConfirmListener() {
						@Override
						public void onClick(View v, String token) {
							temp_token = token;
							if (LocalData.getOpenID(mAct, false).compareTo("") == 0
									|| LocalData.getOpenID(mAct, false).length() == 0) {
								switchTransferCustomDialog(14, 0, null);
							} else {
								queryAccountMigrate(token);
							}

						}

					});
			currentDialog = 4;
			break;
		case 5:
			// Step 5: shows the saved token and starts a countdown thread.
			transferCustomDialog.setWidthHeight(300, 310).setDialogContentView(4)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt4"))
					.setTokenTxt(LocalData.getLocalToken(mAct, true))
					.setPsTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_ps2"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(2, 0, null);
							running = false;
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							running = false;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 5;
			// A new generation makes an older thread's loop condition false on its next tick.
			final int generation = ++countdownGeneration;
			(new Thread(new Runnable() {
				@Override
				public void run() {
					running = true;
					// Remaining seconds are computed from the saved issue time; for example a
					// token issued 45 s ago gives 135, shown as 2 min 15 s.
					long buy_time = Long.parseLong(LocalData.getLocalTime(mAct, true));
					long now_time = System.currentTimeMillis();
					long remain_time = LIMIT_TIME - (now_time - buy_time) / 1000;
					// Each new thread sets running back to true, so only the generation check
					// stops an older thread from ticking on.
					while (running && generation == countdownGeneration) {
						if (currentDialog == 5) { // 判斷哪些狀況需要停止並跳出此迴圈
							// minute and second are published through fields before the message is
							// sent; leaving step 5 ends the loop at the next tick.
							minute = remain_time / 60;
							second = remain_time % 60;
							Message m = new Message();
							m.what = UPDATE_DIALOG_TIME;
							Handler.sendMessage(m);
							remain_time--;
						} else {
							running = false;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							running = false;
							e.printStackTrace();
						}
					}
				}
			})).start();
			break;
		// Step 6: the token has expired.
		case 6:
			transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt5"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 6;
			break;
		case 7:
			transferCustomDialog.setWidthHeight(300, 210).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt6"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 7;
			break;
		case 8:
			// Step 8: shows the role found for the token; left sends UseAccountMigrate with the
			// stored Google id, the game uid and temp_token.
			transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(2)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button6"), View.VISIBLE)
					.setRightButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button7"), View.VISIBLE)
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt7_1") + roleID
							+ NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt7_2") + roleLevel)
					.setLeftListener(new CustomDialog.onLeftListener() {
						@Override
						public void onClick(View v) {
							aldaTiaApiConnection(AuthCommandType.UseAccountMigrate,
									LocalData.getOpenID(mAct, true), "GooglePlay", "", "", "",
									LocalData.getNPGameUid(mAct, true), temp_token);
						}
					}).setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 8;
			break;
		case 9:
			transferCustomDialog.setWidthHeight(300, 220).setDialogContentView(5)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt8"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 9;
			break;
		case 10:
			transferCustomDialog.setWidthHeight(300, 200).setDialogContentView(5)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt9"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 10;
			break;
		case 11:
			transferCustomDialog.setWidthHeight(300, 210).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt10"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 11;
			break;
		case 12:
			// Step 12: success; the login bundle goes to the game when the dialog closes.
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt11"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", 35, "Account transfer success", buyInfo);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", 35, "Account transfer success", buyInfo);
						}
					});
			currentDialog = 12;
			break;
		case 13:
			// Step 13: generic failure, with the code shown in brackets.
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt12") + "(" + remain + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 13;
			break;
		case 14:
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt16"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 14;
			break;
		case 15:
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt17"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 15;
			break;
		}
	}


    /**
     * Set time for dialog
     */
    private void setDialogTime(long effectiveTime,long expiredTime) {
        // Minutes and seconds are both shown while minutes > 0, only seconds in the last minute.
        // At 0:00 the token is cleared and step 6 replaces the countdown.
        if (transferCustomDialog != null) {
            if (effectiveTime != 0)
                transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt13")
                        + effectiveTime
                        + NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt14") + expiredTime
                        + NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt15"));
            else if (expiredTime != 0)
                transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt13")
                        + expiredTime
                        + NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt15"));
            else {
                // Clear private infomation when transfer time is expired
                LocalData.clearCurrentTimeAndToken(mAct);
                switchTransferCustomDialog(6, 0, null);
                running = false;
            }
        }
    }


    /**
     * Deactive a google/aldaTia account
     */
    public void deactiveAccount() {
        // GooglePlay
        if (LocalData.getAuthPosition(mAct, true).compareTo(
                NPPlayGameKeys.GOOGLE.toString()) == 0) {
            // Connect to GooglePlay and deactive an accout
            Log.d("NPGameLog", "NPGameUid" + LocalData.getNPGameUid(mAct, true));
            // The GooglePlay branch sends the openID field and the "GooglePlay" channel with an
            // empty account and password; the AldaTia branch below sends the stored account and
            // password instead.
            aldaTiaApiConnection(AuthCommandType.DeactiveAccount, openID,
                    "GooglePlay", "", "", "", LocalData.getNPGameUid(mAct,
                            true), "");
        }
        // AldaTia
        else if (LocalData.getAuthPosition(mAct, true).compareTo(
                NPPlayGameKeys.ALDATIA.toString()) == 0) {
            // Connect to AldaTia and deactive an accout
            aldaTiaApiConnection(AuthCommandType.DeactiveAccount, "", "",
                    LocalData.getAccount(mAct, true), LocalData.getPassword(mAct, true),
                    "", LocalData.getNPGameUid(mAct, true), "");
        } else {
            // With neither a Google nor a guest position stored, nothing is sent.
            Log.d("NPGameLog", "deactiveAccount() err");
        }
    }


    /**
     * showSwitchAndBindDialog
     */
    public void showSwitchAndBindDialog() {
        // The default entry restarts the app after a Google switch.
        isRestartAfterSwitchAccount = true;
        showSwitchAndBindDialog(isRestartAfterSwitchAccount);
    }
    public void showSwitchAndBindDialog(boolean isRestartAfterSwitchAccount) {
        // Each call sets isRestartAfterSwitchAccount again. An account bound to Google or Facebook
        // gets the step-1 menu (switch or bind), and an unbound one gets the step-11 agreement
        // before binding.
        this.isRestartAfterSwitchAccount = isRestartAfterSwitchAccount;
        isSwitchBindCustomDialogCanClick = true;
        try {

            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchBindCustomDialog = new CustomDialog(mAct, 300, 200,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    if ((isChannelBinding("GooglePlay") == 1
                            || isChannelBinding("FB") == 1)) { //binding
                        switchBindCustomDialog(1, 0);
                    } else {//no binding
                        switchBindCustomDialog(11, 0);
                    }
                    switchBindCustomDialog.show();
                }
            });

        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }

    /**
     * switchBindCustomDialog
     * @param type dialog type to show
     * @param cnt number appended to the content of some dialogs
     */
    private void switchBindCustomDialog(int type, int cnt) {
        // Switch/bind dialog states on a single CustomDialog; most close paths send -26, while
        // step 10 sends -25.
        if (type == 1) {
            switchBindCustomDialog.setWidthHeight(300, 200)
                    .setDialogContentView(2).setTitle(
                            NPUtil.getStringFromXml(mAct,"bind_switch_dialog_title")).setContent(
                                    NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description"))
                    .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button1"), 0)
                    .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button2"), 0)
                    .setLeftListener(new CustomDialog.onLeftListener() {
                        @Override
                        public void onClick(View v) {
                            //Report Log to Server
                            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Switching");
                            // GooglePlay app installed
                            if (checkGooglePlayAppInstalled()) {
                                // Switching when already bound: signs out any Google session and
                                // starts sign-in with isSwitchAccount set, so onConnected takes
                                // the switch branch. Unbound accounts first see the progress-loss
                                // warning (8), and without a Play Store step 3 is shown.
                                if ((isChannelBinding("GooglePlay") == 1
                                        || isChannelBinding("FB") == 1)) {//have authorized google logged in
                                    //if isSignedIn, signOut then signIn
                                    if (isSignedIn()) {
                                        signOut();
                                    }
                                    isSwitchAccount = true;
                                    signInSilently();
                                } else {//not authorized google logged in, show agree dialog
                                    switchBindCustomDialog(8, 0);
                                }
                            } else {//android device doesn't support google
                                switchBindCustomDialog(3, 0);
                            }
                        }
                    }).setRightListener(new CustomDialog.onRightListener() {
                        @Override
                        public void onClick(View v) {
                            // The right button goes to the bind step.
                            switchBindCustomDialog(5, 0);
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 2) {
            //current game account has already binding with google account
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title_fail"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_prompt2"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    })
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });

            //Report Log to Server
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "The current game account is tied to a Google Account.");

        } else if (type == 3) {
            // This android device does not support google
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_prompt1"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });

            //Report Log to Server
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Device No Google Service");
        } else if (type == 4) {
            //bind fail

            //if isSignedIn, signOut
            if (isSignedIn()) {
                // The failure steps 4, 7, 9 and 10 sign out of Google before showing.
                signOut();
            }
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title_fail"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt_fail"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 5) {
            //Bind
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(-1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt1"))
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps repeated within a second are ignored.
                            if (isFastDoubleClick()) {
                                //Disables repeated clicks in a short time
                                return;
                            }
                            //Report Log to Server
                            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Binding");
                            // Already bound to Google: step 2. Otherwise, with a Play Store,
                            // sign-in starts with isBindAccount set so that onConnected queries
                            // the id; without a Play Store nothing happens.
                            if ((isChannelBinding("GooglePlay") == 1)) {//have authorized google logged in
                                switchBindCustomDialog(2, 0);
                            } else {
                                //Google apk available
                                if (checkGooglePlayAppInstalled())
                                {
                                    //if isSignedIn, signOut then signIn
                                    if (isSignedIn()) {
                                        signOut();
                                    }
                                    isBindAccount = true;
                                    signInSilently();
                                }
                            }
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog(1, 0);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 6) {
            //bind success
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title_success"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt_success"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 7) {
            if (isSignedIn()) {
                signOut();
            }
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt4") + "(" + cnt + ")")
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 8) {
            //No Google account bound, if you switch, all of your progress will be lost.
            switchBindCustomDialog.setWidthHeight(300, 240)
                    .setDialogContentView(2)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "switch_dialog_prompt1"))
                    .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button3"), 0)
                    .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"), 0)
                    .setLeftListener(new CustomDialog.onLeftListener() {
                        @Override
                        public void onClick(View v) {
                            //if isSignedIn, signOut then signIn
                            if (isSignedIn()) {
                                Log.d("NPGameLog", "isSignedIn");
                                signOut();
                            }
                            isSwitchAccount = true;
                            signInSilently();
                        }
                    }).setRightListener(new CustomDialog.onRightListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog(1, 0);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });

            //Report Log to Server
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(
                    mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "No Google account bound, if you switch to another Google account now all your progress will be lost. Suggest: Tap cancel, then bind your account to a Google account before switching.");

        } else if (type == 9) {
            if (isSignedIn()) {
                signOut();
            }
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt5") + "(" + cnt + ")")
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 10) {
            if (isSignedIn()) {
                signOut();
            }
            //alert switch fail and end process
            switchBindCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER)
                    .setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "switch_dialog_prompt2") + "(" + cnt + ")")
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin",
                                    -25, "switch account error", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin",
                                    -25, "switch account error", null);
                        }
                    });
        } else if (type == 11) {
            //show google bind agree dialog
            switchBindCustomDialog.setWidthHeight(300, 180)
                    .setDialogContentView(-2)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt0"))
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreement accepted: go to bind step 12.
                            switchBindCustomDialog(12, 0);
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 12) {
            //bind
            switchBindCustomDialog.setWidthHeight(300, 170)
                    .setDialogContentView(-1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_dialog_prompt1"))
                    .setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFastDoubleClick()) {
                                //Disables repeated clicks in a short time
                                return;
                            }
                            // Already bound to Google: step 13; otherwise the bind sign-in starts
                            // as in step 5.
                            if ((isChannelBinding("GooglePlay") == 1)) {//have authorized google logged in
                                switchBindCustomDialog(13, 0);
                            } else {//not authorized before
                                //Google apk available
                                if (checkGooglePlayAppInstalled()) {
                                    // Make sure the current user is NOT signed in
                                    if (isSignedIn()) {
                                        signOut();
                                    }
                                    //Prepare data for binding a Google account
                                    isBindAccount = true;
                                    //Connect to Google
                                    signInSilently();
                                }
                            }
                        }
                    }).setBackListener(new CustomDialog.onBackListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog(11, 0);
                        }
                    }).setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        } else if (type == 13) {
            switchBindCustomDialog.setWidthHeight(300, 170).setDialogContentView(1)
                    .setTitle(NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
                    .setContent(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_prompt2"))
                    .setCancelListener(new CustomDialog.onCancelListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    }).setCenterListener(new CustomDialog.onCenterListener() {
                        @Override
                        public void onClick(View v) {
                            switchBindCustomDialog.dismiss();
                            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                        }
                    });
        }
    }

	/**
	 * Builds the customer-service query from the non-empty parts in a fixed order plus a language
	 * tag, then opens it in NPToolWebView. For example appID "A1", stored uid "9", server "s2",
	 * empty role and Lang 3 give ...Appid=A1&UID=9&Serverid=s2&slang=ko-KR.
	 */
	public void showCustomerService(String appID, String serverID, String roleID, int Lang) {
		String uid = LocalData.getNPUid(mAct, true);
		String Appid = appID;
		String Serverid = serverID;
		String Roleid = roleID;
		String slang = "";
		String serviceUrl = "https://service-webpage.gamevendor.example/Contact/Index?";
		String connectUid = "";
		String connectAppid = "";
		String connectServerid = "";
		String connectRoleid = "";


		if(Appid != null) {
			if(Appid.compareTo("") != 0) {
				connectAppid = "Appid=" + Appid;
				serviceUrl += connectAppid;
			}
		}

		if(uid != null) {
			if(uid.compareTo("") != 0) {
				connectUid = "&UID=" + uid;
				serviceUrl += connectUid;
				Log.i("NPToolList", "uid " + uid);
			}
		}

		if(Serverid != null) {
			if(Serverid.compareTo("") != 0) {
				connectServerid = "&Serverid=" + Serverid;
				serviceUrl += connectServerid;
				Log.i("NPToolList", "serverid " + Serverid);
			}
		}

		if(Roleid != null) {

			if(Roleid.compareTo("") != 0) {
				connectRoleid = "&Role=" + Roleid;
				serviceUrl += connectRoleid;
				Log.i("NPToolList", "roleid " + Roleid);
			}
		}

		slang = "en-US";

		switch (Lang) {
			case EN:
				slang = "en-US";
				break;
			case ZH_TW:
				slang = "zh-TW";
				break;
			case ZH_CN:
				slang = "zh-CN";
				break;
			case KR:
				slang = "ko-KR";
				break;
			case JP:
				slang = "ja-JP";
				break;
			default:
				slang = "en-US";
				break;
		}

		String connectSlang = "&slang=" + slang;
		serviceUrl += connectSlang;
		Log.i("NPToolList", "slang " + slang);
		Log.i("NPGameLog", "serviceUrl = " + serviceUrl);

		showWebView(mAct,serviceUrl);
	}

	/**
	 * Starts NPToolWebView in a new task with the URL extra and request code 553.
	 */
	private void showWebView(Activity mAct, String serviceUrl) {
		Intent intent = new Intent();
		intent.setClass(mAct.getApplicationContext(), NPToolWebView.class);
		intent.putExtra("url", serviceUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mAct.startActivityForResult(intent, 553);
	}

	/**
	 * Stores the server, role, start Y and country in NPGameInfo's static fields; platform is not
	 * stored.
	 */
	public void setToolList(String returnserverID, String returnroleID,
			int Y_axis_Position, int country, int platform) {
		NPGameInfo.serverid = returnserverID;
		NPGameInfo.roleid = returnroleID;
		NPGameInfo.startY = Y_axis_Position;
		NPGameInfo.Country = country;
	}

	/**
	 * Logs the INIT event (the same call in either branch) and asks for the maintenance state in
	 * the current language tag; the reply goes to the maintain listener.
	 */
	private void getHetmetInfo() {
		if (isAdjust) {
			eventGameLogin("INIT", "");
			Log.i("NPGameLog", "isAdjust event init");
		} else {
			eventGameLogin("INIT", "");
		}

		String slang = "en-US";
			switch(nLanguage) {
		case EN:
			slang = "en-US";
			break;
		case ZH_TW:
			slang = "zh-TW";
			break;
		case ZH_CN:
			slang = "zh-CN";
			break;
		case KR:
			slang = "ko-KR";
			break;
		case JP:
			slang = "ja-JP";
			break;
		}

		authhttpclient.queryMaintainServerState(slang);
	}

	/**
	 * Computes the banner size from the display pixels. A height greater than the width counts as
	 * portrait, so a square screen is treated as landscape, and NPResolutionCounter gets the long
	 * side first in both cases.
	 */
	private void setHelmetInfo() {

		int vHight, vWidth;

		Display display = mAct.getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		vHight = metrics.heightPixels;
		vWidth = metrics.widthPixels;

		if (vHight > vWidth) {
			// 直版輸入設定
			Bundle bundle_helmet = NPResolutionCounter.countbannerratio("", vHight, vWidth);

			helmetWidth = bundle_helmet.getInt("bannershortside");
			Log.d("NPGameLog", "直的helmetWidth = " + helmetWidth);
			helmetHeight = bundle_helmet.getInt("bannerlongside");
			Log.d("NPGameLog", "直的helmetHeight = " + helmetHeight);

			npOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		} else {
			// 橫版輸入設定
			Bundle bundle_helmet = NPResolutionCounter.countbannerratio("", vWidth, vHight);

			helmetWidth = bundle_helmet.getInt("bannerlongside");
			Log.d("NPGameLog", "橫的helmetWidth = " + helmetWidth);
			helmetHeight = bundle_helmet.getInt("bannershortside");
			Log.d("NPGameLog", "橫的helmetHeight = " + helmetHeight);

			npOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		}
	}

	/**
	 * Stores the role and server ids for the tool list.
	 */
	public void setToolListInfo(String toolroleID, String toolServerID) {
		Log.d("NPCheck", "setToolListInfo : RoleID = " + toolroleID + " , ServerID = " + toolServerID);
		toollistRoleID = toolroleID;
		toollistServerID = toolServerID;

	}


	/**
	 * First link of the tool-list chain: state reply, then QueryVIP, then bookmarks, then image
	 * downloads.
	 */
	private void checkToolListState() {
			if (authhttpclient != null) {
				authhttpclient.queryToolListState();
			} else {
				Log.i("NPGameLog", "authhttpclient null");
			}


	}

	private void checkToolListBookMark() {
		if(authhttpclient != null) {
			authhttpclient.queryToolListBookMark();
		} else {
			Log.i("NPGameLog", "authhttpclient null");
		}
	}

	/**
	 * Opens the news screen unless it was already marked for today. The dates are compared field
	 * by field (year, month, day): the first field where today is greater opens it, and reaching
	 * the day with no greater field returns. For example, with the same year and month, saved day
	 * 9 and today 10 opens the news.
	 */
	public void showNewsDialog() {
		Log.i("NPGameLog", "mAct = " + mAct);
		int show = 0;
		String LastDate = "";
		String RightNowDate = "1900-01-01";
		String[] newsLastDateSplit = null;
		String[] newsRightNowDateSplit = null;

		LastDate = LocalData.getNewsDate(mAct, false);

		if(LastDate.compareTo("") == 0 || LastDate == null || LastDate.length() == 0) {
			show = 1;
		} else {
			RightNowDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString();
			newsRightNowDateSplit = RightNowDate.split("-");
			LastDate = LocalData.getNewsDate(mAct, true);
			newsLastDateSplit = LastDate.split("-");

			int m = 0;
			for(String s: newsLastDateSplit) {

				Log.d("abc", "newsLastDate = " + s);
				Log.d("abc", "newsRightNowDateSplit = " + newsRightNowDateSplit[m]);

				if(Integer.parseInt(newsRightNowDateSplit[m]) > Integer.parseInt(s)) {

					show = 1;

					break;
				} else {
						if (m == newsLastDateSplit.length - 1) {

							return;

						} else {
							m ++;
						}



						continue;


				}

			}
		}

		if(show == 1) {
			Intent intent = new Intent(mAct, NPNewsActivity.class);
			mAct.startActivity(intent);
		}

	}

	/**
	 * Passes the chat bundle, function list, icons and Y position to the floating list on the UI
	 * thread, then shows it.
	 */
	private void showToolListButton() {

		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("AuthLocalCache", "showToolListButton()");

				if (npToolList != null) {
					if(npChatBundle != null) {
						npToolList.setChatBundle(npChatBundle);
					}
					npToolList.setFunctionList(toollistFunctionList);
					npToolList.setIcon(mAct, toollistIcon, toollistPopupIcon, toollistYaxis);

					npToolList.show();

				}
			}
		});

	}


	/**
	 * Pixel height of the default display, as reported by getMetrics.
	 */
	private int getScreenHight() {
		WindowManager wm = (WindowManager) mAct
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		return outMetrics.heightPixels;
	}

	/**
	 * Facebook counts as logged in when a current token exists with at least one permission.
	 */
	private boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && (!accessToken.getPermissions().isEmpty());
	}

	/**
	 * Empty when there is no token or the token has expired.
	 */
	public String getFBAccessToken() {
		String FBAccessToken = "";

		AccessToken myToken = AccessToken.getCurrentAccessToken();

		if (myToken != null && !myToken.isExpired()) {
			FBAccessToken = AccessToken.getCurrentAccessToken().getToken();
		}

		return FBAccessToken;
	}

	/**
	 * 1 when the stored binding array contains the channel, 0 when nothing is stored or the
	 * channel is absent, -1 when the stored text is not a JSON array. For example ["GooglePlay"]
	 * gives 1 for GooglePlay and 0 for FB.
	 */
	private int isChannelBinding(String channel) {
		int bind = 0;
		String bindChannel = "";
		bindChannel = LocalData.getBindingChannel(mAct, false);

		if (bindChannel.compareTo("") != 0 && bindChannel != null && bindChannel.length() != 0) {
			bindChannel = LocalData.getBindingChannel(mAct, true);

			try {
				JSONArray jsonArray = new JSONArray(bindChannel);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.getString(i).compareTo(channel) == 0) {
						bind = 1;
						break;
					} else {
						continue;
					}
				}
			} catch (Exception ex) {
				bind = -1;
			}
		}

		return bind;
	}

	private void facebookLogout() {

		if (isLoggedIn()) {
			Log.i("TAG_FB", "isLoggedIn() = " + isLoggedIn());
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * Shows the Facebook login dialog. Result 1 with data starts QueryFBConnection with the
	 * returned id and name, 1 without data logs out, and 10 clears the stored Facebook info.
	 */
	public void showNPFBDialog() {
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				logInDialogFragment = null;
				logInDialogFragment = NPFBLogInDialogFragment.newInstance();
				logInDialogFragment.setFBConnectListener(new NPFBLogInDialogFragment.onFBConnectListener() {

					@Override
					public void onEvent(int resultCode, Bundle data) {
						// -1 and 0 need no handling; only 1 carries the Facebook result
						if (resultCode == -1) {

						} else if (resultCode == 0) {

						} else if (resultCode == 10) {
							LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
						} else if (resultCode == 1) {

							if (data != null) {
								npFBUID = data.getString("fbID");
								npFBName = data.getString("fbName");
								Log.i("NPGameLogFB", "fbUID = " + npFBUID + "fbName = " + npFBName);

								try {
									npFBAppID = NPUtil.getStringFromXml(mAct, "facebook_app_id");

								} catch (Exception e) {
									Log.i("NPGameLogFB", "FB not fine facebook_app_id");
									Log.i("NPGameLogFB", "FBException = " + e.toString());
								}

								aldaTiaApiConnection(AuthCommandType.QueryFBConnection, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
							} else {
								facebookLogout();
							}

						}
					}
				});
				logInDialogFragment.show(mAct.getFragmentManager(), "dialog");
			}
		});
	}



	public void getAllData(Activity mAct) {
		LocalData.getSharedPreferencesAllData(mAct);
	}

	/**
	 * Manual open: resets the bookmarks and icons, shows a blocking progress dialog, and enters
	 * the chain at the VIP query; the bookmark step then opens NPToolListActivity.
	 */
	public void showToolList() {
		// Re-entry guard: while the flag is set, or while another request runs (aldaTiaApiConnection
		// would drop the query), further calls do nothing. The flag is cleared when the list opens.
		// The blocking progress dialog can't be cancelled by the user.
		if (manualOpenToollist || AuthHttpClient.isNetWorking) {
			return;
		} else {
			npProgressDialog = null;
			npProgressDialog = NPVIPProgressDialog.createDialog(mAct);
			npProgressDialog.setCancelable(false);
			npProgressDialog.show();
		}
		manualOpenToollist = true;
		if (npBookMarkDataList == null) {
			npBookMarkDataList = new ArrayList<NPBookMarkData>();
		}
		npBookMarkDataList.removeAll(npBookMarkDataList);
		taskCount = 0;
		toollistIcon = null;
		toollistPopupIcon = null;
		toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
		toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
		aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", "", "", "", LocalData.getNPGameUid(mAct, true), "");
	}

	/**
	 * The stored bundle is added to the tool-list intents and passed to the floating list.
	 */
	public void initNPChat(NPChatBuilder npChatBuilder) {
		npChatBundle = npChatBuilder.getChatBundle();
	}

	/**
	 * QR login needs a Google or Facebook binding; otherwise only an info dialog is shown. The
	 * scan result must be forwarded to onQRCodeResult.
	 */
	public void showQRCodeScanner() {
		if (isChannelBinding("GooglePlay") != 1 && isChannelBinding("FB") != 1) {
			NPDialogFragment dialogFragment = new NPDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
			bundle.putString("canterbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			dialogFragment.setArguments(bundle);

			dialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialogFragment.show(mAct.getFragmentManager(), "TAG");
		} else {
			NPQRCodeTool.createQRCodeLoginHttpClient(mAct);
			NPDialogFragment dialogFragment = new NPDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_camera_content"));
			bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
			dialogFragment.setArguments(bundle);
			dialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAct.startActivityForResult(NPQRCodeTool.createScanIntent(mAct), QRCODE_REQUESTCODE);
				}
			});
			dialogFragment.show(mAct.getFragmentManager(), "TAG");
			NPEventTool.eventTrackMember(mAct, "QRCodeLogin", "Member");
		}

	}

	/**
	 * Parses the scan result and hands it to NPQRCodeTool for processing.
	 */
	public void onQRCodeResult(int requestCode, int resultCode, Intent data) {
		NPQRCodeResult npQRCodeResult = NPQRCodeTool.parseActivityResult(requestCode, resultCode, data);
		NPQRCodeTool.prcessScanningResult(mAct, npQRCodeResult);
	}

	/**
	 * Needs the tool-list state first for the VIP and VVIP switches. Then comes a once-per-day
	 * check, and then a VIP server query whose codes choose the dialog or a result code for the
	 * listener.
	 */
	public void showVIPDialog(Activity mAct, int screenOrientation, NPVIPDialog.OnVIPBindingListener vipListener) {
		if (showVIPState == 0 && showVVIPState == 0) {
			vipListener.onEvent(-25, "VVIP and VIP closed");
			return;
		}

		int show = 0;
		String LastDate = "";
		String RightNowDate = "1900-01-01";
		String[] vipLastDateSplit = null;
		String[] vipRightNowDateSplit = null;
		LastDate = LocalData.getVIPDate(mAct, false);

		// Same field-by-field date check as showNewsDialog; reaching the day without a greater
		// field reports -98.
		if(LastDate.compareTo("") == 0 || LastDate == null || LastDate.length() == 0) {
			show = 1;
		} else {
			RightNowDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString();
			vipRightNowDateSplit = RightNowDate.split("-");
			LastDate = LocalData.getVIPDate(mAct, true);
			vipLastDateSplit = LastDate.split("-");

			int m = 0;
			for(String s: vipLastDateSplit) {

				Log.d("abc", "vipLastDate = " + s);
				Log.d("abc", "vipRightNowDateSplit = " + vipRightNowDateSplit[m]);

				if(Integer.parseInt(vipRightNowDateSplit[m]) > Integer.parseInt(s)) {

					show = 1;

					break;
				} else {
					if (m == vipLastDateSplit.length - 1) {

						vipListener.onEvent(-98, "Don't show this again today");
						return;

					} else {
						m ++;
					}



					continue;


				}

			}
		}

		final NPVIPHttpClient vipHttpclient = new NPVIPHttpClient(mAct);
		vipHttpclient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {

			@Override
			public void onEvent(int VIPCode, String szResultMessage, String jsonResponseData, int commandID) {


				// Codes: -102 already bound; 2 bound but survey unfinished, with the dialog data
				// fetched anyway; 1 qualified for the step named by commandID; -101 not qualified,
				// falling back from VVIP to gold VIP when VIP is enabled.
				switch (VIPCode) {

					case -102:
						vipListener.onEvent(VIPCode, "already binding");
						break;
					case 2:
						if (commandID == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {
							vipListener.onEvent(VIPCode, "already binding but not finish survey");
							vipHttpclient.queryVIPDialogData(AuthHttpClient.AppID);
						}
						break;
					case 1:

						if (commandID == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {

							if (showVVIPState == 0) {
								vipListener.onEvent(-30, "VVIP closed");
								break;
							}
							vipHttpclient.queryVIPDialogData(AuthHttpClient.AppID);
						} else if (commandID == NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
							processGoldVIPJsonData(jsonResponseData, commandID, screenOrientation, vipListener);
						} else if (commandID == NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
							processVIPJsonData(jsonResponseData, commandID, screenOrientation, vipListener);
						}
						break;
					case -101:
						if (commandID == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {
							if (showVIPState == 0) {
								vipListener.onEvent(-99, "VVIP Not qualified");
								break;
							} else if (showVIPState == 1) {
								vipHttpclient.queryGoldVIPStateAndData(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));

							}
						} else if (commandID == NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
							vipListener.onEvent(-99, "VIP Not qualified");
						}
						break;
					default:
						Log.d("NPGameLog", "VIPCode = " + VIPCode);
						vipListener.onEvent(-100, "Data read error");
						break;

				}
			}

		});
		vipHttpclient.queryVIPState(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));

	}


	/**
	 * Checks the birthday serial with the server and shows the gift dialog on code 1; other codes
	 * give -100.
	 */
	public void showBDGiftDialog(final Activity mAct, final int screenOrientation, final NPBDGiftDialog.OnBDGiftListener vipListener) {

		final NPVIPHttpClient vipHttpclient = new NPVIPHttpClient(mAct);
		vipHttpclient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {

			@Override
			public void onEvent(int VIPCode, String szResultMessage, String jsonResponseData, int commandID) {
				switch (VIPCode) {

					case 1:

						if (commandID == NPVIPCommandType.CheckBirthdaySerial.getIntValue()) {
							processBDGiftJsonData(jsonResponseData, commandID, screenOrientation, vipListener);
						}
						break;
					default:
						Log.d("NPGameLog", "VIPCode = " + VIPCode);
						vipListener.onEvent(-100, "Data read error");
						break;
				}
			}

		});
		vipHttpclient.CheckBirthdaySerial(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));

	}

	/**
	 * Builds the six-page VIP dialog bundle, and any missing field gives -100. thirdContentTitle
	 * and fourthContentTitle are each put twice, so they end up holding MainTitle.
	 */
	private void processVIPJsonData(String data, int commandID, final int screenOrientation, NPVIPDialog.OnVIPBindingListener onVIPBindingListener) {
		try {

			JSONObject rootObj = new JSONObject(data);
			final JSONArray page1 = rootObj.getJSONArray("Page1");
			final JSONArray page2 = rootObj.getJSONArray("Page2");
			final JSONArray page3 = rootObj.getJSONArray("Page3");
			final JSONArray page4 = rootObj.getJSONArray("Page4");
			final JSONArray page5 = rootObj.getJSONArray("Page5");
			final JSONArray page6 = rootObj.getJSONArray("Page6");

			final JSONArray AreaCode = rootObj.getJSONArray("AreaCode");
			final JSONArray AgeRange = rootObj.getJSONArray("AgeRange");

			final Bundle bundle = new Bundle();
			bundle.putString("areaCode", AreaCode.toString());
			bundle.putString("ageRange", AgeRange.toString());

			bundle.putString("firstTitle", page1.getJSONObject(0).getString("BigTitle"));
			bundle.putString("verificationBtnTxt", page1.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("imageURL", page1.getJSONObject(0).getString("EventBNUrl"));
			bundle.putString("checkBoxTxt", page1.getJSONObject(0).getString("CheckText"));

			bundle.putString("secondTitle", page2.getJSONObject(0).getString("BigTitle"));
			bundle.putString("secondContentTitle", page2.getJSONObject(0).getString("MainTitle"));
			bundle.putString("secondPhoneTitle", page2.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("phoneBtnTxt", page2.getJSONObject(0).getString("ButtonText1_1"));
			bundle.putString("secondSmsTitle", page2.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("verificationPhoneBtnTxt", page2.getJSONObject(0).getString("ButtonText2_1"));
			bundle.putString("TextBox_Placeholder1", page2.getJSONObject(0).getString("TextBox_Placeholder1"));
			bundle.putString("TextBox_Placeholder2", page2.getJSONObject(0).getString("TextBox_Placeholder2"));
			bundle.putString("ButtonText3", page2.getJSONObject(0).getString("ButtonText3"));
			bundle.putString("ButtonText2_2", page2.getJSONObject(0).getString("ButtonText2_2"));
			bundle.putString("ButtonText2_3", page2.getJSONObject(0).getString("ButtonText2_3"));
			bundle.putString("ButtonText1_3", page2.getJSONObject(0).getString("ButtonText1_3"));

			bundle.putString("thirdContentTitle", page3.getJSONObject(0).getString("BigTitle"));
			bundle.putString("thirdContentTitle", page3.getJSONObject(0).getString("MainTitle"));
			bundle.putString("thirdLineHint", page3.getJSONObject(0).getString("TextBox_Placeholder1"));
			bundle.putString("thirdLineRemind", page3.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("thirdRemainTitle", page3.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("thirdRemainTxt", page3.getJSONObject(0).getString("Note"));
			bundle.putString("sendDataBtnTxt", page3.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("CommunicationSoftWare", page3.getJSONObject(0).getString("CommunicationSoftWare"));

			bundle.putString("fourthContentTitle", page4.getJSONObject(0).getString("BigTitle"));
			bundle.putString("fourthContentTitle", page4.getJSONObject(0).getString("MainTitle"));
			bundle.putString("fourthGiftTxt", page4.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("fourthCloseBtnTxt", page4.getJSONObject(0).getString("ButtonText1"));

			bundle.putString("EventBNUrl", page4.getJSONObject(0).getString("EventBNUrl"));
			bundle.putString("GiftName", page4.getJSONObject(0).getString("GiftName"));

			bundle.putString("fifthContentTitle", page5.getJSONObject(0).getString("BigTitle"));
			bundle.putString("fifthMailTxt", page5.getJSONObject(0).getString("CommunicationSoftWare"));
			bundle.putString("fifthNicknameTxt", page5.getJSONObject(0).getString("MainTitle"));
			bundle.putString("fifthBirthTxt", page5.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("fifthMrCbxTxt", page5.getJSONObject(0).getString("ButtonText1_1"));
			bundle.putString("fifthMissCbxTxt", page5.getJSONObject(0).getString("ButtonText1_2"));
			bundle.putString("fifthAgeAboveSpnTxt", page5.getJSONObject(0).getString("ButtonText1_3"));
			bundle.putString("fifthAgeTxt", page5.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("fifthMonthTxt", page5.getJSONObject(0).getString("ButtonText2_1"));
			bundle.putString("fifthDayTxt", page5.getJSONObject(0).getString("ButtonText2_2"));
			bundle.putString("fifthAgeBelowSpnTxt", page5.getJSONObject(0).getString("ButtonText2_3"));
			bundle.putString("fifthCheckTxt", page5.getJSONObject(0).getString("CheckText"));
			bundle.putString("fifthBindinggift_1", page5.getJSONObject(0).getString("TextBox_Placeholder1"));
			bundle.putString("fifthBindinggift_2", page5.getJSONObject(0).getString("TextBox_Placeholder2"));
			bundle.putString("fifthPrivacyPermission_1", page5.getJSONObject(0).getString("ButtonText3_1"));
			bundle.putString("fifthPrivacyPermission_2", page5.getJSONObject(0).getString("ButtonText3_2"));
			bundle.putString("fifthPrivacyPermission_3", page5.getJSONObject(0).getString("ButtonText3_3"));
			bundle.putString("fifthPrivacyPermission_4", page5.getJSONObject(0).getString("ButtonText3_4"));
			bundle.putString("fifthPrivacyPermission_5", page5.getJSONObject(0).getString("ButtonText3_5"));

			bundle.putString("sixthContentTitle", page6.getJSONObject(0).getString("BigTitle"));
			bundle.putString("sixthCaptionTxt_1", page6.getJSONObject(0).getString("MainTitle"));
			bundle.putString("sixthCaptionTxt_2", page6.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("sixthGiftTxt", page6.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("sixthLineTxt", page6.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("sixthCopyBtn", page6.getJSONObject(0).getString("ButtonText2"));

			mAct.runOnUiThread(new Runnable() {
				public void run() {
					// The listener hears 10 before the dialog opens and -1 when it is dismissed.
					onVIPBindingListener.onEvent(10, "Show VIP dialog");
					// 一般VIP(Game = 0)
					NPVIPDialog npcDialog = new NPVIPDialog(mAct, 0, false, bundle, screenOrientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);

					npcDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onVIPBindingListener.onEvent(-1, "close VIP Dialog");

						}
					});
					npcDialog.show();

				}
			});

		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
			onVIPBindingListener.onEvent(-100, "Data read error");
		}

		return;
	}

	/**
	 * Gold VIP uses a single Data page, including a WebURL, and opens the dialog as game 1.
	 */
	private void processGoldVIPJsonData(String data, int commandID, final int screenOrientation, NPVIPDialog.OnVIPBindingListener onVIPBindingListener) {
		try {
			JSONObject rootObj = new JSONObject(data);
			final JSONArray page = rootObj.getJSONArray("Data");
			final Bundle bundle = new Bundle();

			bundle.putString("firstTitle", page.getJSONObject(0).getString("BigTitle"));
			bundle.putString("verificationBtnTxt", page.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("checkBoxTxt", page.getJSONObject(0).getString("CheckText"));
			bundle.putString("imageURL", page.getJSONObject(0).getString("EventBNUrl"));
			bundle.putString("webURL", page.getJSONObject(0).getString("WebURL"));

			mAct.runOnUiThread(new Runnable() {
				public void run() {
					onVIPBindingListener.onEvent(10, "Show Gold VIP dialog");
					// 金卡VIP(Game = 1)
					NPVIPDialog npcDialog = new NPVIPDialog(mAct, 1, false, bundle, screenOrientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);

					npcDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onVIPBindingListener.onEvent(-1, "close Gold VIP Dialog");

						}
					});
					npcDialog.show();

				}
			});
		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
			onVIPBindingListener.onEvent(-100, "Data read error");
		}

		return;
	}

	/**
	 * Renames the server fields for the dialog, for example BirthdayText3 becomes GiftTitle and
	 * BirthdayText9 becomes GiftName; a previous gift dialog is closed first.
	 */
	private void processBDGiftJsonData(String data, int commandID, final int screenOrientation, NPBDGiftDialog.OnBDGiftListener onBDGiftListenern) {

		try {
			final JSONObject rootObj = new JSONObject(data).getJSONObject("ResultObj").getJSONObject("Obj");
			final Bundle bundle = new Bundle();

			bundle.putString("BirthdayText1", rootObj.getString("BirthdayText1"));
			bundle.putString("BirthdayText2", rootObj.getString("BirthdayText2"));
			bundle.putString("GiftTitle", rootObj.getString("BirthdayText3"));
			bundle.putString("BirthdayText4", rootObj.getString("BirthdayText4"));
			bundle.putString("BirthdayText5", rootObj.getString("BirthdayText5"));
			bundle.putString("copy", rootObj.getString("BirthdayText6"));
			bundle.putString("Gift", rootObj.getString("BirthdayText7"));
			bundle.putString("Checknotshow", rootObj.getString("BirthdayText8"));
			bundle.putString("GiftName", rootObj.getString("BirthdayText9"));

			mAct.runOnUiThread(new Runnable() {
				public void run() {
					onBDGiftListenern.onEvent(10, "Show Birthday Gift dialog");
					if (npbdGiftDialog != null) {
						if (npbdGiftDialog.isShowing()) {
							npbdGiftDialog.dismiss();
						}
						npbdGiftDialog = null;
					}

					npbdGiftDialog = new NPBDGiftDialog(mAct, 1, false, bundle, screenOrientation, android.R.style.Theme_Holo_Dialog_MinWidth, onBDGiftListenern);

					npbdGiftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onBDGiftListenern.onEvent(-1, "close Birthday Gift Dialog");

						}
					});
					npbdGiftDialog.show();

				}
			});
		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
			onBDGiftListenern.onEvent(-100, "Data read error");
		}

		return;
	}

	// ==============Vip_Start=================
	public void setToollistVIPListener(OnToollistVIPListener onToollistVIPListener) {
		// Kept in NPGameInfo's static field.
		NPGameInfo.toollistVIPListener = onToollistVIPListener;
	}

	// ==============Vip_End===================
	//隱私權視窗
	private void showPrivicyDialog() {

		// Accepting saves privacy status 1 and reruns the maintenance query, unless a maintenance
		// dialog is showing.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int btnHeight = 50;
				int btnWidth = 100;

				privacyDialog = new PrivacyDialog(mAct, 300, 200, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				if (npOrientation == 0) {
					btnWidth = helmetWidth * 8 / 12;
					btnHeight = helmetWidth * 3 / 42;
				} else if (npOrientation == 1) {
					btnWidth = helmetWidth * 4 / 5;
					btnHeight = helmetWidth * 3 / 31;
				}
				Log.d("NPGameLog", "1width = " + helmetWidth);
				Log.d("NPGameLog", "height = " + helmetHeight);

				privacyDialog.setWidthHeight(helmetWidth, helmetHeight).setButtonWidthHeight(btnWidth, btnHeight).setOrientation(npOrientation).setLanguage(getCurrentLocale(mAct)).setDialogContentView(5).setPrivacyListener(new PrivacyDialog.onPrivacyListener() {
					@Override
					public void onClick(View view) {

						LocalData.savePrivacyStatus(mAct, 1);
						privacyDialog.dismiss();
						privacyDialog = null;

						if ((maintainCustomDialog == null) || (!maintainCustomDialog.isShowing())) {
							getHetmetInfo();
						}
					}
				});
				privacyDialog.show();
			}
		});
	}

	//確認使用者是否是第一次安裝
	private Boolean isFirstInstall() {
		// A missing or "0" privacy status counts as a first install and any other number does not;
		// non-numeric text throws to the caller.
		String tempStatus = LocalData.getPrivacyStatus(mAct, true);

		Boolean isFirstInstall = false;
		if (tempStatus.equals("") || tempStatus.length() == 0) {
			// 沒有資料=第一次安裝
			isFirstInstall = true;
		} else {
			if (Integer.parseInt(tempStatus) == 0) {
				// 未操作過=第一次安裝
				isFirstInstall = true;
			} else {
				// 非第一次安裝
				isFirstInstall = false;
			}
		}

		return isFirstInstall;
	}

	/**
	 * The locale text is URL-encoded, for example "zh_TW_#Hant" becomes "zh_TW_%23Hant"; any error
	 * gives "en_US".
	 */
	public String getCurrentLocale(Context mAct) {
		String currentLocale = "en_US";
		try{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				currentLocale = mAct.getResources().getConfiguration().getLocales().get(0).toString();
			} else {
				currentLocale = mAct.getResources().getConfiguration().locale.toString();

			}
			currentLocale = URLEncoder.encode(currentLocale,"UTF-8");
		} catch (Exception e) {
			return "en_US";
		}
		return currentLocale;

	}

	/**
	 * Skipped while already showing. The message embeds the service and privacy links as HTML
	 * anchors. Accepting with the box ticked saves the privacy status and member version and then
	 * checks permissions; accepting unticked (-1) and declining only show a toast.
	 */
	private void showPrivacyAlertDialog(String privateWebURL, String protocolWebURL, Bundle bundle, final String memberVersion) {

		if ((npCustomDialogFragment != null) && (npCustomDialogFragment.getDialog() != null) && (npCustomDialogFragment.getDialog().isShowing())) {
			return;
		}

		String htmlMessage = NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content1") + "<a href=\"" + protocolWebURL + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_service") + "</a>" + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content2") + "<a href=\"" + privateWebURL + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_privacy") + "</a>" + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content3");
		npCustomDialogFragment = NPCustomDialogFragment.newInstance();
		npCustomDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "np_privacy"))));
		npCustomDialogFragment.setCheckIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "vipcheckbox"))), new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "vipcheckbox_tick"))));
		npCustomDialogFragment.setMessage(Html.fromHtml(htmlMessage));
		npCustomDialogFragment.setPrivateTitle(NPUtil.getStringFromXml(mAct, "np_private_dialog_title"));
		npCustomDialogFragment.setPrivateContent(NPUtil.getStringFromXml(mAct, "np_private_dialog_content"));
		npCustomDialogFragment.setPrivateCheckBox(NPUtil.getStringFromXml(mAct, "np_private_dialog_checkbox"));
		npCustomDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn2"));
		npCustomDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn1"));
		npCustomDialogFragment.setPositiveButtonListener(new NPCustomDialogFragment.onPositiveButtonListener() {
			@Override
			public void onClick(View view, int ischeck) {

				if (ischeck == -1) {

					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_dialog_toast2"), Toast.LENGTH_SHORT).show();
						}
					});
				} else if (ischeck == 1) {
					LocalData.savePrivacyStatus(mAct, 1);
					LocalData.saveNPMemberVersion(mAct, memberVersion);

					hasPermissions();
				}
			}
		});
		npCustomDialogFragment.setNegativeButtonListener(new NPCustomDialogFragment.onNegativeButtonListener() {
			@Override
			public void onClick(View view) {

				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_dialog_toast"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		npCustomDialogFragment.show(mAct.getFragmentManager(), "dialog");
	}

    // Interface
    public interface onClickCustomDialogLeftButton      { void onClick(View view); }
    public interface onClickCustomDialogCenterButton    { void onClick(View view); }
    public interface onClickCustomDialogRightButton     { void onClick(View view); }

    /**
     * Skipped while already showing, and an empty update URL falls back to MemberURL. Accepting
     * saves the version so isVersionChange stays false, then checks permissions and refreshes the
     * tool-list language; declining only shows a toast.
     */
    private void showMemberShipAlertDialog(String URL, Bundle data, final String MemberVersion){
        Log.d("NPGameLog", "showMemberShipAlertDialog");

        if(npMembershipDialogFragment != null && npMembershipDialogFragment.getDialog() != null && npMembershipDialogFragment.getDialog().isShowing()){
            return;
        }

        npMembershipDialogFragment = NPMembershipDialogFragment.newInstance();
        npMembershipDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "shield"))));
        if(URL.equals("") || URL.length() == 0){
            npMembershipDialogFragment.setMemberURL(MemberURL);
        }
        else{
            npMembershipDialogFragment.setMemberURL(URL);
        }
        npMembershipDialogFragment.setmembershipTitle(NPUtil.getStringFromXml(mAct, "np_membership_dialog_title"));
        npMembershipDialogFragment.setToastTxt(NPUtil.getStringFromXml(mAct, "np_membership_dialog_toast"));
        npMembershipDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct, "np_membership_dialog_btn2"));
        npMembershipDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct, "np_membership_dialog_btn1"));

        npMembershipDialogFragment.setPositiveButtonListener(new NPMembershipDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(View view) {
                // 更新版號
                LocalData.saveNPMemberVersion(mAct, MemberVersion);
                hasPermissions();
                NPToolUtils.settingToolListLanguage(mAct);
            }
        });

        npMembershipDialogFragment.setNegativeButtonListener(new NPMembershipDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(View view) {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, npMembershipDialogFragment.ToastTxt, Toast.LENGTH_SHORT).show();
                        Log.d("NPGameLog", npMembershipDialogFragment.ToastTxt);
                    }
                });
            }
        });

        npMembershipDialogFragment.show(mAct.getFragmentManager(), "dialog");
    }

    // -----------------------fast Login-----------------------------
    public void getWebAccountLogin(Activity act, onWebAccountLoginListener listener){
        // Replaces mAct and the listener with the arguments. Facebook binding is tried before
        // Google, and with neither the listener gets -11 at once.
        Log.d("NPGameLog", "AppID = " + AuthHttpClient.AppID);
        mAct = act;

        webAccountLoginListener = listener;
        // Create WebAccount HttpClient
        createWebAccountHttpClient();
        if (isChannelBinding("FB") == 1) {
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getFBOpenID(mAct, true), "FB", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        } else if (isChannelBinding("GooglePlay") == 1) {
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getOpenID(mAct, true), "GooglePlay", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        } else {
            listener.event(-11, "Account is not yet bound to GOOGLE or FB", null);
        }
    }

    public void getWebAccountLoginForFastLogin(Activity act, onWebAccountLoginListener listener){
        // The fast-login variant picks Facebook when a Facebook id is stored and Google otherwise,
        // without checking the binding list.
        Log.d("NPGameLog", "AppID = " + AuthHttpClient.AppID);
        mAct = act;

        webAccountLoginListener = listener;
        // Create WebAccount HttpClient
        createWebAccountHttpClient();
        if (LocalData.getFBOpenID(mAct, false).compareTo("") != 0 && LocalData.getFBOpenID(mAct, false).length() != 0) {
            NPGameLog.d("NPGameLog", "FastLogin Channel : FB");
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getFBOpenID(mAct, true), "FB", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        } else {
            NPGameLog.d("NPGameLog", "FastLogin Channel : GooglePlay");
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getOpenID(mAct, true), "GooglePlay", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        }
    }

    //-----------------------------Para-----------------------------
    private boolean checkFCM(){
        return false;
    }

    public void save() {}
    public void select() {}
    private void checkPermissionAgree(){}

    //----------------------Reset App---------------------------//
    public void restartApp() {
        // Starts this activity's class in a new task, then kills the current process.
        try {

            Intent intent = new Intent(mAct, mAct.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAct.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception exception){
            Log.d("NPGameLog", "Exception : " + exception.toString());
        }
    }

    /**
     * On API 28+ it clears voice live and starts the launch activity with CLEAR_TASK, keeping the
     * process. On older versions it schedules the launch intent 500 ms ahead with AlarmManager and
     * exits.
     */
    public void restartApp2(){
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){

            if(aldaTiaVoiceLive != null){
                isLiveInit = false;
                aldaTiaVoiceLive.clear();
            }

            isLiveInit = false;
            Intent mStartActivity = mAct.getBaseContext().getPackageManager().getLaunchIntentForPackage(mAct.getBaseContext().getPackageName());
            mStartActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mAct.startActivity( mStartActivity );
        }
        else{
            Intent mStartActivity = mAct.getBaseContext().getPackageManager().getLaunchIntentForPackage(mAct.getBaseContext().getPackageName());
            PendingIntent mPendingIntent = PendingIntent.getActivity(mAct.getApplicationContext(), 0,    mStartActivity,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager)mAct.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, mPendingIntent);
            System.exit(0);
        }

    }

    /**
     * Clears the stored login, reports SignOutSuccess, and restarts when asked.
     */
    private void signOutFinish(boolean rebootflag){
        LocalData.clearAuthLocalData(mAct);
        SendListenerAfterActive("AldaTiaLogin", NPCallBackKeys.SignOutSuccess.getValue(), "登出成功", null);
        if (rebootflag) {
            restartApp2();
        }
    }
    /**
     * Reads the app_id string resource; a failure only logs.
     */
    private void getAppid() {
        try {
            npAppid = NPUtil.getStringFromXml(mAct, "app_id");
            Log.i("NPGameLog", "google app_id = " + npAppid);
        }catch (Exception e) {
            Log.d("NPGameLog", "Exception : " + e.toString());
        }
    }

    /**
     * True for a call under 1000 ms after the last accepted one. Rejected calls do not move
     * lastClickTime, so for example with a call accepted at t, t+400 is rejected and t+1100 is
     * accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 1000 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void npOnResumed(Activity activity) {
    }

    // ----------------------- Push Register -----------------------
    private void register(final Context context, String regId, String uId){

        // Registers the push token with the server from a background thread: it signs the package,
        // token and time, then posts up to twice.
        String appId = context.getPackageName();
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The sign is the MD5 hex of package + token + timestamp + "1", for example the text
        // "com.example.game" + "abc" + "12345" + "1".
        final String sign = encryptMD5(appId + regId + timestamp + "1");

        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("regid", regId);
        String version = "";
        try {
            version = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("clientver", version);
        params.put("ostype", "1");
        params.put("sign", sign);
        params.put("ts", timestamp);

        params.put("uid", uId);
        // Only one wait happens, before the second attempt.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("NPGameLog", "Attempt #" + i + " to register");
            try {
                post("https://api2.pushhost.example/api/PushRegister", params);
                return;
            } catch (Exception e) {
                Log.e("NPGameLog", "Failed to register on attempt " + i + ":" + e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("NPGameLog", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("NPGameLog", "Thread interrupted: abort remaining retries!");
                    // The interrupt status is restored before the remaining retries are given up.
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
    }


    /**
     * Hex MD5 of the string's platform-default bytes; returns an empty string if hashing throws.
     */
    private static String encryptMD5(String value) {
        String hexString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());

            byte[] result = md.digest();
            hexString = toHexString(result);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return hexString;
    }


    /**
     * Two lowercase hex digits per byte: 10 gives "0a" and -1 gives "ff", so an MD5 digest becomes
     * 32 characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i=0; i<bytes.length; i++) {
            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // The body is key=value pairs joined with "&" in the map's iteration order, with the
        // values sent as given.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("NPGameLog", "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends exactly this many bytes, so the body must not change
            // after this point.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response

            InputStream in = conn.getInputStream();
            BufferedReader lines = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String temp;
            while ((temp = lines.readLine()) != null) {
                response.append(temp);
            }
            // Only 200 and 204 count as success; any other status throws IOException, which makes
            // register retry.
            int status = conn.getResponseCode();
            if (status != 204 && status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
            Log.i("NPGameLog", "ResponseCode =  " + status);
            Log.i("NPGameLog", "response message =  " + conn.getResponseMessage());
            Log.i("NPGameLog", "inputstream =  " + response.toString());
        } finally {
            // The connection is released whether or not the post succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
