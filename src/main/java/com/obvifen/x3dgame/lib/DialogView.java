/*
 * Wraps a full-screen waiting dialog built from layout, style and animation resources looked up by
 * name at runtime, so those resources must exist in the host package. The constructor builds the
 * dialog and starts the spinner animation. showWaitingDialog displays it. cancelDialog dismisses
 * it and clears the reference, after which calling showWaitingDialog on the same instance throws a
 * NullPointerException.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DialogView {

	private Dialog waitingDialog;
	public DialogView(final Activity context ){
		LayoutInflater inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		View waitingView = inflater.inflate(resources.getIdentifier("x3dgame_waiting_dialog",
				"layout", context.getPackageName()), null);
		LinearLayout waitingViewLayout = (LinearLayout) waitingView.findViewById(
				resources.getIdentifier("x3dgame_waiting_dialog_layout", "id", context.getPackageName()));
		ImageView iv = (ImageView) waitingView.findViewById(resources.getIdentifier("x3dgame_waiting_img",
				"id", context.getPackageName()));
		Animation loading = AnimationUtils.loadAnimation(context, resources.getIdentifier(
				"x3dgame_waiting_anim", "anim", context.getPackageName()));
		iv.startAnimation(loading);
		waitingDialog = new Dialog(context, resources.getIdentifier("x3dgame_waiting_dialog", "style", context.getPackageName()));//创建对话框
		waitingDialog.setContentView(waitingViewLayout, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		waitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
						// Keys pressed while the dialog has focus are forwarded to the activity's
						// own key handlers; returning false below still lets the dialog apply its
						// default handling, such as closing on Back because it is set cancelable.
						context.onKeyDown(keyCode, event);
						break;
					case KeyEvent.ACTION_UP:
						context.onKeyUp(keyCode, event);
						break;
					case KeyEvent.ACTION_MULTIPLE:
						context.onKeyMultiple(keyCode, event.getRepeatCount(), event);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	public void showWaitingDialog(){
		waitingDialog.setCancelable(true);
		waitingDialog.show();
	}

	public void cancelDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		waitingDialog = null;
	}
}
