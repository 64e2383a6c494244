/*
 * Routes runtime-permission results by request code. Single codes only record a grant, while batch
 * codes record a grant and then pass the next permission in a fixed chain to PermissionHelper. The
 * chain runs storage write, then storage read through the mute check, then camera through the
 * titled check, and stops there. A grant is stored as NO under the permission's short key. A
 * denial changes nothing here.
 */
package com.obvifen.lib;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obvifen.x3dgame.lib.X3DResUtil;

public class PermissionCallback {
	
	private static final String TAG = "Permissions";
	
	/**
	 * Codes below 10 are single requests, and each batch code is its single code plus 10 (1 and
	 * 11, 4 and 14, 5 and 15).
	 */
	public static final int CAMERA                   = 1;
	public static final int WRITE_EXTERNAL_STORAGE   = 4;
	public static final int READ_EXTERNAL_STORAGE    = 5;
	public static final int BATCH_CAMERA             = 11;
	public static final int BATCH_WRITE_EXTERNAL_STORAGE  = 14;
	public static final int BATCH_READ_EXTERNAL_STORAGE   = 15;
	
	@TargetApi(23)
	public static void getPermissions(Context context, int requestCode, String []permissions, int []grantResults){
		// Only grantResults[0] is read below, so an empty array returns early instead of going out
		// of bounds, and each code is handled as one permission.
		if(grantResults.length==0){
			return;
		}
		switch(requestCode){
		case CAMERA:
			dealWithSingleCallback(context, Manifest.permission.CAMERA, grantResults[0]);
			break;
		case WRITE_EXTERNAL_STORAGE:
			dealWithSingleCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults[0]);
			break;
		case READ_EXTERNAL_STORAGE:
			dealWithSingleCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE, grantResults[0]);
			break;
		case BATCH_CAMERA:
			// Camera ends the chain: with a null next permission, only the grant itself is
			// recorded.
			dealWithBatchCallback(context, Manifest.permission.CAMERA, null, BATCH_CAMERA, 0, grantResults[0], false);
			break;
		case BATCH_WRITE_EXTERNAL_STORAGE:
			Log.e("piliangwritestr", "piliangwritestr");
			// With silentMode true, the read permission goes to checkPermissionsMute, which takes
			// no title or description.
			dealWithBatchCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, BATCH_WRITE_EXTERNAL_STORAGE, BATCH_READ_EXTERNAL_STORAGE, grantResults[0], true);
			break;
		case BATCH_READ_EXTERNAL_STORAGE:
			// With silentMode false, camera goes through checkPermissions, with its texts loaded
			// from the string resources permission.CAMERA.title and permission.CAMERA.desc.
			dealWithBatchCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, BATCH_READ_EXTERNAL_STORAGE, BATCH_CAMERA, grantResults[0], false);
			break;
		default:
			break;
		}
	}
	
	private static void dealWithSingleCallback(Context context, String permission, int grantResult){
		// Cutting the eight-character "android." prefix turns android.permission.CAMERA into
		// permission.CAMERA, which is the key that is written as NO on a grant.
		String target = permission.substring(8);
		if(grantResult == PackageManager.PERMISSION_GRANTED){  //  granted or granted once
			Log.d(TAG, target+" granted or granted once");
			PermissionHelper.setPreferenceStatus(context, target, false);
		}
	}
	
	private static void dealWithBatchCallback(Context context, String permission, String nextPermission, int requestCode, int nextRequestCode, int grantResult, boolean silentMode){
		String target = permission.substring(8);
		if(grantResult == PackageManager.PERMISSION_GRANTED){  //  granted or granted once
			Log.d(TAG, target+" granted or granted once");
			PermissionHelper.setPreferenceStatus(context, target, false);
			// The length check makes sure substring(8) leaves characters to use; a name of eight
			// or fewer characters is skipped, just like null.
			if(nextPermission!=null&&nextPermission.length()>8){
				String nextTarget = nextPermission.substring(8);
				if(!silentMode){
					PermissionHelper.checkPermissions(context, nextPermission, context.getString(X3DResUtil.getStringId(context, nextTarget+".title")), context.getString(X3DResUtil.getStringId(context, nextTarget+".desc")), nextRequestCode, nextTarget);
				}else{
					PermissionHelper.checkPermissionsMute(context, nextPermission, nextRequestCode);
				}
			}
		}
	}
	
	/**
	 * When count_items is "0", meaning the countdown in PermissionHelper.init has run out, the
	 * denial dialog shows its sign area. Any other value, including an empty one, hides it.
	 */
	private static void showAlertDialog(Context context){
		String count_items = PermissionHelper.readPreferences(context, "count_items");
		Log.d(TAG, "count_items is "+count_items);
		if(count_items.equals("0")){
			PermissionHelper.permissionDenied(context, "all_items", context.getString(X3DResUtil.getStringId(context, "permission.denied.alert")), true);
		}else{
			PermissionHelper.permissionDenied(context, "all_items", context.getString(X3DResUtil.getStringId(context, "permission.denied.alert")), false);
		}
	}

	// permission===>request_code
	public static int permissionMap(String permission){
		if(Manifest.permission.CAMERA.equals(permission)){
			return CAMERA;
		}else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
			return WRITE_EXTERNAL_STORAGE;
		}else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)){
			return READ_EXTERNAL_STORAGE;
		}
		// Batch codes are never returned here. Any other name gives -1, which matches no case in
		// PermissionCallback.getPermissions.
		return -1;
	}

}
