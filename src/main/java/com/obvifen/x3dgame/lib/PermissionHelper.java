package com.obvifen.x3dgame.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * Static helpers around Android runtime permissions. Every request path returns early below API
 * 23, and dialog on/off switches are kept as "YES"/"NO" strings in the "PermissionDialog"
 * preferences file.
 */
public class PermissionHelper {
	private final static String TAG = "Permissions";
	
	private static Context mContext;
	
	// counts the batch-permission-dialog down to 0 on each start, then starts the batch request
	public static void init(Context context) {
		mContext = context;
		// low version
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		} else {
			// calculate remaining items
			String stepNum = PermissionHelper.readPreferences(context, "count_items");
			// An empty value means the counter was never written, since readPreferences returns ""
			// for a missing key. It then starts at 3, so later starts count 2, 1, 0.
			if(stepNum == null || stepNum.equals("")) {
				// if never changed, will set the count value as 3
				PermissionHelper.writePreferences(context, "count_items", "3");
			} else {
				// Once the counter reaches 0 it stays there. From then on only the "all_items"
				// switch is read, and getPreferenceStatus sets that switch to "YES" if it is
				// absent.
				if(stepNum.equals("0")) {
					if(!PermissionHelper.getPreferenceStatus(context, "all_items")) {
						Log.d(TAG, "The switch status for batch-permission-dialog has been set to OFF");
						return;
					}
				} else { // minus 1 and write to the local preference
					try {
						// A stored value that is not an integer throws NumberFormatException here.
						// The catch logs it and leaves the stored value unchanged, so the same
						// failure repeats on every start.
						stepNum = String.valueOf(Integer.valueOf(stepNum).intValue() - 1);
						PermissionHelper.writePreferences(context, "count_items", stepNum);
					} catch(Exception e) {
						e.printStackTrace();
						Log.e(TAG, "Write preference error");
					}
				}
			}
			String title = context.getString(X3DResUtil.getStringId(context, "permission.WRITE_EXTERNAL_STORAGE.title"));
			String desc = context.getString(X3DResUtil.getStringId(context, "permission.WRITE_EXTERNAL_STORAGE.desc"));
			// Starts the batch chain with WRITE_EXTERNAL_STORAGE. Its result then leads on through
			// PermissionCallback.
			checkPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, title, desc, PermissionCallback.BATCH_WRITE_EXTERNAL_STORAGE, "permission.WRITE_EXTERNAL_STORAGE");
		}
	}
	
	public static String readPreferences(Context context, String name) {
        // All four preference helpers use the application context and the same file name, so
        // values written through any context are read back the same way.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        return preferences.getString(name, "");
    }
    
    /* write to file */
    public static void writePreferences(Context context, String name, String str) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(name, str);
        editor.commit();
    }
    
    /**
     * Reading a missing or empty switch also writes "YES", so the first read turns the switch on
     * for good. Any stored value other than "YES" (after trimming) counts as off.
     */
    public static boolean getPreferenceStatus(Context context, String name) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        String status = preferences.getString(name, "");
        if(status == null || status.equals("")) {
        	// when the status is empty, set the switch as ON
        	Editor editor = preferences.edit();
        	editor.putString(name, "YES");
        	editor.commit();
        	return true;
        } else {
        	if(status.trim().equals("YES")) {
        		return true;
        	} else {
        		return false;
        	}
        }
    }
    
    public static void setPreferenceStatus(Context context, String name, boolean status) {
    	SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        if(status) {
        	editor.putString(name, "YES");
            editor.commit();
        } else {
        	editor.putString(name, "NO");
            editor.commit();
        }
    }
	
	/**
	 * The context must be an Activity, because it is cast when the user confirms. The result then
	 * arrives with the given request code.
	 */
	public static void getPermissions(final Context mContext, final String permissionName, String title, String desc, final int callback) {
		// will crash below 23 api
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		Log.d(TAG, "get " + permissionName + " dialog begins");
		ConfirmDialog.start(mContext, new X3DListener() {
			@Override
			public void x3dCallback() {
				Log.d(TAG, "will start requiring " + permissionName);
				// if user clicks confirm, will start popup the confirm dialog
				((Activity)mContext).requestPermissions(new String[]{permissionName}, callback);
			}
		}, title, desc);
	}
	
	/**
	 * all checkxxxPermission would use checkPermissions
	 */
	public static void checkStoragePermission(Context context) {
		String permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
		checkPermissions(context, 
				permissionName, 
				context.getString(X3DResUtil.getStringId(context, "permission.WRITE_EXTERNAL_STORAGE.title")),
				context.getString(X3DResUtil.getStringId(context, "permission.WRITE_EXTERNAL_STORAGE.desc")),
				PermissionCallback.WRITE_EXTERNAL_STORAGE, "permission.WRITE_EXTERNAL_STORAGE");
	}
	
	public static void checkCameraStoragePermission(Context context) {
		String permissionName = "android.permission.CAMERA";
		checkPermissions(context, 
				permissionName, 
				context.getString(X3DResUtil.getStringId(context, "permission.CAMERA.title")),
				context.getString(X3DResUtil.getStringId(context, "permission.CAMERA.desc")),
				PermissionCallback.CAMERA_STORAGE, "permission.CAMERA");
	}
	
	public static void checkRecordPermission(Context context) {
		String permissionName = "android.permission.RECORD_AUDIO";
		checkPermissions(context, 
				permissionName, 
				context.getString(X3DResUtil.getStringId(context, "permission.RECORD_AUDIO.title")),
				context.getString(X3DResUtil.getStringId(context, "permission.RECORD_AUDIO.desc")),
				PermissionCallback.RECORD_AUDIO, "permission.RECORD_AUDIO");
	}
	
	public static void checkCameraPermission(Context context) {
		String permissionName = "android.permission.CAMERA";
		checkPermissions(context, 
				permissionName, 
				context.getString(X3DResUtil.getStringId(context, "permission.CAMERA.title")),
				context.getString(X3DResUtil.getStringId(context, "permission.CAMERA.desc")),
				PermissionCallback.CAMERA, "permission.CAMERA");
	}
	
	/** the default routine to check permission **
	 * 
	 * In this function, it would track the switch in the local-preference
	 * 
	 * @param context
	 * @param permission
	 * @param title
	 * @param desc
	 * @param requestCode
	 * @param prefCode
	 */
	public static void checkPermissions(Context context, String permission, String title, String desc, int requestCode, String prefCode) {
		// to solve the crash when running here below 23
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { 
			return;
		}
		// if no permission, this method would return -1 (PackageManager.PERMISSION_DENIED)
		int result = context.checkSelfPermission(permission);
		// add a check in mobile phones info
		Log.e(TAG, "Check " + permission + " result: " + result);
		// This read also creates the switch as "YES" when it is missing, even if the permission is
		// already granted.
		boolean bShow = getPreferenceStatus(context, prefCode);
		if(result != PackageManager.PERMISSION_GRANTED && bShow) {
			Log.d(TAG, permission + " is not granted: start requiring");
			getPermissions(context, permission, title, desc, requestCode);
		} else {
			// Granted permissions and a switched-off dialog both end here with a synthetic result
			// of {0, 0}. 0 equals PERMISSION_GRANTED, so the callback cannot tell the two cases
			// apart.
			PermissionCallback.getPermissions(context, requestCode, null, new int[]{0, 0});
		}
	}
	
	// do not check if it should show again
	public static void checkPermissionsMute(Context context, String permission, int requestCode) {
		// to solve the crash when running here below 23
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { 
			return;
		}
		// if no permission, this method would return -1 (PackageManager.PERMISSION_DENIED)
		int result = context.checkSelfPermission(permission);
		// add a check in mobile phones info
		Log.e(TAG, "Check " + permission + " result: " + result);
		
		if(result != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, permission + " is not granted: start requiring");
			
			// notes: Android studio might give a warning here since the api lower 23 cannot use the method,
			// but it would be safe, since the statement is after the condition Build>23, so it would never crash down
			Activity activity = (Activity)context;
			//android 6.0的时候，添加了额外的权限
			boolean bOk = activity.shouldShowRequestPermissionRationale(permission);
			if(bOk) {
				Log.d(TAG, "will start requiring " + permission);
				activity.requestPermissions(new String[]{permission}, requestCode);
				return;
			}
		}
		// just return 0
		PermissionCallback.getPermissions(context, requestCode, null, new int[]{0, 0});
	}
	
	// get permission's status, and return current status, will trigger the popup if show is set as true
	public static int getPermissionStatus(Context context, String permission, boolean show) {
		int result = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // prevent some 4.x phones
			result = context.checkSelfPermission(permission);
			// add a check in mobile phones info
			Log.d(TAG, "Check " + permission + " result: " + result);
			if(result != PackageManager.PERMISSION_GRANTED && show) {
				Log.d(TAG, permission + " is negative");
				
				Activity activity = (Activity)context;
				//android 6.0的时候，添加了额外的权限
				// "android.permission." is 19 characters, so substring(8) keeps
				// "permission.XXX". For example, "android.permission.CAMERA" becomes
				// "permission.CAMERA", which matches the resource and preference keys used by
				// the check methods.
				String permissionName = permission.substring(8); // return the suffix from android.permission.XXX
				// The system gives a rationale only after a first denial, so a permission whose
				// switch was never written (never asked here) is asked as well.
				boolean bOk = activity.shouldShowRequestPermissionRationale(permission)
						|| readPreferences(context, permissionName).isEmpty();
				if(bOk) {
					Log.d(TAG, "will start requiring " + permission);
					int permissionID = PermissionCallback.permissionMap(permission);
					checkPermissions(context, 
							permission, 
							context.getString(X3DResUtil.getStringId(context, permissionName + ".title")),
							context.getString(X3DResUtil.getStringId(context, permissionName + ".desc")),
							permissionID, permissionName);
				} else {
					Log.e(TAG, "will not start requiring " + permission + " since system said no");
				}
			} 
		}
		return result;
	}
	
	/**
	 * Shows a choice dialog. If the user confirms, the app's system settings page opens, where the
	 * user can grant the permission manually.
	 */
	public static void permissionDenied(final Context mContext, String title, String desc, boolean enableCancel) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		
		ChoiceDialog.start(mContext, new X3DListener() {
			@Override
			public void x3dCallback() {
				Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
	            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
	            mContext.startActivity(intent);
			}
		}, title, desc, enableCancel);
	}
	
	
}
