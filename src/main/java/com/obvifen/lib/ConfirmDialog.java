/*
 * Shows a one-button notice Activity whose title, content and listener arrive through static
 * fields that start fills before launching it. Only the confirm view reacts: it runs the listener,
 * if one is set, and then closes the dialog.
 */
package com.obvifen.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

public class ConfirmDialog extends Activity implements View.OnClickListener {
	private static String TAG = "ConfirmDialog";
	private LinearLayout  btnConfirm;
	private TextView textTITLE;
	private TextView textContent;
	private static Context mContext;
	private static String TITLE;
	private static String CONTENT;
	/**
	 * Public and static, so other code may replace or clear it at any time; onClick checks it for
	 * null before calling it.
	 */
	public static  X3DListener mListener;

	static void   start(Context context, X3DListener listener, String title, String content){
		mContext=context;
		TITLE=title;
		CONTENT=content;
		mListener=listener;
		Intent  intent = new Intent();
		// 当前Task启动一个新的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, ConfirmDialog.class);
		mContext.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(X3DResUtil.getLayoutId(this, "x3dgame_confirm_dialog"));
		btnConfirm = (LinearLayout)findViewById(X3DResUtil.getId(this, "x3d_confirm_btn"));
		btnConfirm.setOnClickListener(this);
		textTITLE = (TextView) findViewById(X3DResUtil.getId(this, "x3d_textbox_title"));
		textTITLE.setText(TITLE);
		// The title and content share this click listener, but onClick ignores every id except the
		// confirm one, so taps on the text do nothing.
		textTITLE.setOnClickListener(this);
		textContent = (TextView) findViewById(X3DResUtil.getId(this, "x3d_textbox_content"));
		textContent.setText(CONTENT);
		textContent.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == X3DResUtil.getId(this, "x3d_confirm_btn")) {
			if (mListener != null) {
				mListener.x3dCallback();
			}
			finish();
		}
	}

	/**
	 * Returns false for every key without calling super, so the default key handling in
	 * Activity.onKeyDown does not run for any key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

}
