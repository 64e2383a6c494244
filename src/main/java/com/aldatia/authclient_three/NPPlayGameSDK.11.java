package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.aldatia.auth.util.NPEventTool;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.auth.util.NPQRCodeTool;
import com.aldatia.auth.util.NPResolutionCounter;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPBDGiftDialog;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDialog;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * Entry point for the game-side features: customer service, tool list, news, QR login, Facebook
 * linking, VIP and birthday-gift dialogs. Several fields are static, so every instance shares the
 * tool-list icons, role/server IDs, bookmark list and task count.
 */
public class NPPlayGameSDK {
	private NPToolList npToolList;
	private List<String> toollistFunctionList;

	public static Bitmap toollistIcon;
	public static Bitmap toollistPopupIcon;

	public static String toollistRoleID = "";
	public static String toollistServerID = "";
	public static int toollistYaxis;
	private int nLanguage;

	public static List<NPBookMarkData> npBookMarkDataList;
	private boolean manualOpenToollist;
	public static int taskCount;

	private String npFBAppID;
	private String npFBUID;
	private String npFBName;
	private NPVIPProgressDialog npProgressDialog;


	private Bundle npChatBundle;

	private int helmetWidth,helmetHeight;
	private int npOrientation;

	private static boolean isAdjust = false;
	private Activity mAct;
	AuthHttpClient authhttpclient;
	private int showVIPState;
	private int showVVIPState;

	public void showCustomerService(String appID, String serverID, String roleID, int Lang) {
		String uid = LocalData.getNPUid(mAct, true);
		String Appid = appID;
		String Serverid = serverID;
		String Roleid = roleID;
		String slang = "";
		String serviceUrl = "https://service-webpage.gamevendor.example/Contact/Index?";
		String connectUid = "";
		String connectAppid = "";
		String connectServerid = "";
		String connectRoleid = "";


		// Each parameter is appended only when it is non-null and non-empty. Only Appid is written
		// without a leading "&".
		if(Appid != null) {
			if(Appid.compareTo("") != 0) {
				connectAppid = "Appid=" + Appid;
				serviceUrl += connectAppid;
			}
		}

		if(uid != null) {
			if(uid.compareTo("") != 0) {
				connectUid = "&UID=" + uid;
				serviceUrl += connectUid;
				Log.i("NPToolList", "uid " + uid);
			}
		}

		if(Serverid != null) {
			if(Serverid.compareTo("") != 0) {
				connectServerid = "&Serverid=" + Serverid;
				serviceUrl += connectServerid;
				Log.i("NPToolList", "serverid " + Serverid);
			}
		}

		if(Roleid != null) {

			if(Roleid.compareTo("") != 0) {
				connectRoleid = "&Role=" + Roleid;
				serviceUrl += connectRoleid;
				Log.i("NPToolList", "roleid " + Roleid);
			}
		}

		slang = "en-US";

		// Language index 0–4 maps to a locale tag. Any other value falls back to en-US.
		switch (Lang) {
			case 0:
				slang = "en-US";
				break;
			case 1:
				slang = "zh-TW";
				break;
			case 2:
				slang = "zh-CN";
				break;
			case 3:
				slang = "ko-KR";
				break;
			case 4:
				slang = "ja-JP";
				break;
			default:
				slang = "en-US";
				break;
		}

		String connectSlang = "&slang=" + slang;
		serviceUrl += connectSlang;
		Log.i("NPToolList", "slang " + slang);
		Log.i("NPGameLog", "serviceUrl = " + serviceUrl);

		showWebView(mAct,serviceUrl);
	}

	private void showWebView(Activity mAct, String serviceUrl) {
		Intent intent = new Intent();
		intent.setClass(mAct.getApplicationContext(), NPToolWebView.class);
		intent.putExtra("url", serviceUrl);
		// NEW_TASK is added because the intent is built with the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mAct.startActivityForResult(intent, 553);
	}

	/**
	 * Writes into shared NPGameInfo statics, so the values apply to every user of that class.
	 */
	public void setToolList(String returnserverID, String returnroleID,
			int Y_axis_Position, int country, int platform) {
		NPGameInfo.serverid = returnserverID;
		NPGameInfo.roleid = returnroleID;
		NPGameInfo.startY = Y_axis_Position;
		NPGameInfo.Country = country;
	}

	private void getHetmetInfo() {
		// Both branches send the same INIT event. Only the log line differs.
		if (isAdjust) {
			eventGameLogin("INIT", "");
			Log.i("NPGameLog", "isAdjust event init");
		} else {
			eventGameLogin("INIT", "");
		}

		String slang = "en-US";
			// There is no default case, so an index outside 0–4 keeps en-US.
			switch(nLanguage) {
		case 0:
			slang = "en-US";
			break;
		case 1:
			slang = "zh-TW";
			break;
		case 2:
			slang = "zh-CN";
			break;
		case 3:
			slang = "ko-KR";
			break;
		case 4:
			slang = "ja-JP";
			break;
		}

		authhttpclient.queryMaintainServerState(slang);
	}

	private void setHelmetInfo() {

		int vHight, vWidth;

		Display display = mAct.getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		vHight = metrics.heightPixels;
		vWidth = metrics.widthPixels;

		// Height greater than width counts as portrait. A square screen falls into the landscape
		// branch. The banner helper gets the long side first in both branches.
		if (vHight > vWidth) {
			// 直版輸入設定
			Bundle bundle_helmet = NPResolutionCounter.countbannerratio("", vHight, vWidth);

			helmetWidth = bundle_helmet.getInt("bannershortside");
			Log.d("NPGameLog", "直的helmetWidth = " + helmetWidth);
			helmetHeight = bundle_helmet.getInt("bannerlongside");
			Log.d("NPGameLog", "直的helmetHeight = " + helmetHeight);

			npOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		} else {
			// 橫版輸入設定
			Bundle bundle_helmet = NPResolutionCounter.countbannerratio("", vWidth, vHight);

			helmetWidth = bundle_helmet.getInt("bannerlongside");
			Log.d("NPGameLog", "橫的helmetWidth = " + helmetWidth);
			helmetHeight = bundle_helmet.getInt("bannershortside");
			Log.d("NPGameLog", "橫的helmetHeight = " + helmetHeight);

			npOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		}
	}

	public void setToolListInfo(String toolroleID, String toolServerID) {
		Log.d("NPCheck", "setToolListInfo : RoleID = " + toolroleID + " , ServerID = " + toolServerID);
		// These static IDs are shared by all instances. A later call overwrites them for everyone.
		toollistRoleID = toolroleID;
		toollistServerID = toolServerID;

	}


	private void checkToolListState() {
			if (authhttpclient != null) {
				authhttpclient.queryToolListState();
			} else {
				Log.i("NPGameLog", "authhttpclient null");
			}


	}

	private void checkToolListBookMark() {
		if(authhttpclient != null) {
			authhttpclient.queryToolListBookMark();
		} else {
			Log.i("NPGameLog", "authhttpclient null");
		}
	}

	public void showNewsDialog() {
		Log.i("NPGameLog", "mAct = " + mAct);
		int show = 0;
		String LastDate = "";
		String RightNowDate = "1900-01-01";
		String[] newsLastDateSplit = null;
		String[] newsRightNowDateSplit = null;

		LastDate = LocalData.getNewsDate(mAct, false);

		// A missing saved date means the news has never been dismissed, so it shows without
		// comparing dates.
		if(LastDate.compareTo("") == 0 || LastDate == null || LastDate.length() == 0) {
			show = 1;
		} else {
			RightNowDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString();
			newsRightNowDateSplit = RightNowDate.split("-");
			LastDate = LocalData.getNewsDate(mAct, true);
			newsLastDateSplit = LastDate.split("-");

			int m = 0;
			for(String s: newsLastDateSplit) {

				Log.d("abc", "newsLastDate = " + s);
				Log.d("abc", "newsRightNowDateSplit = " + newsRightNowDateSplit[m]);

				// Compares the saved date with today field by field: year, then month, then day.
				// The first field where today is larger shows the news. Example: saved 2023-05-10,
				// today 2023-06-01: the years are equal, then 6 > 5, so it shows. If no field is
				// larger by the day field, the method returns and nothing opens that day.
				if(Integer.parseInt(newsRightNowDateSplit[m]) > Integer.parseInt(s)) {

					show = 1;

					break;
				} else {
						// Only on the last field, the day, does a "not larger" result end the
						// check without showing.
						if (m == newsLastDateSplit.length - 1) {

							return;

						} else {
							m ++;
						}



						continue;


				}

			}
		}

		if(show == 1) {
			Intent intent = new Intent(mAct, NPNewsActivity.class);
			mAct.startActivity(intent);
		}

	}

	private void showToolListButton() {

		// Tool-list setup touches views, so it runs on the UI thread. The chat bundle is applied
		// only if initNPChat was called first.
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("AuthLocalCache", "showToolListButton()");

				if (npToolList != null) {
					if(npChatBundle != null) {
						npToolList.setChatBundle(npChatBundle);
					}
					npToolList.setFunctionList(toollistFunctionList);
					npToolList.setIcon(mAct, toollistIcon, toollistPopupIcon, toollistYaxis);

					npToolList.show();

				}
			}
		});

	}


	private int getScreenHight() {
		WindowManager wm = (WindowManager) mAct
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		int screenHeight = outMetrics.heightPixels;

		return screenHeight;
	}

	private boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A token with an empty permission set counts as logged out.
		return accessToken != null && (!accessToken.getPermissions().isEmpty());
	}

	NPFBLogInDialogFragment logInDialogFragment;

	public String getFBAccessToken() {
		String FBAccessToken = "";

		AccessToken myToken = AccessToken.getCurrentAccessToken();

		// Returns an empty string when there is no token or it has expired, never null.
		if (myToken != null && !myToken.isExpired()) {
			FBAccessToken = AccessToken.getCurrentAccessToken().getToken();
		}

		return FBAccessToken;
	}

	private int isChannelBinding(String channel) {
		int bind = 0;
		String bindChannel = "";
		bindChannel = LocalData.getBindingChannel(mAct, false);

		// Returns 1 if the channel is in the stored JSON array, 0 if it is not or nothing is
		// stored, and -1 if the stored value doesn't parse.
		if (bindChannel.compareTo("") != 0 && bindChannel != null && bindChannel.length() != 0) {
			bindChannel = LocalData.getBindingChannel(mAct, true);

			try {
				JSONArray jsonArray = new JSONArray(bindChannel);
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.getString(i).compareTo(channel) == 0) {
						bind = 1;
						break;
					} else {
						continue;
					}
				}
			} catch (Exception ex) {
				bind = -1;
			}
		}

		return bind;
	}

	private void facebookLogout() {

		if (isLoggedIn()) {
			Log.i("TAG_FB", "isLoggedIn() = " + isLoggedIn());
			LoginManager.getInstance().logOut();
		}
	}

	public void showNPFBDialog() {
		// The dialog fragment is rebuilt on each call and shown on the UI thread. Its listener
		// replaces any earlier one.
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				logInDialogFragment = null;
				logInDialogFragment = NPFBLogInDialogFragment.newInstance();
				logInDialogFragment.setFBConnectListener(new NPFBLogInDialogFragment.onFBConnectListener() {

					@Override
					public void onEvent(int resultCode, Bundle data) {
						// -1 and 0 need no handling; only 1 carries the Facebook result
						if (resultCode == -1) {

						} else if (resultCode == 0) {

						} else if (resultCode == 1) {

							if (data != null) {
								npFBUID = data.getString("fbID");
								npFBName = data.getString("fbName");
								Log.i("NPGameLogFB", "fbUID = " + npFBUID + "fbName = " + npFBName);

								// If the app ID lookup throws, npFBAppID keeps its previous value,
								// possibly null, and the query is still sent.
								try {
									npFBAppID = NPUtil.getStringFromXml(mAct, "facebook_app_id");

								} catch (Exception e) {
									Log.i("NPGameLogFB", "FB not fine facebook_app_id");
									Log.i("NPGameLogFB", "FBException = " + e.toString());
								}

								aldaTiaApiConnection(AuthCommandType.QueryFBConnection, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
							} else {
								facebookLogout();
							}

						}
					}
				});
				logInDialogFragment.show(mAct.getFragmentManager(), "dialog");
			}
		});
	}



	public void getAllData(Activity mAct) {
		LocalData.getSharedPreferencesAllData(mAct);
	}

	public void showToolList() {
		// Re-entry guard: while the flag is set, further calls do nothing. Nothing in this class
		// clears it. The blocking progress dialog can't be cancelled by the user.
		if (manualOpenToollist) {
			return;
		} else {
			npProgressDialog = null;
			npProgressDialog = NPVIPProgressDialog.createDialog(mAct);
			npProgressDialog.setCancelable(false);
			npProgressDialog.show();
		}
		manualOpenToollist = true;
		if (npBookMarkDataList == null) {
			npBookMarkDataList = new ArrayList<NPBookMarkData>();
		}
		// Empties the shared bookmark list in place, so holders of the same list see it cleared
		// too.
		npBookMarkDataList.removeAll(npBookMarkDataList);
		taskCount = 0;
		toollistIcon = null;
		toollistPopupIcon = null;
		// Icons are decoded again on every open. The static fields are nulled first so old bitmaps
		// are not kept while decoding.
		toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
		toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
		aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", "", "", "", LocalData.getNPGameUid(mAct, true), "");
	}

	public void initNPChat(NPChatBuilder npChatBuilder) {
		npChatBundle = npChatBuilder.getChatBundle();
	}

	public void showQRCodeScanner() {
		// Scanning is offered only when GooglePlay or FB is bound. A parse failure (-1) counts as
		// not bound, and the user only sees an info dialog.
		if (isChannelBinding("GooglePlay") != 1 && isChannelBinding("FB") != 1) {
			NPDialogFragment dialogFragment = new NPDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
			bundle.putString("canterbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			dialogFragment.setArguments(bundle);

			dialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialogFragment.show(mAct.getFragmentManager(), "TAG");
		} else {
			// The QR login client is created before the dialog, so it exists before the scan
			// result comes back through onQRCodeResult.
			NPQRCodeTool.createQRCodeLoginHttpClient(mAct);
			NPDialogFragment dialogFragment = new NPDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_camera_content"));
			bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
			dialogFragment.setArguments(bundle);
			dialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAct.startActivityForResult(NPQRCodeTool.createScanIntent(mAct), 1334763);
				}
			});
			dialogFragment.show(mAct.getFragmentManager(), "TAG");
			NPEventTool.eventTrackMember(mAct, "QRCodeLogin", "Member");
		}

	}

	public void onQRCodeResult(int requestCode, int resultCode, Intent data) {
		NPQRCodeResult npQRCodeResult = NPQRCodeTool.parseActivityResult(requestCode, resultCode, data);
		NPQRCodeTool.prcessScanningResult(mAct, npQRCodeResult);
	}

	public void showVIPDialog(Activity mAct, int screenOrientation, NPVIPDialog.OnVIPBindingListener vipListener) {
		// Both features off means no request at all. The listener gets -25 at once.
		if (showVIPState == 0 && showVVIPState == 0) {
			vipListener.onEvent(-25, "VVIP and VIP closed");
			return;
		}

		int show = 0;
		String LastDate = "";
		String RightNowDate = "1900-01-01";
		String[] vipLastDateSplit = null;
		String[] vipRightNowDateSplit = null;
		LastDate = LocalData.getVIPDate(mAct, false);

		if(LastDate.compareTo("") == 0 || LastDate == null || LastDate.length() == 0) {
			show = 1;
		} else {
			RightNowDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString();
			vipRightNowDateSplit = RightNowDate.split("-");
			LastDate = LocalData.getVIPDate(mAct, true);
			vipLastDateSplit = LastDate.split("-");

			int m = 0;
			for(String s: vipLastDateSplit) {

				Log.d("abc", "vipLastDate = " + s);
				Log.d("abc", "vipRightNowDateSplit = " + vipRightNowDateSplit[m]);

				// Same field-by-field rule as the news check. If no field of today is larger, the
				// listener gets -98 and no request is made.
				if(Integer.parseInt(vipRightNowDateSplit[m]) > Integer.parseInt(s)) {

					show = 1;

					break;
				} else {
					if (m == vipLastDateSplit.length - 1) {

						vipListener.onEvent(-98, "Don't show this again today");
						return;

					} else {
						m ++;
					}



					continue;


				}

			}
		}

		// The flow starts with queryVIPState and continues here. Each result code and command ID
		// decides the next query or the final listener code. The listener may be called more than
		// once: with 2 it is told, then the dialog data is still queried.
		final NPVIPHttpClient vipHttpclient = new NPVIPHttpClient(mAct);
		vipHttpclient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {

			@Override
			public void onEvent(int VIPCode, String szResultMessage, String jsonResponseData, int commandID) {


				switch (VIPCode) {

					case -102:
						vipListener.onEvent(VIPCode, "already binding");
						break;
					case 2:
						if (commandID == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {
							vipListener.onEvent(VIPCode, "already binding but not finish survey");
							vipHttpclient.queryVIPDialogData(AuthHttpClient.AppID);
						}
						break;
					case 1:

						if (commandID == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {

							// Qualification passed but VVIP is off: the listener gets -30 and the
							// dialog data is not fetched.
							if (showVVIPState == 0) {
								vipListener.onEvent(-30, "VVIP closed");
								break;
							}
							vipHttpclient.queryVIPDialogData(AuthHttpClient.AppID);
						} else if (commandID == NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
							processGoldVIPJsonData(jsonResponseData, commandID, screenOrientation, vipListener);
						} else if (commandID == NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
							processVIPJsonData(jsonResponseData, commandID, screenOrientation, vipListener);
						}
						break;
					case -101:
						// Not qualified for VVIP: if VIP is on, it falls back to the gold VIP
						// query. If VIP is off, the listener gets -99. Any other showVIPState
						// value ends with no callback.
						if (commandID == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {
							if (showVIPState == 0) {
								vipListener.onEvent(-99, "VVIP Not qualified");
								break;
							} else if (showVIPState == 1) {
								vipHttpclient.queryGoldVIPStateAndData(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));

							}
						} else if (commandID == NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
							vipListener.onEvent(-99, "VIP Not qualified");
						}
						break;
					// Any code not handled above, including failures, reaches the caller as -100.
					default:
						Log.d("NPGameLog", "VIPCode = " + VIPCode);
						vipListener.onEvent(-100, "Data read error");
						break;

				}
			}

		});
		vipHttpclient.queryVIPState(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));

	}


	public void showBDGiftDialog(final Activity mAct, final int screenOrientation, final NPBDGiftDialog.OnBDGiftListener vipListener) {

		final NPVIPHttpClient vipHttpclient = new NPVIPHttpClient(mAct);
		vipHttpclient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {

			@Override
			public void onEvent(int VIPCode, String szResultMessage, String jsonResponseData, int commandID) {
				switch (VIPCode) {

					// Only success on CheckBirthdaySerial reaches the gift processing. Success for
					// any other command ends with no callback.
					case 1:

						if (commandID == NPVIPCommandType.CheckBirthdaySerial.getIntValue()) {
							processBDGiftJsonData(jsonResponseData, commandID, screenOrientation, vipListener);
						}
						break;
					default:
						Log.d("NPGameLog", "VIPCode = " + VIPCode);
						vipListener.onEvent(-100, "Data read error");
						break;
				}
			}

		});
		vipHttpclient.CheckBirthdaySerial(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));

	}



}
