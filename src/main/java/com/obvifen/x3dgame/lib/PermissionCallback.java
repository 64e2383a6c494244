/*
 * Routes permission-request results by request code. A single code records a grant or shows a
 * denial message. A batch code, once its permission is granted, asks for a follow-up permission
 * under another code, so several prompts run as a chain. The follow-up's result comes back through
 * getPermissions with that code, and its case picks the next step. Resource and preference keys
 * come from the permission name minus its first eight characters, and context must be an Activity
 * for the rationale checks.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionCallback {
    private static final String TAG = "Permissions";

    /**
     * Single-request codes; permissionMap returns these for matching permission names.
     */
    public static final int CAMERA = 1;
    public static final int READ_PHONE_STATE = 2;
    public static final int RECORD_AUDIO = 3;
    public static final int WRITE_EXTERNAL_STORAGE = 4;
    public static final int READ_EXTERNAL_STORAGE = 5;
    public static final int CAMERA_STORAGE = 6;

    /**
     * Batch codes; the case for each one decides which permission is asked for next after a grant.
     */
    public static final int BATCH_CAMERA = 11;
    public static final int BATCH_READ_PHONE_STATE = 12;
    public static final int BATCH_RECORD_AUDIO = 13;
    public static final int BATCH_WRITE_EXTERNAL_STORAGE = 14;
    public static final int BATCH_READ_EXTERNAL_STORAGE = 15;

    public static void getPermissions(Context context, int requestcode, String[] permissions, int[] granted) {
        Log.d(TAG, "getPermissionsResult requestCode = " + requestcode);
        // An empty result array can arrive when the request interaction is cancelled; it is
        // ignored here.
        if (granted == null || granted.length == 0) {
            Log.d(TAG, "grantResults == null");
            return;
        }
        // 判断被用户拒绝的是那权限
        switch (requestcode) {
            case CAMERA:
                // Every case reads only granted[0], so any further results in the array are not
                // examined.
                dealWithSingleCallback(context, android.Manifest.permission.CAMERA, granted[0]);
                break;
            case READ_PHONE_STATE:
                dealWithSingleCallback(context, android.Manifest.permission.READ_PHONE_STATE, granted[0]);
                break;
            case CAMERA_STORAGE:
                Log.e("wutest", "CAMERA_STORAGE");

                // A grant of CAMERA here asks for WRITE_EXTERNAL_STORAGE under
                // BATCH_WRITE_EXTERNAL_STORAGE, which joins the chain below.
                dealWithBatchCallback(context, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, CAMERA_STORAGE, BATCH_WRITE_EXTERNAL_STORAGE,
                        granted[0], false);
                break;
            case RECORD_AUDIO:
                dealWithSingleCallback(context, android.Manifest.permission.RECORD_AUDIO, granted[0]);
                break;
            case BATCH_CAMERA:
                // A grant here asks for RECORD_AUDIO under BATCH_RECORD_AUDIO. That case has no
                // second permission, so the chain ends there.
                dealWithBatchCallback(context, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, BATCH_CAMERA, BATCH_RECORD_AUDIO,
                        granted[0], false);
                break;
            case BATCH_READ_PHONE_STATE:
                // A grant here asks for WRITE_EXTERNAL_STORAGE under BATCH_WRITE_EXTERNAL_STORAGE.
                // That case then asks for READ_EXTERNAL_STORAGE under code 0, which falls to
                // default here.
                dealWithBatchCallback(context, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, BATCH_READ_PHONE_STATE, BATCH_WRITE_EXTERNAL_STORAGE,
                        granted[0], false);
                break;
            case BATCH_RECORD_AUDIO:
                dealWithBatchCallback(context, android.Manifest.permission.RECORD_AUDIO, null, BATCH_RECORD_AUDIO, 0,
                        granted[0], false);
                break;
            case BATCH_WRITE_EXTERNAL_STORAGE:
                // mute is true only in this case, so its follow-up goes through
                // checkPermissionsMute instead of a titled prompt.
                dealWithBatchCallback(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, BATCH_WRITE_EXTERNAL_STORAGE, 0,
                        granted[0], true);
                break;
            case WRITE_EXTERNAL_STORAGE:
                dealWithSingleCallback(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, granted[0]);
                break;
            case READ_EXTERNAL_STORAGE:
                dealWithSingleCallback(context, android.Manifest.permission.READ_EXTERNAL_STORAGE, granted[0]);
                break;
            case BATCH_READ_EXTERNAL_STORAGE:
                // Longest chain: READ_EXTERNAL_STORAGE, then CAMERA under BATCH_CAMERA, then
                // RECORD_AUDIO under BATCH_RECORD_AUDIO.
                dealWithBatchCallback(context, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, BATCH_READ_EXTERNAL_STORAGE, BATCH_CAMERA,
                        granted[0], false);
                break;
            default:
                break;
        }
    }

    private static void dealWithSingleCallback(Context context, String firstpermission, int granted) {
        // Drops the eight characters of the "android." prefix, so android.permission.CAMERA
        // becomes permission.CAMERA. That key is used for the preference and for the ".denied"
        // string resource.
        String firstpermission_title = firstpermission.substring(8);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            Log.d(TAG, firstpermission_title + " granted or granted once");
            PermissionHelper.setPreferenceStatus(context, firstpermission_title, false);
        } else {
            // 判断是否勾选禁止后不再询问
            boolean showRequestPermission = ((Activity) context).shouldShowRequestPermissionRationale(firstpermission);
            // The message is shown only when shouldShowRequestPermissionRationale is false, for
            // example after the user chose not to be asked again. A denial that still allows a
            // rationale does nothing here.
            if (!showRequestPermission) {
                //拒绝了权限，显示dialog
                Log.e(TAG, firstpermission_title + " denied");
                PermissionHelper.permissionDenied(context, firstpermission_title, context.getString(X3DResUtil.getStringId(context, firstpermission_title + ".denied")), true);
            }
        }
    }

    private static void dealWithBatchCallback(Context context, String firstpermission, String secondpermission, int firstcode, int secondcode, int granted, boolean mute) {
        String firstpermission_title = firstpermission.substring(8);

        if (granted == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            Log.d(TAG, firstpermission_title + " granted or granted once");
            PermissionHelper.setPreferenceStatus(context, firstpermission_title, false);
            // The length check keeps the substring below in range. A null second permission ends
            // the chain once the grant is recorded.
            if (null != secondpermission && secondpermission.length() > 8) {
                String secondpermission_title = secondpermission.substring(8);
                if (!mute) {
                    PermissionHelper.checkPermissions(context, secondpermission,
                            context.getString(X3DResUtil.getStringId(context, secondpermission_title + ".title")),
                            context.getString(X3DResUtil.getStringId(context, secondpermission_title + ".desc")), secondcode, secondpermission_title);
                } else {
                    PermissionHelper.checkPermissionsMute(context, secondpermission, secondcode);
                }
            }
        } else {
            // 判断是否勾选禁止后不再询问
            boolean showRequestPermission = ((Activity) context).shouldShowRequestPermissionRationale(firstpermission);
            // While a rationale is still allowed, the same permission is requested again under
            // firstcode with generic texts. Its result re-enters the same case until it is granted
            // or a rationale is no longer allowed.
            if (showRequestPermission) {
                PermissionHelper.checkPermissions(context, firstpermission,
                        context.getString(X3DResUtil.getStringId(context, "permission.denied.title")),
                        context.getString(X3DResUtil.getStringId(context, "permission.denied.desc")), firstcode, firstpermission_title);
            } else {
                //拒绝了权限，显示dialog
                Log.e(TAG, firstpermission_title + " denied");
                // In every batch, a denial without a rationale leads to one shared alert instead
                // of a per-permission message.
                showAlertDialog(context);
            }
        }
    }

    private static void showAlertDialog(Context context) {
        String count = PermissionHelper.readPreferences(context, "count_items");
        Log.d(TAG, "count_items is " + count);
        // The stored "count_items" value decides only the last argument to permissionDenied: true
        // when it reads "0", false otherwise. The message is the same in both branches.
        if (count.equals("0")) {
            String msg = context.getString(X3DResUtil.getStringId(context, "permission.denied.alert"));
            PermissionHelper.permissionDenied(context, "all_items", msg, true);
        } else {
            String msg = context.getString(X3DResUtil.getStringId(context, "permission.denied.alert"));
            PermissionHelper.permissionDenied(context, "all_items", msg, false);

        }
    }

    /**
     * Returns -1 for any permission not listed, and never a batch code or CAMERA_STORAGE.
     */
    public static int permissionMap(String permission) {
        if (android.Manifest.permission.READ_PHONE_STATE.equals(permission))
            return READ_PHONE_STATE;
        else if (android.Manifest.permission.CAMERA.equals(permission))
            return CAMERA;
        else if (android.Manifest.permission.RECORD_AUDIO.equals(permission))
            return RECORD_AUDIO;
        else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
            return WRITE_EXTERNAL_STORAGE;
        else if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
            return READ_EXTERNAL_STORAGE;
        else
            return -1;
    }
}
