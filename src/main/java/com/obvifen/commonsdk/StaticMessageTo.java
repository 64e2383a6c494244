/*
 * Reports game events (device activation, login, role and server statistics, payments) to a
 * collection service. Getinstance(Activity) creates the singleton once, copies the game and ditch
 * ids into static fields and starts an XQdLooper; the no-argument Getinstance then returns it or
 * throws. DoAdsActivateRequest gathers device details into the shared UtilMessage.DeviceInfo map.
 * DoLogin, DoComStatis and DoPay each merge that map into their own parameters, so activation must
 * finish before the others run if their reports are to carry device fields. Every request runs on
 * its own new thread.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.util.XQdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class StaticMessageTo {
    private Context mContext;
    /**
     * Filled from UtilMessage by Getinstance(Activity) and read by every request body; they keep
     * the empty string until then.
     */
    private static String appid = "";
    private static String ditchid = "";
    static String STATICTAG = "Obvifen Static Message";
    private static StaticMessageTo onlyone;
    /**
     * Set false once at creation when either id is empty; every Do method then shows a toast and
     * returns without starting a thread.
     */
    private static boolean canSend = true;

    /**
     * Created and started by Getinstance(Activity) only on the first call.
     */
    private static XQdLooper looperQuene;

    /**
     * Overwritten by whichever request thread finishes last; activation does not write it.
     */
    public static String Mesage = "";

    private StaticMessageTo(Context mcontext) {
        this.mContext = mcontext;
        XQdDeviceInfo.getInstance(mcontext);
    }

    public static StaticMessageTo Getinstance() {
        if (onlyone == null) {
            Log.e(STATICTAG, "StaticMessageTo has not been initialized!");
            // Thrown when Getinstance(Activity) has not yet created the instance.
            throw new NullPointerException();
        } else {
            return onlyone;
        }
    }

    public static StaticMessageTo Getinstance(Activity act) {
        if (onlyone == null) {
            onlyone = new StaticMessageTo(act);
            // Unlike ComLostReporter, missing ids still yield a returned instance with the looper
            // started; only canSend records the problem.
            if (TextUtils.isEmpty(UtilMessage.Gameid) || TextUtils.isEmpty(UtilMessage.Ditchid)) {
                canSend = false;
                Toast.makeText(act, "Appid Or Ditchid Is NUll", Toast.LENGTH_LONG)
                        .show();
            }
            appid = UtilMessage.Gameid;
            ditchid = UtilMessage.Ditchid;
            looperQuene = new XQdLooper();
            looperQuene.loop();
        }
        return onlyone;
    }

    /**
     * 系统激活请求
     */
    public void DoAdsActivateRequest() {
        Log.i(STATICTAG, "DoAdsActivateRequest ===============");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Toast.makeText(mContext, "Appid Or Ditchid Is NUll", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends nothing over the network: it only collects device values and stores them in
        // UtilMessage.DeviceInfo for later reports.
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> ps = new HashMap<>();
                    ps.put("appid", appid);
                    ps.put("ditch_id", ditchid);
                    ps.put("sdk_version", UtilMessage.ToCommVersion());
                    ps.put("reg_mac", XQdDeviceInfo.getInstance().getLocalMacAddress());
                    ps.put("device_type", XQdDeviceInfo.getDevType());
                    ps.put("system_version", XQdDeviceInfo.getSystemVersion());
                    ps.put("network_type", XQdDeviceInfo.getInstance().getNetworkType());
                    ps.put("device", XQdDeviceInfo.getInstance().getIMEI());
                    ps.put("serialnumber", XQdDeviceInfo.getSerialNumber());
                    ps.put("client_uid", XQdDeviceInfo.getInstance().getDeviceId());
                    ps.put("operate_system", "android");
                    ps.put("operator_name", XQdDeviceInfo.getInstance().getOperatorName());
                    ps.put("resolution", XQdDeviceInfo.getInstance().getPhoneResolution());
                    ps.put("android_id", XQdDeviceInfo.getInstance().getAndroidId());
                    ps.put("device_type_ex", XQdDeviceInfo.getDevTypeEx());
                    ps.put("tel_num", XQdDeviceInfo.getInstance().getTel());
                    // Merged into the shared map rather than replacing it, so keys from an earlier
                    // run stay unless overwritten; if any getter above throws, nothing is stored,
                    // since putAll comes last.
                    UtilMessage.DeviceInfo.putAll(ps);
                    Log.i(STATICTAG, "DoAdsActivateRequest middle Request Params:" + ps.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs in the background, so a DoLogin issued right after may still see DeviceInfo without
        // these values.
        new Thread(request).start();
    }

    /**
     * 登入动作回报
     */
    public void DoLogin() {
        Log.i(STATICTAG, "DoLogin ===================");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Toast.makeText(mContext, "Appid Or Ditchid Is NUll", Toast.LENGTH_SHORT).show();
            return;
        }
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> ps = new HashMap<>();
                    ps.put("appid", appid);
                    ps.put("ditch_id", ditchid);
                    // Reads the uid current when the thread runs, not when DoLogin was called.
                    ps.put("uid", UtilMessage.Uid);
                    // Added last, so DeviceInfo's appid and ditch_id, stored by activation from
                    // the same static fields, replace the ones set above.
                    ps.putAll(UtilMessage.DeviceInfo);
                    Log.i(STATICTAG, "DoLogin middle Request Params:" + ps.toString());
                    String Result = XQdHttpRequest.doRequest(
                            "https://collect.analytics.example/collect/login.php"
                            , ps, 3);
                    Log.i(STATICTAG, "DoLogin Request Result:" + Result);
                    Mesage = "DoLogin Request Result:" + Result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(request).start();
    }

    /**
     * 公共数据统计
     */
    public void DoComStatis(final String ac, String RoleId, String RoleName, String ServerId, String ServerName, String Level) {
        Log.i(STATICTAG, "DoComStatis ===================:");

        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Toast.makeText(mContext, "Appid Or Ditchid Is NUll", Toast.LENGTH_SHORT).show();
            return;
        }
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> ps = new HashMap<>();
                    // ac names the statistic being reported; the role and server arguments are
                    // passed through unchanged.
                    ps.put("ac", ac);
                    ps.put("role_id", RoleId);
                    ps.put("role_name", RoleName);
                    ps.put("server_id", ServerId);
                    ps.put("server_name", ServerName);
                    ps.put("level", Level);
                    ps.put("appid", appid);
                    ps.put("ditch_id", ditchid);
                    ps.put("uid", UtilMessage.Uid);
                    ps.putAll(UtilMessage.DeviceInfo);
                    Log.i(STATICTAG, "DoComStatis middle Request Params:" + ps.toString());
                    // Errors from the request are printed and dropped, leaving Mesage with its
                    // previous value.
                    String Result = XQdHttpRequest.doRequest("https://collect.analytics.example/collect/statis.php", ps, 3);
                    Log.e(STATICTAG, "DoComStatis Request Result:" + Result);
                    Mesage = "DoComStatis Request Result:" + Result;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(request).start();
    }

    /**
     * 充值动作回报
     */
    public void DoPay(final String Price, final String Amount, final String Rid, final String PlatformName, final String Sid, final String ServerName, final String MoneyName, final String Exchange, final String RoleName, final String Description, final String Extra, final String Currenct) {
        Log.i(STATICTAG, "DoPay ===================");
        if (onlyone == null) {
            Log.e(STATICTAG, "instance is null");
            throw new NullPointerException();
        }
        if (!canSend) {
            Toast.makeText(mContext, "Appid Or Ditchid Is NUll", Toast.LENGTH_SHORT).show();
            return;
        }
        // Extra is the only argument checked; an empty or null Extra stops the report on the
        // calling thread before any thread starts.
        if (Extra == null || Extra.equals("")) {
            Toast.makeText(mContext, "Extra Is NUll", Toast.LENGTH_SHORT).show();
            return;
        }
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> ps = new HashMap<>();
                    // Parameter names do not always match keys: PlatformName is sent as
                    // platformUserName and Currenct as currency.
                    ps.put("price", Price);
                    ps.put("amount", Amount);
                    ps.put("rid", Rid);
                    ps.put("platformUserName", PlatformName);
                    ps.put("sid", Sid);
                    ps.put("serverName", ServerName);
                    ps.put("moneyName", MoneyName);
                    ps.put("exchange", Exchange);
                    ps.put("roleName", RoleName);
                    ps.put("description", Description);
                    ps.put("extra", Extra);
                    ps.put("currency", Currenct);
                    ps.put("appid", appid);
                    ps.put("ditch_id", ditchid);
                    ps.put("uid", UtilMessage.Uid);
                    // As in the other reports, device fields merged here come from the latest
                    // activation and may be absent if it has not finished.
                    ps.putAll(UtilMessage.DeviceInfo);
                    Log.i(STATICTAG, "DoPay middle Request Params:" + ps.toString());
                    String Result = XQdHttpRequest.doRequest("https://collect.analytics.example/collect/charge.php", ps, 3);
                    Log.i(STATICTAG, "DoPay Request Result:" + Result);
                    Mesage = "DoPay Request Result:" + Result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each payment report is independent; repeated calls with the same Rid send repeated
        // reports, as no deduplication happens here.
        new Thread(request).start();
    }

}
