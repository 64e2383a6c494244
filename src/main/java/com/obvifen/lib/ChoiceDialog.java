/*
 * Shows a two-button dialog Activity whose texts and listener come through static fields that
 * start fills before the framework creates the Activity. Either button, and Back, first stores a
 * YES/NO switch in the PermissionDialog preferences under the key passed as title. Agree closes
 * the dialog, raises resumeFromChoiceDialog and runs the listener. Cancel closes the dialog and
 * the caller's Activity, then ends the process.
 */
package com.obvifen.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

//第一类对话框工具类
public class ChoiceDialog extends Activity implements View.OnClickListener {
	private Button btnConfirm;
	private Button btnCancel;
	private Button btnSign;
	private TextView textTitle;
	private TextView textContent;
	/**
	 * These are static because onCreate runs on an instance the framework builds, which cannot
	 * receive start's arguments. Each start call overwrites them, so only the latest call's values
	 * apply.
	 */
	private static Context mContext;
	/**
	 * Used only as the preference key for the stored switch; nothing here puts it on screen.
	 */
	private static String TITLE;
	private static String CONTENT;
	private static boolean mShowSign;
	private static X3DListener mListener;
	private LinearLayout signLayout;
	private boolean signFlag = false;

	/**
	 * Set on agree; PermissionHelper.permissionResumeInit reads it, clears it and reruns the
	 * permission flow once.
	 */
	public static boolean resumeFromChoiceDialog = false;

	static void start(Context context, X3DListener listener, String title, String content, boolean showSign) {
		mContext = context;
		TITLE = title;
		CONTENT = content;
		mListener = listener;
		mShowSign = showSign;

		Intent intent = new Intent();
		// 当前Task启动一个新的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, ChoiceDialog.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated after the process was killed: the caller's listener and context are gone.
		if (mListener == null) {
			finish();
			return;
		}
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(X3DResUtil.getLayoutId(this, "x3dgame_choice_dialog"));

		btnConfirm = (Button) findViewById(X3DResUtil.getId(this, "x3d_agree_btn"));
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(X3DResUtil.getId(this, "x3d_cancel_btn"));
		btnCancel.setOnClickListener(this);

		textTitle = (TextView) findViewById(X3DResUtil.getId(this, "x3d_single_textbox_title"));
		textContent = (TextView) findViewById(X3DResUtil.getId(this, "x3d_single_textbox"));
		textContent.setText(CONTENT);

		signLayout = (LinearLayout) findViewById(X3DResUtil.getId(this, "x3d_sign_layout"));
		if (!mShowSign) {
			signLayout.setVisibility(View.GONE);
			textTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// signFlag starts false and nothing here sets it, so this stores YES under TITLE (for
		// example all_items). That keeps PermissionHelper.init from stopping at its switch check.
		if (signFlag) {
			PermissionHelper.setPreferenceStatus(mContext, TITLE, false);
		} else {
			PermissionHelper.setPreferenceStatus(mContext, TITLE, true);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (signFlag) {
			PermissionHelper.setPreferenceStatus(mContext, TITLE, false);
		} else {
			PermissionHelper.setPreferenceStatus(mContext, TITLE, true);
		}

		if (v.getId() == X3DResUtil.getId(this, "x3d_agree_btn")) {
			this.finish();
			resumeFromChoiceDialog = true;
			mListener.x3dCallback();
		} else if (v.getId() == X3DResUtil.getId(this, "x3d_cancel_btn")) {
			this.finish();
			((Activity)mContext).finish();
			System.exit(0);
		}
	}

}
