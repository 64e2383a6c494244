/*
 * Collects device attributes such as model, OS release, network type, MAC address, serial number
 * and a derived device id, and returns each one as a string. Where a value is missing, it returns
 * fixed fallback strings such as "default" instead of null. One shared instance holds the Context
 * used by the instance methods; getInstance(Context) must run before getInstance(), or the latter
 * throws. getDeviceInfo() gathers several getters into one map, and getDeviceId() caches its
 * generated id in the "PermissionDialog" shared preferences so later calls return the stored
 * value. The static getters read Build fields or system properties and need no instance.
 */
package com.obvifen.commonsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 工具类，获取设备信息
 *
 */
public class XQdDeviceInfo {

    private static final String TAG = XQdDeviceInfo.class.getName();

    private Context mContext = null;

    /**
     * Set by the first getInstance(Context) call and not replaced afterwards, so its Context is
     * the one every instance method uses.
     */
    private static XQdDeviceInfo instance = null;

    private XQdDeviceInfo(Context context) {
        this.mContext =context;
    }

    /**
     * Logs and throws NullPointerException when getInstance(Context) has not been called yet.
     */
    public static XQdDeviceInfo getInstance(){
        if(null == instance){
            Log.e(TAG, "QdDeviceInfo has not been initialized!");
            throw  new NullPointerException();
        }else{
            return instance;
        }
    }

    /**
     * Only the first caller's context is stored; later calls log an error and return the existing
     * instance, ignoring their argument.
     */
    public static XQdDeviceInfo getInstance(Context context){
        if(null != instance){
            Log.e(TAG, "QdDeviceInfo has been initialized!");
        }else{
            instance = new XQdDeviceInfo(context);
        }
        return instance;
    }

    /**
     * Builds a new map on each call with seven keys whose values come straight from the getters,
     * so an entry may hold a fallback string such as "default" or "PermissionDenied" instead of
     * real data; getDeviceId() may write the cached id to preferences as a side effect.
     */
    public Map<String,String> getDeviceInfo() {
        Map<String,String> deviceInfo = new HashMap<String, String>();
            deviceInfo.put("device_type", getDevType());
            deviceInfo.put("system_version", getSystemVersion());
            deviceInfo.put("network_type",getNetworkType());
            deviceInfo.put("imei",getIMEI());
            deviceInfo.put("serialnumber",getSerialNumber());
            deviceInfo.put("client_uuid",getDeviceId());
            //用于获取mac地址；
            deviceInfo.put("mac_addr", getLocalMacAddress());
        return deviceInfo;
    }

    /**
     * 获取手机的MAC地址
     * @return WifiMacAddress
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Log.e("TESTMAC","mac:"+info.getMacAddress());
        // The Wi-Fi reported address is used only when it is non-null, non-empty and none of the
        // fixed strings listed here; otherwise the network-interface scan is tried, and "default"
        // is the last resort.
        if (info.getMacAddress()!=null&&!info.getMacAddress().equals("")&&!info.getMacAddress().equals("02:00:00:00:00:00")&&!info.getMacAddress().equals("00:00:00:00:00:00")&&!info.getMacAddress().equals(":::::")) {
            return info.getMacAddress();
        } else if (getMACAddress()!=null&&!getMACAddress().equals("")) {
            return getMACAddress();
        } else {
            return "default";
        }
    }


    /**
     * 获取手机的MAC地址
     * @return WifiMacAddress
     */
    public static String getMACAddress() {
        String macAddress = "default";
        try {
            // Interfaces are visited in the order the platform lists them, and the first one with
            // a non-empty hardware address wins; any exception ends the scan and returns the value
            // held so far.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) continue;

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits plus a colon, and %X treats a
                // negative byte as unsigned; bytes {0x0A, 0xFF} give "0A:FF:", and removing the
                // trailing colon yields "0A:FF".
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                macAddress = buf.toString();
                Log.e("getMACAddress",macAddress);
                // An interface with an empty address array produces "", so the loop moves on to
                // the next interface.
                if (!macAddress.equals("")) {
                    return macAddress;
                }
            }
        } catch (Exception e) {
            // do nothing...
        }
        return macAddress;
    }

    /**
     * 获取操作系统版本号
     * @return 版本号
     */

    public static String getSystemVersion(){
        // Returns the OS release string, or "default" when it is null or empty.
        if(Build.VERSION.RELEASE==null||Build.VERSION.RELEASE.equals("")) {
            return "default";
        }
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */

    public static String getDevType() {
        if(Build.MODEL==null||Build.MODEL.equals("")) {
            return "default";
        }
        return Build.MODEL;
    }

    /**
     * Reads the ro.serialno system property through reflection on android.os.SystemProperties; a
     * missing property yields "unknown", and a reflection failure leaves serial null, which
     * becomes "default".
     */
    public static String getSerialNumber() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is a static method, so the receiver passed to invoke is ignored.
            serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(serial==null){
            serial="default";
        }
        return serial;
    }

    /**
     * 读取存储的字符串值
     * */
    public static String readPreferences(Context context,String data){
        // Uses the application context so every caller reaches the same "PermissionDialog"
        // preferences file; a missing key returns an empty string.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        return preferences.getString(data, "");
    }

    /**
     * 存储字符串值
     * */
    public static void writePreferences(Context context,String key, String value){
        // commit() writes synchronously, and its boolean result is not checked.
        SharedPreferences.Editor e = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE).edit();
        e.putString(key, value);
        e.commit();
    }

    /**
     * 获取设备唯一标识，生成时必须要有READ_PHONE_STATE权限
     */
    public String getDeviceId() {
        //Android 6.0需要动态获取权限
        //以下获取是先判断本地有没有存储deviceid,若有直接读取；没有的话在进行android 6.0权限判断，若不满足就直接传拒绝权限message，否则在进行生成。
        String deviceid = readPreferences(this.mContext,"deviceid");
        // Any stored value, including a previously stored "default", is returned as is, so an id
        // is generated only until one has been written.
        if (deviceid!=null&&!deviceid.equals("")) {
            Log.d("Permissions", "oss get deviceid : " + deviceid);
            return deviceid;
        } else {
            Log.e("Permissions", "oss read deviceid but get a null value");
            // Starts at 0, the value of PERMISSION_GRANTED, so below Android 6.0 no runtime check
            // is made and generation goes ahead.
            int mPermissionCheckReadPhoneStatus = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mPermissionCheckReadPhoneStatus = this.mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                Log.d("Permissions", "Check READ_PHONE_STATE result: " + mPermissionCheckReadPhoneStatus);
                if (mPermissionCheckReadPhoneStatus != PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permissions", "READ_PHONE_STATE is negative, oss will return with \"PermissionDenied\"");
                }
            }
            if (mPermissionCheckReadPhoneStatus == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager mTelephonyManager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // Appending "" turns a null result into the string "null", so the hashCode
                    // calls that build the UUID always have a string to hash.
                    String imei = mTelephonyManager.getDeviceId() + "";
                    String iccid = mTelephonyManager.getSimSerialNumber() + "";
                    // The ANDROID_ID hash is an int widened to long with sign extension, so a
                    // negative hash sets all upper 32 bits of the UUID's most significant half.
                    String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
                    // Most significant bits are androidID.hashCode(); least significant are imei
                    // hash << 32 OR'd with the iccid hash, masked to its low 32 bits so the
                    // imei hash is kept.
                    UUID u = new UUID(androidID.hashCode(), ((long) imei.hashCode() << 32) | (iccid.hashCode() & 0xffffffffL));
                    if (u.toString()!=null&&!u.toString().equals("")) {
                        writePreferences(this.mContext,"deviceid",u.toString());
                        return u.toString();
                    }
                    writePreferences(this.mContext,"deviceid","default");
                    return "default";
                } catch (Exception e) {
                    Log.e("Permissions", "get deviceid error");
                    return "ErrorCatched";
                }
            }
            // Only a generated id or "default" is stored; the "ErrorCatched" and
            // "PermissionDenied" results are not cached, so a later call tries generation again.
            return "PermissionDenied";
        }
    }

    public String getNetworkType(){
        ConnectivityManager connectivityManager  = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the result stays "default"; active types
        // that are neither Wi-Fi nor mobile also stay "default".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String networkType = "default";
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // Known subtype constants map to lowercase labels: NETWORK_TYPE_LTE gives "4g" and
                // NETWORK_TYPE_UMTS gives "3g".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4g";
                        break;
                    default:
                        // Unlisted subtypes fall back to the subtype name: "TD-SCDMA", "WCDMA" or
                        // "CDMA2000" in any case give uppercase "3G", any other name is returned
                        // as reported, and an empty name becomes "default".
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            networkType = "3G";
                        } else {
                            networkType = subtypeName;
                        }
                        if(networkType.equals("")||networkType==null){
                            networkType = "default";
                        }
                        break;
                }
            }
        }
        return networkType;
    }

    public boolean checkPermissions(String permission){
        PackageManager packageManager = this.mContext.getPackageManager();
        // Asks PackageManager whether this app's own package name holds the permission.
        return (packageManager.checkPermission(permission,this.mContext.getPackageName())== PackageManager.PERMISSION_GRANTED);
    }

    public String getOperatorName(){
        // Without READ_PHONE_STATE the SIM operator is not queried; a null or empty operator name
        // also yields "default".
        boolean phonePermission = checkPermissions(Manifest.permission.READ_PHONE_STATE);
        if(phonePermission) {
            TelephonyManager telephonyManager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getSimOperatorName();
            if (operatorName!=null) {
                if(operatorName.equals("")){
                    return "default";
                }
                return operatorName;
            }
        }
        return "default";
    }

    public String getPhoneResolution(){
        WindowManager windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Formatted as the default display's width*height in pixels, for example 1080*1920.
        return displayMetrics.widthPixels+"*"+displayMetrics.heightPixels;
    }

    public String getAndroidId(){
        // A null ANDROID_ID becomes "default"; unlike most getters here, an empty string is passed
        // through unchanged.
        String androidId = Settings.Secure.getString(this.mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        if(androidId==null){
            androidId = "default";
        }
        return androidId;
    }

    public String getTel(){
        // Returns the telephony line number unchanged when READ_PHONE_STATE is held, otherwise
        // "default".
        boolean checkPermissions = checkPermissions(Manifest.permission.READ_PHONE_STATE);
        if(checkPermissions){
            TelephonyManager telephonyManager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getLine1Number();
        }else{
            return "default";
        }
    }

    /**
     * Joins model, manufacturer and brand with "|", replacing each null or empty part with
     * "default"; with model "A1", an empty manufacturer and brand "B", the result is
     * "A1|default|B".
     */
    public static String getDevTypeEx() {
        String result = "";
        if (Build.MODEL == null||Build.MODEL.equals("")) {
            result = "default" + "|";
        } else {
            result = Build.MODEL + "|";
        }
        if (Build.MANUFACTURER == null||Build.MANUFACTURER.equals("")) {
            result = result + "default" + "|";
        } else {
            result = result + Build.MANUFACTURER+ "|";
        }
        if (Build.BRAND == null||Build.BRAND.equals("")) {
            result = result + "default";
        } else {
            result = result + Build.BRAND;
        }
        return result;
    }

    /**
     * Returns a fixed string without reading any device identifier, so the "imei" entry in
     * getDeviceInfo() always holds this constant.
     */
    public String getIMEI(){
        return "default-geogle do not allow";
    }
}
