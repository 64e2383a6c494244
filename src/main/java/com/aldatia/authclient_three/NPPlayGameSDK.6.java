package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;
import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPPlayGameSDK {

	public static String MemberURL = "";
	public static String MemberUpdateURL = "";
	public static String MemberVersion = "";
	public static String PrivacyURL = "";
	public static int SDKLogState;
	public static String memo = "";
	public static List<NPBookMarkData> npBookMarkDataList;

	public static final Map<String, String> npMapClassPath;

	private Class<?> intentClass;

	private Activity mAct;

	AuthHttpClient authhttpclient;

	NPFBLogInDialogFragment logInDialogFragment;

	private CustomDialog loginCustomDialog;


	private ToastCustom toastCustom;

	private AsyncImageLoader asyncImageLoader;

	private List<String> toollistFunctionList;

	private int liveStatus;
	private String npFBUID;
	private String npFBName;

	// toollist
	public static String boardLogdate = "";
	public static String vipLogdate = "";
	private NPVIPProgressDialog npProgressDialog;
	private boolean manualOpenToollist;
	private Bundle npChatBundle, maintainBundle;

	private JSONArray imageJsonArray;

	private int BannerStatus, showVIPState, showVVIPState;

	private LruCache<String, Bitmap> mImageLruCache;

	private String[] gamePermission;
	private String permissionDescription;

	/**
	 * Creates the client only once but sets the Naver page listener on every call, replacing any
	 * earlier one. A return code other than 1 only shows a toast with the code.
	 */
	private void createNaverPageHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setNaverPageHttpListener(new AuthHttpClient.OnNaverPageListener() {
			@Override
			public void onEvent(final int returnCode, String error, final String data, int PageStyle) {
				if (returnCode != 1) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mAct, "GetNaverPage Fail (" + returnCode + ")", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					processNaverPageJsonData(data);
				}
			}
		});

	}

	private void aldaTiaApiConnection(AuthCommandType Method, String ClassName, String Function, String TriggerPackageName,
			String NPGameUid) {
		aldaTiaApiConnection(Method, ClassName, Function, TriggerPackageName, NPGameUid, "", "");
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String ClassName, String Function, String TriggerPackageName,
			String NPGameUid, String Token, String Data) {
		// The busy check here and in each wider overload returns silently, so a call made while a
		// request is running is dropped, not queued.
		if (AuthHttpClient.isNetWorking == true)
			return;
		aldaTiaApiConnection(Method, ClassName, Function, TriggerPackageName, NPGameUid, Token, "", Data);
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String ClassName, String Function, String TriggerPackageName,
			String NPGameUid, String NPUid, String Token, String Data) {
		if (AuthHttpClient.isNetWorking == true)
			return;
		aldaTiaApiConnection(Method, ClassName, Function, TriggerPackageName, NPGameUid, NPUid, Token, Data, "");
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String ClassName, String Function, String TriggerPackageName,
			String NPGameUid, String NPUid, String UAID, String Token, String Data) {
		if (AuthHttpClient.isNetWorking == true)
			return;
		aldaTiaApiConnection(Method, ClassName, Function, TriggerPackageName, NPGameUid, NPUid, UAID, Token, Data, "", "");
	}

	private void aldaTiaApiConnection(AuthCommandType Method, String ClassName, String Function, String TriggerPackageName,
			String NPGameUid, String NPUid, String UAID, String AccountPwd, String Token, String Data, String Extra) {
		if (AuthHttpClient.isNetWorking == true)
			return;
		// A guest login is refused when the stored auth position is GOOGLE; the login dialog is
		// shown instead and no request is sent.
		if (Method == AuthCommandType.GuestLogin) {
			if (LocalData.getAuthPosition(mAct, true).equalsIgnoreCase(NPPlayGameKeys.GOOGLE.toString())) {
				// The dialog is built once on the UI thread and reused on later calls; the reused
				// path calls showLoginCustomDialog off the UI thread.
				if (loginCustomDialog == null) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int mWidth = 300;
							int mHeight = 150;
							int mStyle = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
							loginCustomDialog = new CustomDialog(mAct, mWidth, mHeight, mStyle);
							showLoginCustomDialog(1, 1, "");
							loginCustomDialog.show();
						}
					});
				} else {
					showLoginCustomDialog(1, 1, "");
				}
				return;
			} else {
				NPDebugLogUtils.sendDebugLogToServer(mAct, "GuestLogin", "aldaTiaApiConnection", "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", "訪客登入");
			}
		}
		// Callers must have created authhttpclient first, for example through
		// createNaverPageHttpClient.
		authhttpclient.authHttpConnection(mAct, Method, ClassName, Function, TriggerPackageName, NPGameUid, NPUid, UAID, AccountPwd, Token, Data, Extra);
	}

	/**
	 * Reads a login reply and dispatches on type: 15 binds, 16 switches account, 17 logs in with
	 * Facebook. Any other type skips the dispatch but still sends the login and app info events.
	 */
	private void processFBJsonData(String Data, int type) {
		try {
			NPGameLog.i("NPGameLog", "Data = " + Data);
			JSONObject jsonData = new JSONObject(Data);
			// Status must be a number, otherwise parsing is aborted
			Integer.parseInt(jsonData.getString("Status"));
			String Account = jsonData.getString("Account");
			String NPUID = jsonData.getString("NPUID");
			String NPGameUID = jsonData.getString("NPGameUID");
			Log.d("NPGameLog", "gameUID : " + NPGameUID);
			String Token = jsonData.getString("Token");
			// The token is kept globally before binding and type are handled, so a later parse
			// failure still leaves the new token in place.
			AuthHttpClient.TOKEN_ID = Token;
			boolean hasGooglePlay = false;
			boolean hasFB = false;
			String OpneIDStr = "";
			// A null or missing BindingOpenIDArray leaves both binding flags false and stores an
			// empty string.
			if (!jsonData.isNull("BindingOpenIDArray")) {
				OpneIDStr = jsonData.getString("BindingOpenIDArray");
				JSONArray jsons = new JSONArray(OpneIDStr);
				for (int i = 0; i < jsons.length(); i++) {
					if (jsons.getString(i).compareTo("GooglePlay") == 0)
						hasGooglePlay = true;
					if (jsons.getString(i).compareTo("FB") == 0)
						hasFB = true;
				}
			}
			// NPGameUID,Token,GooglePlayBinding
			Bundle bundle = new Bundle();
			bundle.putString(NPPlayGameKeys.NPGameUid.toString(), NPGameUID);
			bundle.putString(NPPlayGameKeys.TOKEN.toString(), Token);
			bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), hasGooglePlay);
			bundle.putBoolean(NPPlayGameKeys.IsFacebookBinding.toString(), hasFB);
			switch (type) {
			case 15: // 綁定
				SendListenerAfterActive("AldaTiaLogin", 24, "binding successful", bundle);
				LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, NPUID, NPGameUID, Account, "true", OpneIDStr);
				if (logInDialogFragment != null) {
					logInDialogFragment.dismiss();
				}
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "bind_dialog_prompt3"), Toast.LENGTH_LONG).show();
					}
				});
				break;
			case 16: // 切換帳號
				// Switching accounts signs out and wipes all local auth, token and Facebook data
				// before saving the new Facebook info, so stale data never mixes with the new
				// account.
				if (isSignedIn()) {
					signOut();
				}
				LocalData.clearAuthLocalData(mAct);
				LocalData.clearCurrentTimeAndToken(mAct);
				LocalData.clearFacebookInfo(mAct);
				LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, NPUID, NPGameUID, Account, "true", OpneIDStr);
				SendListenerAfterActive("NPFBSwitch", 25,
						"switch account successful", bundle);
				if (logInDialogFragment != null) {
					logInDialogFragment.dismiss();
				}
				break;
			case 17: // facebookLogin
				SendListenerAfterActive("AldaTiaLogin", 1, "aldatia sign in successful", bundle);
				LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, NPUID, NPGameUID, Account, "true", OpneIDStr);
				checkToolListState();
				toastCustom = ToastCustom.makeText(mAct, npFBName);
				toastCustom.show();
				break;
			default:
				break;
			}
			eventGameLogin("GAME_LOGIN", NPGameUID);
			eventAppinfo(NPGameUID);
		} catch (Exception e) {
			Log.i("AuthClient", e.toString());
		}
	}

	/**
	 * Builds the bookmark list from the reply. Icons already in the cache or built from drawables
	 * are set at once; the rest are queued for download, and the tool list opens only when nothing
	 * is queued.
	 */
	private void processToolListBookMarkJsonData(String Data, int type) {
		try {
			if (mImageLruCache == null) {
				// Max available VM memory in kilobytes, as LruCache takes an
				// int in its constructor.
				int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

				// Use 1/8th of the available memory for this memory cache.
				int cacheSize = maxMemory / 8;

				mImageLruCache = new LruCache<String, Bitmap>(cacheSize) {

					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Sizes are in kilobytes to match the cache limit above.
						return bitmap.getByteCount() / 1024;
					}
				};
			}
			JSONObject jsonData = new JSONObject(Data);
			jsonData.getInt("Status");
			JSONArray jsonArry = jsonData.getJSONArray("Data");
			// A new array is made on each call so downloads queued by an earlier reply are not
			// sent again.
			imageJsonArray = null;
			imageJsonArray = new JSONArray();
			int imageIndex = 0;
			for (int i = 0; i < jsonArry.length(); i++) {
				NPBookMarkData npBookMarkData = new NPBookMarkData();
				JSONObject jsons = jsonArry.getJSONObject(i);
				// 0:停用 1: 啟動(預設)
				if (jsons.getInt("Status") == 0) {
					continue;
				}
				npBookMarkData.setBookmarkID(jsons.getInt("ID"));
				npBookMarkData.setBookmarkTitle(jsons.getString("Bookmark"));
				npBookMarkData.setBookmarkStatus(jsons.getInt("Status"));
				npBookMarkData.setBookmarkMemo(jsons.getString("Memo"));
				String logdate = jsons.getString("Logdate");
				npBookMarkData.setBookmarkLogdate(logdate);
				String type2 = jsons.getString("Type");
				npBookMarkData.setBookmarkType(type2);
				npBookMarkData.setBookmarkWebViewUrl(jsons.getString("WebViewURL"));
				Log.d("memohttp", "Memo" + jsons.getString("Memo"));
				// Memo is taken from the first raw entry even if that entry was skipped as
				// disabled.
				if (i == 0) {
					memo = jsons.getString("Memo");
				}
				// Unknown types leave both names empty; they are only used when the picture URL is
				// null.
				String PicUrlReleaseIconName = "", PicUrlPressedIconName = "";
				if (type2.compareTo("Banner") == 0) {
					PicUrlReleaseIconName = "tab1";
					PicUrlPressedIconName = "tab1r";
				} else if (type2.compareTo("9sGroup") == 0) {
					PicUrlReleaseIconName = "tab2";
					PicUrlPressedIconName = "tab2r";
					boardLogdate = logdate;
					Log.i("abc", "9sGroup logdate = " + boardLogdate);
				} else if (type2.compareTo("Account") == 0) {
					PicUrlReleaseIconName = "tab3";
					PicUrlPressedIconName = "tab3r";
				} else if (type2.compareTo("9sCs") == 0) {
					PicUrlReleaseIconName = "tab4";
					PicUrlPressedIconName = "tab4r";
				} else if (type2.compareTo("VIP") == 0) {
					PicUrlReleaseIconName = "tab5";
					PicUrlPressedIconName = "tab5r";
					vipLogdate = logdate;
					Log.i("abc", "9sVIP logdate = " + vipLogdate);
				}
				if (jsons.isNull("PicUrlRelease")) {
					Log.d("NPGameLog", "toollist loading localdata PicUrlRelease");
					npBookMarkData.setBookmarkPicUrlRelease("");
					npBookMarkData.setBookmarkBitmapRelease(BitmapFactory.decodeResource(mAct.getResources(),
							NPToolUtils.getIDFromDrawable(mAct, PicUrlReleaseIconName)));
				} else if (mImageLruCache.get(jsons.getString("PicUrlRelease")) != null) {
					Log.i("AuthClient1", "mImageLruCache PicUrlRelease");
					npBookMarkData.setBookmarkPicUrlRelease(jsons.getString("PicUrlRelease"));
					npBookMarkData.setBookmarkBitmapRelease(mImageLruCache.get(jsons.getString("PicUrlRelease")));
				} else {
					npBookMarkData.setBookmarkPicUrlRelease(jsons.getString("PicUrlRelease"));
					JSONObject jsonObject = new JSONObject();
					// ImageType 0 is the released icon and 1 the pressed icon; both reuse the same
					// imageIndex for one bookmark.
					jsonObject.put("ImageIndex", imageIndex);
					jsonObject.put("ImageType", 0);
					jsonObject.put("ImageUrl", jsons.getString("PicUrlRelease"));
					imageJsonArray.put(jsonObject);
				}
				if (jsons.isNull("PicUrlPressed")) {
					Log.d("NPGameLog", "toollist loading localdata PicUrlPressed");
					npBookMarkData.setBookmarkPicUrlPressed("");
					npBookMarkData.setBookmarkBitmapPressed(BitmapFactory.decodeResource(mAct.getResources(),
							NPToolUtils.getIDFromDrawable(mAct, PicUrlPressedIconName)));
				} else if (mImageLruCache.get(jsons.getString("PicUrlPressed")) != null) {
					Log.i("AuthClient1", "mImageLruCache PicUrlPressed");
					npBookMarkData.setBookmarkPicUrlPressed(jsons.getString("PicUrlPressed"));
					npBookMarkData.setBookmarkBitmapPressed(mImageLruCache.get(jsons.getString("PicUrlPressed")));
				} else {
					npBookMarkData.setBookmarkPicUrlPressed(jsons.getString("PicUrlPressed"));
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ImageIndex", imageIndex);
					jsonObject.put("ImageType", 1);
					jsonObject.put("ImageUrl", jsons.getString("PicUrlPressed"));
					imageJsonArray.put(jsonObject);
				}
				// npBookMarkDataList must be set before this runs; entries are appended, never
				// cleared here.
				npBookMarkDataList.add(npBookMarkData);
				imageIndex++;
			}
			if (imageJsonArray.length() > 0) {
				Log.i("AuthClient1", "imageJsonArray " + imageJsonArray.length());
				for (int i = 0; i < imageJsonArray.length(); i++) {
					JSONObject jsonObject = imageJsonArray.getJSONObject(i);
					int iindex = jsonObject.getInt("ImageIndex");
					int itype = jsonObject.getInt("ImageType");
					String iurl = jsonObject.getString("ImageUrl");
					asyncImageLoader.download(iindex, itype, iurl);
					NPGameLog.i("NPGameLog", "i  " + i);
				}
			} else {
				// A manual open closes the progress dialog and starts the tool list activity;
				// otherwise only the floating button is shown.
				if (manualOpenToollist == true) {
					if (npProgressDialog != null) {
						if (npProgressDialog.isShowing()) {
							npProgressDialog.dismiss();
						}
					}
					Intent intent = new Intent(mAct, NPToolListActivity.class);
					mAct.startActivity(intent);
					manualOpenToollist = false;
				} else {
					showToolListButton();
				}
				// BannerStatus comes from the last tool list reply and opens the class mapped to
				// Toollist.
				if (BannerStatus == 1) {
					try {
						intentClass = Class.forName(npMapClassPath.get("Toollist"));
					} catch (ClassNotFoundException e) {
						Log.d("intentClass", "intentClass null");
						e.printStackTrace();
					}
					Intent intent = new Intent(mAct, intentClass);
					if (npChatBundle != null) {
						intent.putExtras(npChatBundle);
					}
					mAct.startActivity(intent);
					mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct, "anim_enter"),
							NPUtil.getIDFromAnim(mAct, "anim_out"));
				}
			}
		} catch (Exception e) {
			// On any parse failure the progress dialog is closed and the manual open flag reset,
			// so a later request starts fresh.
			if (npProgressDialog != null) {
				if (npProgressDialog.isShowing()) {
					npProgressDialog.dismiss();
				}
			}
			manualOpenToollist = false;
			e.printStackTrace();
			Log.i("NPGameLog", e.toString());
		}
	}

	private void processToolListJsonData(String Data, int type) {
		try {
			JSONObject jsonData = new JSONObject(Data);
			// Only the first entry of Data is read; an empty array throws and ends parsing.
			JSONObject jsons = jsonData.getJSONArray("Data").getJSONObject(0);
			// required fields; parsing fails if one is missing
			jsons.getString("Color");
			int ToolListStatus = jsons.getInt("Status");
			jsons.getString("ToolListVersion");
			jsons.getString("AppID");
			jsons.getString("PackageName");
			jsons.getString("OSType");
			jsons.getString("Language");
			jsons.getString("PicUrl");
			BannerStatus = jsons.getInt("BannerStatus");

			showVIPState = jsons.getInt("ShowVIPModal");
			showVVIPState = jsons.getInt("ShowVVIPModal");

			Log.d("BannerStatus", "BannerStatus = " + BannerStatus);
			// TimeZone可能為空
			if (!jsons.isNull("TimeZone")) {
				jsons.getInt("TimeZone");
			}
			JSONObject FunctionName = null;
			if (!jsons.isNull("FunctionName")) {
				FunctionName = jsons.getJSONArray("FunctionName").getJSONObject(0);
			}
			if (FunctionName != null) {
				Log.d("NPGameLog", "JSONObject = " + FunctionName);
				toollistFunctionList = null;
				toollistFunctionList = new ArrayList<String>();
				// Toollist and Chatroom must both be present in FunctionName, or parsing stops.
				if (FunctionName.getInt("Toollist") == 1) {
					toollistFunctionList.add("Toollist");
				}
				if (FunctionName.getInt("Chatroom") == 1) {
					toollistFunctionList.add("Chatroom");
				}
				Log.d("NPGameLog", "toollistFunctionList = " + toollistFunctionList);
			}
			Log.d("NPGameLog", "ToolList status = " + ToolListStatus);
			// The VIP query runs only when the tool list is enabled; the game uid is passed in the
			// Token slot of this overload.
			if (ToolListStatus == 1) {
				aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", "", "", "", LocalData.getNPGameUid(mAct, true), "");
			}
		} catch (Exception e) {
			Log.i("AuthClient", e.toString());
		}
	}

	private void processHelmetJsonData(String Data, int type) {
		try {
			NPGameLog.d("NPGameLog", "Helmet = " + Data);
			JSONObject jsonData = new JSONObject(Data);
			// Only the first MaintainStatus entry is used.
			JSONArray jsonArry = jsonData.getJSONObject("ResultObj").getJSONObject("Obj").getJSONArray("MaintainStatus");
			JSONObject jsons = jsonArry.getJSONObject(0);
			jsons.getString("Appid");
			jsons.getInt("MaintainType");
			int MaintainStatus = jsons.getInt("MaintainStatus");
			String MaintainTitle = jsons.getString("MaintainTitle");
			String MaintainAnnouncement = jsons.getString("MaintainAnnouncement");

			// SDKLog is sent as a string and must hold an integer, or parsing stops.
			SDKLogState = Integer.valueOf(jsons.getString("SDKLog"));

			int privacySwitch = jsons.getInt("PrivacySwitch");
			PrivacyURL = jsons.getString("PrivacyURL");
			MemberURL = jsons.getString("MemberURL");

			MemberUpdateURL = jsons.getString("MemberUpdateURL");
			MemberVersion = jsons.getString("MemberVersion");

			maintainBundle = null;
			maintainBundle = new Bundle();
			maintainBundle.putInt("MaintainStatus", MaintainStatus);
			maintainBundle.putString("MaintainTitle", MaintainTitle);
			maintainBundle.putString("MaintainAnnouncement", MaintainAnnouncement);

			liveStatus = jsons.getInt("LiveStatus");
			// first install shows the privacy dialog, a newer membership version shows the membership dialog
			if(isFirstInstall()){
				if (privacySwitch == 1) {
					showPrivacyAlertDialog(PrivacyURL,MemberURL,maintainBundle,MemberVersion);
				}else{
					hasPermissions();
				}
			}else{
				if(isVersionChange()){
					showMemberShipAlertDialog(MemberUpdateURL,maintainBundle,MemberVersion);
				}else{
					hasPermissions();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AuthClient", e.toString());
		}
	}

	/*
	 * return if check membership version is change or not
	 */
	private boolean isVersionChange() {
		try{

		String LastMemberVersion = LocalData.getMemberVersion(mAct,true);
		//first time
        if (LastMemberVersion.equals("")) {
            LocalData.saveNPMemberVersion(mAct, MemberVersion);
            return false;
        }else {
            int MemberVer = Integer.valueOf(NPPlayGameSDK.MemberVersion);
            int LastMemVer = Integer.valueOf(LastMemberVersion);
            if (LastMemberVersion.compareTo("") == 0 || LastMemberVersion == null) {
                return true;
            } else if (!LastMemberVersion.equals(NPPlayGameSDK.MemberVersion) && (MemberVer > LastMemVer)) {
                return true;
            } else {
                return false;
            }
        }
		} catch (Exception e) {
        Log.d("NPGameLog", "isVersionChange Exception : " + e.toString());
		}
        return false;
	}
    // permissions requested by the game and the text explaining them
    public void setGamePermission(String[] permission,String permitDescript){
        gamePermission = permission;
        permissionDescription = permitDescript;
    }

}
