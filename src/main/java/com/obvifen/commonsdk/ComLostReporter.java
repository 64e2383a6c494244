/*
 * Sends funnel-stage reports for a game client to two collection endpoints, one keyed by device
 * and one by account. Getinstance(Activity) must run first: it builds the singleton, whose
 * constructor fills the shared static parameter maps from UtilMessage and XQdDeviceInfo, or
 * disables sending when the game or ditch id is empty. doLostReport then maps a stage code to one
 * or both report kinds. Each report kind posts on its own new thread and stores the latest
 * response text in Mesage.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.util.XQdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class ComLostReporter {
	static String TAG = "com.obvifen.commonsdk.ComLostReporter";
	/**
	 * Written by every background report, so it holds whichever response finished last; it starts
	 * empty.
	 */
	public static String Mesage = "";
	private Context mContext;
	/**
	 * Stage codes accepted by doLostReport; any other value is ignored.
	 */
	public static final int INIT_GAME = 100;
	public static final int INIT_LOGIN = 101;
	public static final int LOAD_RESOURCE = 102;
	public static final int OPEN_SDK = 103;
	public static final int SDK_LOGIN = 104;
	public static final int LOGIN_GAME = 105;
	public static final int SELECT_SERVER = 106;
	public static final int CREATE_ROLE = 107;
	public static final int ENTER_GAME = 108;
	/**
	 * Built once by the constructor and shared by all reports; accParams is clientParams plus uid.
	 */
	static Map<String, String> clientParams = new HashMap<String, String>();
	static Map<String, String> accParams = new HashMap<String, String>();
	private static ComLostReporter instance;
	/**
	 * Cleared by the constructor when the game or ditch id is empty, after which each doLostReport
	 * call only shows a toast.
	 */
	private static boolean canSend = true;

	private ComLostReporter(Context context) {
		// Returning early leaves both maps empty.
		this.mContext = context;
		if (TextUtils.isEmpty(UtilMessage.Gameid) || TextUtils.isEmpty(UtilMessage.Ditchid)) {
			canSend = false;
			return;
		}
		XQdDeviceInfo.getInstance(context);
		clientParams.put("game_id", UtilMessage.Gameid);
		clientParams.put("ditch_id", UtilMessage.Ditchid);
		clientParams.put("sdk_version", UtilMessage.ToCommVersion());
		clientParams.put("device_type", XQdDeviceInfo.getDevType());
		clientParams.put("imei", XQdDeviceInfo.getInstance().getIMEI());
		clientParams.put("system_version", XQdDeviceInfo.getSystemVersion());
		clientParams.put("mac_addr", XQdDeviceInfo.getMACAddress());
		clientParams.put("client_uuid",
				XQdDeviceInfo.getInstance().getDeviceId());
		// Copied after all device fields are in, so accParams carries them too; the uid stored
		// here is the one current at construction.
		accParams.putAll(clientParams);
		accParams.put("uid", UtilMessage.Uid);
	}

	public static ComLostReporter getInstance() {
		if (instance == null) {
			Log.e(TAG, "StaticMessageTo has not been initialized!");
			// Thrown when no instance exists yet, that is before Getinstance(Activity) has run.
			throw new NullPointerException();
		} else {
			return instance;
		}
	}

	public static ComLostReporter Getinstance(Activity act) {
		if (instance == null) {
			// The instance is stored before the id check, so when ids are missing this call
			// returns null but later calls return the stored, disabled instance.
			instance = new ComLostReporter(act);
			if(!canSend){
				Toast.makeText(act, "Appid Or Ditchid Is NUll", Toast.LENGTH_LONG).show();
				return null;
			}
			XQdDeviceInfo.getInstance(act);
		}
		return instance;
	}

	public void doLostReport(int host) {
		if (instance == null) {
			Log.e(TAG,
					"Please call ComLostReport.init before doLostReport!");
			throw new NullPointerException();
		}
		if (!canSend) {
			Toast.makeText(mContext, "Appid Or Ditchid Is NUll",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// INIT_LOGIN sends only the account report; LOGIN_GAME, CREATE_ROLE and ENTER_GAME send
		// both; the other known stages send only the client report.
		switch (host) {
		case INIT_GAME:
			doClientLostReport("init_game");
			break;
		case INIT_LOGIN:
			doAccountLostReport("init_login");
			break;
		case LOAD_RESOURCE:
			doClientLostReport("load_resource");
			break;
		case OPEN_SDK:
			doClientLostReport("open_sdk");
			break;
		case SDK_LOGIN:
			doClientLostReport("sdk_login");
			break;
		case LOGIN_GAME:
			doClientLostReport("login_game");
			doAccountLostReport("login_game");
			break;
		case SELECT_SERVER:
			doClientLostReport("select_server");
			break;
		case CREATE_ROLE:
			doClientLostReport("create_role");
			doAccountLostReport("create_role");
			break;
		case ENTER_GAME:
			doClientLostReport("enter_game");
			doAccountLostReport("enter_game");
			break;
		default:
			break;
		}
	}

	private void doClientLostReport(final String state) {
		Log.i(TAG, "doClientLostReport =======" + state);
		Runnable headr = new Runnable() {
			@Override
			public void run() {
				try {
					Log.i(TAG, "doClientLostReport middle request: "+ state);
					// The stage name becomes the ac query value; failures, including network
					// errors, are printed and dropped, so the caller is never told.
					String response = XQdHttpRequest
							.doRequest(
									"https://collect.analytics.example/collect/client_lost_rate.php?ac="
											+ state, clientParams, 3);
					Log.i(TAG, "doClientLostReport Loss Report Result: "
							+ response);
					Mesage = "doClientLostReport Loss Report Result: "
							+ response;
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Each report gets a fresh thread, so reports from quick successive calls can finish in
		// any order.
		new Thread(headr).start();
	}

	private void doAccountLostReport(final String state) {
		Log.i(TAG, "doAccountLostReport =======" + state);
		Runnable headr = new Runnable() {
			@Override
			public void run() {
				try {
					Log.i(TAG, "doAccountLostReport middle request: "
							+ state);
					// Each report sends its own copy with the current uid.
					Map<String, String> params = new HashMap<String, String>(accParams);
					params.put("uid", UtilMessage.Uid);
					String response = XQdHttpRequest
							.doRequest(
									"https://collect.analytics.example/collect/account_lost_rate.php?ac="
											+ state, params, 3);
					Log.i(TAG, "doAccountLostReport Loss Report Result: "
							+ response);
					Mesage = "doAccountLostReport Loss Report Result: "
							+ response;
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(headr).start();
	}

}
