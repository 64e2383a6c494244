/*
 * Forwards game requests and lifecycle events to one IQdSDKAbstract instance held in shared static
 * state, which init sets. Every forwarding method first checks that instance, so before init calls
 * are dropped and getters return fallbacks: -3, false, an empty string or a fixed error text.
 * Results flow the other way through loginResult and logoutCallback: a login becomes a JSON
 * message to Unity, and a logout becomes a script call through PlatformInterfaceManager.
 * callScriptFunc hands its arguments to a native method, and SetLuaCallback records a flag per
 * function name in a static map.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHelper {
	/**
	 * Stays null until init; each method below tests it before use, and that test is the only
	 * guard against calling into a missing SDK.
	 */
	private static IQdSDKAbstract mSdk = null;
	private static Context mContext = null;
	private final static String TAG = PlatformHelper.class.getName();
	
	// registered script callbacks
	private static HashMap<String, Integer> CallbackList = new HashMap<String, Integer>();

	/**
	 * A later call replaces the SDK and context, so every following call goes to the newest
	 * instance.
	 */
	public static void init(IQdSDKAbstract sdk, Context context) {
		Log.d(TAG, "init");
		mSdk = sdk;
		mContext = context;
	}

	public static void openLogin() {
		Log.d(TAG, "openLogin");
		if (mSdk != null) {
			mSdk._QdopenLogin();
		}
	}

	public static void PreOpenLogin() {
		Log.d(TAG, "openLogin");
		if (mSdk != null) {
			mSdk._QdpreOpenLogin();
		}
	}
	
	public static void openYYBLogin(int ShowBar) {
		Log.d(TAG, "openYYBLogin");
		if (mSdk != null) {
			mSdk._QdopenYYBLogin(ShowBar);
		}
	}
	
	/**
	 * Gives false when no SDK is set; otherwise it returns whatever the SDK reports.
	 */
	public static boolean isSdkExit() {
		Log.d(TAG, "isSdkExit");
		boolean bExit = false;
		if (mSdk != null) {
			Log.d(TAG, "doSdkQuit");
			bExit = mSdk._QdisSdkQuit();
		}
		return bExit;
	}
	
	/**
	 * The runnable is passed to the SDK unchanged; when no SDK is set it is not run here, so
	 * callers cannot count on it running before init.
	 */
	public static void doSdkQuit(Runnable exitRunnable) {
		Log.d(TAG, "doSdkQuit");
		if (mSdk != null) {
			Log.d(TAG, "doSdkQuit");
			mSdk._QddoSdkQuit(exitRunnable);
		}
	}

	public static void onResume() {
		if (mSdk != null) {
			mSdk._QdonResume();
		}
	}

	public static void onPause() {
		if (mSdk != null) {
			mSdk._QdonPause();
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSdk != null) {
			mSdk._QdonActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void showDialog(String message, String callback) {
		if(mSdk != null) {
			mSdk._QdshowDialog(message, callback);
		}
	}

	/**
	 * All sixteen arguments go to the SDK in the same order, with no checks or conversion here.
	 */
	public static void openPay(int chargeId, int amount, int price,
			int pid, int sid, int rid, String platformUserId,
			String platformUserName, String serverName, String moneyName, float exchange,
			String roleName, String extra, String ext1, String ext2,
			String ext3) {
		if (mSdk != null) {
			mSdk._QdopenPay(chargeId, amount, price, pid, sid,
					rid, platformUserId, platformUserName, serverName, moneyName, exchange,
					roleName, extra, ext1, ext2, ext3);
		}
	}

	public static void openUserPanel() {
		if (mSdk != null) {
			mSdk._QdopenUserPanel();
		}
	}
	
	public static void callQQVPlus() {
		if (mSdk != null) {
			mSdk._QdQQVPlus();
		}
	}
	
	public static void sendSDKStatistic(String key, String value) {
		if (mSdk != null) {
			mSdk._QdSendStatistic(key, value);
		}
	}

	public static void setUserInfo(int pid, int serverId, int roleId,
			String platformUserId, String platformUserName, String serverName,
			String roleName, int roleLevel, String ext) {
		if (mSdk != null) {
			mSdk._QdsetUserInfo(pid, serverId, roleId, platformUserId, platformUserName,
					serverName, roleName, roleLevel, ext);
		}
	}

	public static void login(String username, String passwd, String ext, Object objext) {
		Log.d(TAG, "login");
		if (mSdk != null) {
			mSdk._Qdlogin(username, passwd, ext, objext);
		}
	}

	public static void logout(String param) {
		Log.d(TAG, "logout");
		if (mSdk != null) {
			mSdk._Qdlogout(param);
		}
	}

	public static void onStart() {
		Log.d(TAG, "onStart");
		if (mSdk != null) {
			mSdk._QdonStart();
		}
	}

	public static void onStop() {
		Log.d(TAG, "onStop");
		if (mSdk != null) {
			mSdk._QdonStop();
		}
	}

	public static void onRestart() {
		Log.d(TAG, "onRestart");
		if (mSdk != null) {
			mSdk._QdonRestart();
		}
	}

	public static void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		if (mSdk != null) {
			mSdk._QdonNewIntent(intent);
		}
	}

	public static void onDestory() {
		Log.d(TAG, "onDestory");
		if (mSdk != null) {
			mSdk._QdonDestory();
		}
	}

	public static void exit() {
		Log.d(TAG, "exit");
		if (mSdk != null) {
			mSdk._Qdexit();
		}
	}

	/**
	 * Gives -3 when init has not set an SDK; otherwise it returns the SDK's own value.
	 */
	public static int getLoginState(String param) {
		Log.d(TAG, "getLoginState");
		int state = -3;
		if (mSdk != null) {
			state = mSdk._QdgetLoginState(param);
		}
		return state;
	}

	public static String getError(String param) {
		Log.d(TAG, "getError");
		// The same fallback text is returned by several getters below, so a caller sees this
		// message rather than null before init.
		String strError = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			strError = mSdk._QdgetError(param);
		}
		return strError;
	}
	
	public static String getAnti_Addiction() {
		// This getter falls back to an empty string, unlike the other string getters, which return
		// the error text.
		String anti_addiction = "";
		if(mSdk != null) {
			anti_addiction = mSdk._QdGetAntiAddiction();
		}
		return anti_addiction;
	}

	public static String getChannelId() {
		Log.d(TAG, "getChannelId");
		String channelId = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			channelId = mSdk._QdgetChannelId();
		}
		return channelId;
	}

	public static String getPlatformAppId() {
		Log.d(TAG, "getPlatformAppId");
		String appId = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			appId = mSdk._QdgetPlatformAppId();
		}
		return appId;
	}

	public static void playAnimation() {
		Log.d(TAG, "playAnimation");
		if (mSdk != null) {
			mSdk._QdplayAnimation();
		}
	}

	/*
	 * 
	 * native
	 */

	public static void loginResult(int code, String openId, String token,
			String account, String[] array) {
		Log.d(TAG, "native loginResult");
		// Runs on the caller's thread and forwards straight to nativeLoginCallback, which is
		// ordinary Java code.
		nativeLoginCallback(code, openId, token, account, array);
	}

	public static void logoutCallback() {
		Log.d(TAG, "native logoutCallback");
		nativeLogoutCallback();
	}

	private static void nativeLogoutCallback() {
		Log.e("x3dgame", "nativeLogoutCallback call");
		// A logout always reaches the script side as a "logout" call with a null argument.
		PlatformInterfaceManager.Instance().CallScriptFunc("logout", null);
	}

	private static void nativeLoginCallback(int code, String openId,
			String token, String account, String[] array) {
		// array holds key/value pairs
		JSONObject json = new JSONObject();

		try {
			// Keys sit at even indexes and values at the following odd index; for example
			// {"uid","7","vip","1"} gives {"uid":"7","vip":"1"}. An odd-length array throws
			// ArrayIndexOutOfBoundsException on its last key, and a null array throws
			// NullPointerException; only JSONException is caught below.
			for (int i = 0; i < array.length; i += 2) {
				json.put(array[i], array[i + 1]);
			}
			// The message is sent only after every pair has been added, so Unity's "GameMain"
			// object receives the complete JSON text in one call.
			UnityPlayer.UnitySendMessage("GameMain", "LoginResult",
					json.toString());
		} catch (JSONException e) {
			// When a pair cannot be put into the JSON object, nothing is sent to Unity.
			e.printStackTrace();
		}

	}
	
	public static void callSdkFunc(int funcId, String strMsg, int cb) {
		if(mSdk != null) {
			mSdk._QdCallSdkFuncFromLua(funcId, strMsg, cb);
		}
	}
	
	public static void callScriptFunc(int funcId, String strMsg) {
		// Goes straight to native code, so the library that implements nativeCallScriptFunc must
		// already be loaded, or the JVM throws UnsatisfiedLinkError.
		nativeCallScriptFunc(funcId, strMsg);
	}
	
	public static void SetLuaCallback(String func, int flag) {
		// HashMap.put keeps one flag per function name, so registering the same name again
		// replaces its earlier flag.
		CallbackList.put(func, flag);
	}
	
	public static void showExitDialog(String flag) {
		// The flag string goes to the script function "showExitDialog" unchanged.
		PlatformInterfaceManager.Instance().CallScriptFunc("showExitDialog", flag);
	}
	
	/**
	 * The body is supplied by a JNI library, and the parameter names here need not match the Java
	 * callers.
	 */
	private native static void nativeCallScriptFunc(int errorFunc, String strMsg);
	
	public static String callCheckNotification() {
		String choice = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			choice = mSdk._QdCheckNotification();
		}
		return choice;
	}
	
	public static void callFirstLaunch() {
		if(mSdk != null) {
			mSdk._QdFirstLaunch();
		}
	}
	
	public static void callOpenNotification() {
		if (mSdk != null) {
			mSdk._QdOpenNotification();
		}
	}
	public static void callOpenGuideWebview(String url) {
		if(mSdk!=null){
			mSdk._QdOpenGuideWebview(url);
		}
	}
	
	public static String callIsCheckPushOpen() {
		String choice = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			choice = mSdk._QdIsCheckPushOpen();
		}
		return choice;
	}
	
	public static void callFirstRecharge(String json) {
		Log.i(TAG, "callFirstRecharge");
		if (mSdk != null) {
			mSdk._QdFirstRecharge(json);
		}
		
	}

	public static String callIsCheckPushNew() {
		String choice = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			choice = mSdk._QdIsCheckPushNew();
		}
		return choice;
	}
	
	public static void callAssociateAccount() {
		if (mSdk != null) {
			mSdk._QdAssociateAccount();
		}
		
	}
	
	public static void callLogoutOrBind() {
		if (mSdk != null) {
			mSdk._QdLogoutOrBind();
		}
		
	}
	
	public static void callOfficialAccount() {
		if (mSdk != null) {
			mSdk._QdOfficialAccount();
		}
		
	}
	
	public static void callShowVipDialog(String isVipOpen) {
		Log.i(TAG, "callShowVipDialog");
		if (mSdk != null) {
			mSdk._QdShowVipDialog(isVipOpen);
		}
	}
	public static String callVipCenter() {
		// Uses the same error-text fallback before init, so callers must compare against this
		// text, not a yes or no value.
		String isOpen = "[FATAL ERROR] Platform SDK is not inited yet.";
		if (mSdk != null) {
			isOpen = mSdk._callvipcenter();
		}
		return isOpen;
	}
}
