/*
 * Builds the table of named native actions that callers of
 * PlatformInterfaceManager.CallPlatformFunc can run. Init registers one anonymous
 * PlatformInterface per key with the manager singleton, and each handler forwards its first string
 * argument, or nothing, to a ShareHelper or PlatformHelper method. A call then goes from the
 * manager's lookup by key, to the handler, to the helper, and the handler's return string travels
 * back to the caller. Depending on the key, handlers return null, the fixed reply "success" or the
 * helper's own string, and none of them reads the second argument. The static exit_flag is the
 * only state kept here, and only the SetExitFlag handler writes it.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceDelegation
{
    /**
     * Log tag shared by the handlers below; it holds the fully qualified class name.
     */
    public static String TAG =PlatformInterfaceDelegation.class.getName();


    /**
     * Last value received through the "SetExitFlag" key; false until a well-formed object such as
     * {"flag":true} arrives, and unchanged when a later message fails to parse.
     */
    public static boolean exit_flag = false;


    /**
     * Registers 19 handlers under 19 distinct keys, so the order of these calls does not change
     * the resulting table, and calling Init again only replaces each entry with an equivalent
     * handler.
     */
    public static void Init(Context ctx)
    {
        // Callers pass the key strings, not the method names, e.g. RegistSinWeiboImageShare
        // registers "SinaWeiboImageShare".
        RegistWechatImageShare();
        RegistWechatMomentsImageShare();
        RegistQQImageShare();
        RegistQZoneImageShare();
        RegistSinWeiboImageShare();

        RegistExitFlag();
        RegistStartUserCenter();

        RegistCheckNotification();
        RegistOpenNotification();
        RegistOpenGuideWebview();

        RegistIsCheckPushOpen();
        RegistIsCheckPushNew();




//enter NPSDK
        RegistAldaTiaFirstRecharge();
        RegistAldaTiaShowVipDialog();
        RegistAldaTiaAssociateAccount();
        RegistAldaTiaLogoutOrBind();
        RegistAldaTiaOfficialAccount();
        // Despite its name this only registers the "CallVipCenter" key; the VIP center helper runs
        // later, each time that key is called.
        CallVipCenter();
        RegistFirstLaunch();

    }

    /**
     * Registers under "Action_First_Launch", a key unlike the method name; the handler ignores
     * both arguments and returns null to the caller.
     */
    public static void RegistFirstLaunch() {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                PlatformHelper.callFirstLaunch();
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("Action_First_Launch", pi );

    }

    public static void RegistWechatImageShare()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                // arg1 is passed through as the image path; ShareHelper posts the share to the UI
                // thread, so null comes back before the share runs, and any result arrives later
                // through ShareHelper's listener.
                ShareHelper.WeChatImageShare(arg1);
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("WechatImageShare", pi );
    }
    public static void RegistWechatMomentsImageShare()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                ShareHelper.WechatMomentsImageShare(arg1);
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("WechatMomentsImageShare", pi );
    }
    public static void RegistQQImageShare()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                ShareHelper.QQImageShare(arg1);
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("QQImageShare", pi );
    }
    public static void RegistQZoneImageShare()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                ShareHelper.QZoneImageShare(arg1);
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("QZoneImageShare", pi );
    }
    public static void RegistSinWeiboImageShare()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                ShareHelper.SinWeiboImageShare(arg1);
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SinaWeiboImageShare", pi );
    }
    public static void RegistExitFlag()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                JSONObject jsonObj;
                try {
                    // arg1 must be JSON object text with a boolean "flag"; {"flag":true} sets
                    // exit_flag to true, while a parse error or a missing key throws
                    // JSONException, which is caught, so exit_flag keeps its old value and null is
                    // still returned.
                    jsonObj = new JSONObject(arg1);
                    exit_flag = jsonObj.getBoolean("flag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetExitFlag", pi );
    }

    public static void RegistStartUserCenter()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(arg1);
                    // Only the "type" member of the JSON in arg1 is read; if parsing fails or the
                    // member is absent, the exception is caught and no statistic is sent.
                    PlatformHelper.sendSDKStatistic(jsonObj.getString("type"), "start user center");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("StartUserCenter", pi );
    }

    public static void RegistCheckNotification()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                // Registered as "NotificationIsOpen"; the helper's string is logged at error level
                // and returned unchanged, so a null from the helper reaches the caller as null.
                String notification = PlatformHelper.callCheckNotification();
                Log.e(TAG, "lua call Notification notification=" + notification);
                return notification;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("NotificationIsOpen", pi );
    }
    public static void RegistOpenNotification()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                PlatformHelper.callOpenNotification();
                // The fixed reply is returned whatever the helper did; only an exception thrown by
                // the helper would stop it.
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("OpenNotification", pi );
    }

    public static void RegistOpenGuideWebview()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                // arg1 reaches the helper as is; no parsing happens here.
                PlatformHelper.callOpenGuideWebview(arg1);
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("OpenGuideWebview", pi );
    }
    /**
     * Both push-check handlers, this one and IsCheckPushNew, return the helper's string directly
     * without logging it.
     */
    public static void RegistIsCheckPushOpen()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                String result = PlatformHelper.callIsCheckPushOpen();
                return result;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("IsCheckPushOpen", pi );
    }
    public static void RegistIsCheckPushNew()
    {
        PlatformInterface pi = new PlatformInterface()
        {
            @Override
            public String PlatformFunc(String arg1, String arg2)
            {
                String result = PlatformHelper.callIsCheckPushNew();
                return result;
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("IsCheckPushNew", pi );
    }


    /**
     * The key carries the "Regist" prefix, unlike "AldaTiaFirstRecharge"; script code must use
     * each key exactly as registered.
     */
    public static void RegistAldaTiaShowVipDialog()
    {
        Log.i(TAG, "RegistAldaTiaShowVipDialog");
        PlatformInterface pi  = new PlatformInterface() {
            @Override
            public String PlatformFunc(String parame1, String parame2) {
                Log.i(TAG, "ShowVipDialog  PlatformFunc");
                // parame1 reaches the helper untouched.
                PlatformHelper.callShowVipDialog(parame1);
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("RegistAldaTiaShowVipDialog", pi);
    }
    public static void RegistAldaTiaFirstRecharge() {
        // Logs once at registration and again on every call of the key.
        Log.i(TAG, "RegistAldaTiaFirstRecharge");
        PlatformInterface pi = new PlatformInterface() {
            @Override
            public String PlatformFunc(String parame1, String parame2) {
                Log.i(TAG, "FirstRecharge  PlatformFunc");
                PlatformHelper.callFirstRecharge(parame1);
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("AldaTiaFirstRecharge", pi);
    }
    /**
     * This handler and the next two ignore both arguments and register keys that keep the "Regist"
     * prefix, such as "RegistAldaTiaAssociateAccount".
     */
    public static void RegistAldaTiaAssociateAccount(){
        final PlatformInterface pi = new PlatformInterface() {
            @Override
            public String PlatformFunc(String parame1, String parame2) {
                PlatformHelper.callAssociateAccount();
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("RegistAldaTiaAssociateAccount", pi);
    }
    public static void RegistAldaTiaLogoutOrBind(){
        final PlatformInterface pi = new PlatformInterface() {
            @Override
            public String PlatformFunc(String parame1, String parame2) {
                PlatformHelper.callLogoutOrBind();
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("RegistAldaTiaLogoutOrBind", pi);
    }
    public static void RegistAldaTiaOfficialAccount(){
        final PlatformInterface pi = new PlatformInterface() {
            @Override
            public String PlatformFunc(String parame1, String parame2) {
                PlatformHelper.callOfficialAccount();
                return "success";
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("RegistAldaTiaOfficialAccount", pi);
    }
    /**
     * Unlike the other AldaTia handlers, the reply is the helper's own result rather than a fixed
     * "success".
     */
    public static void CallVipCenter(){
        final PlatformInterface pi = new PlatformInterface() {
            @Override
            public String PlatformFunc(String parame1, String parame2) {

                return PlatformHelper.callVipCenter();
            }
        };
        PlatformInterfaceManager.Instance().RegistPlatformFunc("CallVipCenter", pi);
    }
}
