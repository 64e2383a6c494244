/*
 * A launch screen that shows a splash image and blocks the game until write-external-storage
 * access is granted, then starts MainActivity and closes itself. Each onResume repeats the check.
 * Below API 23, or once storage is granted, it moves on at once. Otherwise it waits 500 ms and
 * then either shows a confirm dialog that issues the system request or, if asking is no longer
 * possible, a choice dialog that leads to the app's settings page. onRequestPermissionsResult
 * keeps canAsk up to date, so a denial with "don't ask again" sends the next resume down the
 * settings path. The audio and camera request methods follow the same dialog-then-request pattern
 * as storage, but onResume checks storage only.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.ConfirmDialog;
import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

import java.io.IOException;
import java.io.InputStream;

public class PermissionsActivity extends Activity{

    private static final String TAG = "PermissionsActivity";

    /**
     * Holds this activity as a Context; callbacks and dialogs cast it back to Activity when they
     * need activity-only calls.
     */
    private Context permissionContext = null;

    /**
     * Request codes that onRequestPermissionsResult switches on to tell which request answered;
     * they only need to be distinct from each other.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 555;
    private static final int PERMISSION_RECORD_AUDIO = 666;
    private static final int PERMISSION_CAMERA = 777;

    /**
     * Starts true so the first denial path shows the normal request dialog. It becomes false when,
     * after a denial, the system says no rationale should be shown, which is how a "don't ask
     * again" choice shows up.
     */
    private boolean canAsk = true;

    private ImageView mImageView;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set first, because every dialog and permission method below works through this field.
        permissionContext = this;

        //窗口全屏显示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout and the view id are looked up by name at runtime, so a resource named
        // differently yields id 0 and inflation or lookup fails.
        LayoutInflater inflater = LayoutInflater.from(this);
        Resources resources = getResources();
        View view = inflater.inflate(resources.getIdentifier("permissions_layout", "layout", getPackageName()),null);
        setContentView(view);
        // If the splash asset cannot be opened, the exception is only logged and is stays null;
        // the close below checks for that.
        InputStream is = null;
        try {
            is = getAssets().open("bin/Data/splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mImageView = (ImageView) view.findViewById(resources.getIdentifier("permissionImageView", "id", getPackageName()));
        Bitmap b = BitmapFactory.decodeStream(is);
        // The stream is closed only after decodeStream has read it.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mImageView.setImageBitmap(b);

    }

    /**
     * A grant is only logged. A denial, including an empty result array (which arrives when the
     * request is interrupted), recomputes canAsk for that permission. The next onResume then picks
     * the request dialog or the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG,"Storage Permission Granted");
                } else {
                    Log.d(TAG,"Storage Permission Denied");
                    // A false result after a denial means the system will not show its prompt
                    // again, so canAsk switches onResume to the settings choice.
                    canAsk = ((Activity) permissionContext).shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE );
                    Log.d(TAG,"canAsk = " + canAsk);
                }
                break;
            }
            case PERMISSION_RECORD_AUDIO:{
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG,"AUDIO Permission Granted");
                } else {
                    Log.d(TAG,"AUDIO Permission Denied");
                    canAsk = ((Activity) permissionContext).shouldShowRequestPermissionRationale( Manifest.permission.RECORD_AUDIO );
                    Log.d(TAG,"canAsk = " + canAsk);
                }
                break;
            }
            case PERMISSION_CAMERA:{
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG,"camera Permission Granted");
                } else {
                    Log.d(TAG,"camera Permission Denied");
                    canAsk = ((Activity) permissionContext).shouldShowRequestPermissionRationale( Manifest.permission.CAMERA );
                    Log.d(TAG,"canAsk = " + canAsk);
                }
                break;
            }
            default:
                break;

        }
    }

    //申请写入存储权限
    public void requireStoragePermission(final Context mContext){

        // The system request is made inside the listener handed to ConfirmDialog, so it follows
        // the explanation dialog. Its title and description are string resources looked up by key,
        // and the answer arrives in onRequestPermissionsResult of the activity that mContext
        // refers to, under code 555.
        ConfirmDialog.start(mContext, new X3DListener(){
            @Override
            public void x3dCallback() {
                ((Activity)mContext).requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE
                );
            }
        },mContext.getString(X3DResUtil.getStringId(mContext,"permission.WRITE_EXTERNAL_STORAGE.title")),
                mContext.getString(X3DResUtil.getStringId(mContext,"permission.WRITE_EXTERNAL_STORAGE.desc"))
        );
    }

    //申请录音权限
    public void requireaudioPermission(final Context mContext){

        // Same pattern as the storage request, with the RECORD_AUDIO strings and request code 666.
        ConfirmDialog.start(mContext, new X3DListener(){
            @Override
            public void x3dCallback() {
                ((Activity)mContext).requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PERMISSION_RECORD_AUDIO
                );
            }
        },mContext.getString(X3DResUtil.getStringId(mContext,"permission.RECORD_AUDIO.title")),
                mContext.getString(X3DResUtil.getStringId(mContext,"permission.RECORD_AUDIO.desc"))
        );
    }

    //申请相机权限
    public void requirecameraPermission(final Context mContext){

        // Same pattern as the storage request, with the CAMERA strings and request code 777.
        ConfirmDialog.start(mContext, new X3DListener(){
            @Override
            public void x3dCallback() {
                ((Activity)mContext).requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSION_CAMERA
                );
            }
        },mContext.getString(X3DResUtil.getStringId(mContext,"permission.CAMERA.title")),
                mContext.getString(X3DResUtil.getStringId(mContext,"permission.CAMERA.desc"))
        );
    }

    //拒绝权限设置
    public void denyPermissionChoice(final Context mContext){
        // Used once the system no longer prompts, so the only way forward is for the user to grant
        // storage by hand in the app's settings. The message shown is the storage-denied string
        // resource.
        ChoiceDialog.start(mContext, new X3DListener(){
            @Override
            public void x3dCallback() {
                // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI naming the app whose
                // details page to open.
                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                mContext.startActivity(intent);
            }
        }, "permission.denied.title",
                mContext.getString(X3DResUtil.getStringId(mContext,"permission.WRITE_EXTERNAL_STORAGE.denied")), false
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");

        // Runtime permission prompts exist only from API 23; on older versions permissions are
        // granted at install, so there is nothing to ask.
        if(Build.VERSION.SDK_INT < 23) {
            Log.d(TAG,"Android API Level<23. Directly goMainActivity");
            goMainActivity();
        }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

            Log.d(TAG,"Storage and audio and camera Permission has already been granted.");
            goMainActivity();
        } else {
            // new Handler() binds to the main looper, so the runnable runs on the UI thread 500 ms
            // later and reads canAsk at that moment. Each resume without storage access posts
            // another one, which re-asks after the user returns from a dialog or from settings.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canAsk) {
                        Log.d(TAG,"Storage Permission is not granted: start requiring");
                        requireStoragePermission(permissionContext);
                    }else{
                        Log.d(TAG,"User set No Longer Ask. Have to make a choice.");
                        denyPermissionChoice(permissionContext);
                    }
                }
            },500);
        }
    }

    /**
     * overridePendingTransition(0,0) removes the switch animation, and finish drops this screen
     * from the back stack, so Back from the game does not return here.
     */
    private void goMainActivity(){
        Log.d(TAG,"goMainActivity");
        startActivity(new Intent(this, MainActivity.class));
        ((Activity)permissionContext).overridePendingTransition(0,0);
        finish();
    }

}
