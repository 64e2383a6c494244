/*
 * Builds a loading dialog from resources looked up by name at runtime, so the host app must ship
 * the named layout, view ids, style and drawable. createDialog stores the resolved ids in static
 * fields shared by every instance; onWindowFocusChanged then starts the frame animation and
 * setMessage fills the text view. Dialogs built with a constructor directly depend on the ids an
 * earlier createDialog left behind.
 */
package com.aldatia.payletter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class NPPayProgressDialog extends Dialog {
    /**
     * getIdentifier returns 0 for a missing name, and 0 here also means not yet resolved.
     */
    private static int layout_id = 0;
    private static int image_id = 0;
    private static int txt_id = 0;
    private static int style_id = 0;
    private static int animation_id = 0;
    private ImageView imageView;
    private Context context = null;

    public NPPayProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NPPayProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static NPPayProgressDialog createDialog(Context context) {
        //取得資源id
        layout_id = context.getResources().getIdentifier("custom_progressdialog", "layout", context.getPackageName());
        image_id = context.getResources().getIdentifier("loadingImageView", "id", context.getPackageName());
        txt_id = context.getResources().getIdentifier("id_tv_loadingmsg", "id", context.getPackageName());
        style_id = context.getResources().getIdentifier("PayProgressDialog", "style", context.getPackageName());
        animation_id = context.getResources().getIdentifier("iap_progress_round", "drawable", context.getPackageName());

        NPPayProgressDialog payProgressDialog = new NPPayProgressDialog(context, style_id);
        payProgressDialog.setContentView(layout_id);
        payProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return payProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Only image_id is checked, so a missing drawable or text id is not caught here.
        if (image_id == 0) {
            return;
        }

        ImageView imageView = (ImageView) findViewById(image_id);

        // Runs on every focus change, resetting the background and restarting the animation each
        // time the dialog regains focus.
        imageView.setBackgroundResource(animation_id);

        // 通过ImageView对象拿到背景显示的AnimationDrawable
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        // The cast requires the drawable to be an animation-list.
        animationDrawable.start();
    }

    /**
     * 不設定標題，僅回傳對話框
     */
    public NPPayProgressDialog setTitile(String strTitle) {
        // The title is ignored; returning this keeps calls chainable.
        return this;
    }

    /**
     * setMessage 提示内容
     */
    public NPPayProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(txt_id);

        // Null when the layout lacks the id or no content is set yet, in which case the message is
        // dropped.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return this;
    }
}
