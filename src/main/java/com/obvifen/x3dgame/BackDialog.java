package com.obvifen.x3dgame;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen startup cover shown by X3DGameActivity while the game loads: the splash picture
 * bin/Data/splash.png in the layout PermissionsActivity shows it in, looked up by name in the
 * package given as argument "packname".
 */
public class BackDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String packName = getArguments().getString("packname");
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
        Resources resources = getActivity().getResources();
        View view = LayoutInflater.from(getActivity()).inflate(
                resources.getIdentifier("permissions_layout", "layout", packName), null);
        ImageView imageView = (ImageView) view.findViewById(
                resources.getIdentifier("permissionImageView", "id", packName));
        try {
            InputStream is = getActivity().getAssets().open("bin/Data/splash.png");
            imageView.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog.setContentView(view);
        return dialog;
    }
}
