package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPBDGiftDialog;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPPlayGameSDK {

	private MaintainDialog maintainCustomDialog; // 維護提示的切版dialog
	private NPCustomDialogFragment npCustomDialogFragment; // 隱私權 dialog

	private PrivacyDialog privacyDialog;
	private NPBDGiftDialog npbdGiftDialog;

	private Activity mAct;

	private int npOrientation;
	private int helmetWidth;
	private int helmetHeight;

	private void processVIPJsonData(String data, int topUpPoint, final int screenOrientation, NPVIPDialog.OnVIPBindingListener onVIPBindingListener) {
		try {

			// Every page array and field is read with getJSONArray/getString, so one missing key
			// or an empty page aborts the whole method into the catch, and the dialog is never
			// shown.
			JSONObject rootObj = new JSONObject(data);
			final JSONArray page1 = rootObj.getJSONArray("Page1");
			final JSONArray page2 = rootObj.getJSONArray("Page2");
			final JSONArray page3 = rootObj.getJSONArray("Page3");
			final JSONArray page4 = rootObj.getJSONArray("Page4");
			final JSONArray page5 = rootObj.getJSONArray("Page5");
			final JSONArray page6 = rootObj.getJSONArray("Page6");

			final JSONArray AreaCode = rootObj.getJSONArray("AreaCode");
			final JSONArray AgeRange = rootObj.getJSONArray("AgeRange");

			final Bundle bundle = new Bundle();
			bundle.putString("areaCode", AreaCode.toString());
			bundle.putString("ageRange", AgeRange.toString());

			bundle.putString("firstTitle", page1.getJSONObject(0).getString("BigTitle"));
			bundle.putString("verificationBtnTxt", page1.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("imageURL", page1.getJSONObject(0).getString("EventBNUrl"));
			bundle.putString("checkBoxTxt", page1.getJSONObject(0).getString("CheckText"));

			bundle.putString("secondTitle", page2.getJSONObject(0).getString("BigTitle"));
			bundle.putString("secondContentTitle", page2.getJSONObject(0).getString("MainTitle"));
			bundle.putString("secondPhoneTitle", page2.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("phoneBtnTxt", page2.getJSONObject(0).getString("ButtonText1_1"));
			bundle.putString("secondSmsTitle", page2.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("verificationPhoneBtnTxt", page2.getJSONObject(0).getString("ButtonText2_1"));
			bundle.putString("TextBox_Placeholder1", page2.getJSONObject(0).getString("TextBox_Placeholder1"));
			bundle.putString("TextBox_Placeholder2", page2.getJSONObject(0).getString("TextBox_Placeholder2"));
			bundle.putString("ButtonText3", page2.getJSONObject(0).getString("ButtonText3"));
			bundle.putString("ButtonText2_2", page2.getJSONObject(0).getString("ButtonText2_2"));
			bundle.putString("ButtonText2_3", page2.getJSONObject(0).getString("ButtonText2_3"));
			bundle.putString("ButtonText1_3", page2.getJSONObject(0).getString("ButtonText1_3"));

			bundle.putString("thirdContentTitle", page3.getJSONObject(0).getString("BigTitle"));
			// The previous line stores BigTitle under the same key, so this MainTitle value
			// overwrites it and page 3's BigTitle never reaches the dialog.
			bundle.putString("thirdContentTitle", page3.getJSONObject(0).getString("MainTitle"));
			bundle.putString("thirdLineHint", page3.getJSONObject(0).getString("TextBox_Placeholder1"));
			bundle.putString("thirdLineRemind", page3.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("thirdRemainTitle", page3.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("thirdRemainTxt", page3.getJSONObject(0).getString("Note"));
			bundle.putString("sendDataBtnTxt", page3.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("CommunicationSoftWare", page3.getJSONObject(0).getString("CommunicationSoftWare"));

			bundle.putString("fourthContentTitle", page4.getJSONObject(0).getString("BigTitle"));
			// Same key as the line above, so page 4's MainTitle replaces its BigTitle in the
			// bundle.
			bundle.putString("fourthContentTitle", page4.getJSONObject(0).getString("MainTitle"));
			bundle.putString("fourthGiftTxt", page4.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("fourthCloseBtnTxt", page4.getJSONObject(0).getString("ButtonText1"));

			bundle.putString("EventBNUrl", page4.getJSONObject(0).getString("EventBNUrl"));
			bundle.putString("GiftName", page4.getJSONObject(0).getString("GiftName"));

			bundle.putString("fifthContentTitle", page5.getJSONObject(0).getString("BigTitle"));
			bundle.putString("fifthMailTxt", page5.getJSONObject(0).getString("CommunicationSoftWare"));
			bundle.putString("fifthNicknameTxt", page5.getJSONObject(0).getString("MainTitle"));
			bundle.putString("fifthBirthTxt", page5.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("fifthMrCbxTxt", page5.getJSONObject(0).getString("ButtonText1_1"));
			bundle.putString("fifthMissCbxTxt", page5.getJSONObject(0).getString("ButtonText1_2"));
			bundle.putString("fifthAgeAboveSpnTxt", page5.getJSONObject(0).getString("ButtonText1_3"));
			bundle.putString("fifthAgeTxt", page5.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("fifthMonthTxt", page5.getJSONObject(0).getString("ButtonText2_1"));
			bundle.putString("fifthDayTxt", page5.getJSONObject(0).getString("ButtonText2_2"));
			bundle.putString("fifthAgeBelowSpnTxt", page5.getJSONObject(0).getString("ButtonText2_3"));
			bundle.putString("fifthCheckTxt", page5.getJSONObject(0).getString("CheckText"));
			bundle.putString("fifthBindinggift_1", page5.getJSONObject(0).getString("TextBox_Placeholder1"));
			bundle.putString("fifthBindinggift_2", page5.getJSONObject(0).getString("TextBox_Placeholder2"));
			bundle.putString("fifthPrivacyPermission_1", page5.getJSONObject(0).getString("ButtonText3_1"));
			bundle.putString("fifthPrivacyPermission_2", page5.getJSONObject(0).getString("ButtonText3_2"));
			bundle.putString("fifthPrivacyPermission_3", page5.getJSONObject(0).getString("ButtonText3_3"));
			bundle.putString("fifthPrivacyPermission_4", page5.getJSONObject(0).getString("ButtonText3_4"));
			bundle.putString("fifthPrivacyPermission_5", page5.getJSONObject(0).getString("ButtonText3_5"));

			bundle.putString("sixthContentTitle", page6.getJSONObject(0).getString("BigTitle"));
			bundle.putString("sixthCaptionTxt_1", page6.getJSONObject(0).getString("MainTitle"));
			bundle.putString("sixthCaptionTxt_2", page6.getJSONObject(0).getString("SubTitle1"));
			bundle.putString("sixthGiftTxt", page6.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("sixthLineTxt", page6.getJSONObject(0).getString("SubTitle2"));
			bundle.putString("sixthCopyBtn", page6.getJSONObject(0).getString("ButtonText2"));

			// Parsing may run off the UI thread, but the dialog must be built and shown on it; the
			// bundle is final so the Runnable can capture it.
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					// Event 10 fires before the dialog is constructed, so listeners see "show"
					// even if construction later throws on the UI thread, which the catch below
					// cannot reach.
					onVIPBindingListener.onEvent(10, "Show VIP dialog");
					// 一般VIP(Game = 0)
					NPVIPDialog npcDialog = new NPVIPDialog(mAct, 0, false, bundle, screenOrientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);

					npcDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Every way the dialog closes reports -1, so callers cannot tell a
							// completed binding from a cancel through this event alone.
							onVIPBindingListener.onEvent(-1, "close VIP Dialog");

						}
					});
					npcDialog.show();

				}
			});

		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
			onVIPBindingListener.onEvent(-100, "Data read error");
		}

		return;
	}

	private void processGoldVIPJsonData(String data, int topUpPoint, final int screenOrientation, NPVIPDialog.OnVIPBindingListener onVIPBindingListener) {
		try {
			// Gold VIP data uses a single "Data" array, and only its first element is read.
			JSONObject rootObj = new JSONObject(data);
			final JSONArray page = rootObj.getJSONArray("Data");
			final Bundle bundle = new Bundle();

			bundle.putString("firstTitle", page.getJSONObject(0).getString("BigTitle"));
			bundle.putString("verificationBtnTxt", page.getJSONObject(0).getString("ButtonText1"));
			bundle.putString("checkBoxTxt", page.getJSONObject(0).getString("CheckText"));
			bundle.putString("imageURL", page.getJSONObject(0).getString("EventBNUrl"));
			bundle.putString("webURL", page.getJSONObject(0).getString("WebURL"));

			mAct.runOnUiThread(new Runnable() {
				public void run() {
					onVIPBindingListener.onEvent(10, "Show Gold VIP dialog");
					// 金卡VIP(Game = 1)
					NPVIPDialog npcDialog = new NPVIPDialog(mAct, 1, false, bundle, screenOrientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);

					npcDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onVIPBindingListener.onEvent(-1, "close Gold VIP Dialog");

						}
					});
					npcDialog.show();

				}
			});
		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
			onVIPBindingListener.onEvent(-100, "Data read error");
		}

		return;
	}

	private void processBDGiftJsonData(String data, int topUpPoint, final int screenOrientation, NPBDGiftDialog.OnBDGiftListener onBDGiftListenern) {

		try {
			// Fields sit two levels deep under ResultObj.Obj; a missing level throws and reports
			// -100.
			final JSONObject rootObj = new JSONObject(data).getJSONObject("ResultObj").getJSONObject("Obj");
			final Bundle bundle = new Bundle();

			bundle.putString("BirthdayText1", rootObj.getString("BirthdayText1"));
			bundle.putString("BirthdayText2", rootObj.getString("BirthdayText2"));
			// Several bundle keys differ from the JSON names, e.g. BirthdayText3 is stored as
			// "GiftTitle" and BirthdayText6 as "copy", so the dialog reads the bundle names.
			bundle.putString("GiftTitle", rootObj.getString("BirthdayText3"));
			bundle.putString("BirthdayText4", rootObj.getString("BirthdayText4"));
			bundle.putString("BirthdayText5", rootObj.getString("BirthdayText5"));
			bundle.putString("copy", rootObj.getString("BirthdayText6"));
			bundle.putString("Gift", rootObj.getString("BirthdayText7"));
			bundle.putString("Checknotshow", rootObj.getString("BirthdayText8"));
			bundle.putString("GiftName", rootObj.getString("BirthdayText9"));

			mAct.runOnUiThread(new Runnable() {
				public void run() {
					onBDGiftListenern.onEvent(10, "Show Birthday Gift dialog");
					// Only one birthday dialog is kept: an older one is dismissed first, so its
					// dismiss listener still fires -1 before the new dialog's 10-to-show cycle
					// continues.
					if (npbdGiftDialog != null) {
						if (npbdGiftDialog.isShowing()) {
							npbdGiftDialog.dismiss();
						}
						npbdGiftDialog = null;
					}

					npbdGiftDialog = new NPBDGiftDialog(mAct, 1, false, bundle, screenOrientation, android.R.style.Theme_Holo_Dialog_MinWidth, onBDGiftListenern);

					npbdGiftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onBDGiftListenern.onEvent(-1, "close Birthday Gift Dialog");

						}
					});
					npbdGiftDialog.show();

				}
			});
		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
			onBDGiftListenern.onEvent(-100, "Data read error");
		}

		return;
	}

	// ==============Vip_Start=================
	public void setToollistVIPListener(OnToollistVIPListener onToollistVIPListener) {
		// The listener is stored in a static field, so it outlives this instance and the last
		// caller wins.
		NPGameInfo.toollistVIPListener = onToollistVIPListener;
	}

	// ==============Vip_End===================
	//隱私權視窗
	private void showPrivicyDialog() {

		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int btnHeight = 50;
				int btnWidth = 100;

				// The 300 and 200 passed here are replaced by setWidthHeight below.
				privacyDialog = new PrivacyDialog(mAct, 300, 200, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				// Button size follows the helmet width only for orientation 0 or 1; any other
				// value keeps the 100x50 defaults. For example, width 1080 with orientation 0
				// gives 720 by 77, and with orientation 1 gives 864 by 104, because integer
				// division truncates.
				if (npOrientation == 0) {
					btnWidth = helmetWidth * 8 / 12;
					btnHeight = helmetWidth * 3 / 42;
				} else if (npOrientation == 1) {
					btnWidth = helmetWidth * 4 / 5;
					btnHeight = helmetWidth * 3 / 31;
				}
				Log.d("NPGameLog", "1width = " + helmetWidth);
				Log.d("NPGameLog", "height = " + helmetHeight);

				privacyDialog.setWidthHeight(helmetWidth, helmetHeight).setButtonWidthHeight(btnWidth, btnHeight).setOrientation(npOrientation).setLanguage(getCurrentLocale(mAct)).setDialogContentView(5).setPrivacyListener(new PrivacyDialog.onPrivacyListener() {
					@Override
					public void onClick(View view) {

						// Status 1 is written before dismissing, so isFirstInstall returns false
						// from now on even if the app stops right after.
						LocalData.savePrivacyStatus(mAct, 1);
						privacyDialog.dismiss();
						privacyDialog = null;

						// Helmet info is fetched only when no maintenance dialog is showing, so it
						// never appears over the maintenance notice.
						if ((maintainCustomDialog == null) || (!maintainCustomDialog.isShowing())) {
							getHetmetInfo();
						}
					}
				});
				privacyDialog.show();
			}
		});
	}

	//確認使用者是否是第一次安裝
	private Boolean isFirstInstall() {
		String tempStatus = LocalData.getPrivacyStatus(mAct, true);

		Boolean isFirstInstall = false;
		// An empty stored status means nothing was ever saved, so this counts as a first install.
		if (tempStatus.equals("") || tempStatus.length() == 0) {
			// 沒有資料=第一次安裝
			isFirstInstall = true;
		} else {
			// A non-numeric stored status throws NumberFormatException here, because nothing
			// catches it.
			if (Integer.parseInt(tempStatus) == 0) {
				// 未操作過=第一次安裝
				isFirstInstall = true;
			} else {
				// 非第一次安裝
				isFirstInstall = false;
			}
		}

		return isFirstInstall;
	}

	/**
	 * Returns the primary locale, e.g. "zh_TW", URL-encoded for use in a query string; any failure
	 * falls back to "en_US".
	 */
	public String getCurrentLocale(Context mAct) {
		String currentLocale = "en_US";
		try{
			// From API 24 the configuration holds a locale list, and only its first entry is used.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				currentLocale = mAct.getResources().getConfiguration().getLocales().get(0).toString();
			} else {
				currentLocale = mAct.getResources().getConfiguration().locale.toString();

			}
			currentLocale = URLEncoder.encode(currentLocale,"UTF-8");
		} catch (Exception e) {
			return "en_US";
		}
		return currentLocale;

	}

	private void showPrivacyAlertDialog(String privateWebURL, String protocolWebURL, Bundle bundle, final String memberVersion) {

		// Returns early while a privacy fragment is already showing, so repeated calls do not
		// stack dialogs.
		if ((npCustomDialogFragment != null) && (npCustomDialogFragment.getDialog() != null) && (npCustomDialogFragment.getDialog().isShowing())) {
			return;
		}

		// The two links are spliced into HTML between localized text pieces; the URLs go in
		// unescaped, so a quote in either one would break the anchor.
		String htmlMessage = NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content1") + "<a href=\"" + protocolWebURL + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_service") + "</a>" + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content2") + "<a href=\"" + privateWebURL + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_privacy") + "</a>" + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content3");
		npCustomDialogFragment = NPCustomDialogFragment.newInstance();
		npCustomDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "np_privacy"))));
		npCustomDialogFragment.setCheckIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "vipcheckbox"))), new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "vipcheckbox_tick"))));
		npCustomDialogFragment.setMessage(Html.fromHtml(htmlMessage));
		npCustomDialogFragment.setPrivateTitle(NPUtil.getStringFromXml(mAct, "np_private_dialog_title"));
		npCustomDialogFragment.setPrivateContent(NPUtil.getStringFromXml(mAct, "np_private_dialog_content"));
		npCustomDialogFragment.setPrivateCheckBox(NPUtil.getStringFromXml(mAct, "np_private_dialog_checkbox"));
		npCustomDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn2"));
		npCustomDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn1"));
		npCustomDialogFragment.setPositiveButtonListener(new NPCustomDialogFragment.onPositiveButtonListener() {
			@Override
			public void onClick(View view, int ischeck) {

				// -1 means the box was left unchecked: a toast is shown and the dialog stays open.
				// Any value other than -1 or 1 is ignored.
				if (ischeck == -1) {

					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_dialog_toast2"), Toast.LENGTH_SHORT).show();
						}
					});
				} else if (ischeck == 1) {
					// Privacy status and member version are saved before the permission check, so
					// consent is recorded even if permissions are then refused.
					LocalData.savePrivacyStatus(mAct, 1);
					LocalData.saveNPMemberVersion(mAct, memberVersion);

					hasPermissions();
				}
			}
		});
		npCustomDialogFragment.setNegativeButtonListener(new NPCustomDialogFragment.onNegativeButtonListener() {
			@Override
			public void onClick(View view) {

				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_dialog_toast"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// Uses the platform FragmentManager, so mAct must still be active; showing after its state
		// is saved throws.
		npCustomDialogFragment.show(mAct.getFragmentManager(), "dialog");
	}
}
