/*
 * Runs a payment flow inside a transparent activity. It reads the caller's NPPayLetterParams from
 * the launching intent, checks the required fields and a stored Google Play binding, then obtains
 * an advertising ID. With that ID it posts two signed requests in order: the first fetches a web
 * account and password, the second fetches a payment page URL, which it loads in an
 * AldaTiaPayLetterView. The params object is the shared state that each step fills in for the
 * next. The activity only finishes through sendOnAldaTiaTradePayLetterFinished, which sets the
 * result code and extras.
 */
package com.aldatia.payletter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.payletter.model.NPPayLetterParams;
import com.aldatia.payletter.serverutil.HttpPostAsyncTask;
import com.aldatia.payletter.serverutil.HttpPostJSONAsyncTask;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AldaTiaPayLetter extends Activity {
    public final String PayLetterPaymentURL_tw = "https://payletter.gameportal.example/api/PayLetter/IAPURL_Get";
    /**
     * Result codes for failures of the payment-URL request (-12) and the web login request (-13);
     * both are negative like the parameter and login errors below.
     */
    private static final int ErrorCode_9sServerCreateTrade = -12;
    private static final int ErrorCode_9sServerGetWebLogin = -13;

    /**
     * Public request code and intent extra key for launching this activity; checkBundleParams
     * reads the params object back under NP_PAY_LETTER_PARAMS.
     */
    public static final int PayLetterBilling_REQUEST = 1111;
    public static final String NP_PAY_LETTER_PARAMS = "NPPayLetterParams";

    private NPPayLetterParams npPayLetterParams;
    private NPPayProgressDialog payProgressDialog = null;

    private AldaTiaPayLetterView aldaTiaPayLetterView;

    private static final String AUTH_3_DB_VERSION = "3";

    /**
     * Fixed values sent as BillingType and OSType in the requests below.
     */
    private static final String PAY_LETTER_BILLING_TYPE = "55";

    private static final String OS_TYPE_ANDROID = "1";

    private final String GetWebAccountLoginUrl = "https://api.gameportal.example/api/MemberV3/GetWebAccountLogin";

    private final String UID = "UID";
    private final String NPUID = "NPUID";
    private final String PASSWORD = "Password";

    private final String CLIENT_IP = "ClientIP";
    private final String ACCOUNT = "Account";
    private final String GAME_ROLE = "Role";
    private final String GAME_SERVER = "Server";
    private final String GAME_ORDER = "GameOrder";
    private final String DB_VERSION = "DBVersion";
    private final String BILLING_TYPE = "BillingType";
    private final String LANGUAGE = "Language";
    private final String ITEM_ID = "ItemID";
    private final String OS_VERSION = "OSVersion";
    private final String OPEN_ID = "OpenID";
    private final String OPEN_ID_CHANNEL = "OpenIDChannel";
    private final String DEVICE_ID = "DeviceID";
    private final String OS_TYPE = "OSType";
    private final String SIGN = "Sign";
    private final String PACKAGE_NAME = "PackageName";
    private final String TIME_STAMP = "Timestamp";

    public final static String CODE = "code";
    public final static String MESSAGE = "message";
    public final static String APPID = "AppID";
    private static final int ErrorCode_Params = -10;
    /**
     * The close code is the only positive result code here; both the close button and the back key
     * report it.
     */
    private static final int ErrorCode_ClosePayLetter = 2;
    private static final int ErrorCode_NotGooglePlayer = -11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty transparent layout is set before any check, so the activity shows nothing of
        // its own while dialogs and requests run.
        setUI();
        // On failure the result has already been sent and finish() called, so the return only
        // stops further work.
        if (!checkBundleParams()) {
            return;
        }

        if (!checkGoogleLogin()) {
            sendOnAldaTiaTradePayLetterFinished(ErrorCode_NotGooglePlayer, "Google Play Not Logined");
            return;
        }

        // The progress dialog stays up through the advertising ID lookup and both requests;
        // getPayLetterWebURL dismisses it only when a payment URL arrives.
        showProgressbar();
        NPPLUtil nplUtil = new NPPLUtil();
        // The listener is registered before getAdId() is called, and the login request starts only
        // from onFinish because the stored advertising ID is sent as DeviceID.
        nplUtil.setAdIdListener(this, new NPPLUtil.OnAdIdListener() {

            @Override
            public void onFinish(String advertisingId) {
                npPayLetterParams.setAdvertisingId(advertisingId);
                getWebLoginPassword();
            }
        });
        nplUtil.getAdId();
    }

    /**
     * Fetches the player's web account name and password. Status 1 stores both in the params and
     * continues to getPayLetterWebURL. Any other status, a null response or an exception ends the
     * activity with ErrorCode_9sServerGetWebLogin, with the status or "connect error" appended to
     * the message.
     */
    private void getWebLoginPassword() {
        String errorMsg = "GamePortal TradeId Info Create Fail";
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(APPID, npPayLetterParams.getAppId());
            params.put(PACKAGE_NAME, this.getPackageName());
            params.put(OPEN_ID_CHANNEL, npPayLetterParams.getOpenIDChannel());
            params.put(OPEN_ID, npPayLetterParams.getOpenid());
            params.put(NPUID, npPayLetterParams.getUid());
            params.put(DEVICE_ID, npPayLetterParams.getAdvertisingId());
            params.put(OS_TYPE, OS_TYPE_ANDROID);
            params.put(LANGUAGE, getLanguage());
            params.put(OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            // The signature is the MD5 of uid, apiKey, package name, appId and apiKey
            // concatenated. For example, uid "42", apiKey "k", package "p" and appId "7" hash the
            // string "42kp7k".
            StringBuilder sbSign = new StringBuilder();
            sbSign.append(npPayLetterParams.getUid())
                    .append(npPayLetterParams.getApiKey())
                    .append(this.getPackageName())
                    .append(npPayLetterParams.getAppId())
                    .append(npPayLetterParams.getApiKey());

            params.put(SIGN, NPUtil.MD5(sbSign.toString()));

            HttpPostAsyncTask asyncTask = new HttpPostAsyncTask(params, null);
            asyncTask.execute(GetWebAccountLoginUrl);

            // get() waits for the POST to finish; a null result is treated as a connection error
            // in the else branch below.
            String result = asyncTask.get();

            // the response carries the account password, so it is not logged
            JSONObject jObj = null;
            int status = -1;
            if (result != null) {
                jObj = new JSONObject(result);
                status = jObj.getInt("Status");
                if (status == 1) {
                    npPayLetterParams.setPassword(jObj.getString(PASSWORD));
                    npPayLetterParams.setAccount(jObj.getString(ACCOUNT));
                    getPayLetterWebURL();
                    return;
                } else {
                    errorMsg = errorMsg + " : " + status;
                    NPPLLog.d(errorMsg);
                    sendOnAldaTiaTradePayLetterFinished(ErrorCode_9sServerGetWebLogin, errorMsg);
                    return;
                }
            } else {
                errorMsg += " : connect error";
                NPPLLog.d(errorMsg);
                sendOnAldaTiaTradePayLetterFinished(ErrorCode_9sServerGetWebLogin, errorMsg);
                return;
            }
        } catch (Exception e) {
            NPPLLog.d("tradeIdCreate Exception : " + e.toString());
            e.printStackTrace();
            sendOnAldaTiaTradePayLetterFinished(ErrorCode_9sServerGetWebLogin, errorMsg);
        }
    }

    /**
     * Requests the payment page URL and shows it. It needs the password and account set by
     * getWebLoginPassword, so it must only be called after that request succeeds. A Code other
     * than 1, a null response or an exception ends the activity with
     * ErrorCode_9sServerCreateTrade.
     */
    private void getPayLetterWebURL() {
        // The same millisecond timestamp goes into the signature and the Timestamp field, so the
        // server can rebuild the hash. For example, appId "7", apiKey "k" and time "1000" hash
        // "7k1000gameportalk".
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put(APPID, npPayLetterParams.getAppId());
        params.put(OS_TYPE, OS_TYPE_ANDROID);
        params.put(SIGN, NPUtil.MD5(npPayLetterParams.getAppId() + npPayLetterParams.getApiKey() + timeStamp + "gameportal" + npPayLetterParams.getApiKey()));
        params.put(TIME_STAMP, timeStamp);
        params.put(PACKAGE_NAME, this.getPackageName());
        params.put(LANGUAGE, getLanguage());

        params.put(UID, npPayLetterParams.getUid());
        params.put(GAME_ROLE, npPayLetterParams.getRoleId());
        params.put(GAME_SERVER, npPayLetterParams.getServerId());
        params.put(BILLING_TYPE, PAY_LETTER_BILLING_TYPE);
        params.put(ITEM_ID, npPayLetterParams.getItemId());
        params.put(GAME_ORDER, npPayLetterParams.getOrderId());

        params.put(PASSWORD, npPayLetterParams.getPassword());
        params.put(ACCOUNT, npPayLetterParams.getAccount());
        params.put(CLIENT_IP, getLocalIPAddress());

        HttpPostJSONAsyncTask asyncTask = new HttpPostJSONAsyncTask(params, null);
        if(npPayLetterParams.isTestMode()){
            asyncTask.execute(PayLetterPaymentURL_tw);
        }else{
            asyncTask.execute(PayLetterPaymentURL_tw);
        }

        String errorMsg = "GamePortal TradeId Info Create Fail";
        try {
            String result = asyncTask.get();

            NPPLLog.d(result);
            int code;
            if (result != null) {
                JSONObject jObj = new JSONObject(result);
                code = jObj.getInt("Code");
                // Code 1 means success, and "Result" then holds the URL to load.
                if (code == 1) {
                    final String paymentURL = jObj.getString("Result");
                    payProgressDialog.dismiss();
                    // The view is built and set as content through runOnUiThread, because Android
                    // views must be created and attached on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The new view replaces the empty layout from setUI, and the close
                            // button ends the activity with the same code as the back key.
                            aldaTiaPayLetterView = new AldaTiaPayLetterView(AldaTiaPayLetter.this);
                            aldaTiaPayLetterView.webView.loadUrl(paymentURL);
                            aldaTiaPayLetterView.imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendOnAldaTiaTradePayLetterFinished(ErrorCode_ClosePayLetter, "Close PayLetter Payment");
                                }
                            });
                            setContentView(aldaTiaPayLetterView);
                        }
                    });
                } else {
                    errorMsg = errorMsg + " : " + code;
                    NPPLLog.d(errorMsg);
                    sendOnAldaTiaTradePayLetterFinished(ErrorCode_9sServerCreateTrade, errorMsg);
                }
            } else {
                errorMsg += " : connect error";
                NPPLLog.d(errorMsg);
                sendOnAldaTiaTradePayLetterFinished(ErrorCode_9sServerCreateTrade, errorMsg);
            }
        } catch (Exception e) {
            NPPLLog.d("tradeIdCreate Exception : " + e.toString());
            e.printStackTrace();
            sendOnAldaTiaTradePayLetterFinished(ErrorCode_9sServerCreateTrade, errorMsg);
        }
    }

    /**
     * Maps the stored language index to a locale string: for example "3" gives ko_KR, and any
     * number outside 0 to 4 gives en_US. A non-numeric stored value makes parseInt throw
     * NumberFormatException.
     */
    private String getLanguage() {
        switch (Integer.parseInt(LocalData.getNPLanuage(this, true))) {
            case 0:
                return "en_US";
            case 1:
                return "zh_TW";
            case 2:
                return "zh_CN";
            case 3:
                return "ko_KR";
            case 4:
                return "ja_JP";
            default:
                return "en_US";
        }
    }


    /**
     * Treats an empty stored binding value as "not logged in to Google Play".
     */
    private boolean checkGoogleLogin()
    {
        String gp_uid = getIfGooglePlayLoginUID(this);
        NPPLLog.d("GooglePlayLogin : " + gp_uid);

        if (gp_uid.equals(""))
            return false;
        return true;
    }
    private boolean checkBundleParams()
    {
        // A missing extra or an object of another type yields null or a ClassCastException here.
        npPayLetterParams = (NPPayLetterParams) this.getIntent().getSerializableExtra(NP_PAY_LETTER_PARAMS);
        // Debug logging is configured before the null check so the error path below already logs
        // under it. Missing params turn debug mode off.
        NPPLLog.SetDebugMode(npPayLetterParams != null && npPayLetterParams.isDebugMode());

        if (npPayLetterParams == null) {
            sendOnAldaTiaTradePayLetterFinished(ErrorCode_Params, "NPPayLetterParams is null");
            return false;
        }

        // Fields are checked in this order, and only the first empty one is reported. For example,
        // a null ApiKey sends the message "ApiKey" followed directly by "is null or empty".
        if (isParamNullOrEmpty(npPayLetterParams.getAppId(), "AppId"))
            return false;
        if (isParamNullOrEmpty(npPayLetterParams.getApiKey(), "ApiKey"))
            return false;
        if (isParamNullOrEmpty(npPayLetterParams.getRoleId(), "RoleId"))
            return false;
        if (isParamNullOrEmpty(npPayLetterParams.getServerId(), "ServerId"))
            return false;
        // Only runs after all required fields pass, since it writes into the params object.
        setOpenIdInfo();
        return true;
    }

    /**
     * Returns true after it has already sent the error result and finished the activity, so
     * callers only need to stop.
     */
    private boolean isParamNullOrEmpty(String param, String title) {
        if (param == null || param.equals("")) {
            String errorMsg = title + "is null or empty";
            NPPLLog.e(errorMsg);
            sendOnAldaTiaTradePayLetterFinished(ErrorCode_Params, errorMsg);
            return true;
        }
        return false;
    }

    /**
     * A stored Google Play open ID takes precedence over a Facebook one. If neither is stored, the
     * open ID and channel stay as the caller supplied them.
     */
    private void setOpenIdInfo() {
        if (LocalData.getOpenID(this, false).compareTo("") != 0 && LocalData.getOpenID(this, false).length() != 0) {
            npPayLetterParams.setOpenid(LocalData.getOpenID(this, true));
            npPayLetterParams.setOpenIDChannel("GooglePlay");
            return;
        }
        if (LocalData.getFBOpenID(this, false).compareTo("") != 0 && LocalData.getFBOpenID(this, false).length() != 0) {
            npPayLetterParams.setOpenid(LocalData.getFBOpenID(this, true));
            npPayLetterParams.setOpenIDChannel("FB");
        }
    }

    private void setUI() {
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams rl_parm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setPadding(0, 0, 0, 0);
        rl.setBackgroundColor(Color.TRANSPARENT);
        rl.setLayoutParams(rl_parm);
        setContentView(rl);
    }

    /**
     * Reads the "npBindingChannel" entry of the private "DATA" preferences, mapping a missing or
     * null value to an empty string.
     */
    private String getIfGooglePlayLoginUID(Context context) {
        SharedPreferences mPreference = context.getSharedPreferences("DATA", MODE_PRIVATE);
        String UID = mPreference.getString("npBindingChannel", "");

        if (UID == null) {
            UID = "";
        }

        return UID;
    }

    /**
     * The code is used as the activity result code and is also stored in extras under "code", with
     * the text under "message". The extras are added to the launching intent, which is returned as
     * the result data.
     */
    private void sendOnAldaTiaTradePayLetterFinished(int code, String message) {
        Intent data = this.getIntent();
        Bundle bundle = new Bundle();
        NPPLLog.d("set code and message " + code + "  " + message);
        bundle.putInt(CODE, code);
        bundle.putString(MESSAGE, message);

        data.putExtras(bundle);
        setResult(code, data);
        this.finish();
    }

    private void showProgressbar() {
        try {
            // The dialog is created once and reused. Any failure to show it is only logged, and
            // the flow continues without it.
            if (payProgressDialog == null) {
                payProgressDialog = NPPayProgressDialog.createDialog(this);
            }
            payProgressDialog.setCancelable(false);
            payProgressDialog.setMessage("確認中，請稍後");

            payProgressDialog.show();
        } catch (Exception e) {
            NPPLLog.d("Can't show progress bar \n" + e.toString());
        }
    }

    /**
     * Returns the first non-loopback IPv4 address found while walking interfaces in enumeration
     * order. It returns "unknown" if there is none or a SocketException occurs; IPv6 addresses are
     * skipped.
     */
    private String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return "unknown";
    }

    /**
     * The back key ends the flow with the same close code as the close button instead of a plain
     * finish.
     */
    @Override
    public void onBackPressed()
    {
        sendOnAldaTiaTradePayLetterFinished(ErrorCode_ClosePayLetter, "Close PayLetter Payment");
    }
}
