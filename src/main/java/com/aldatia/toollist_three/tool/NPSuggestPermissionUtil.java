/*
 * Shows storage-permission dialogs on behalf of a fragment, and offers static helpers to open app
 * settings, pick a bitmap sample size and resolve a picked image's URI to a file path. At most one
 * permission dialog is kept at a time: showing a new one dismisses the old one if it is visible.
 * The path helpers query the MediaStore _data column, choosing the URI to query from the document
 * authority or the URI scheme, and they return null rather than throw when the lookup fails in the
 * ways they catch.
 */
package com.aldatia.toollist_three.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;

/**
 * The storage permission dialogs and image helpers of the customer service form
 * (NPSuggestFragmentV2), the same steps NPSuggestFragment holds as its own methods.
 */
public class NPSuggestPermissionUtil {
    /**
     * The fragment's onRequestPermissionsResult must check for this same code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 599;
    private Activity mAct;
    private Fragment fragment;
    /**
     * The last dialog shown, kept so that the next call can close it.
     */
    private NPPermissionDialog npPermissionDialog = null;

    public NPSuggestPermissionUtil(Activity activity, Fragment fragment) {
        this.mAct = activity;
        this.fragment = fragment;
    }

    /**
     * Explains the storage permission; on confirm the fragment asks for it, and the answer arrives
     * in the fragment's onRequestPermissionsResult.
     */
    public void showPrePermissionDialog(String hint) {
        // A one-button dialog with an empty second label and a height of 120 dp.
        showPermissionDialog(1, hint, NPUtil.getStringFromXml(mAct, "np_permission_next"), "", new NPPermissionDialog.onPositiveButtonListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission requests exist only above API 22. On older systems the tap
                // requests nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                }
            }

            // The listener type also carries Parcelable methods. This one writes nothing, so it
            // holds no state worth saving.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        }, null, 120);
    }

    public void showPermissionDialog(int diagBtnType, String diagContent, String diagBtn1, String diagBtn2, NPPermissionDialog.onPositiveButtonListener positiveButtonListener, NPPermissionDialog.onNegativeButtonListener negativeButtonListener, int dpHeight) {
        // Checked level by level, because the fragment may exist without a created dialog.
        if (npPermissionDialog != null) {
            if (npPermissionDialog.getDialog() != null) {
                if (npPermissionDialog.getDialog().isShowing()) {
                    npPermissionDialog.getDialog().dismiss();
                }
            }
        }
        npPermissionDialog = NPPermissionDialog.newInstance();
        npPermissionDialog.setDpHeight(dpHeight);
        npPermissionDialog.setButtonCount(diagBtnType);
        npPermissionDialog.setMessage(diagContent);
        npPermissionDialog.setPositiveButtonTxt(diagBtn1);
        npPermissionDialog.setNegativeButtonTxt(diagBtn2);
        // Only non-null listeners are passed to the dialog.
        if (positiveButtonListener != null) {
            npPermissionDialog.setPositiveButtonListener(positiveButtonListener);
        }
        if (negativeButtonListener != null) {
            npPermissionDialog.setNegativeButtonListener(negativeButtonListener);
        }
        // Shown through the activity's fragment manager under the tag "dialog".
        npPermissionDialog.show(mAct.getFragmentManager(), "dialog");
    }

    /**
     * Opens this app's system settings page, where the storage permission can be granted by hand.
     */
    public static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen needs a "package:" URI naming this app.
        intent.setData(Uri.parse("package:" + NPUtil.getPackgetName(activity)));
        activity.startActivity(intent);
    }

    /**
     * Power-of-two decode divisor that keeps the decoded bitmap at or above the requested size;
     * options must hold the bounds of a decode with inJustDecodeBounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int outWidth, int outHeight) {
        // For a 4000x3000 image and a 1000x750 target, the halves are 2000x1500: 1 becomes 2, 2
        // becomes 4, then 2000 / 4 = 500 < 1000 stops the loop. The result is 4, which decodes to
        // 1000x750.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the target in both dimensions keeps a divisor of 1.
        if (height > outHeight || width > outWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= outHeight && (halfWidth / inSampleSize) >= outWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The file path of a picked image, or null when it cannot be found.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {
        // Document URIs from the system picker exist from API 19 (KITKAT). Older URIs are queried
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getPathFromUriAboveApi19(context, contentUri);
        }
        return getDataColumn(context, contentUri, null, null);
    }

    /**
     * Reads the _data column of the first matching row. Any exception, or an empty result, gives
     * null, and the cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri contentUri, String where, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(contentUri, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // no path could be read
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    private static String getPathFromUriAboveApi19(Context context, Uri uri) {
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id is a type and a row id joined by ":", and the part after the
                // colon is the MediaStore _ID.
                final String id = docId.split(":")[1];
                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] selectionArgs = {
                        id
                };
                path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A non-numeric download id throws NumberFormatException, which is caught and
                    // leaves path null.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // no path could be read
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content URI is queried as it stands.
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // A file URI already holds the path.
            path = uri.getPath();
        }
        // Document URIs from any other authority, and any other scheme, give null.
        return path;
    }
}
