package com.aldatia.authclient_three;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import com.aldatia.auth.util.NPUtil;

public class NPPlayGameSDK {
	private Activity mAct;
	private String temp_token;
	private String roleID;
	private String roleLevel;
	private CustomDialog transferCustomDialog;

	/**
	 * Number of the transfer step now on screen, or 0 once the dialog has been dismissed. It is
	 * static, so every instance shares it. The step-5 countdown thread polls it to know when to
	 * stop.
	 */
	public static int currentDialog;

	/**
	 * Drives the account-transfer flow as a set of numbered steps, 1 to 15, all shown in the one
	 * reused transferCustomDialog. Each case resets size, layout and listeners, then records its
	 * number in currentDialog. Any other type leaves the dialog and currentDialog unchanged.
	 * remain is read only by step 13 and buyInfo only by step 12.
	 */
	private void switchTransferCustomDialog(int type, int remain, Bundle buyInfo) {
		switch (type) {
		case 1:
			transferCustomDialog.setWidthHeight(300, 200).setDialogContentView(2)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_description"))
					.setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button1"), View.VISIBLE)
					.setRightButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button2"), View.VISIBLE)
					.setLeftListener(new CustomDialog.onLeftListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(2, 0, null);
						}
					}).setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							// Every close path sets currentDialog to 0 before notifying, so a
							// running countdown sees the flow as closed.
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}

					}).setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}

					});
			// The debug log is sent only when step 1 is built, including each time back navigation
			// returns to it.
			currentDialog = 1;
			AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchTransferCustomDialog",
					"UserAction", "Log", "Transfering");
			break;
		case 2:
			transferCustomDialog.setWidthHeight(300, 190).setDialogContentView(2)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt1"))
					.setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button3"), View.GONE)
					.setRightButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button4"), View.GONE)
					.setLeftListener(new CustomDialog.onLeftListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(3, 0, null);
						}
					}).setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							// The token request runs on the Activity's UI thread through
							// runOnUiThread, not inside the click callback itself.
							mAct.runOnUiThread(new Runnable() {
								public void run() {
									getAccountTransferToken();
								}
							});
						}
					}).setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(1, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}

					});
			currentDialog = 2;
			break;
		case 3:
			transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt2"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 3;
			break;
		case 4:
			transferCustomDialog.setWidthHeight(300, 325).setDialogContentView(3)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt3"))
					.setPsTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_ps1"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(1, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setConfirmListener(new CustomDialog.onConfirmListener() {
						@Override
						public void onClick(View v, String token) {
							// Keeps the entered token so step 8 can send it with UseAccountMigrate
							// after the user confirms.
							temp_token = token;
							// With no stored open ID there is no source account to migrate from,
							// so the flow shows step 14 instead of querying.
							if (LocalData.getOpenID(mAct, false).compareTo("") == 0
									|| LocalData.getOpenID(mAct, false).length() == 0) {
								switchTransferCustomDialog(14, 0, null);
							} else {
								queryAccountMigrate(token);
							}

						}

					});
			currentDialog = 4;
			break;
		// Shows the locally stored token and starts a background thread that counts down once per
		// second. The thread runs only while this step stays current.
		case 5:
			transferCustomDialog.setWidthHeight(300, 310).setDialogContentView(4)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt4"))
					.setTokenTxt(LocalData.getLocalToken(mAct, true))
					.setPsTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_ps2"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(2, 0, null);
							// Stops the countdown thread started when step 5 opened. Going back to
							// step 2 changes currentDialog as well, so the loop would also stop on
							// its own next check.
							running = false;
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							// Clears running as well as currentDialog, so the countdown thread
							// stops posting ticks after the dialog closes.
							running = false;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 5;
			(new Thread(new Runnable() {
				@Override
				public void run() {
					running = true;
					long buy_time = Long.parseLong(LocalData.getLocalTime(mAct, true));
					long now_time = System.currentTimeMillis();
					// Seconds left out of a 180-second window, counted from the stored time in
					// milliseconds. For example, if the time was stored 30 000 ms ago, this gives
					// 180 - 30 = 150, shown as 2 min 30 s. Integer division drops partial seconds.
					// LocalData.getLocalTime must return a decimal long, or parseLong throws and
					// the thread ends before the loop.
					long remain_time = 180 - (now_time - buy_time) / 1000;
					while (running) {
						// The loop ends on the next tick after the user leaves step 5 for any
						// other step or closes the dialog (currentDialog becomes 0). Back and
						// cancel in step 5 also clear running directly.
						if (currentDialog == 5) { // 判斷哪些狀況需要停止並跳出此迴圈
							// minute and second are written before the message is posted, so
							// whoever handles 888 reads the values for this tick. They are plain
							// fields shared across threads, with no locking.
							minute = remain_time / 60;
							second = remain_time % 60;
							Message m = new Message();
							m.what = 888;
							// Handler here is the field declared below, not the android.os.Handler
							// type, because a variable name takes precedence over a type name in
							// an expression.
							Handler.sendMessage(m);
							remain_time--;
						} else {
							running = false;
						}
						try {
							// One tick per second, so remain_time drops by exactly one for each
							// message sent.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							running = false;
							e.printStackTrace();
						}
					}
				}
			})).start();
			break;
		case 6:
			transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt5"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 6;
			break;
		case 7:
			transferCustomDialog.setWidthHeight(300, 210).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt6"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 7;
			break;
		case 8:
			transferCustomDialog.setWidthHeight(300, 250).setDialogContentView(2)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button6"), View.VISIBLE)
					.setRightButtonTxt(NPUtil.getStringFromXml(mAct, "transfer_dialog_button7"), View.VISIBLE)
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt7_1") + roleID
							+ NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt7_2") + roleLevel)
					.setLeftListener(new CustomDialog.onLeftListener() {
						@Override
						public void onClick(View v) {
							// Uses the token saved in step 4 (temp_token), not a value read from
							// this dialog. Nothing here dismisses the dialog; the step shown next
							// depends on the API response.
							aldaTiaApiConnection(AuthCommandType.UseAccountMigrate,
									LocalData.getOpenID(mAct, true), "GooglePlay", "", "", "",
									LocalData.getNPGameUid(mAct, true), temp_token);
						}
					}).setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 8;
			break;
		case 9:
			transferCustomDialog.setWidthHeight(300, 220).setDialogContentView(5)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt8"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 9;
			break;
		case 10:
			transferCustomDialog.setWidthHeight(300, 200).setDialogContentView(5)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt9"))
					.setBackListener(new CustomDialog.onBackListener() {
						@Override
						public void onClick(View v) {
							switchTransferCustomDialog(4, 0, null);
						}
					}).setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 10;
			break;
		case 11:
			transferCustomDialog.setWidthHeight(300, 210).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt10"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 11;
			break;
		case 12:
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt11"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							// The only exit that reports code 35 and passes buyInfo back. Every
							// other close in this flow reports -35 with a null Bundle.
							SendListenerAfterActive("AldaTiaLogin", 35, "Account transfer success", buyInfo);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", 35, "Account transfer success", buyInfo);
						}
					});
			currentDialog = 12;
			break;
		case 13:
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt12") + "(" + remain + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 13;
			break;
		case 14:
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt16"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 14;
			break;
		case 15:
			transferCustomDialog.setWidthHeight(300, 170).setContentAlign(Gravity.CENTER).setDialogContentView(1)
					.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
					.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt17"))
					.setCancelListener(new CustomDialog.onCancelListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {
						@Override
						public void onClick(View v) {
							transferCustomDialog.dismiss();
							currentDialog = 0;
							SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
						}
					});
			currentDialog = 15;
			break;
		}
	}

	private long minute;
	private long second;
	/**
	 * Set true by the countdown thread when it starts and cleared by step-5 exits, a thread
	 * interrupt or a change of step. It is not volatile, and it is also written from the UI
	 * thread.
	 */
	private boolean running;
	Handler Handler;
}
