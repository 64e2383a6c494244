package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Started by X3DGameActivity.TakePhoto with extra "type", the picture's name. Offers the gallery
 * and the camera in one chooser, saves the picture as "<type>.jpg" in the app's pictures folder
 * and sends its path to GameMain.ImagePicker_OnPickFinish ("" when cancelled or failed), then
 * closes.
 */
public class ImagePicker extends Activity {

    private static final String TAG = "ImagePicker";
    private static final int PICK_REQUEST = 1;

    private File mPictureFile;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        mPictureFile = ImagePickerHelper.pictureFile(this, type + ".jpg");
        mCameraFile = ImagePickerHelper.pictureFile(this, type + "_camera.jpg");
        if (savedInstanceState != null) {
            return;
        }
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(getContentIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{ImagePickerHelper.cameraIntent(this, mCameraFile)});
        startActivityForResult(chooserIntent, PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        if (resultCode == RESULT_OK) {
            // The gallery answers with the picture's uri; the camera with no data, its photo
            // being already in mCameraFile.
            if (data != null && data.getData() != null) {
                path = ImagePickerHelper.copyToFile(this, data.getData(), mPictureFile);
            } else if (mCameraFile.exists() && mCameraFile.renameTo(mPictureFile)) {
                path = mPictureFile.getAbsolutePath();
            }
        }
        Log.d(TAG, "pick finished: " + path);
        UnityPlayer.UnitySendMessage("GameMain", "ImagePicker_OnPickFinish", path);
        finish();
    }
}
