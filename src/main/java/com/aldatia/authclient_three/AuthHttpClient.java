/*
 * Sends the SDK's login, binding, account-transfer, social-page, maintenance and tool-list
 * requests to remote endpoints, and hands each answer to the listener registered for that kind of
 * command. POST commands go through authHttpConnection, which checks the app credentials and
 * connectivity and builds a parameter map with a per-command MD5 signature. It then reads the
 * advertising id on an AsyncTask, resumes through getHttpPostHandler, and starts a worker thread
 * that picks the endpoint and calls httpPOST. GET queries build a query string and call httpGET on
 * their own thread. Both HTTP paths post a Message whose "Code" is a NetWorkState value to a
 * Handler, which calls processAuthBackData or notifyError. The fields mAct, commandType, params
 * and UserID hold the POST request in progress, and the static isNetWorking flag marks when a
 * request is in flight.
 */
package com.aldatia.authclient_three;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

public class AuthHttpClient {
    final String TAG = "NPhttpLog";
    /**
     * Static and shared by every instance. While true, httpPOST passes a 10 000 ms timeout to
     * NPHttpPost.send. The first TimeoutException or SocketTimeoutException in httpPOST sets it
     * false, and every later POST in the process then passes -1 instead. httpGET keeps its own
     * fixed timeouts and ignores this flag.
     */
    public static boolean switchTimeOut = true;
    /**
     * AppID and AppKey must both be non-empty before authHttpConnection is called, otherwise it
     * reports -501 without sending anything. AppID travels as a parameter, while AppKey is only
     * mixed into the MD5 signatures.
     */
    public static String AppID = "";
    public static String AppKey = "";
    /**
     * Overwritten by each advertising-id lookup in authHttpConnection, including the
     * "None_googleclass" or "None_advertising" placeholders used when the lookup cannot run.
     */
    public static String ADVERT_ID = "";
    public static String TOKEN_ID = "";
    /**
     * Endpoint that sendDebugLog posts to; it is public and mutable, so callers can redirect
     * diagnostics before any failure occurs.
     */
    public static String DebugLogUrl = "https://api-sdk.gameservice.example/api/Log/SetLog";

    /**
     * When non-empty, these replace the fixed endpoints for GuestLogin, OpenIDLogin and
     * queryMaintainServerState respectively. They must never be null, because compareTo is called
     * on them.
     */
    public static String TestLoginApiUrl = "";
    public static String TestOpenIDApiUrl = "";
    public static String TestServerStateAPI = "";
    /**
     * Used only for QueryVIP, which has no case in authHttpConnection's signature switch, so that
     * request carries the common fields but no sign.
     */
    public static String QueryVIPUrl = "https://api.gameservice.example/API/PhoneMemberBind/VIPMemberQualifications";
    /**
     * Sent as the OSType or Ostype parameter on every request and concatenated into the
     * TransferTokenQuery and Facebook signatures, so changing it changes those digests.
     */
    private final static String OSTYPE = "1";
    private final static String LoginApiUrl = "https://api.gameservice.example/api/MemberV3/MakeLogin";
    private final static String OpenIDApiUrl = "https://api.gameservice.example/api/MemberV3/OpenID";
    private final static String QueryOpenIDApiUrl = "https://api.gameservice.example/api/MemberV3/OpenIDQuery";
    /**
     * Endpoints ending in "?" belong to the GET queries, which append their "key=value" pairs
     * directly after them.
     */
    private final static String ServerStateAPI = "https://api-sdk.gameservice.example/api/Open/GetMaintainStatusV3?";
    private final static String QueryFBConnectionUrl = "https://api.gameservice.example/api/MemberV3/QueryFBConnection";
    private final static String FBConnectionUrl = "https://api.gameservice.example/api/MemberV3/FBConnection";
    private final static String GetFBFanPage = "https://api-sdk.gameservice.example/API/ToolList/GetFBFanPage";
    private final static String GetNaverPage = "https://api-sdk.gameservice.example/API/ToolList/GetNaverID";
    private final static String GetWebAccountLoginUrl = "https://api.gameservice.example/api/MemberV3/GetWebAccountLogin";
    private final static String GetAccountMigrateUrl = "https://api.gameservice.example/api/MemberV3/GetAccountMigrate";
    private final static String QueryAccountMigrateUrl = "https://api.gameservice.example/api/MemberV3/QueryAccountMigrate";
    private final static String UseAccountMigrateUrl = "https://api.gameservice.example/api/MemberV3/UseAccountMigrate";
    private final static String DeactiveAccountUrl = "https://api.gameservice.example/api/MemberV3/Cancel";
    private final static String GetToolListBookmarkUrl = "https://api-sdk.gameservice.example/api/ToolList/GetToolListBookmark?";
    private final static String GetToolListStateUrl = "https://api-sdk.gameservice.example/api/ToolList/GetToolListState?";
    private final static int ToolListVersion = 2;
    /**
     * Static, so one flag covers every client. It is set true once authHttpConnection passes its
     * checks and again by each worker thread before it sends, and reset to false in the finally
     * blocks of httpPOST and httpGET. No lock guards it.
     */
    public static boolean isNetWorking = false; // is Networking or not
    /**
     * Each listener serves one family of commands and is called without a null check, so the
     * matching setter must run before a command of that family is issued, or the dispatch throws
     * NullPointerException.
     */
    private OnAuthHttpListener onAuthHttpListener = null;
    private OnSwitchBindingHttpListener onSwitchBindingHttpListener = null;
    private OnTransferHttpListener onTransferHttpListener = null;
    private OnMaintainHttpListener onMaintainHttpListener = null;
    private OnToolListHttpListener onToolListHttpListener = null;
    private OnFacebookHttpListener onFacebookHttpListener = null;
    private OnVIPHttpListener onVIPHttpListener = null;
    private OnWebAccountListener onWebAccountListener = null;
    private OnFBfanPageListener onFBfanPageListener = null;
    private OnNaverPageListener onNaverPageListener = null;
    /**
     * act comes from the constructor and serves the package name, locale, app version and
     * connectivity checks. mAct stays null until authHttpConnection sets it, and then serves the
     * advertising-id lookup, the SSL toast, the network type and the DNS lookups.
     */
    private Activity mAct = null;
    private Activity act = null;
    /**
     * commandType and params describe the single POST request in progress. authHttpConnection
     * replaces both, and the worker started later in authHttpConnectionAfterADID reads them from
     * these fields rather than from copies taken earlier.
     */
    private AuthCommandType commandType = null;
    private Map<String, String> params = null;

    /**
     * Cleared on every authHttpConnection call and set to NPUID when one is given, so POST failure
     * logs from sendDebugLog carry the account of the current request only.
     */
    private String UserID = ""; // 複數帳號 log傳送用
    /**
     * Each setter replaces the single listener for its family, so registering again drops the
     * earlier one, and passing null makes that family's dispatch fail.
     */
    public void setWebAccountHttpListener(OnWebAccountListener webAccountListener) {
        this.onWebAccountListener = webAccountListener;
    }

    public void setFBfanPageHttpListener(OnFBfanPageListener fbfanpageListener) {
        this.onFBfanPageListener = fbfanpageListener;
    }
    public void setNaverPageHttpListener(OnNaverPageListener naverPageListener) {
        this.onNaverPageListener = naverPageListener;
    }
    public void setAuthHttpListener(OnAuthHttpListener authHttpListener) {
        this.onAuthHttpListener = authHttpListener;
    }

    public void setSwitchBindingHttpListener(OnSwitchBindingHttpListener switchBindingHttpListener) {
        this.onSwitchBindingHttpListener = switchBindingHttpListener;
    }

    public void setTransferHttpListener(OnTransferHttpListener transferHttpListener) {
        this.onTransferHttpListener = transferHttpListener;
    }

    public void setMaintainHttpListener(OnMaintainHttpListener maintainHttpListener) {
        this.onMaintainHttpListener = maintainHttpListener;
    }

    public void setToolListHttpListener(OnToolListHttpListener toolListHttpListener) {
        this.onToolListHttpListener = toolListHttpListener;
    }

    //Facebook
    public void setFackbookHttpListener(OnFacebookHttpListener fackbookHttpListener) {
        this.onFacebookHttpListener = fackbookHttpListener;
    }
    public void setVIPHttpListener(OnVIPHttpListener VIPHttpListener) {
        this.onVIPHttpListener = VIPHttpListener;
    }
    /**
     * Only keeps the Activity; the advertising id is read per request inside authHttpConnection,
     * not here.
     */
    public AuthHttpClient(Activity act) {
        this.act = act;
        Log.i(TAG, "deviceIdTask.execute()");
    }

    /**
     * 判斷是否有網路連線
     *
     * @return true 有網路連線，false 無網路連線
     */
    public boolean isInternetAvailable() {

        try {
            ConnectivityManager cm = (ConnectivityManager)act.getSystemService(act.getApplication().CONNECTIVITY_SERVICE);
            // Wi-Fi is checked first, and when it is connected or connecting, mobile data is never
            // queried.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                // Mobile data is the fallback; a null NetworkInfo here makes the method answer
                // false.
                networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    return true;
                }
            }

            return false;
        } catch(Exception e) {
            Log.d(TAG, "Exception e : " + e);
            return true;
        }
    }

    /**
     * 檢查AppID,AppKey參數是否存在
     *
     * @return true 存在，false 不存在
     */
    private boolean isApiInfoExists() {
        // Null is checked before length() so neither check throws, and both values must be
        // non-empty; for example, AppID "123" with AppKey "" yields false and the -501 callback.
        if (AppID == null || AppKey == null) {
            return false;
        }
        if (AppID.length() == 0) {
            return false;
        } else {
            if (AppKey.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 檢查是否有AdvertisingClass(AdvertisingIdClient)
     *
     * @return true 存在，false 不存在
     */
    private boolean CheckAdvertisingClassExist() {
        // Probes the classpath by name, so doInBackground can return "None_googleclass" before
        // touching AdvertisingIdClient when the Play services ads library is absent.
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "Advertising class not exist!");
            return false;
        }

        Log.i(TAG, "Advertising class exist!");
        return true;
    }

    /**
     * api HttpConnection
     *
     * @param activity
     * @param authCommandType 命令類型
     * @param openID          (若autCommandType = AuthCommandType.GuestLogin 可為空白)
     * @param openIDChannel   (若autCommandType = AuthCommandType.GuestLogin 可為空白)
     * @param account         (若autCommandType = AuthCommandType.OpenIDLogin 可為空白)
     * @param password        (若autCommandType = AuthCommandType.OpenIDLogin 可為空白)
     */
    public void authHttpConnection(final Activity activity, final AuthCommandType authCommandType,
                                   final String openID, final String openIDChannel,
                                   final String account, final String password,
                                   final String NPUID, final String GameUID, final String AccTransferToken,
                                   final String GameRoleInfo, final String fbAppId, final String fbUserId
    ) {
        Log.d(TAG, "start authHttpConnection");

        // mAct and commandType are stored before the checks, so they are updated even when the
        // call ends early with -501 or -500.
        mAct = activity;
        commandType = authCommandType;
        UserID = "";    // 全部reset

        // Both early exits call onAuthHttpListener synchronously on the caller's thread, whatever
        // the command family, with an empty data argument and the command's int value.
        if (isApiInfoExists() == false) {
            onAuthHttpListener.onEvent(-501, "Appid or Appkey error", "", authCommandType.getIntValue());
            return;
        }

        if (isInternetAvailable() == false) {
            onAuthHttpListener.onEvent(-500, "網路連線失敗", "", authCommandType.getIntValue());
            return;
        }
        // Busy from here, not only once the worker starts after the advertising id is read, so a
        // second request cannot replace this one's command and parameters in between.
        isNetWorking = true;

        // http parameters
        params = new HashMap<String, String>();
        // A fresh map is built for each call, and optional arguments are added only when
        // non-empty; for example, GuestLogin with openID "" sends no OpenID key. Every argument
        // must be non-null, because compareTo is called on it.
        if (openID.compareTo("") != 0) {
            params.put("OpenID", openID);
        }
        if (openIDChannel.compareTo("") != 0) {
            params.put("OpenIDChannel", openIDChannel);
        }
        if (account.compareTo("") != 0) {
            params.put("Account", account);
        }
        if (password.compareTo("") != 0) {
            params.put("Password", password);
        }
        if (NPUID.compareTo("") != 0) {
            // NPUID is also kept in UserID, so failure logs from httpPOST can name the account.
            UserID = NPUID;
            params.put("NPUID", NPUID);
        }
        if (GameUID.compareTo("") != 0) {
            params.put("GameUID", GameUID);
        }
        if (AccTransferToken.compareTo("") != 0) {
            params.put("AccountTransferToken", AccTransferToken);
        }
        if (GameRoleInfo.compareTo("") != 0) {
            params.put("GameRoleInfo", GameRoleInfo);
        }
        if (fbAppId.compareTo("") != 0) {
            params.put("FBAppID", fbAppId);
        }
        if (fbUserId.compareTo("") != 0) {
            params.put("FBUserID", fbUserId);
        }
        // The common fields are added after the optional ones, and the switch below can still
        // overwrite Languages (for DeactiveAccount) and GameUID (for FBFanPage and NaverPage).
        params.put("AppID", AppID);
        params.put("OSType", OSTYPE);
        params.put("OSVersion", "Android API level " + NPUtil.getOSVersion());
        params.put("PackageName", NPUtil.getPackgetName(act));
        params.put("Languages", NPUtil.getCurrentLocale(act).toString());

        // request signature per command type
        switch (authCommandType) {
            // Each case adds an MD5 digest of a command-specific concatenation. Empty arguments
            // add nothing, so a GuestLogin with empty account and password signs AppKey + package
            // name + AppID. Reordering any field changes the digest.
            case QALogin:
                Log.i(TAG, "QALogin");
                params.put("sign", NPUtil.MD5(AppKey + NPUtil.getPackgetName(act) + account + AppID + password));
                break;

            case GuestLogin:
                Log.i(TAG, "GuestLogin");
                params.put("sign", NPUtil.MD5(AppKey + NPUtil.getPackgetName(act) + account + AppID + password));
                break;

            case OpenIDLogin:
                Log.i(TAG, "OpenIDLogin");
                // The OpenID-based commands share one formula, with AppKey at both ends around the
                // channel, OpenID and AppID.
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;

            case QueryOpenID:
                Log.i(TAG, "QueryOpenID");
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;

            case BindingOpenID:
                Log.i(TAG, "BindingOpenID");
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;

            case QuerySwitchOpenID:
                Log.i(TAG, "QuerySwitchOpenID");
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;

            case SwitchOpenID:
                Log.i(TAG, "SwitchOpenID");
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;

            case GetAccTransferToken:
                Log.i(TAG, "GetAccTransferToken");
                // Token and web-account requests put NPUID first, followed by AppKey, the package
                // name, AppID and AppKey again.
                params.put("sign", NPUtil.MD5(NPUID + AppKey + NPUtil.getPackgetName(act) + AppID + AppKey));
                break;

            case TransferTokenQuery:
                Log.i(TAG, "TransferTokenQuery");
                // The token query is the only one that signs OSTYPE together with the transfer
                // token.
                params.put("sign", NPUtil.MD5(openIDChannel + OSTYPE + AppID + AccTransferToken + AppKey));
                break;

            case UseAccountMigrate:
                Log.i(TAG, "UseAccountMigrate");
                params.put("sign", NPUtil.MD5(AppKey + GameUID + AppID + AccTransferToken + AppKey));
                break;

            case DeactiveAccount:
                Log.i(TAG, "DeleteAccount");
                // Deactivation adds an empty CancelDelete field, replaces the locale sent above
                // with the fixed "KR", and signs like UseAccountMigrate.
                params.put("CancelDelete", "");
                params.put("Languages", "KR");
                params.put("sign", NPUtil.MD5(AppKey + GameUID + AppID + AccTransferToken + AppKey));
                break;

            case AccountMigrateLogin:
                Log.i(TAG, "AccountMigrateLogin");
                params.put("sign", NPUtil.MD5(AppKey + openIDChannel + openID + AppID + AppKey));
                break;

            case QueryFBConnection:
                Log.i(TAG, "QueryFBConnection");
                // Facebook and page commands use the key "Sign" with a capital S, unlike the
                // lower-case "sign" of the other commands.
                params.put("Sign", NPUtil.MD5(AppID + fbAppId + OSTYPE + fbUserId + AppKey));
                break;
            case FBBinding:
                Log.i(TAG, "FBBinding");
                params.put("Sign", NPUtil.MD5(AppID + fbAppId + OSTYPE + fbUserId + AppKey));
            case FBSwitch:
                Log.i(TAG, "FBSwitch");
                params.put("Sign", NPUtil.MD5(AppID + fbAppId + OSTYPE + fbUserId + AppKey));
                break;
            case FBLogin:
                Log.i(TAG, "FBLogin");
                params.put("Sign", NPUtil.MD5(AppID + fbAppId + OSTYPE + fbUserId + AppKey)); break;

            case WebAccountLogin:
                Log.i(TAG, "WebAccountLogin");
                params.put("sign", NPUtil.MD5(NPUID + AppKey + NPUtil.getPackgetName(act) + AppID + AppKey));
                break;
            case FBFanPage:
                Log.i(TAG, "FBFanPage");
                Log.i(TAG,"timestamp = " + String.valueOf(System.currentTimeMillis()));
                // Both page commands replace any GameUID argument with the value from LocalData.
                // Their signature holds no per-user field, only AppID, AppKey and a fixed literal.
                params.put("GameUID",LocalData.getNPGameUid(mAct,true));
                params.put("Sign",NPUtil.MD5(AppID + AppKey + "gameservice" + AppKey));
                break;
            case NaverPage:
                Log.i(TAG, "NaverPage");
                params.put("GameUID",LocalData.getNPGameUid(mAct,true));
                params.put("Sign",NPUtil.MD5(AppID + AppKey + "gameservice" + AppKey));
                break;
            // Commands without a case here, such as QueryVIP, are sent with no signature.
            default:
                break;
        }

        // The password is masked in this log, while the other identity fields are written in full.
        NPGameLog.i(TAG, "openID = " + openID + "　, openIDChannel = " + openIDChannel + " , account = " + account + " , password = ***");

        //// Request the advertising ID
        AsyncTask<Void, Void, String> deviceIdTask = new AsyncTask<Void, Void, String>() {
            // The AsyncTask keeps getAdvertisingIdInfo off the main thread, where it throws
            // IllegalStateException. Whatever string it produces becomes the DeviceID parameter.
            @Override
            protected String doInBackground(Void... voids) {

                // check gooogle class
                if (CheckAdvertisingClassExist() == false) {
                    return "None_googleclass";
                }

                try {


                    Log.i(TAG, "getAdvertisingIdInfo");
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAct);
                    String advertisingId = null;

                    // A null Info yields the "None_advertising" placeholder; a non-null Info
                    // passes its id through as returned.
                    if (adInfo != null) {
                        advertisingId = adInfo.getId();
                    } else {
                        Log.i(TAG, "advertisingId = None_advertising");
                        advertisingId = "None_advertising";
                    }
                    return advertisingId;

                } catch (IOException e) {
                    // Every failure in these catches maps to "None_advertising", so a failed
                    // lookup never aborts the request; it only changes the DeviceID that is sent.
                    Log.i(TAG, e.toString());
                    // Unrecoverable error connecting to Google Play services (e.g.,
                    // the old version of the service doesn't support getting AdvertisingId).
                    Log.i(TAG, "signaling connection to Google Play Services failed.");
                    return "None_advertising";
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.i(TAG, e.toString());
                    // Google Play services is not available entirely.
                    Log.i(TAG, "indicating that Google Play is not installed on this device.");
                    return "None_advertising";
                } catch (GooglePlayServicesRepairableException e) {
                    Log.i(TAG, e.toString());
                    // Encountered a recoverable error connecting to Google Play services.
                    Log.i(TAG, "\tindicating that there was a recoverable error connecting to Google Play Services.");
                    return "None_advertising";
                } catch (IllegalStateException e) {
                    // Main thread
                    Log.i(TAG, e.toString());
                    Log.i(TAG, "indicating this method was called on the main thread.");
                    return "None_advertising";
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                    return "None_advertising";
                }
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // onPostExecute runs on the main thread. It saves the id in ADVERT_ID and hands it
                // to getHttpPostHandler in the Message's Bundle under "advertId".
                ADVERT_ID = advertisingId;
                Log.i(TAG, "AuthHttpClient.deviceID = " + "advertId");
                Message m = new Message();
                Bundle b = new Bundle();
                b.putString("advertId", advertisingId);
                m.setData(b);
                getHttpPostHandler.sendMessage(m);
            }
        };

        // Returns at once; the request resumes in onPostExecute after the lookup, through
        // getHttpPostHandler.
        deviceIdTask.execute();

    }

    /**
     * Created during field initialisation with the constructing thread's Looper, so
     * authHttpConnectionAfterADID runs on that thread.
     */
    private Handler getHttpPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String advertId = msg.getData().getString("advertId");
            authHttpConnectionAfterADID(advertId);
        }
    };

    /**
     * Adds DeviceID to the shared params, logs every parameter with Password masked, then starts a
     * worker that picks the endpoint from commandType. Another authHttpConnection must not start
     * before this worker has sent, since both stages read the same fields.
     */
    private void authHttpConnectionAfterADID(String deviceId)
    {
        // http parameters
        params.put("DeviceID", deviceId);

        for (String key : params.keySet()) {
            NPGameLog.i(TAG, " 參數: KEY = " + key + " , Value = " + ("Password".equals(key) ? "***" : params.get(key)));
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                // Several commands share endpoints: QALogin and GuestLogin use LoginApiUrl,
                // QueryOpenID and QuerySwitchOpenID use QueryOpenIDApiUrl, and BindingOpenID,
                // SwitchOpenID, AccountMigrateLogin and OpenIDLogin use OpenIDApiUrl. The three
                // Facebook commands use FBConnectionUrl. Only the command type passed along tells
                // their responses apart in processAuthBackData.
                switch (commandType) {

                    case QALogin:
                        Log.i(TAG, "UrlType = GuestLogin");
                        httpPOST(commandType, LoginApiUrl, params);
                        break;
                    case GuestLogin:
                        Log.i(TAG, "UrlType = GuestLogin");
                        // A non-empty TestLoginApiUrl diverts GuestLogin only; QALogin always goes
                        // to LoginApiUrl.
                        if (TestLoginApiUrl.compareTo("") != 0) {
                            httpPOST(commandType, TestLoginApiUrl, params);
                        } else {
                            httpPOST(commandType, LoginApiUrl, params);
                        }
                        break;

                    case OpenIDLogin:
                        Log.i(TAG, "UrlType = OpenIDLogin");
                        if (TestOpenIDApiUrl.compareTo("") != 0) {
                            httpPOST(commandType, TestOpenIDApiUrl, params);
                        } else {
                            httpPOST(commandType, OpenIDApiUrl, params);

                            /** test IP */
                            String NetworkType = getEventNetworkType();
                            String IPAddress = getIPAddress(true);
                            String DNS = getDnsFromIp();
                            Log.d(TAG, "NetworkType = " + NetworkType + ", IPAddress = " + IPAddress + ", DNS = " + DNS);
                        }
                        break;

                    case QueryOpenID:
                        Log.i(TAG, "UrlType = QueryOpenID");
                        httpPOST(commandType, QueryOpenIDApiUrl, params);
                        break;
                    case QueryVIP:
                        Log.i(TAG, "UrlType = QueryVIP");
                        httpPOST(commandType, QueryVIPUrl, params);
                        break;
                    case BindingOpenID:
                        Log.i(TAG, "UrlType = OpenIDLogin");
                        httpPOST(commandType, OpenIDApiUrl, params);
                        break;

                    case QuerySwitchOpenID:
                        Log.i(TAG, "UrlType = QueryOpenID");
                        httpPOST(commandType, QueryOpenIDApiUrl, params);
                        break;

                    case SwitchOpenID:
                        Log.i(TAG, "UrlType = OpenIDLogin");
                        httpPOST(commandType, OpenIDApiUrl, params);
                        break;

                    case GetAccTransferToken:
                        Log.i(TAG, "UrlType = GetAccTransferToken");
                        httpPOST(commandType, GetAccountMigrateUrl, params);
                        break;
                    case TransferTokenQuery:
                        Log.i(TAG, "UrlType = TransferTokenQuery");
                        httpPOST(commandType, QueryAccountMigrateUrl, params);
                        break;
                    case UseAccountMigrate:
                        Log.i(TAG, "UrlType = UseAccountMigrate");
                        httpPOST(commandType, UseAccountMigrateUrl, params);
                        break;
                    case DeactiveAccount:
                        Log.i(TAG, "UrlType = DeactiveAccount");
                        httpPOST(commandType, DeactiveAccountUrl, params);
                        break;
                    case AccountMigrateLogin:
                        Log.i(TAG, "UrlType = OpenIDLogin");
                        httpPOST(commandType, OpenIDApiUrl, params);
                        break;
                    case QueryFBConnection:
                        Log.i(TAG, "UrlType = QueryFBConnection");
                        httpPOST(commandType, QueryFBConnectionUrl, params);
                        break;
                    case FBBinding:
                        Log.i(TAG, "UrlType = FBConnection");
                        httpPOST(commandType, FBConnectionUrl, params);
                        break;
                    case FBSwitch:
                        Log.i(TAG, "UrlType = FBConnection");
                        httpPOST(commandType, FBConnectionUrl, params);
                        break;
                    case FBLogin:
                        Log.i(TAG, "UrlType = FBConnection");
                        httpPOST(commandType, FBConnectionUrl, params);
                        break;
                    case WebAccountLogin:
                        Log.i(TAG, "UrlType = WebAccountLogin");
                        httpPOST(commandType, GetWebAccountLoginUrl, params);
                        break;
                    case FBFanPage:
                        Log.i(TAG, "UrlType = FBfanpage");
                        httpPOST(commandType, GetFBFanPage, params);
                        break;
                    case NaverPage:
                        Log.i(TAG, "UrlType = NaverPage");
                        httpPOST(commandType, GetNaverPage, params);
                        break;
                    // For a command with no endpoint here, nothing is sent and no listener is
                    // called.
                    default:
                        break;
                }
            }
        });
        thread.start();
    }

    /**
     * Parses the response body and reports the server status to the listener of the command's
     * family. Helmet and tool-list read an int from "code" and "Status", VIP and page commands
     * parse the string "code", and the others parse the string "Status". For example, a GuestLogin
     * body {"Status":"1"} gives onAuthHttpListener.onEvent(1, ..., body, type). A type matching no
     * branch is ignored.
     */
    private void processAuthBackData(int type , String cmdstr  )
    {
        try {


            Log.i("NPNetWork", "qa");
            if (type == AuthCommandType.GetHelmetInfo.getIntValue()) {
                // JSONObject.getInt also accepts a numeric string, so helmet and tool-list bodies
                // may carry the code either way. The other branches require a string that
                // Integer.parseInt accepts.
                JSONObject helmetResponseJson = new JSONObject(cmdstr);
                int code = helmetResponseJson.getInt("code");
                Log.d(TAG, "code = " + code);
                onMaintainHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            }
            else if (type == AuthCommandType.GetToolListState.getIntValue()
                    || type == AuthCommandType.GetToolListBookmark.getIntValue()) {
                JSONObject toolListJson = new JSONObject(cmdstr);
                int code = toolListJson.getInt("Status");
                Log.d(TAG, "code = " + code);
                onToolListHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.FBBinding.getIntValue() || type == AuthCommandType.QueryFBConnection.getIntValue() || type == AuthCommandType.FBSwitch.getIntValue() || type == AuthCommandType.FBLogin.getIntValue()) {
                JSONObject fbConnectionJson = new JSONObject(cmdstr);
                String codeStr = fbConnectionJson.getString("Status");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onFacebookHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.QuerySwitchOpenID.getIntValue() ||
                    type == AuthCommandType.QueryOpenID.getIntValue() ||
                    type == AuthCommandType.BindingOpenID.getIntValue() ||
                    type == AuthCommandType.SwitchOpenID.getIntValue()) {
                JSONObject openIDJson = new JSONObject(cmdstr);
                String codeStr = openIDJson.getString("Status");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onSwitchBindingHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.GetAccTransferToken.getIntValue() ||
                    type == AuthCommandType.UseAccountMigrate.getIntValue() ||
                    type == AuthCommandType.TransferTokenQuery.getIntValue() ||
                    type == AuthCommandType.AccountMigrateLogin.getIntValue()) {
                JSONObject transferJson = new JSONObject(cmdstr);
                String codeStr = transferJson.getString("Status");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onTransferHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.OpenIDLogin.getIntValue()
                    || type == AuthCommandType.GuestLogin.getIntValue()
                    || type == AuthCommandType.QALogin.getIntValue()
                    || type == AuthCommandType.DeactiveAccount.getIntValue()) {
                JSONObject loginJson = new JSONObject(cmdstr);
                String codeStr = loginJson.getString("Status");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onAuthHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            } else  if (type == AuthCommandType.QueryVIP.getIntValue()) {
                JSONObject loginJson = new JSONObject(cmdstr);
                String codeStr = loginJson.getString("code");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onVIPHttpListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.WebAccountLogin.getIntValue()) {
                JSONObject loginJson = new JSONObject(cmdstr);
                String codeStr = loginJson.getString("Status");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onWebAccountListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.FBFanPage.getIntValue()) {
                JSONObject loginJson = new JSONObject(cmdstr);
                String codeStr = loginJson.getString("code");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onFBfanPageListener.onEvent(code, "連線回傳", cmdstr, type);
            } else if (type == AuthCommandType.NaverPage.getIntValue()) {
                JSONObject loginJson = new JSONObject(cmdstr);
                String codeStr = loginJson.getString("code");
                int code = Integer.parseInt(codeStr);
                Log.d(TAG, "code : " + code);
                onNaverPageListener.onEvent(code, "連線回傳", cmdstr, type);
            }
        } catch (Exception e) {
            // Malformed JSON, a missing field, a non-numeric status or an exception thrown by the
            // listener itself all end here, and are reported as -1002 "DataParseError" through
            // notifyError.
            Log.i(TAG, "Exception(-1002) : " + e);
            notifyError(-1002, "DataParseError", type); // 登入
        }
    }

    /**
     * Routes a local error code to the family listener with the same grouping as
     * processAuthBackData, passing "" as data. Any type not listed, including the login commands
     * and DeactiveAccount, falls to onAuthHttpListener; for example, a PostError for FBLogin
     * reaches onFacebookHttpListener with -1001.
     */
    private void notifyError(int code, String msg, int type) {
        if (type == AuthCommandType.GetHelmetInfo.getIntValue()) {
            onMaintainHttpListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.GetToolListState.getIntValue()
                || type == AuthCommandType.GetToolListBookmark.getIntValue()) {
            onToolListHttpListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.FBBinding.getIntValue() || type == AuthCommandType.QueryFBConnection.getIntValue()
                || type == AuthCommandType.FBSwitch.getIntValue() || type == AuthCommandType.FBLogin.getIntValue()) {
            onFacebookHttpListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.QuerySwitchOpenID.getIntValue() || type == AuthCommandType.QueryOpenID.getIntValue()
                || type == AuthCommandType.BindingOpenID.getIntValue() || type == AuthCommandType.SwitchOpenID.getIntValue()) {
            onSwitchBindingHttpListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.GetAccTransferToken.getIntValue()
                || type == AuthCommandType.UseAccountMigrate.getIntValue()
                || type == AuthCommandType.TransferTokenQuery.getIntValue()
                || type == AuthCommandType.AccountMigrateLogin.getIntValue()) {
            onTransferHttpListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.QueryVIP.getIntValue()) {
            onVIPHttpListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.WebAccountLogin.getIntValue()) {
            onWebAccountListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.FBFanPage.getIntValue()) {
            onFBfanPageListener.onEvent(code, msg, "", type);
        } else if (type == AuthCommandType.NaverPage.getIntValue()) {
            onNaverPageListener.onEvent(code, msg, "", type);
        } else {
            onAuthHttpListener.onEvent(code, msg, "", type);
        }
    }

    // 呼叫helmet
    public void queryMaintainServerState(String helmetSlang) {
        // Values are appended without URL encoding, so AppID and helmetSlang must already be
        // query-safe; the result has the form base?appid=...&maintaintype=3&slang=...&OSType=1.
        final StringBuilder urlbuilder = new StringBuilder();
        if (TestServerStateAPI.compareTo("") != 0) {
            urlbuilder.append(TestServerStateAPI);
        } else {
            urlbuilder.append(ServerStateAPI);
        }
        urlbuilder.append("appid=");
        urlbuilder.append(AppID);
        urlbuilder.append("&maintaintype=3");
        urlbuilder.append("&slang=");
        urlbuilder.append(helmetSlang);
        urlbuilder.append("&OSType=" + OSTYPE);
        NPGameLog.d(TAG, "get url = " + urlbuilder.toString());
        // The request runs on a new thread because the platform refuses network access on the main
        // thread; the result comes back through httpGetHandler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                httpGET(AuthCommandType.GetHelmetInfo, urlbuilder.toString());
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Removes at most one trailing lowercase 'x': "abcx" becomes "abc" and "abcxx" becomes "abcx".
     * Null, "" or a string without a trailing 'x' come back unchanged.
     */
    private static String deleteLastChar(String str) {
        String returnstr = str;
        if (returnstr != null && returnstr.length() > 0 && returnstr.charAt(returnstr.length() - 1) == 'x') {
            returnstr = returnstr.substring(0, returnstr.length() - 1);
        }
        return returnstr;
    }


    /**
     * Builds an unencoded GET query with AppID, OSTYPE, the package name, tool-list version 3 and
     * the app version, and reports through onToolListHttpListener as GetToolListState.
     */
    public void queryToolListState() {
        final StringBuilder urlbuilder = new StringBuilder();
        urlbuilder.append(GetToolListStateUrl);
        urlbuilder.append("AppID=");
        urlbuilder.append(AppID);
        urlbuilder.append("&Ostype=");
        urlbuilder.append(OSTYPE);
        urlbuilder.append("&PackageName=");
        urlbuilder.append(NPUtil.getPackgetName(act));
        urlbuilder.append("&ToolListVersion=");
        urlbuilder.append("3");
        urlbuilder.append("&APPVersion=");
        urlbuilder.append(NPUtil.getAppVersion(act));

        NPGameLog.d(TAG, "get url = " + urlbuilder.toString());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;

                httpGET(AuthCommandType.GetToolListState, urlbuilder.toString());
            }
        };
        new Thread(runnable).start();
    }


    /**
     * Same query as queryToolListState, plus Language in the Locale's toString() form such as
     * "en_US" and UID from LocalData; results arrive as GetToolListBookmark.
     */
    public void queryToolListBookMark() {
        final StringBuilder urlbuilder = new StringBuilder();
        urlbuilder.append(GetToolListBookmarkUrl);
        urlbuilder.append("AppID=");
        urlbuilder.append(AppID);
        urlbuilder.append("&Ostype=");
        urlbuilder.append(OSTYPE);
        urlbuilder.append("&PackageName=");
        urlbuilder.append(NPUtil.getPackgetName(act));
        urlbuilder.append("&ToolListVersion=");
        urlbuilder.append("3");
        urlbuilder.append("&APPVersion=");
        urlbuilder.append(NPUtil.getAppVersion(act));
        urlbuilder.append("&Language=");
        urlbuilder.append(NPUtil.getCurrentLocale(act));
        urlbuilder.append("&UID=");
        urlbuilder.append(LocalData.getNPGameUid(act,true));
        NPGameLog.d(TAG, "get url = " + urlbuilder.toString());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                httpGET(AuthCommandType.GetToolListBookmark, urlbuilder.toString());
            }
        };
        new Thread(runnable).start();
    }

    /**
     * https post
     *
     * @param commandType (String 命令類型)
     * @param strUrl      (String 呼叫api的url)
     * @param params      (http post的參數)
     */
    private void httpPOST(final AuthCommandType commandType, final String strUrl, Map<String, String> params) {
        Log.i(TAG, commandType + " httpPost start");
        // url starts as given and may be downgraded below. It is declared outside the try, so the
        // SSL check in the catch sees the address actually used.
        String url = strUrl;
        try {

            if (NPPlayGameSDK.sslStatus == false && strUrl.contains("https")) {
                url = strUrl.replace("https", "http");
            }
            // 通訊逾時時間（單位：毫秒），設定逾時時間為10秒
            int timeout;
            if (switchTimeOut) {
                timeout = 10000;
            } else {
                timeout = -1;
            }
            NPHttpPost npHttpPost = new NPHttpPost();
            // NPHttpPost.send returns the status code as text in [0] and the body in [1]. This
            // method runs on a worker thread, so results are posted to httpPostHandler instead of
            // calling listeners directly.
            final String[] httpResponse = npHttpPost.send(url, params, timeout);
            Log.i(TAG, "httpResponse after ");
            Log.i(TAG, "status code= " + httpResponse[0]);


            ////// Debug通訊失敗
            if (commandType == AuthCommandType.SendDebugLog) {

                return;

            }
            ////// http通訊失敗
            if (httpResponse[0].compareTo("200") != 0) {
                Log.i(TAG, commandType + " status NO OK");
                sendDebugLog("ASGameHubAuthClient_Three", commandType.toString(), "httpPOST", UserID, "", "Log", "PostError : " + httpResponse[0]);

                Message m = new Message();
                Bundle b = new Bundle();
                b.putInt("Code", NetWorkState.PostError.value());
                b.putInt("AuthType", commandType.getIntValue());
                b.putString("AuthStatusCode", "ServerHttpStatusError : " + httpResponse[0]);
                m.setData(b);
                httpPostHandler.sendMessage(m);
                return;
            }

            // On success the raw body is passed on unparsed, and processAuthBackData parses it on
            // the handler's thread.
            String authcmdstr = httpResponse[1];
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("Code", NetWorkState.PostSuccess.value());
            b.putInt("AuthType", commandType.getIntValue());
            b.putString("AuthValue", authcmdstr);
            m.setData(b);
            httpPostHandler.sendMessage(m);
        } catch (Exception e) {
            ///// Debug通訊失敗
            if (commandType == AuthCommandType.SendDebugLog) {
                // Same guard as above: an exception while sending a debug log is only logged
                // locally, so it cannot trigger another debug log.
                Log.i(TAG, commandType + " Exception = " + e.toString());
                return;
            }
            sendDebugLog("ASGameHubAuthClient_Three", commandType.toString(), "httpPOST", UserID, "", "Exception", e.toString());


            // An SSLException on an https address shows the exception text in a long Toast.
            // runOnUiThread is needed because this code runs on a worker thread. mAct is set here,
            // because only authHttpConnection's requests get this far.
            if (e instanceof SSLException && url.contains("https")) {
                final Exception sslexception = e;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, sslexception.toString(), Toast.LENGTH_LONG).show();
                    }
                });

                Log.i("GameHubSSLexception", "" + e.toString());
            }
            // A timeout turns switchTimeOut off for all later POSTs; the current failure is still
            // reported as PostException.
            if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                switchTimeOut = false;
            }
            Log.i(TAG, "Exception = " + e.toString());
            // PostException carries e.toString() as its message, which httpPostHandler reports
            // with code -1000.
            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("Code", NetWorkState.PostException.value());
            b.putInt("AuthType", commandType.getIntValue());
            b.putString("AuthException", e.toString());
            m.setData(b);
            httpPostHandler.sendMessage(m);

        } finally {
            // Runs on every exit, including the early returns, so the flag drops once this POST
            // ends.
            isNetWorking = false;
            Log.i(TAG, commandType + " httpPost end");
        }
    }

    /**
     * http GET
     *
     * @param commandType (AuthCommandType 命令列舉)
     * @param urlstr      (String 請link的url)
     */

    private void httpGET(AuthCommandType commandType, String urlstr) {
        // Connect and read timeouts are fixed at 10 000 ms each. The body is read line by line and
        // joined without separators; readLine strips line endings, which is harmless for JSON.
        // Outcomes are posted to httpGetHandler as GetSuccess, GetError or GetException.
        Log.i(TAG, commandType + " httpGET start");
        HttpURLConnection conn = null;
        try {
            // Same downgrade to plain http as in httpPOST when NPPlayGameSDK.sslStatus is false;
            // urlstr is reassigned, so the URL and later logs use the new address.
            if (NPPlayGameSDK.sslStatus == false && urlstr.contains("https")) {
                urlstr = urlstr.replace("https", "http");
            }
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // getResponseCode performs the request, so a connect failure or timeout thrown here
            // lands in the catch as GetException.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                String line = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                input.close();
                // The flag is cleared before the message is posted, and again in finally.
                isNetWorking = false;
                String returnstr = buffer.toString();
                Message m = new Message();
                Bundle b = new Bundle();
                b.putInt("Code", NetWorkState.GetSuccess.value());
                b.putString("AuthValue", returnstr);
                b.putInt("AuthType", commandType.getIntValue());
                m.setData(b);
                httpGetHandler.sendMessage(m);
                return;
            } else {
                // Non-200 codes are logged remotely with an empty uid, since GET requests never
                // set UserID. They are posted as GetError with text such as "Get Error : 404".
                Message m;
                Bundle b;
                sendDebugLog("ASGameHubAuthClient_Three",
                        commandType.toString(),
                        "httpGet",
                        "",
                        "",
                        "Log",
                        "GetError : " + conn.getResponseCode());
                Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");
                m = new Message();
                b = new Bundle();
                b.putInt("Code", NetWorkState.GetError.value());
                b.putString("AuthValue", "Get Error : " + conn.getResponseCode());
                b.putInt("AuthType", commandType.getIntValue());
                m.setData(b);
                httpGetHandler.sendMessage(m);
                return;
            }
        } catch (Exception e) {
            // Exceptions, including malformed URLs and timeouts, become GetException with "Get
            // Exception : " followed by the exception text.
            sendDebugLog("ASGameHubAuthClient_Three",
                    commandType.toString(),
                    "httpGet",
                    "",
                    "",
                    "Exception",
                    e.toString());
            e.printStackTrace();
            Log.i(TAG, "Exception : " + e.toString());

            Message m;
            Bundle b;
            m = new Message();
            b = new Bundle();
            b.putInt("Code", NetWorkState.GetException.value());
            b.putString("AuthValue", "Get Exception : " + e.toString());
            b.putInt("AuthType", commandType.getIntValue());
            m.setData(b);
            httpGetHandler.sendMessage(m);
        } finally {
            // Disconnecting in finally releases the connection on every path, including the early
            // returns above.
            if (conn != null) {
                conn.disconnect();
            }
            isNetWorking = false;

            Log.i(TAG, commandType + " httpGET end");
        }
    }

    /**
     * Only httpPOST posts here, each time with a PostSuccess, PostError or PostException code. The
     * handler runs on the thread whose Looper was current when the client was created, so
     * listeners are called there. PostError maps to -1001 and PostException to -1000.
     */
    Handler httpPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int StateInt = msg.getData().getInt("Code");
            switch (NetWorkState.valueOf(StateInt)) {
                case PostSuccess:
                    int type = msg.getData().getInt("AuthType");
                    String cmdstr = msg.getData().getString("AuthValue");
                    NPGameLog.i(TAG, "cmdstr = " + cmdstr);
                    // Exceptions that escape processAuthBackData's own catch, such as those from
                    // notifyError, are only logged here.
                    try {
                        processAuthBackData(type, cmdstr);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                    break;
                case PostError:
                    notifyError(-1001, msg.getData().getString("AuthStatusCode"), msg.getData().getInt("AuthType"));
                    break;
                case PostException:
                    notifyError(-1000, msg.getData().getString("AuthException"), msg.getData().getInt("AuthType"));
                    break;
                default:
                    // Reached for a decoded code other than the three Post values; it reports
                    // -100099 to the auth listener with type -1.
                    onAuthHttpListener.onEvent(-100099, "error", "", -1);
                    break;
            }
        }
    };
    // ex.tool list  ,helmet
    Handler httpGetHandler = new Handler() {
        // Handles results from httpGET only. Success goes to processAuthBackData, while GetError
        // and GetException give status 2000 to the maintenance or tool-list listener; failures for
        // any other type are dropped.
        @Override
        public void handleMessage(Message msg) {
            int StateInt = msg.getData().getInt("Code");
            int type;
            switch (NetWorkState.valueOf(StateInt)) {
                case GetSuccess:
                    String cmdstr = msg.getData().getString("AuthValue");
                    NPGameLog.i(TAG, "helmetCmdstr = " + cmdstr);
                    try {
                        processAuthBackData(msg.getData().getInt("AuthType"), cmdstr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GetError:
                    type = msg.getData().getInt("AuthType");

                    // The "System Error " message embeds the same text that is passed as data,
                    // e.g. "System Error Get Error : 404".
                    if (type == AuthCommandType.GetHelmetInfo.getIntValue()) {
                        onMaintainHttpListener.onEvent(2000,
                                "System Error "+msg.getData().getString("AuthValue"),
                                msg.getData().getString("AuthValue"),
                                type);
                        return;
                    } else if (type == AuthCommandType.GetToolListState.getIntValue()
                            || type == AuthCommandType.GetToolListBookmark.getIntValue()) {
                        onToolListHttpListener.onEvent(2000,
                                "System Error "+msg.getData().getString("AuthValue"),
                                msg.getData().getString("AuthValue"),
                                type);
                        return;
                    }


                    break;
                case GetException:
                    type = msg.getData().getInt("AuthType");
                    // Exceptions use the fixed message "System Exception" and keep the detail only
                    // in the data argument.
                    if (type == AuthCommandType.GetHelmetInfo.getIntValue()) {
                        onMaintainHttpListener.onEvent(2000,
                                "System Exception",
                                msg.getData().getString("AuthValue"),
                                type);
                    } else if (type == AuthCommandType.GetToolListState.getIntValue()
                            || type == AuthCommandType.GetToolListBookmark.getIntValue()) {

                        onToolListHttpListener.onEvent(2000,
                                "System Exception",
                                msg.getData().getString("AuthValue"),
                                type);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies a stream into a byte array in 8192-byte chunks and closes the input; it returns null
     * if reading fails.
     */
    private byte[] getBytesByInputStream(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bos2 = new BufferedOutputStream(bos);
        byte[] bytes = new byte[8192];
        int len = 0;
        try {

            while ((len = bis.read(bytes)) > 0) {
                bos2.write(bytes, 0, len);

            }
            // The flush is needed because BufferedOutputStream may still hold up to 8192 bytes,
            // and toByteArray sees only what has reached the ByteArrayOutputStream.
            bos2.flush();
            bytes = bos.toByteArray();
        } catch (IOException e) {
            bytes = null;
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the output does not skip closing
            // the input.
            try {
                bos2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        return bytes;
    }

    /**
     * The Post codes come from httpPOST and the Get codes from httpGET. The ints travel in a
     * Message Bundle, and value() and valueOf(int) convert in each direction.
     */
    enum NetWorkState {
        PostSuccess(1), PostError(2), PostException(3),
        GetSuccess(4), GetError(5), GetException(6);

        private int intValue;

        private NetWorkState(int value) {
            intValue = value;
        }

        public int value() {
            return intValue;
        }

        /**
         * An overload beside the enum's built-in valueOf(String); any number other than 1 to 6
         * returns null.
         */
        public static NetWorkState valueOf(int value) {
            switch (value) {
                case 1:
                    return PostSuccess;
                case 2:
                    return PostError;
                case 3:
                    return PostException;
                case 4:
                    return GetSuccess;
                case 5:
                    return GetError;
                case 6:
                    return GetException;
                default:
                    return null;
            }
        }
    }

    /**
     * OnAuthHttpListener
     */
    public interface OnAuthHttpListener {
        /**
         * statusCode is the server status on success, or a local code: -500 for no network, -501
         * for missing AppID or AppKey, -1000 for an exception, -1001 for an HTTP status error,
         * -1002 for an unreadable body. The third argument is the raw body on success and "" on
         * errors, and the last is the command's int value.
         */
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType); // 登入api
    }
    /**
     * Receives WebAccountLogin results, with the status read from the string "Status" field.
     */
    public interface OnWebAccountListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType);
    }
    /**
     * Receives QueryOpenID, QuerySwitchOpenID, BindingOpenID and SwitchOpenID results.
     */
    public interface OnSwitchBindingHttpListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType); // 切換
    }

    /**
     * Receives GetAccTransferToken, UseAccountMigrate, TransferTokenQuery and AccountMigrateLogin
     * results.
     */
    public interface OnTransferHttpListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType); // 轉移
    }

    /**
     * Receives maintenance-query results: statusCode is the body's "code", 2000 for an HTTP error
     * or exception, or -1002 for an unreadable body.
     */
    public interface OnMaintainHttpListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType); // 維護
    }

    /**
     * Receives GetToolListState and GetToolListBookmark results, with the body's "Status" or the
     * same 2000 and -1002 failure codes.
     */
    public interface OnToolListHttpListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType); // 工具列
    }

    /**
     * Receives QueryFBConnection, FBBinding, FBSwitch and FBLogin results.
     */
    public interface OnFacebookHttpListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType);
    }
    /**
     * Receives QueryVIP results, read from the string "code" field.
     */
    public interface OnVIPHttpListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType);
    }
    /**
     * Receives FBFanPage results, read from the string "code" field.
     */
    public interface OnFBfanPageListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType);
    }
    /**
     * Receives NaverPage results, read from the string "code" field.
     */
    public interface OnNaverPageListener {
        void onEvent(int statusCode, String meg, String androidErrorCode, int AuthCommandType);
    }
    /**
     * get the first non-loopback local IP address
     *
     * @param useIPv4 true for an IPv4 address, false for an IPv6 address
     * @return the address, or "Unknow"
     */
    private String getIPAddress(boolean useIPv4) {
        // Walks every interface and address in enumeration order and returns the first
        // non-loopback address of the requested family, judged by its text form. IPv6 zone
        // suffixes are cut, so "fe80::1%wlan0" becomes "fe80::1". Returns "Unknow" when nothing
        // matches or enumeration fails.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {

                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String addr = inetAddress.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(addr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return addr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = addr.indexOf('%');
                                // drop ip6 zone suffix
                                return delim < 0 ? addr : addr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("GameHubSDK", String.valueOf(ex.getMessage()));
        }
        return "Unknow";
    }

    private String getIPAddressTT() {
        // Returns the first address that is either a non-loopback, non-link-local IPv6 or a
        // non-loopback IPv4, whichever the enumeration reaches first; otherwise it returns
        // "Unknow".
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet6Address) {
                        return inetAddress.getHostAddress();
                    }

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "Unknow";
    }

    public String getLocalIpV6() {
        // Prints every address to standard output while searching, and returns the first
        // non-loopback IPv6 address, link-local ones included. It returns null rather than
        // "Unknow" when none is found or an error occurs.
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) en.nextElement();
                Enumeration enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    System.out.println("ip1--:" + inetAddress);
                    System.out.println("ip2--:" + inetAddress.getHostAddress());

                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet6Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    @SuppressLint("NewApi")
    public String getDnsFromIp() {
        String[] dnsIpAddresses = getDnsFromCmd();
        if (dnsIpAddresses == null || dnsIpAddresses.length == 0) {
            dnsIpAddresses = getDnsFromConnectionManager(mAct);
        }

        StringBuffer sb = new StringBuffer();
        if (dnsIpAddresses != null) {
            for (int i = 0; i < dnsIpAddresses.length; i++) {
                sb.append(dnsIpAddresses[i]);
            }
        }

        return sb.toString();
    }

    private String[] getDnsFromCmd() {
        List<String> dnsServers = new LinkedList<String>();
        Process process = null;
        LineNumberReader lnr = null;
        try {
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            lnr = new LineNumberReader(new InputStreamReader(inputStream));
            String line;
            while ((line = lnr.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1) {
                    continue;
                }
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                // Only names ending in .dns or .dns1 to .dns4 are kept, and each value goes
                // through InetAddress.getByName to get its text form. An exception stops the
                // reading but keeps the servers already found.
                if (property.endsWith(".dns") || property.endsWith(".dns1") || property.endsWith(".dns2")
                        || property.endsWith(".dns3") || property.endsWith(".dns4")) {
                    InetAddress ip = InetAddress.getByName(value);
                    if (ip == null) {
                        continue;
                    }
                    value = ip.getHostAddress();
                    if (value == null || value.length() == 0) {
                        continue;
                    }
                    dnsServers.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the child process destroyed on every path, so no getprop
            // process is left running.
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return dnsServers.isEmpty() ? new String[0] : dnsServers.toArray(new String[dnsServers.size()]);
    }

    private String[] getDnsFromConnectionManager(Context context) {
        List<String> dnsServers = new LinkedList<String>();
        // Needs API 21 or later and a non-null context, otherwise it returns an empty array. It
        // collects DNS servers from every network of the same type as the active one, e.g. all
        // Wi-Fi networks when Wi-Fi is active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Get active network info
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    Network[] networks = connectivityManager.getAllNetworks();
                    for (Network network : networks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.getType() == activeNetworkInfo.getType()) {
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                            List<InetAddress> addresses = linkProperties.getDnsServers();
                            for (InetAddress address : addresses) {
                                dnsServers.add(address.getHostAddress());
                            }
                        }
                    }
                }
            }
        }
        return dnsServers.isEmpty() ? new String[0] : dnsServers.toArray(new String[dnsServers.size()]);
    }

    /**
     * get network type
     *
     * @return Wifi, 5G, 4G or Unknow
     */
    @SuppressLint("NewApi")
    private String getEventNetworkType() {
        // Defaults to "4G"; Wi-Fi gives "Wifi" and no connected network gives "Unknow". A
        // non-Wi-Fi subtype of 20 or more gives "5G", while subtypes 13 and 18 and every other
        // non-Wi-Fi subtype keep "4G"; e.g. subtype 20 gives "5G" and subtype 3 gives "4G". Uses
        // mAct, so authHttpConnection must have run first.
        String netType = "4G";
        ConnectivityManager connMService = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network info
        NetworkInfo networkInfo = connMService.getActiveNetworkInfo();

        // mobile network type (4G, 5G)
        if (networkInfo != null && networkInfo.isConnected()) {
            // get connection type
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "Wifi";
            } else {
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                        && (networkInfo.getSubtype() == 13
                        || networkInfo.getSubtype() == 18)) {
                    // subtypes 13 and 18 stay "4G"
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // stays "4G"
                } else if (networkInfo.getSubtype() >= 20) {
                    return "5G";
                }
            }
        } else {
            return "Unknow";
        }

        return netType;
    }


    /**
     * Builds a log entry and posts it on its own thread through httpPOST as SendDebugLog, whose
     * outcome is never reported to a listener. uid and key1 are added only when non-empty and must
     * not be null. Called from the failure paths of httpPOST and httpGET, and usable by any
     * caller.
     */
    public void sendDebugLog(final String projectname, final String features, final String functionname, final String uid, final String key1, final String status, final String message) {

        try {
            // Network type and IPv4 address feed only this local log line and are not sent. An
            // exception here, e.g. while mAct is still null, ends in the catch below, and no entry
            // is posted.
            String NetworkType = getEventNetworkType();
            String IPAddress = getIPAddress(true);
            Log.d(TAG, "NetworkType = " + NetworkType + ", IPAddress = " + IPAddress);

            Log.d(TAG, "sendDebugLog");

            // http parameters
            final Map<String, String> debugParams = new HashMap<String, String>();
            debugParams.put("appid", AppID);
            debugParams.put("projectname", projectname);
            debugParams.put("features", features);
            debugParams.put("functionname", functionname);
            if (uid.length() != 0) {
                debugParams.put("uid", uid);
            }
            if (key1.length() != 0) {
                debugParams.put("key1", key1);
            }
            debugParams.put("status", status);
            debugParams.put("message", message);


            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    httpPOST(AuthCommandType.SendDebugLog, DebugLogUrl, debugParams);
                }
            });
            thread.start();
        } catch (Exception e) {
            // Any failure while building the entry is only logged locally, so a diagnostics
            // problem never reaches the caller.
            Log.d(TAG, e.toString());
        }
    }
}
