/*
 * Keeps permission-prompt state as strings in the PermissionDialog shared preferences and starts
 * the batch permission flow. init counts down a budget in count_items and checks the all_items
 * switch once that budget is used up. It then starts the write-storage step, whose results
 * PermissionCallback chains onward. permissionDenied opens ChoiceDialog pointed at the app's
 * settings page, and permissionResumeInit reruns init after that dialog's agree button.
 * initGetDeviceInfo saves device identifiers to a preference file named after the package.
 */
package com.obvifen.lib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

import java.util.UUID;

public class PermissionHelper {
	private static final String TAG = "Permissions";

	/**
	 * Set by init before its SDK check, so it is stored even on older systems. initGetDeviceInfo
	 * reads it and needs init to have run first.
	 */
	private static Context mContext;

	//initial entrance
	@TargetApi(23)
	public static void init(Context context) {
		mContext = context;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			Log.e(TAG, "buildsdkver<23");
			return;
		}
		// Trace: an empty value writes 3, and later calls store 2, then 1, then 0. At 0 the
		// countdown stops and the all_items switch decides whether to go on. Every path that does
		// not return early reaches the write-storage check.
		String count_items = readPreferences(context, "count_items");
		if(count_items != null && !count_items.equals("")){
			if(count_items.equals("0")){
				if(!getPreferenceStatus(context, "all_items")){
					Log.e(TAG, "The switch status for batch-permission-dialog has been set to OFF");
					return;
				}
			}else{
				// A non-numeric value is logged and left unchanged, and the flow still goes on to
				// the check.
				try {
					int count = Integer.valueOf(count_items).intValue();
					writePreferences(context, "count_items", ""+(count-1));  //count value minus 1
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "Write preference error");
				}
			}
		}else{
			writePreferences(context, "count_items", "3");  //trigger the total for 3 times
		}
		
		String title = mContext.getString(X3DResUtil.getStringId(mContext,"permission.WRITE_EXTERNAL_STORAGE.title"));
		String desc = mContext.getString(X3DResUtil.getStringId(mContext,"permission.WRITE_EXTERNAL_STORAGE.desc"));
		checkPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, title, desc, PermissionCallback.BATCH_WRITE_EXTERNAL_STORAGE, "permission.WRITE_EXTERNAL_STORAGE");
	}

	//local preference read function
	public static String readPreferences(Context context, String key){
		// An absent key reads as an empty string, which init treats as a first run.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
	//local preference write function
	public static void writePreferences(Context context, String key, String value){
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	//get the status of permission switch
	public static boolean getPreferenceStatus(Context context, String key){
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		String s = prefs.getString(key, "");
		// A missing key is written as YES and reported as true, so switches default to on. Only a
		// trimmed YES counts as true; any other stored text is false.
		if (s == null || s.equals("")) {
			Editor edt = prefs.edit();
			edt.putString(key, "YES");
			edt.commit();
			return true;
		} else {
			if(s.trim().equals("YES")){
				return true;
			}
			return false;
		}
	}

	//write the status of permission switch
	public static void setPreferenceStatus(Context context, String key, boolean status){
		// Both branches commit synchronously, writing exactly the YES or NO strings that
		// getPreferenceStatus compares against.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
		Editor edt = prefs.edit();
		if (status) {
			edt.putString(key, "YES");
			edt.commit();
		} else {
			edt.putString(key, "NO");
			edt.commit();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void getPermissions(Context context, String permission, String permissionTitle, String permissionDesc,
									  int Pilianghuoqupermission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void checkPermissions(Context context, String permission, String permissionTitle, String permissionDesc,
										int Piliangtianxiestorage, String key) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			return;
		}
	}

	//mute version
	@TargetApi(Build.VERSION_CODES.M)
	public static void checkPermissionsMute(Context context, String permission, int Piliangtianxiestorage) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void permissionDenied(final Context context, String key, String message, boolean showSign){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		// key becomes ChoiceDialog's preference key and message becomes its content. The listener
		// runs on agree and opens this app's details page in the system settings.
		ChoiceDialog.start(context, new X3DListener() {

			@Override
			public void x3dCallback() {
				Uri packageURI = Uri.parse("package:"+context.getPackageName());
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				context.startActivity(i);
			}

		}, key, message, showSign);
	}

	public static void permissionResumeInit(final Context context){
		// Clearing the flag before posting makes each agree trigger init only once. runOnUiThread
		// requires context to be an Activity.
		if(ChoiceDialog.resumeFromChoiceDialog){
			Log.d(TAG, "Run permission checking on resume from ChoiceDialog");
			ChoiceDialog.resumeFromChoiceDialog = false;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					init(context);
				}
			});
		}
	}

	public static void initGetDeviceInfo(Context context) {
		// A missing identifier falls back to "default", which is never stored, so any value saved
		// by an earlier call stays in place.
		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (imei == null || imei.equals("")) {
			imei = "default";
		}
		String deviceUuid;
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmSerial = tm.getSimSerialNumber();
		String androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId == null || tm.getDeviceId() == null || tmSerial == null) {
			deviceUuid = "default";
		} else {
			// The UUID's high half is the ANDROID_ID hash. The low half puts the device-id hash in
			// its top 32 bits and ORs in the SIM serial hash.
			UUID deviceUuid_tmp = new UUID(androidId.hashCode(),
					(long) tm.getDeviceId().hashCode() << 32 | tmSerial.hashCode());
			if (deviceUuid_tmp.toString() == null || deviceUuid_tmp.toString().equals("")) {
				deviceUuid = "default";
			} else {
				deviceUuid = deviceUuid_tmp.toString();
			}
		}
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		if (!deviceUuid.equals("default")) {
			editor.putString("deviceId", deviceUuid);
		}
		if (!imei.equals("default")) {
			editor.putString("imei", imei);
		}
		editor.commit();
	}

	public static int getPermissionStatus(Context context, String permission, boolean showAlert){
		return 0;
	}

}
