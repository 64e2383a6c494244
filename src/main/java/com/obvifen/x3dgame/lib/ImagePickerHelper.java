package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens the gallery or the camera for the game. Results come back through the activity's
 * onActivityResult to onPickFinish, which copies the picture to a file and sends its path to
 * GameMain.ImagePickerHelper_OnPickFinish ("" when cancelled or failed).
 */
public class ImagePickerHelper {

    private static final String TAG = "ImagePickerHelper";
    public static final int PHOTO_LIBRARY = 1001;
    public static final int CAMERA = 1002;

    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openPhotoLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        sActivity.startActivityForResult(intent, PHOTO_LIBRARY);
    }

    public static void openCamera() {
        sActivity.startActivityForResult(cameraIntent(sActivity, pictureFile(sActivity, "camera.jpg")), CAMERA);
    }

    public static void onPickFinish(int requestCode, int resultCode, Intent data) {
        String path = "";
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_LIBRARY && data != null && data.getData() != null) {
                path = copyToFile(sActivity, data.getData(), pictureFile(sActivity, "photo_library.jpg"));
            } else if (requestCode == CAMERA) {
                path = pictureFile(sActivity, "camera.jpg").getAbsolutePath();
            }
        }
        Log.d(TAG, "onPickFinish " + requestCode + " " + resultCode + " " + path);
        UnityPlayer.UnitySendMessage("GameMain", "ImagePickerHelper_OnPickFinish", path);
    }

    /**
     * Scales the picture at input to x by y pixels and writes it to output as JPEG with the given
     * quality (0-100). False when input can't be decoded or output can't be written.
     */
    public static boolean resizeJpegImage(String input, String output, int quality, int x, int y) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(input, options);
            // Decode at the largest power-of-two reduction that still covers x by y.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= x && options.outHeight / (sampleSize * 2) >= y) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(input, options);
            if (bitmap == null) {
                return false;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, x, y, true);
            FileOutputStream out = new FileOutputStream(output);
            boolean ok = scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** A file in the app's pictures folder on external storage, or in its files folder. */
    static File pictureFile(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Camera intent writing its photo to file, handed over through the app's FileProvider. */
    static Intent cameraIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Copies the picture at uri to file; its path, or "" when the copy failed. */
    static String copyToFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int size;
            while ((size = in.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
