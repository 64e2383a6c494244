/*
 * Static queries for device and environment facts (MAC address, OS release, model, serial, network
 * type and stored identifiers), each returned as a string, with "default" as the fallback in most
 * of them. getIMEI and getDeviceId prefer a value saved in the app's SharedPreferences, whose file
 * is named after the package. Otherwise they fall back to getLocalMacAddress, which in turn falls
 * back to scanning network interfaces through getMACAddress. getSdkVersion and getSvnVersion
 * return fixed strings. checkPermission checks a runtime permission and, if it is missing, starts
 * a request on the given context.
 */
package com.obvifen.x3dgame.lib;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * @类名 DeviceInfoHelper
 * @描述 提供设备相关信息查询
 */
public class DeviceInfoHelper {

    /**
     * 禁止创建实例
     */
    private DeviceInfoHelper() {
    }

    /**
     * Returned, trimmed, by getSvnVersion.
     */
    private static final String OBVIFEN_SDK_ANDROID_SVN_VERSION = "1";

    /**
     * @函数名 getLocalMacAddress
     * @描述 获取本地WIFI MAC地址
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // The WiFi API's MAC is preferred; getMACAddress is consulted only when that is null or
        // empty, and on that path it can be called twice, each call rescanning the interfaces.
        if (info.getMacAddress() != null && !info.getMacAddress().equals("")) {
            return info.getMacAddress();
        } else if (getMACAddress() != null && !getMACAddress().equals("")) {
            return getMACAddress();
        }
        return "default";
    }

    /**
     * 获取本地真实的mac地址
     */
    public static String getMACAddress() {
        String strMacAddr = "default";
        try {
            // Interfaces are taken in the order the system enumerates them, and the first with a
            // non-empty hardware address wins, so the result can belong to any interface, not
            // necessarily WiFi.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                } else {
                    StringBuilder res1 = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++) {
                        // Each byte becomes two uppercase hex digits plus a colon; e.g. bytes
                        // 0x02, 0x00, 0xAB give "02:00:AB:", and the trailing colon is removed
                        // below to leave "02:00:AB".
                        res1.append(String.format("%02X:", macBytes[i]));
                    }
                    // 去掉最后一个:
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    strMacAddr = res1.toString();
                    Log.e("getMACAddress", strMacAddr);
                    // An interface with a zero-length address yields "", so the loop moves on
                    // instead of returning it. If nothing qualifies or enumeration throws, the
                    // last value stored is returned, which stays "default" only if no interface
                    // had an address array.
                    if (!strMacAddr.equals("")) {
                        return strMacAddr;
                    }
                }
            }
        } catch (Exception e) {
        }

        return strMacAddr;
    }

    /**
     * @函数名 getSystemVersion
     * @描述 获取Android版本号
     */
    public static String getSystemVersion() {
        if (Build.VERSION.RELEASE == null || Build.VERSION.RELEASE.equals("")) {
            return "default";
        }
        return Build.VERSION.RELEASE;
    }

    /**
     * @函数名 getDevType
     * @描述 获取设备型号
     */
    public static String getDevType() {
        if (Build.MODEL == null || Build.MODEL.equals("")) {
            return "default";
        }
        return Build.MODEL;
    }

    /**
     * @函数名 getSerialNumber
     * @描述 获取设备串号
     */
    public static String getSerialNumber() {
        String serial = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // leaves serial null and yields "default", while an unset property yields "unknown"
            // from the supplied fallback argument.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (serial == null) {
            return "default";
        }
        return serial;
    }

    /**
     * @函数名 getIMEI
     * @描述 获取IMEI
     */
    public static String getIMEI(Context context) {
        // Mode 0 is MODE_PRIVATE. A stored "imei" entry wins even when its value is empty;
        // otherwise the MAC address from getLocalMacAddress is returned.
        SharedPreferences preference = context.getSharedPreferences(context.getPackageName(), 0);
        String string = getLocalMacAddress(context);
        if (preference.contains("imei")) {
            return preference.getString("imei", "");
        } else {
            return string;
        }
    }

    /**
     * @函数名 getSdkVersion
     * @描述 获取sdk版本
     */
    public static String getSdkVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The package lookup's result is not used; both the normal and the exception path
            // return the same fixed version string.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return "1.0.0.4";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "1.0.0.4";
    }

    /**
     * @函数名 getSvnVersion
     * @描述 获取sdk版本号
     */
    public static String getSvnVersion() {
        return OBVIFEN_SDK_ANDROID_SVN_VERSION.trim();
    }

    /**
     * @函数名 getDeviceId
     * @描述 获取deviceid
     */
    public static String getDeviceId(Context context) {
        // Same lookup as getIMEI but under the key "deviceId"; that key differs in case from the
        // "deviceid" key DeviceHelper writes, and the two stores are separate.
        SharedPreferences preference = context.getSharedPreferences(context.getPackageName(), 0);
        String string = getLocalMacAddress(context);
        if (preference.contains("deviceId")) {
            return preference.getString("deviceId", "");
        } else {
            return string;
        }
    }

    /**
     * @函数名 getNetworkType
     */
    public static String getNetworkType(Context context) {
        // 获取网络类型 2g,3g,4g,wifi,default
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        String network_type = "default";
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                network_type = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes are bucketed, e.g. EDGE gives "2g", HSPAP gives "3g" and LTE
                // gives "4g"; anything else, including newer types, falls through to the
                // subtype-name checks below.
                int subType = info.getSubtype();
                if (subType == NETWORK_TYPE_GPRS
                        || subType == NETWORK_TYPE_EDGE
                        || subType == NETWORK_TYPE_CDMA
                        || subType == NETWORK_TYPE_1xRTT
                        || subType == NETWORK_TYPE_IDEN) {
                    network_type = "2g";
                } else if (subType == NETWORK_TYPE_UMTS
                        || subType == NETWORK_TYPE_HSDPA
                        || subType == NETWORK_TYPE_HSUPA
                        || subType == NETWORK_TYPE_HSPA
                        || subType == NETWORK_TYPE_EVDO_0
                        || subType == NETWORK_TYPE_EVDO_A
                        || subType == NETWORK_TYPE_EVDO_B
                        || subType == NETWORK_TYPE_EHRPD
                        || subType == NETWORK_TYPE_HSPAP) {
                    network_type = "3g";
                } else if (subType == NETWORK_TYPE_LTE) {
                    network_type = "4g";
                } else {
                    String subTypeName = info.getSubtypeName();
                    if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                            || subTypeName.equalsIgnoreCase("WCDMA")
                            || subTypeName.equalsIgnoreCase("CDMA2000")) {
                        // These names return uppercase "3G", unlike the lowercase "3g" above, so
                        // the same generation can be reported in either case.
                        network_type = "3G";
                    } else {
                        if (subTypeName.equals("") || subTypeName == null) {
                        } else {
                            // Any other non-empty subtype name is returned as is, so the result is
                            // not limited to the listed values; an empty name leaves "default".
                            network_type = subTypeName;
                        }
                    }

                }
            }
        }

        return network_type;
    }

    /**
     * @函数名 checkPermission
     */
    static int checkPermission(Context context, String permission, int requestCode) {
        // Below API 23 permissions are granted at install time, so the check is skipped and 0, the
        // value of PERMISSION_GRANTED, is returned.
        int ret = 0;
        if (Build.VERSION.SDK_INT >= 23) {

            ret = ContextCompat.checkSelfPermission(context, permission);
            Log.e("ret", "ret:" + ret);
            // When the permission is not granted, context must be an Activity or the cast throws.
            // The request is asynchronous, so the returned value still reflects the state before
            // the user answers, and the answer arrives through the activity's permission callback
            // with requestCode.
            if (ret != PackageManager.PERMISSION_GRANTED) {
                Log.e("openCamera", "openCamera:start request");

                // 申请权限
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{permission}, requestCode);

            }
        }

        return ret;

    }
}
