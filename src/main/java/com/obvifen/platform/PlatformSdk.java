/*
 * Connects the game's platform interface (the IQdSDKAbstract overrides) to a common SDK: each
 * request builds an optional parameter map and passes an integer case id to
 * CommonSdkFactory.getSdk(mContext, callback).doCallFunc, many of them posted to the activity's UI
 * thread. Replies come back through the single callback field, whose commonCallFunc switches on a
 * case id and hands data to scripts via PlatformInterfaceManager.CallScriptFunc, to
 * PlatformHelper, or to Unity. userInfoMap holds the current role's data; _QdsetUserInfo and the
 * level-change statistic fill it, and doStatistic copies it into role reports. The flags
 * canenterserver, haveMessage and invokeCreateRoleFail decide when the enter-server and
 * create-role reports go out, and logout resets them. _QdSendStatistic routes named events first
 * through a fixed list of event names, then through PlatformSdkAction.sHashMap.
 */
package com.obvifen.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.ResUtil;
import com.obvifen.x3dgame.lib.IQdSDKAbstract;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one Activity, which _Qdinit stores. Every SDK call passes that Activity
 * together with the shared callback object, so both must be set before the first request is made.
 */
public class PlatformSdk extends IQdSDKAbstract {
    private static final String TAG = PlatformSdk.class.getName();

    private static String logPath;
    private static boolean isChangeAccount;
    /**
     * Set by _Qdinit and read by every method that reaches the SDK or posts to the UI thread. It
     * stays null until _Qdinit runs, and the constructor calls _Qdinit right away.
     */
    private Activity mContext = null;
    /**
     * Set to 1 by login-success replies 110 and 115 and passed as is to
     * PlatformHelper.loginResult. It goes back to 0 when the game calls _Qdlogout and when
     * logout-success reply 120 arrives.
     */
    private int mLoginState = 0; // 0 : undefine; 1 : login success
    /**
     * Null means no role data is known, and doStatistic then returns without sending anything.
     * Most paths create it lazily as a ConcurrentHashMap, but the Create_Role_Time path creates a
     * plain HashMap. Logout-success reply 120 sets it back to null.
     */
    private Map<String, Object> userInfoMap = null;

    private boolean mEnterServerSendStatic = false;
    private boolean mCreateRoleSendStatic = false;
    private boolean mLevelChangeSendStatic = false;
    // ctime dirty flag
    private boolean hasCTimeDirty = false;
    private String  userCTime = "";
    public static boolean isSdkExit = false;
    /**
     * Filled only inside the UI-thread runnable posted by _Qdinit, so it is null until that
     * runnable has run. It is then sent under "appid" in the init request.
     */
    private String CommonSDK_AppID = null;
    private String CommonSDK_AppKey = null;
    /**
     * True allows one enterServer report. _QdsetUserInfo clears it after sending that report, and
     * both _Qdlogout and logout-success reply 120 set it back to true, so the report goes out once
     * per login.
     */
    private boolean canenterserver=true;
    /**
     * Becomes true once _QdsetUserInfo has run since the last logout success. A createRole report
     * is only sent while this is true; otherwise the request is deferred.
     */
    private boolean haveMessage = false;
    /**
     * Records a createRole report that doStatistic could not send because no user info had arrived
     * yet. The next _QdsetUserInfo call sends it once and clears the flag.
     */
    private boolean invokeCreateRoleFail = false;

    /**
     * The callback field initializer has already run when this body executes, because instance
     * initializers run before the constructor body. That is why _Qdinit can pass callback safely
     * here.
     */
    public PlatformSdk(Activity activity) {
        _Qdinit(activity);
        Log.e("x3dgame", "onCreate==============12");
    }

    @Override
    public void _Qdinit(final Activity context) {
        // Stored before the runnable is posted, so the runnable and any later call from another
        // thread see the same Activity.
        mContext = context;
        Log.i(TAG, "qd init call.");
        // Initialization is only posted here, so this method returns before the SDK has been
        // initialized or the manifest values have been read.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //在这里获取我们配置的CommonSdk_AppId和CommonSdk_AppKey（去掉前8个字符）
                try {
                    // The two values come from the application's manifest meta-data, which is read
                    // with GET_META_DATA.
                    ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                    CommonSDK_AppID = info.metaData.getString("CommonSDK_AppID");
                    // Example of the trim: a stored value "ABCDEFGH12345" becomes "12345".
                    CommonSDK_AppID = CommonSDK_AppID.substring(8);
                    CommonSDK_AppKey = info.metaData.getString("CommonSDK_AppKey");
                    CommonSDK_AppKey = CommonSDK_AppKey.substring(8);
                    Log.e("x3dgame","CommonSDK_AppID : " + CommonSDK_AppID);
                } catch (PackageManager.NameNotFoundException e) {
                    // When the package lookup fails, both fields keep their previous values (null
                    // on the first init), and the init request below is still sent with them.
                    Log.e(TAG, "Can't Read the appid and token from mainfest");
                    e.printStackTrace();
                }
                Map<String, Object> initMap = new HashMap<String, Object>();
                initMap.put("appid", CommonSDK_AppID);
                initMap.put("appkey", CommonSDK_AppKey);
                // Id 1 carries appid and appkey and is sent before id 4004, which has no
                // parameters. Both are sent in the same UI-thread turn, so their order is fixed.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        1, null, initMap, null);
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        4004, null , null,null);
            }
        });
    }


    @Override
    public String _QdgetError(String key) {
        // Returns null for every key; no error text is ever produced.
        return null;
    }

    @Override
    public void _Qdexit() {
        print("game call sdk exit");
        // Id 11 with no parameters. The exit paths in the callback (reply 142 and the confirm
        // button of reply 144) also call this before the process ends.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                11, null, null, null);
    }

    @Override
    public boolean _QdisSdkQuit() {
        // Always returns true, whatever the SDK state.
        return true;
    }
    /**
     * Returns the lowercase hex MD5 of text, encoded with the platform default charset: 16 digest
     * bytes give 32 hex characters. Returns an empty string if the MD5 algorithm is unavailable.
     * Used only to sign the login reply.
     */
    private static String Md5(String text) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes());
            byte b[] = md5.digest(); // 16位的byte[]
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                int i = b[offset];
                // Java bytes are signed, so negative values are moved into 0..255 before
                // formatting. For example, byte -1 becomes 255 and prints as "ff", and byte 10 is
                // padded to "0a" so every byte gives exactly two characters.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");// 不足两位的话补0
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Each lifecycle forward calls the superclass first and then sends one id with no parameters,
     * on the caller's thread: onStart 1005, onStop 1006, onRestart 1007, onResume 1000 and onPause
     * 1001.
     */
    @Override
    public void _QdonStart() {
        print("game call sdk onStart");
        super._QdonStart();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1005, null, null, null);
    }

    @Override
    public void _QdonStop() {
        print("game call sdk onStop");
        super._QdonStop();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1006, null, null, null);
    }

    @Override
    public void _QdonRestart() {
        print("game call sdk onRestart");
        super._QdonRestart();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1007, null, null, null);
    }

    @Override
    public void _QdonNewIntent(Intent intent) {
        print("game call sdk onNewIntent");
        super._QdonNewIntent(intent);
        // The new Intent is passed under "intent" with id 1008.
        Map<String, Object> m = new HashMap<>();
        m.put("intent", intent);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1008, null, m, null);
    }

    @Override
    public void _QdonResume() {
        print("game call sdk onResume");
        super._QdonResume();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1000, null, null, null);
        Log.i(TAG, "_QdonResume end");
    }

    @Override
    public void _QdonPause() {
        print("game call sdk onPause");
        super._QdonPause();
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1001, null, null, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void _QddoSdkQuit(final Runnable run) {
        print("game call sdk quit");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory
                        .getSdk(mContext, callback)
                        .doCallFunc(17, null, null, run);
            }
        });

    }

    @Override
    public void _QdonDestory() {
        // Unlike the other lifecycle forwards, id 1002 is posted to the UI thread instead of being
        // sent on the caller's thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory
                        .getSdk(mContext, callback)
                        .doCallFunc(1002,
                                null, null, null);
            }
        });
    }

    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
        super._QdonActivityResult(requestCode, resultCode, data);
        print("game call sdk on activity result");
        // requestCode and resultCode are autoboxed Integers; data goes in as the Intent, which may
        // be null. The map is sent with id 1003.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("requestCode", requestCode);
        dataMap.put("resultCode", resultCode);
        dataMap.put("data", data);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                1003, null, dataMap, null);
    }

    @Override
    public void _QdopenLogin() {
        print("game call sdk openlogin");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both steps run in one UI runnable, so the script learns whether the webus plugin
                // is present ("1" or "0" for customer_is_open) before login request 18 is sent.
                if (QdPluginsManager.getInstance().hasWebusPlugin()) {
                    PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "1");
                } else {
                    PlatformInterfaceManager.Instance().CallScriptFunc("customer_is_open", "0");
                }
                CommonSdkFactory
                        .getSdk(mContext, callback)
                        .doCallFunc(18, null,
                                null, null);
            }
        });

    }

    @Override
    public void _Qdlogin(final String username, final String passwd,
            final String ext, final Object objext) {
        print("game call sdk login");
        // The map is built on the caller's thread and then captured by the runnable. Every
        // argument, null or not, is sent under its key with id 2.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("passwd", passwd);
        params.put("strparam", ext);
        params.put("objparam", objext);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        2, null, params, null);
            }
        });

    }

    @Override
    public void _Qdlogout(final String ext) {
        // The local login state and the enterServer permission are reset as soon as the game asks
        // to log out, before the SDK confirms it. Reply 120 later clears userInfoMap and
        // haveMessage.
        mLoginState = 0;
        canenterserver=true;
        print("game call sdk logout");
        final Map<String, Object> params = new HashMap<String, Object>();
        // The ext argument is sent under the key "username" with id 10.
        params.put("username", ext);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        10, null, params, null);
            }
        });
    }

    @Override
    public int _QdgetLoginState(final String ext) {
        print("game call sdk login state");
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", ext);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        12, null, params, null);
            }
        });
        // Returns 0 at once. Request 12 only runs later on the UI thread, so this value does not
        // reflect that request's result.
        return 0;
    }

    @Override
    public String _QdgetChannelId() {
        // The ditch id comes from QdPlatInfo with surrounding whitespace trimmed.
        return QdPlatInfo.getInstance().getDitchId().trim();
    }

    @Override
    public String _QdgetPlatformAppId() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The manifest is read again on each call, with the same eight-character trim as
            // _Qdinit. Returns the text "error" when the package lookup fails.
            return info.metaData.getString("CommonSDK_AppID").substring(8);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "error";
        }
    }

    @Override
    public void _QdopenUserPanel() {
        print("game call openUserPanel");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Id 9 with no parameters, posted to the UI thread.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        9, null, null, null);
            }
        });
    }

    @Override
    public void _QdopenPay(int chargeId, int amount, int price, int pid,
            int sid, int rid, String platformUserId, String platformUserName,
            String serverName, String moneyName, float exchange,
            String roleName, String extra, String ext1, String ext2,
            String ext3) {
        print("game call sdk open pay");

        // Numbers are converted with String.valueOf (pid 3 becomes "3"; exchange 1.5f becomes
        // "1.5"). String arguments are stored as given, so they may be null. The finished map goes
        // out with id 7 on the UI thread.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("pid", String.valueOf(pid));
        Log.i("testPay==", " pid is: "+pid);
        params.put("chargeId", String.valueOf(chargeId));
        Log.i("testPay==", " chargeId is: "+chargeId);
        params.put("price", String.valueOf(price));
        Log.i("testPay==", " price is: "+price);
        params.put("amount", String.valueOf(amount));
        Log.i("testPay==", " amount is: "+amount);
        params.put("rid", String.valueOf(rid));
        Log.i("testPay==", " rid is: "+rid);
        params.put("platformUserId", platformUserId);
        Log.i("testPay==", " platformUserId is: "+platformUserId);
        params.put("platformUserName", platformUserName);
        Log.i("testPay==", " platformUserName is: "+platformUserName);
        params.put("sid", String.valueOf(sid));
        Log.i("testPay==", " sid is: "+sid);
        params.put("serverName", serverName);
        Log.i("testPay==", " serverName is: "+serverName);
        params.put("moneyName", moneyName);
        Log.i("testPay==", " moneyName is: "+moneyName);
        params.put("exchange", String.valueOf(exchange));
        Log.i("testPay==", " exchange is: "+exchange);
        params.put("roleName", roleName);
        Log.i("testPay==", " roleName is: "+roleName);
        // amount and moneyName are joined with no separator: amount 60 with moneyName "coin" gives
        // "60coin".
        params.put("description", amount + moneyName);
        params.put("extra",extra);
        Log.i("testPay==", " extra is: "+extra);
        params.put("ext1",ext1);
        Log.i("testPay==", " ext1 is: "+ext1);
        params.put("ext2", ext2);
        Log.i("testPay==", " ext2 is: "+ext2);
        params.put("ext3", ext3);
        Log.i("testPay==", " ext3 is: "+ext3);
        // A fixed gameName literal is added to every pay request.
        params.put("gameName", "\u7d2b\u9752\u53cc\u5251");
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        7, null, params, null);
            }
        });
    }

    @Override
    public void _QdshowDialog(String title, String content) {
    }


    @Override
    public void _QdplayAnimation() {
    }

    @Override
    public void _QdopenYYBLogin(int actid) {
    }

    @Override
    public void _QdsetUserInfo(final int pid, final int serverId,
            final int roleId, final String platformUserId,
            final String platformUserName,
            final String serverName,
            final String roleName,
            int roleLevel,
            final String ext) {

        print("game call sdk set User Info");

        // Created lazily. It then lives until logout-success reply 120 sets it to null, so values
        // from earlier calls remain unless overwritten.
        if(this.userInfoMap == null) {
            this.userInfoMap = new ConcurrentHashMap<String, Object>();
        }

        //服务器名为空时的逻辑.
        String serName = (serverName==null || serverName.length()==0) ? serverId+"服":serverName;

        // String.valueOf turns a null argument into the text "null", so every value stored here is
        // non-null, which the ConcurrentHashMap requires.
        this.userInfoMap.put("pid", String.valueOf(pid));
        this.userInfoMap.put("rid", String.valueOf(roleId));
        this.userInfoMap.put("platformUserId", String.valueOf(platformUserId));
        this.userInfoMap.put("platformUserName", String.valueOf(platformUserName));
        this.userInfoMap.put("sid", String.valueOf(serverId));
        this.userInfoMap.put("serverName", String.valueOf(serName));
        this.userInfoMap.put("roleName", String.valueOf(roleName));
        this.userInfoMap.put("roleLevel", String.valueOf(roleLevel));

        // haveMessage is set just before the test, so the test depends only on canenterserver. The
        // first call after a login reports enterServer; later calls only refresh the map.
        this.haveMessage = true;

        if(canenterserver&&haveMessage){
            doStatistic("enterServer");
            canenterserver=false;
        }
        // Sends a createRole report that doStatistic deferred earlier. Unlike doStatistic, it
        // sends id 2001 on the caller's thread and passes the live userInfoMap, not a copy.
        if(invokeCreateRoleFail){
            invokeCreateRoleFail = false;
            CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                    2001, null, this.userInfoMap, null);
        }
    }

    private void print(final String str) {
        // Logs every message at error level under the fixed tag "GamePlatform"; the empty-string
        // prefix turns a null argument into "null".
        Log.e("GamePlatform", "" + str);
    }

    /**
     * This one listener is passed to every getSdk call here, so all SDK replies arrive in
     * commonCallFunc and are told apart only by caseId.
     */
    ICommonCallback callback = new ICommonCallback() {

        @Override
        public void commonCallFunc(int caseId, int sdkId, String funcName,
                Bundle bundle) {
            print("common Call Func");
            switch (caseId) {
            case 100:
                print("sdk do init success");
                break;
            case 101:
                print("sdk do init fail");
                break;
            case 110:
            case 115:
                // Replies 110 and 115 are handled the same way, as login success.
                mLoginState = 1;
                ArrayList<String> keys = new ArrayList<String>();
                ArrayList<String> extreamList = new ArrayList<String>();
                // Keys are sorted so the signature string does not depend on Bundle order. Every
                // value is cast to String, so a non-String value would throw ClassCastException.
                for(String key : bundle.keySet()){
                    keys.add(key);
                }
                Collections.sort(keys);
                String sortParams = "";
                for(int i = 0;i < keys.size();i++){
                    String key = keys.get(i);
                    String value = (String)bundle.get(key);
                    print(key+" : "+value);
                    // Example: a bundle {uid:"7", token:"ab"} sorts to keys [token, uid], giving
                    // sortParams "ab7" and extrames ["token","ab","uid","7"].
                    sortParams += value;
                    extreamList.add(key);
                    extreamList.add(value);
                }
                print(sortParams);
                // Only replies whose sdkId is 10 get an extra "sign" pair holding Md5 of the
                // joined values, for example the MD5 hex of "ab7".
                if(sdkId == 10){
                    extreamList.add("sign");
                    extreamList.add(Md5(sortParams));
                }
                String[] extrames = new String[extreamList.size()];
                extrames = extreamList.toArray(extrames);
                // extrames always holds key/value pairs, so its length is even and i+1 stays in
                // range.
                for(int i = 0;i < extrames.length;i += 2){
                    print(extrames[i]+" :  "+extrames[i+1]);
                }
                // The login result goes to PlatformHelper with state 1, three empty strings and
                // the flattened key/value array.
                PlatformHelper.loginResult(mLoginState, "", "", "", extrames);
                break;
            case 111:
                print("sdk do login fail");
                break;
            case 113:
                print("sdk do login cancel");
                break;
            case 120:
                print("sdk do logout success");
                // Logout success clears all role state so the next login starts fresh: no user
                // info, enterServer allowed again, and createRole reports deferred until user info
                // arrives.
                mLoginState = 0;

                userInfoMap = null;
                canenterserver=true;
                haveMessage = false;

                Logout();

                break;
            case 121:
                print("sdk do logout fail");
                break;

            case 142:
            	print("sdk do game exit");
            	// Sends SDK exit id 11, then finishes the Activity and ends the process.
            	_Qdexit();
            	exit();
            	break;
            case 144:
                print("sdk do game exit confirm");
                // The four texts are looked up by resource name through ResUtil on the callback's
                // thread, before the dialog work is posted to the UI thread.
                final String tipStr = mContext.getString(ResUtil.getStringId(mContext,
                                    "tip_str"));
                final String descStr = mContext.getString(ResUtil.getStringId(mContext,
                                    "ready_exit_game"));
                final String yesStr = mContext.getString(ResUtil.getStringId(mContext,
                                    "submit_str"));
                final String noStr = mContext.getString(ResUtil.getStringId(mContext,
                                    "cancel_str"));
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //端上自己退出的提示框
                        if (PlatformInterfaceDelegation.exit_flag) {
                            PlatformInterfaceManager.Instance().CallScriptFunc("exit_game", "");
                        } else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(descStr);
                            builder.setTitle(tipStr);
                            builder.setPositiveButton(yesStr,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Log.e("x3dgame", "GameMain -- > QuitGame");
                                            // Confirming tells Unity's GameMain object to run
                                            // QuitGame, sends SDK exit id 11, then ends the
                                            // process. Cancelling only dismisses the dialog.
                                            UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                                            _Qdexit();
                                            System.exit(0);
                                        }
                                    });
                            builder.setNegativeButton(noStr,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                });
                break;
            case 143:
            	print("sdk do game exit cancel");
            	break;
            case 6000:
                // The message goes to the script's LogBySDK even when the bundle is null, in which
                // case it is empty. Missing keys print as null: tag "net", step "2" and log "ok"
                // with no ip give "(ip:null)(tag:net)(step:2)(log:ok)".
                String log = "";
                try{
                    if(bundle != null){
                        String ip = (String)bundle.get("ip");
                        String tag = (String)bundle.get("tag");
                        String step = (String)bundle.get("step");
                        String logtext = (String)bundle.get("log");
                        log = "(ip:"+ip+")(tag:"+tag+")(step:"+step+")(log:"+logtext+")";
                    }
                    PlatformInterfaceManager.Instance().CallScriptFunc("LogBySDK", log);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

                case 5001:
                {
                    // This return leaves commonCallFunc entirely; no code follows the switch, so
                    // it acts like break.
                    if (null == bundle) {
                        return;
                    }
                    Log.e("SELECTS", "game call Do_Retuen_Anti_Sign:" + bundle.toString());
                        // Each key is forwarded on its own when present: user_type goes to the
                        // script's Anti function and gift_qualification to Anti_gift.
                        if (bundle.containsKey("user_type")) {
                            String user_type = bundle.getString("user_type");
                            PlatformInterfaceManager.Instance().CallScriptFunc("Anti", user_type);
                        }
                        if (bundle.containsKey("gift_qualification")) {
                            String gift_qualification = bundle.getString("gift_qualification");
                            PlatformInterfaceManager.Instance().CallScriptFunc("Anti_gift", gift_qualification);
                        }
                }
                break;
                case 4000:
                {
                    if (null == bundle) {
                        return;
                    }
                    // Nothing happens unless pay_msg is present. type "1" sends it to Eject_PayMsg
                    // and type "2" to PayLimit_ToReal; any other or missing type is ignored.
                    if (bundle.containsKey("pay_msg")) {
                        String type = bundle.getString("type");
                        String data = bundle.getString("pay_msg");
                        if (type != null && type.equals("1")) {
                            PlatformInterfaceManager.Instance()
                                    .CallScriptFunc("Eject_PayMsg", data);
                        } else if (type != null && type.equals("2")) {
                            PlatformInterfaceManager.Instance()
                                    .CallScriptFunc("PayLimit_ToReal", data);
                        }
                    }
                }
                    break;
                case 2001:
                {
                    if(null == bundle){
                        Log.e("SELECTS", "game call Do_Can_Select_Server is null");
                    } else {
                        Log.e("SELECTS", "game call Do_Can_Select_Server:" + bundle.toString());
                        // canselect is passed to selectS_call as read, and may be null when the
                        // key is absent.
                        String canSelect = bundle.getString("canselect");
                        PlatformInterfaceManager.Instance().CallScriptFunc("selectS_call", canSelect);
                    }
                }
                    break;
                case 1200:{

                    print("Do_Send_Webus_Data");

                    // The bundle names which script function is called. String.valueOf turns a
                    // missing key into the text "null", for both the data and the function name.
                    String webusstr = String.valueOf(bundle.get("webus_num"));
                    String webusCallback = String.valueOf(bundle.get("webus_callback")) ;
                    Log.d(TAG,"CallScriptFunc " +  webusCallback + " data " + webusstr);
                    PlatformInterfaceManager.Instance().CallScriptFunc(webusCallback , webusstr);
                }
                break;

            default:
                break;
            }
        }
    };

    private void exit() {
        // Finishes the Activity, then stops the process with exit status 0.
        mContext.finish();
        System.exit(0);
    }

    private void Logout() {
        // Invoked from reply 120, so PlatformHelper hears about a logout only after the SDK
        // reports success.
        PlatformHelper.logoutCallback();
    }

    @Override
    public void _QdFirstRecharge(String json) { 
        Log.d(TAG, "_QdFirstRecharge");
        // The JSON text is not parsed here; it is passed as is under "json" with id 166.
        Map<String, Object> rechargeData = new HashMap<String, Object>();
        rechargeData.put("json", json);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(166,
            null, rechargeData, null);
    }


    @Override
    public void _QdQQVPlus() {
        Log.d(TAG, "_QdQQVPlus");
        // Id 170 with no parameters, sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(170, null, null, null);
    }

    /**
     * Handles an event in up to two stages. Named events in the first switch send their id and
     * return. Any other type, and any JSONException in the first stage, falls through to the
     * PlatformSdkAction.sHashMap lookup. type must be non-null, since switching on a null String
     * throws NullPointerException.
     */
    @Override
    public void _QdSendStatistic(String type, String webusstr) {

        print("_QdSendStatistic, type:" + type + ", msg:" + webusstr);
        ObvifenLoggerHelper.info(TAG , "_QdSendStatistic type = " + type + ",msg = " + webusstr);

        try {

            JSONObject json = null;
            // A null, empty or "[]" payload leaves json null; only events that read no fields can
            // then be sent.
            if(webusstr != null && !webusstr.equals("") && !webusstr.equals("[]")) {
                json = new JSONObject(webusstr);
            }
            // Raw map filled with values copied straight from the JSON payload, keyed by the same
            // event-parameter names.
            Map map = new HashMap();
            switch(type) {
                case "EVENT_NAME_GET_LEVEL" :
                    // JSONObject.get throws JSONException for a missing key, so one absent field
                    // stops this event being sent and sends control to the action-map stage.
                    map.put("EVENT_PARAM_LEVEL_TYPE",json.get("EVENT_PARAM_LEVEL_TYPE"));
                    map.put("EVENT_PARAM_LEVEL_AMOUNT",json.get("EVENT_PARAM_LEVEL_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            117, null, map , null);
                    return;
                case "EVENT_NAME_GET_GAME_COIN" :
                    map.put("EVENT_PARAM_CHANNEL_TYPE",json.get("EVENT_PARAM_CHANNEL_TYPE"));
                    map.put("EVENT_PARAM_CHANNEL_AMOUNT",json.get("EVENT_PARAM_CHANNEL_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            81, null, map , null);
                    return;
                case "EVENT_NAME_PURCHASE_ITEM" :
                    Log.e("wutest","TESTEVENT_NAME_PURCHASE_ITEM");
                    map.put("EVENT_PARAM_PURCHASE_COIN_TYPE",json.get("EVENT_PARAM_PURCHASE_COIN_TYPE"));
                    map.put("EVENT_PARAM_PURCHASE_AMOUNT",json.get("EVENT_PARAM_PURCHASE_AMOUNT"));
                    map.put("EVENT_PARAM_PURCHASE_ITEM_ID",json.get("EVENT_PARAM_PURCHASE_ITEM_ID"));
                    map.put("EVENT_PARAM_ITEM_AMOUNT",json.get("EVENT_PARAM_ITEM_AMOUNT"));
                    map.put("EVENT_PARAM_SOURCE",json.get("EVENT_PARAM_SOURCE"));
                    Log.e("wutest","testmap: " + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            82, null, map , null);
                    return;
                case "EVENT_NAME_USE_ITEM" :
                    map.put("EVENT_PARAM_USE_ITEM_ID",json.get("EVENT_PARAM_USE_ITEM_ID"));
                    map.put("EVENT_PARAM_USE_ITEM_AMOUNT",json.get("EVENT_PARAM_USE_ITEM_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            83, null, map , null);
                    return;
                case "EVENT_NAME_GAME_QUIT" :
                    // Events with no fields still send the empty map; only EVENT_NAME_CHAT_OPEN
                    // passes null instead.
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            84, null, map , null);
                    return;
                case "EVENT_NAME_GAME_RESUME" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            85, null, map , null);
                    return;
                case "EVENT_NAME_REGISTRATION" :
                    map.put("EVENT_PARAM_UID", json.get("EVENT_PARAM_UID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            86, null, map , null);
                    return;
                case "EVENT_NAME_DAILY_CHECK" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            87, null, map , null);
                    return;
                case "EVENT_NAME_CHAT" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            93, null, map , null);
                return;
                case "EVENT_NAME_GAMEMAIL" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            94, null, map , null);
                    return;
                case "EVENT_NAME_GAMEMAIL_RECEIVE" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            95, null, map , null);
                    return;
                case "EVENT_NAME_SKILL_UP" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    map.put("EVENT_PARAM_EVENT_PARAMS_SKILL_ID", json.get("EVENT_PARAM_EVENT_PARAMS_SKILL_ID"));
                    map.put("EVENT_PARAM_SKIILL_LEVEL", json.get("EVENT_PARAM_SKIILL_LEVEL"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            96, null, map , null);
                    return;
                case "EVENT_NAME_TEAM_CREATE" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            97, null, map , null);
                    return;
                case "EVENT_NAME_TEAM_JOIN" :
                    map.put("EVENT_PARAM_TEAM_ID", json.get("EVENT_PARAM_TEAM_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            98, null, map , null);
                    return;
                case "EVENT_NAME_TEAM_QUIT" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            99, null, map , null);
                    return;
                case "EVENT_NAME_OPEN_BACKPACK" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            100, null, map , null);
                    return;
                case "EVENT_NAME_ENTER_ACTIVITY" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    map.put("EVENT_PARAMS_ACTIVITY_ID", json.get("EVENT_PARAMS_ACTIVITY_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            101, null, map , null);
                    return;
                case "EVENT_NAME_CHAT_OPEN" :
                    // Passes null as the parameter map, unlike the other field-less events.
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            102, null, null , null);
                    return;
                case "EVENT_NAME_CHAT_OPEN_GUILD" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            103, null, map , null);
                    return;
                case "EVENT_NAME_COMBAT_POWER" :
                    map.put("EVENT_PARAM_POWER_AMOUNT", json.get("EVENT_PARAM_POWER_AMOUNT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            104, null, map , null);
                    return;
                case "EVENT_NAME_GAME_USER_INFO" :
                    map.put("EVENT_PARAM_ROLE_ID", json.get("EVENT_PARAM_ROLE_ID"));
                    map.put("EVENT_PARAM_USER_LEVEL", json.get("EVENT_PARAM_USER_LEVEL"));
                    map.put("EVENT_PARAM_USER_CP", json.get("EVENT_PARAM_USER_CP"));
                    map.put("EVENT_PARAM_USER_VIPLEVEL", json.get("EVENT_PARAM_USER_VIPLEVEL"));
                    map.put("EVENT_PARAM_USER_CASH_POINT", json.get("EVENT_PARAM_USER_CASH_POINT"));
                    map.put("EVENT_PARAM_USER_GAME_POINT", json.get("EVENT_PARAM_USER_GAME_POINT"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            105, null, map , null);
                    return;
                case "EVENT_NAME_STORE_OPEN" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            92, null, map , null);
                    return;
                case "EVENT_NAME_STORE_CLOSE" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            106, null, map , null);
                    return;
                case "EVENT_NAME_GIFT_CODE" :
                    map.put("EVENT_PARAM_GIFT_ITEM_ID", json.get("EVENT_PARAM_GIFT_ITEM_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            107, null, map , null);
                    return;
                case "EVENT_NAME_FACEBOOK_SHARE" :
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            118, null, map , null);
                    return;
                case "EVENT_NAME_STAGE_START" :
                    map.put("EVENT_PARAM_STAGE_ID", json.get("EVENT_PARAM_STAGE_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            110, null, map , null);
                    return;
                case "EVENT_NAME_STAGE_END" :
                    map.put("EVENT_PARAM_STAGE_ID", json.get("EVENT_PARAM_STAGE_ID"));
                    map.put("EVENT_PARAM_STAGE_STATUS", json.get("EVENT_PARAM_STAGE_STATUS"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            111, null, map , null);
                    return;
                case "EVENT_NAME_ITEM_GET" :
                    map.put("EVENT_PARAM_USE_ITEM_ID", json.get("EVENT_PARAM_USE_ITEM_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            112, null, map , null);
                    return;
                case "EVENT_NAME_STAGE_QUICK_PASS" :
                    map.put("EVENT_PARAM_STAGE_ID", json.get("EVENT_PARAM_STAGE_ID"));
                    map.put("EVENT_PARAM_PASS_NUM", json.get("EVENT_PARAM_PASS_NUM"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            113, null, map , null);
                    return;
                case "EVENT_NAME_FIRST_PAY" :
                    map.put("EVENT_PARAM_CHANNEL_AMOUNT", json.get("EVENT_PARAM_CHANNEL_AMOUNT"));
                    map.put("EVENT_PARAM_VALUE_TO_SUM", json.get("EVENT_PARAM_VALUE_TO_SUM"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            88, null, map , null);
                    return;
                case "EVENT_NAME_ROLE_CREATE" :
                    Log.e("wutest", "_QdSendStatistic EVENT_NAME_ROLE_CREATE");
                    map.put("EVENT_PARAM_ROLE_CREATE_TYPE", json.get("EVENT_PARAM_ROLE_CREATE_TYPE"));
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    map.put("EVENT_PARAM_ROLE_ID", json.get("EVENT_PARAM_ROLE_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            115, null, map , null);
                    return;
                case "EVENT_FIVE_START" :
                    // This event uses the plain keys serverId and roleId in both the payload and
                    // the map.
                    map.put("serverId", json.get("serverId"));
                    map.put("roleId", json.get("roleId"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            119, null, map , null);
                    return;
                case "EVENT_NAME_MISSION" :
                    map.put("EVENT_PARAM_MISSION_TYPE", json.get("EVENT_PARAM_MISSION_TYPE"));
                    map.put("EVENT_PARAM_MISSION_STATUS", json.get("EVENT_PARAM_MISSION_STATUS"));
                    map.put("EVENT_PARAM_MISSION_ID", json.get("EVENT_PARAM_MISSION_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            116, null, map , null);
                    return;
                case "EVENT_NAME_GAME_START" :
                    map.put("EVENT_PARAM_SERVER_ID", json.get("EVENT_PARAM_SERVER_ID"));
                    map.put("EVENT_PARAM_ROLE_ID", json.get("EVENT_PARAM_ROLE_ID"));
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            114, null, map , null);
                    return;
                case "EVENT_NAME_RECEIVE_GIFTS" :
                    map.put("EVENT_PARAM_GIFT_NAME", json.get("EVENT_PARAM_GIFT_NAME"));
                    map.put("EVENT_PARAM_GIFT_ID", json.get("EVENT_PARAM_GIFT_ID"));
                    map.put("EVENT_PARAM_GIFT_QUANTITY", json.get("EVENT_PARAM_GIFT_QUANTITY"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_RECEIVE_GIFTS_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                         120, null, map , null );
                    return;
                case "EVENT_NAME_LEVEL_UP" :
                    map.put("EVENT_PARAM_LEVEL_CHARACTER", json.get("EVENT_PARAM_LEVEL_CHARACTER"));
                    map.put("EVENT_PARAM_LEVEL", json.get("EVENT_PARAM_LEVEL"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_LEVEL_UP_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            121, null, map , null );
                    return;
                case "EVENT_NAME_UNLOCK_ACHIEVEMENT" :
                    map.put("EVENT_PARAM_ACHIEVEMENT_ID", json.get("EVENT_PARAM_ACHIEVEMENT_ID"));
                    map.put("EVENT_PARAM_ACHIEVEMENT_NAME", json.get("EVENT_PARAM_ACHIEVEMENT_NAME"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_UNLOCK_ACHIEVEMENT_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            122, null, map , null );
                    return;
                case "EVENT_NAME_JOIN_GROUP" :
                    map.put("EVENT_PARAM_GROUP_ID", json.get("EVENT_PARAM_GROUP_ID"));
                    map.put("EVENT_PARAM_GROUP_NAME", json.get("EVENT_PARAM_GROUP_NAME"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_JOIN_GROUP_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            123, null, map , null );
                    return;
                case "EVENT_NAME_IN_APP_CLICK" :
                    map.put("EVENT_PARAM_BUTTON_ID", json.get("EVENT_PARAM_BUTTON_ID"));
                    map.put("EVENT_PARAM_BUTTON_NAME", json.get("EVENT_PARAM_BUTTON_NAME"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_IN_APP_CLICK_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            124, null, map , null );
                    return;
                case "EVENT_NAME_JOIN_FRIENDS" :
                    map.put("EVENT_PARAM_LEVEL_CHARACTER", json.get("EVENT_PARAM_LEVEL_CHARACTER"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_JOIN_FRIENDS_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            125, null, map , null );
                    return;
                case "EVENT_NAME_CREATE_GROUP" :
                    map.put("EVENT_PARAM_GROUP_ID", json.get("EVENT_PARAM_GROUP_ID"));
                    map.put("EVENT_PARAM_GROUP_NAME", json.get("EVENT_PARAM_GROUP_NAME"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_CREATE_GROUP_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            126, null, map , null );
                    return;
                case "EVENT_NAME_ACTIVITY_START" :
                    map.put("EVENT_PARAM_ACTIVITY_NAME", json.get("EVENT_PARAM_ACTIVITY_NAME"));
                    map.put("EVENT_PARAM_ACTIVITY_ID", json.get("EVENT_PARAM_ACTIVITY_ID"));
                    map.put("EVENT_PARAM_ACTIVITY_CLASS", json.get("EVENT_PARAM_ACTIVITY_CLASS"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_ACTIVITY_START_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            127, null, map , null );
                    return;
                case "EVENT_NAME_ACTIVITY_COMPLETE" :
                    map.put("EVENT_PARAM_ACTIVITY_NAME", json.get("EVENT_PARAM_ACTIVITY_NAME"));
                    map.put("EVENT_PARAM_ACTIVITY_ID", json.get("EVENT_PARAM_ACTIVITY_ID"));
                    map.put("EVENT_PARAM_ACTIVITY_CLASS", json.get("EVENT_PARAM_ACTIVITY_CLASS"));
                    ObvifenLoggerHelper.info(TAG , "EVENT_NAME_ACTIVITY_COMPLETE_Map:" + map);
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            128, null, map , null );
                    return;
            }
        } catch (JSONException e) {
            Log.e("wutest",e.getMessage());
            e.printStackTrace();
        }
        // 其余事件按PlatformSdkAction中的映射值处理
        HashMap<String, Integer> actionMap = PlatformSdkAction.sHashMap;
        if (actionMap.containsKey(type)) {
            switch (actionMap.get(type).intValue()) {
            case PlatformSdkAction.Create_Role_Time:
                if(userInfoMap!=null){
                    // The raw payload text is stored as roleCTime without being parsed. If no map
                    // exists yet, a plain HashMap is created to hold it.
                    userInfoMap.put("roleCTime",webusstr);
                }
                else{
                    userInfoMap = new HashMap<String, Object>();
                    userInfoMap.put("roleCTime", webusstr);
                }
				break;
            case PlatformSdkAction.Action_Check_Anti:
                Log.e("dosendstatic anti", "dosendstatic anti");
                // Ids 4002, 4003 and 4001 are sent with no parameters, on the caller's thread.
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        4002, null, null, null);
                break;
            case PlatformSdkAction.Action_Open_Realview:
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        4003, null, null, null);
                break;
            case PlatformSdkAction.Action_Select_Server:
                CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                        4001, null, null, null);
                break;
            case PlatformSdkAction.Level_Change_Action:
                // webusstr --- 发送角色升级信息
                Log.e(TAG, "Level_Change_Action" + webusstr);

                // Expects server_name, role_name, platform_id, server_id, role_create_time,
                // role_id, plat_user_name and role_level. They are copied under the same keys that
                // _QdsetUserInfo uses.
                JSONObject jsondata = null;
                try {
                    // getString throws on the first missing key. Values already written to
                    // userInfoMap stay there, and no report is sent.
                    if(userInfoMap == null) {
                        userInfoMap = new ConcurrentHashMap<String, Object>();
                    }
                    if(webusstr != null) {
                        jsondata = new JSONObject(webusstr);
                        Log.d("wutest", "level test -----: " + jsondata.toString());
                        userInfoMap.put("serverName", jsondata.getString("server_name"));
                        userInfoMap.put("roleName", jsondata.getString("role_name"));
                        userInfoMap.put("platformUserId", jsondata.getString("platform_id"));
                        userInfoMap.put("sid", jsondata.getString("server_id"));
                        userInfoMap.put("roleCTime", jsondata.getString("role_create_time"));
                        userInfoMap.put("rid", jsondata.getString("role_id"));
                        userInfoMap.put("platformUserName", jsondata.getString("plat_user_name"));
                        userInfoMap.put("roleLevel", jsondata.getString("role_level"));
                        Log.e(TAG, "Level_Change_Action_map" + userInfoMap.toString());

                        // role_level "1" is reported as createRole (id 2001, or deferred until
                        // user info arrives); any other level, such as "5", is reported as
                        // levelChange (id 2002).
                        if((webusstr != null) && (jsondata.getString("role_level").equals("1"))) {
                            print("game call createrole");
                            doStatistic("createRole");
                        } else if((webusstr != null) && (!jsondata.getString("role_level").equals("1"))) {
                            print("game call levelup");
                            doStatistic("levelChange");
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                break;
            case PlatformSdkAction.Action_Qd_On_Webus:
                // The whole payload must be a JSON object. Each top-level key is copied into the
                // map with its parsed value, so nested objects go in as JSONObject and arrays as
                // JSONArray. The map is sent with id 1100 on the UI thread; a parse failure is
                // only logged.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(webusstr);
                            Map info = new HashMap();
                            Iterator<String> it = json.keys();
                            while(it.hasNext()){
                                String key = it.next();
                                Object val = json.get(key);
                                info.put(key, val);
                            }
                            Log.d(TAG, "info is " + info.toString());
                            CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                                    1100, null , info , null);
                        } catch (JSONException e) {
                            Log.e(TAG , "sendSDKStatistic fatal error: msg of case 20 is no json string");
                        }
                    }
                });
                break;

            default:
                break;
            }
        } else {
            Log.e(TAG, "_QdSendStatistic have no this key");
        }
    }

    /**
     * Synchronized so two reports cannot copy userInfoMap at the same time. Sends nothing while
     * userInfoMap is null.
     */
    @SuppressWarnings("deprecation")
    private synchronized void doStatistic(final String mode) {
        if (this.userInfoMap == null) {

            return;
        }

        // Each report gets its own copy of the map, so later changes to userInfoMap cannot alter
        // what the posted runnable sends.
        final Map<String, Object> userInfoMapToCommonSdk = new ConcurrentHashMap<>();
        for(Map.Entry e : this.userInfoMap.entrySet()){
            userInfoMapToCommonSdk.put(e.getKey().toString(),e.getValue());
        }

        // createRole sends id 2001, levelChange sends id 2002 and enterServer sends id 2101, each
        // posted to the UI thread. Any other mode only makes the copy.
        if ((mode != null) && (mode.equals("createRole"))) {
            // Without user info the createRole report is not dropped: invokeCreateRoleFail makes
            // _QdsetUserInfo send it later.
            if(haveMessage){
                print("createRole-doStatistic");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                                2001, null, userInfoMapToCommonSdk, null);
                    }
                });
            }
            else
                invokeCreateRoleFail = true;
        } else if ((mode != null) && (mode.equals("levelChange"))) {
            // activity调用需要切换到主线程
            print("levelChange-doStatistic");
            Log.e("wutest", "level test userInfoMapToCommonSdk: " + userInfoMapToCommonSdk.toString());
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                            2002, null, userInfoMapToCommonSdk, null);
                }
            });
        } else if ((mode != null) && (mode.equals("enterServer"))) {
            print("enterServer-doStatistic");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonSdkFactory
                            .getSdk(mContext, callback)
                            .doCallFunc(
                                    2101,
                                    null, userInfoMapToCommonSdk, null);
                }
            });
        }

    }

    /**
     * Returns the text "true" or "false" for whether notifications are enabled for this app. Below
     * API 19 it is always "true".
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String _QdCheckNotification() {
        String result = "false";
        Log.e(TAG,"lua call CheckNotification");

        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            String pkg = mContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass = null;
            try {

                // Above API 24, the hidden areNotificationsEnabledForPackage method is reached by
                // reflection through NotificationManager.getService. Any exception on this path
                // gives "true".
                if (Build.VERSION.SDK_INT > 24) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
                        getServiceMethod.setAccessible(true);
                        Object notificationService = getServiceMethod.invoke(notificationManager);

                        Method method = notificationService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage",
                                String.class, int.class);
                        method.setAccessible(true);
                        // The debug line invokes the reflected method as well, so the check runs
                        // twice on each call.
                        ObvifenLoggerHelper
                            .debug(TAG, "(Boolean) method.invoke(sService, pkg, uid)" + (Boolean) method.invoke(notificationService, pkg, uid) );

                        boolean enabled = (Boolean) method.invoke(notificationService, pkg, uid);
                        if (enabled) {
                            result = "true";
                        }
                    } catch (Exception e) {
                        ObvifenLoggerHelper.debug(TAG , "Build.VERSION.SDK_INT >= 24 Exception e " + e.toString());
                        result = "true";
                    }
                } else {
                    // For API 19 through 24, the OP_POST_NOTIFICATION op code is read by
                    // reflection and checked with checkOpNoThrow. The argument to Field.get is
                    // ignored because the field is static. An exception here leaves the result
                    // "false".
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                            String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    Integer value = (Integer) opPostNotificationValue.get(Integer.class);
                    ObvifenLoggerHelper.debug(TAG, "value = " + value );
                    ObvifenLoggerHelper.debug(TAG, "checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) = " + checkOpNoThrowMethod.invoke(mAppOps, value,uid,pkg) + ", AppOpsManager.MODE_ALLOWED = " + AppOpsManager.MODE_ALLOWED);

                    // Only MODE_ALLOWED counts as enabled; every other mode returns "false".
                    if ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED) {
                        result = "true";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = "true";
        }
        return result;
    }

    @Override
    public void _QdOpenNotification() {
        Log.e(TAG, "lua call OpenNotification");
        // Id 4101 with no parameters, sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4101, null, null, null);
    }
    @Override
    public void _QdOpenGuideWebview(String url) {
        Log.e(TAG, "lua call OpenGuideWebview url=" + url);
        Map<String, Object> map = new HashMap<String,Object>();
        // The url is passed under "url" with id 4100; it is neither checked nor changed.
        map.put("url", url);
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4100, null, map, null);
    }

    @Override
    public String _QdIsCheckPushNew() {
        Log.e(TAG, "lua call IsCheckPushNew");
        // Uses the return-value channel (getSdkReturn and doReturnFunc with id 1 and an empty
        // string) and returns its String result directly to the caller.
        String result = CommonSdkFactory.getSdkReturn(mContext,callback).doReturnFunc(1, null, "");
        Log.e(TAG, "lua call IsCheckPushNew result=" + result);
        return result;
    }

    @Override
    public void _QdAssociateAccount() {
       Log.d(TAG, "_QdAssociateAccount");
        // Id 51 with no parameters, sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                51, null, null, null);
    }

    @Override
    public void _QdShowVipDialog(String message) {
        // The message argument is not forwarded; id 167 is sent with no parameters.
        Log.d(TAG, "_QdShowVipDialog");
        //这里调用vip弹窗的接口
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                167, null, null, null);
    }
    @Override
    public void _QdLogoutOrBind() {
        Log.d(TAG, "_QdLogoutOrBind");
        // Id 53 with no parameters, sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                53, null, null, null);
    }
    @Override
    public void _QdFirstLaunch() {
        Log.d(TAG, "_QdFirstLaunch");
        // Id 55 with no parameters, sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                55, null, null, null);
    }

    @Override
    public void _QdOfficialAccount() {
        Log.d(TAG, "_QdOfficialAccount");
        // Id 52 with no parameters, sent on the caller's thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
                52, null, null, null);
    }

}
