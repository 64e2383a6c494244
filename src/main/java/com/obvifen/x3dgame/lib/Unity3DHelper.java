package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, storage, asset and small UI services for the game's scripts, reached through
 * X3DGameActivity. init must run first; every method uses the activity given there.
 */
public class Unity3DHelper {

    private static final String TAG = "Unity3DHelper";
    private static final String LANGUAGE_KEY = "language";

    private static Activity sActivity;
    private static DialogView sDialogView;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    // ---- network ----

    /** "wifi", "2g", "3g", "4g", a subtype name or "default", as DeviceInfoHelper reports it. */
    public static String GetNetWorkType() {
        return DeviceInfoHelper.getNetworkType(sActivity);
    }

    public static boolean isWifiConnected() {
        return "wifi".equals(GetNetWorkType());
    }

    public static boolean is2GConnected() {
        return "2g".equals(GetNetWorkType());
    }

    public static boolean is3GConnected() {
        return "3g".equalsIgnoreCase(GetNetWorkType());
    }

    public static boolean is4GConnected() {
        return "4g".equals(GetNetWorkType());
    }

    public static boolean isInternetConnected() {
        ConnectivityManager conMan = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** First IPv4 address that is not loopback, or "" when there is none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress() {
        return DeviceInfoHelper.getLocalMacAddress(sActivity);
    }

    // ---- device ----

    public static String getDeviceId() {
        return DeviceInfoHelper.getDeviceId(sActivity);
    }

    /**
     * An id kept in DeviceHelper's file on external storage, so it outlives a reinstall; made once
     * as a random UUID. Without storage it is made again on each call.
     */
    public static String GetSingalDeviceid() {
        String deviceId = DeviceHelper.getDeviceid();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            DeviceHelper.updateDeviceid(deviceId);
        }
        return deviceId;
    }

    public static String getDeviceModelWithManu() {
        return Build.MANUFACTURER + " " + DeviceInfoHelper.getDevType();
    }

    public static String getSdkVersion() {
        return DeviceInfoHelper.getSdkVersion(sActivity);
    }

    public static String getAndroidVersion() {
        return DeviceInfoHelper.getSystemVersion();
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Highest cpuinfo_max_freq over all cores, in kHz; -1 when none can be read. */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.exists()) {
                continue;
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                int freq = Integer.parseInt(reader.readLine().trim());
                reader.close();
                if (freq > maxFreq) {
                    maxFreq = freq;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return maxFreq;
    }

    public static long getNativeHeapAllocateSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    /** Available system memory in bytes. */
    public static long getVailMemory() {
        ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /** Battery charge in percent from BatteryReceiver; -1 before the first broadcast. */
    public static int getLevel() {
        return BatteryReceiver.sLevel;
    }

    // ---- screen ----

    private static DisplayMetrics getRealMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Whole display in pixels, bars included. */
    public static float getScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    /** Area the app draws in, in pixels. */
    public static float getScreenMetricsWidth() {
        return sActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenMetricsHeight() {
        return sActivity.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenInches() {
        DisplayMetrics dm = getRealMetrics();
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getDPI() {
        return sActivity.getResources().getDisplayMetrics().densityDpi;
    }

    // ---- language ----

    /** Switches the locale of the app's resources, so Java-side strings follow the game. */
    public static void setLanguage(String language) {
        Configuration config = sActivity.getResources().getConfiguration();
        config.locale = new Locale(language);
        sActivity.getResources().updateConfiguration(config, sActivity.getResources().getDisplayMetrics());
    }

    public static void saveLanguage(String language) {
        getPreferences().edit().putString(LANGUAGE_KEY, language).apply();
    }

    /** The language saved by saveLanguage, else the system's. */
    public static String getLocalLanguage() {
        return getPreferences().getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    private static SharedPreferences getPreferences() {
        return sActivity.getSharedPreferences(sActivity.getPackageName(), 0);
    }

    // ---- storage and assets ----

    /**
     * Root of the game's files, ending in "/": the app's folder on external storage when it is
     * mounted, else its internal files folder.
     */
    public static String getSdcardRootPath() {
        File dir = checkSDCardUsable() ? sActivity.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = sActivity.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean checkSDCardUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on external storage; 0 when it is not mounted. */
    public static long getSDCardAvailaleSize() {
        if (!checkSDCardUsable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /** The whole asset, or null when it can't be read. */
    public static byte[] readBytesFromAssets(String assetName) {
        try {
            InputStream in = sActivity.getAssets().open(assetName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int size;
            while ((size = in.read(buf)) != -1) {
                bos.write(buf, 0, size);
            }
            in.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies one asset to desPath. An existing file is kept unless isNeedUpdate; that counts as
     * success too.
     */
    public static boolean exportResourceFile2OtherPath(String path, String desPath, boolean isNeedUpdate) {
        File desFile = new File(desPath);
        if (desFile.exists() && !isNeedUpdate) {
            return true;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File parent = desFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = sActivity.getAssets().open(path);
            out = new FileOutputStream(desFile);
            byte[] buf = new byte[4096];
            int size;
            while ((size = in.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "exportResourceFile " + path + ": " + e);
            if (out != null) {
                closeQuietly(out);
                desFile.delete();
            }
        } finally {
            closeQuietly(in);
        }
        return false;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies one asset to the same relative path under getSdcardRootPath. */
    public static boolean exportResourceFile(String path, boolean isNeedUpdate) {
        return exportResourceFile2OtherPath(path, getSdcardRootPath() + path, isNeedUpdate);
    }

    /** Copies an asset folder with everything below it to the same path under getSdcardRootPath. */
    public static boolean exportResourceDirectory(String path, boolean isNeedUpdate) {
        AssetManager assets = sActivity.getAssets();
        try {
            String[] names = assets.list(path);
            if (names == null || names.length == 0) {
                return exportResourceFile(path, isNeedUpdate);
            }
            boolean ok = true;
            for (String name : names) {
                ok &= exportResourceDirectory(path.equals("") ? name : path + "/" + name, isNeedUpdate);
            }
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "exportResourceDirectory " + path + ": " + e);
        }
        return false;
    }

    // ---- app and UI ----

    public static void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sActivity.startActivity(intent);
    }

    /** Starts the game again through its launcher intent and ends this process. */
    public static void restartApp() {
        Intent intent = sActivity.getPackageManager().getLaunchIntentForPackage(sActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sActivity.startActivity(intent);
        System.exit(0);
    }

    /** Shows the full-screen waiting spinner; action names the caller's wait and is only logged. */
    public static void showProgress(String action) {
        Log.d(TAG, "showProgress " + action);
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDialogView == null) {
                    sDialogView = new DialogView(sActivity);
                    sDialogView.showWaitingDialog();
                }
            }
        });
    }

    public static void closeProgress() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDialogView != null) {
                    sDialogView.cancelDialog();
                    sDialogView = null;
                }
            }
        });
    }

    /**
     * Update prompt on the UI thread: the ok button opens packName's store page, cancel closes
     * the prompt.
     */
    public static void popUpdateAlertView(final String title, final String content, final String okBtnContent, final String cancelBtnContent, final String packName) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
                builder.setTitle(title);
                builder.setMessage(content);
                builder.setPositiveButton(okBtnContent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openLink("market://details?id=" + packName);
                        } catch (Exception e) {
                            openLink("https://play.google.com/store/apps/details?id=" + packName);
                        }
                    }
                });
                builder.setNegativeButton(cancelBtnContent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
}
