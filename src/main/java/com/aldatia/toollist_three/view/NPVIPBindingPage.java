/*
 * Builds and drives a multi-step phone-binding window entirely in code: a loading frame, a phone
 * and SMS verification step, a profile survey, and a gift-serial screen. createBindingView asks
 * the server whether the account is already bound and returns the root view, which shows only a
 * spinner until the page-text JSON arrives and processVIPJsonData swaps in the binding step or the
 * survey. Every server reply flows through the single listener installed by
 * createVIPBindingHttpClient, which switches on result code and command type to advance steps,
 * lock fields or show toasts. initBindingPage must run before createBindingView, because every
 * size is derived from the banner sides it stores, and the step builders read texts and arrays
 * that only processVIPJsonData fills.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.R;
import com.aldatia.toollist_three.tool.DpPxConvertUtil;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the activity, banner sizes, server-supplied page texts and the step flags that the view
 * builders and the HTTP listener share; the widget fields are overwritten each time a step is
 * rebuilt, so handlers always act on the widgets of the current step.
 */
public class NPVIPBindingPage {
	// -------------Creat Fragment and Dialog------------//
	private final String TAG = "NPVIPLog";

	/**
	 * Orientation values compared with vipBindingOrientation; they are mutable statics, so a
	 * change is seen by every instance. Layout branches test each constant by equality, so callers
	 * are expected to pass one of these two values.
	 */
	public static int NP_LANDSCAPE_ORIENTATION = 2;

	public static int NP_PORTRAIT_ORIENTATION = 1;

	private Activity mAct = null;

	/**
	 * Stays -1 until initBindingPage stores the caller's orientation.
	 */
	private int vipBindingOrientation = -1;

	private OnToollistVIPListener mlistener = null;// 觸發Listener通知

	/**
	 * Receives window-level events from this class: 899 from the back button once the flow has
	 * reached the gift screen, or when a type 1 binding passes its final check; 0 from the back
	 * button before that.
	 */
	private OnBindingWindowsStateListener mWindowslistener = null;// 觸發Listener通知

	/**
	 * Created lazily by createVIPBindingHttpClient and then reused; its listener is the only path
	 * by which server replies reach this class.
	 */
	private NPVIPHttpClient npvipHttpClient = null;

	/**
	 * Shared modal spinner, created on first use by whichever button handler needs it, shown
	 * non-cancelable before each request and dismissed at the start of every reply in the
	 * listener.
	 */
	private NPVIPProgressDialog vipProgressDialog = null;

	/**
	 * baseRelativeLayout is the root returned to the caller; baseLodingRelativeLayout is the
	 * content area under the title bar, and its children are replaced as the window moves between
	 * steps.
	 */
	private RelativeLayout baseRelativeLayout = null, baseLodingRelativeLayout = null;
	/**
	 * Loading indicator inside the content area; BingingView removes it and nulls the field, so a
	 * later initFragmentUI call creates a fresh one.
	 */
	private ProgressBar progressBar = null;
	/**
	 * Inputs of the binding step, kept as fields because the listener restyles or locks them when
	 * the server accepts a verification request or a binding. BingingView creates new ones each
	 * time it runs.
	 */
	private EditText countryCodesEditText = null;
	private Spinner countryCodesSpr = null;
	private Button phoneBtn = null;
	private EditText smsEditText = null;
	private Button smsBtn = null;
	/**
	 * Banner size in the current orientation: portrait uses the short side as width, any other
	 * orientation uses the long side. The outer frame and title bar sizes are derived from these
	 * two.
	 */
	private int bannerWidth, bannerHeight;
	/**
	 * Raw short and long screen sides; most inner sizes divide these, so they do not swap when the
	 * orientation changes.
	 */
	private int bannershortside = -1, bannerlongside = -1;
	/**
	 * isBinded means the server reported an existing binding, which makes BingingView build its
	 * inputs locked; isSendSMS means a verification code was accepted, and only then does the SMS
	 * button submit.
	 */
	private boolean isBinded = false, isSendSMS = false;
	/**
	 * Number shown in the locked phone field; it comes from the CheckBinded reply message or from
	 * smsPhoneNumber after a successful bind.
	 */
	private String bindedPhoneNumber = "";
	/**
	 * Parallel arrays filled by processVIPJsonData: AreaArray, AreaCodeArray and DescriptionArray
	 * share one index per area entry, and the three age arrays share one index per age range.
	 * titleArray holds the four title-bar texts.
	 */
	private String[] titleArray = null, AreaArray = null, AreaCodeArray = null, DescriptionArray = null, AgeFromCodeArray = null, AgeToCodeArray = null;
	private int[] AgeIdCodeArray = null;
	/**
	 * sendPhoneNumber is rebuilt on each phone button press; smsPhoneNumber copies it only when
	 * the server accepts the verification request, so the bind request uses the number the code
	 * was sent to even if the field is edited afterwards.
	 */
	private String smsPhoneNumber = "", sendPhoneNumber = "";
	/**
	 * Area code of the spinner's current item, prefixed to the typed number; stays empty until the
	 * spinner reports a selection.
	 */
	private String selectAreaCode = "";
	/**
	 * These page texts and the ones below are overwritten by processVIPJsonData from the server
	 * JSON, each from a fixed key of its page object; every one keeps its empty default until that
	 * parse succeeds.
	 */
	private String vipTitle = "", vipImageURL = "";
	private String checkBoxTxt = "";
	private String nextPageTxt = "";
	private String secondContentTitle = "";
	private String secondPhoneTitle = "";
	private String secondSmsTitle = "";
	private String sendPhoneBtnTxt = "";
	private String sendVerificationPhoneBtnTxt = "";
	private String ButtonText3 = "";
	private String ButtonText2_2 = "";
	private String ButtonText2_3 = "";
	private String ButtonText1_3 = "";
	private String TextBox_Placeholder1 = "";
	private String TextBox_Placeholder2 = "";
	private String thirdContentTitle = "";
	private String thirdRemainTitle = "";
	private String thirdRemainTxt = "";
	private String thirdLineHint = "";
	private String thirdLineRemind = "";
	private String sendDataBtnTxt = "";
	private String fourthContentTitle = "";
	private String fourthGiftTxt = "";
	private String fourthCloseBtnTxt = "";
	private String EventBNUrl = "";
	private String fifthContentTitle = "";
	private String fifthMailTxt = "";
	private String fifthNicknameTxt = "";
	private String fifthBirthTxt = "";
	private String fifthMrCbxTxt = "";
	private String fifthMissCbxTxt = "";
	private String fifthAgeAboveSpnTxt = "";
	private String fifthAgeTxt = "";
	private String fifthMonthTxt = "";
	private String fifthDayTxt = "";
	private String fifthAgeBelowSpnTxt = "";
	private String fifthCheckTxt = "";
	private String fifthBindinggift_1 = "";
	private String fifthBindinggift_2 = "";
	private String fifthPrivacyPermission_1 = "";
	private String fifthPrivacyPermission_2 = "";
	private String fifthPrivacyPermission_3 = "";
	private String fifthPrivacyPermission_4 = "";
	private String fifthPrivacyPermission_5 = "";
	private String sixthContentTitle = "";
	private String sixthCaptionTxt_1 = "";
	private String sixthCaptionTxt_2 = "";
	private String sixthLineTxt = "";
	private String sixthGiftTxt = "";
	private String sixthCopyBtn = "";
	/**
	 * Backing list for the age spinner, shared across getData calls: getData appends to it and
	 * returns this same list, so labels accumulate over calls.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * AgeID of the selected age range, sent with the survey; 0 until the spinner reports a
	 * selection.
	 */
	private int ageID = 0;

	// -----------check regex------//
	private final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

	/**
	 * Month-day string such as "3-5", set only in the birthday dialog's onDateChanged; stays null
	 * until the user moves the picker.
	 */
	private String birthDay = null;

	/**
	 * Sent with the survey: the male box sets 1 and the female box sets 0. Unchecking a box leaves
	 * the last value, but submission is blocked unless one box is checked.
	 */
	private int gender = 0;

	// -----------VIP Data------//
	private String CommunicationSoftWare = "", GiftName = "";

	/**
	 * bindready is set only when CheckBinded reports an existing binding and makes
	 * processVIPJsonData open the survey directly; isFinishBinding is set when the gift step opens
	 * and switches the back button's code to 899.
	 */
	private boolean bindready = false, isFinishBinding = false;

	// -----------fragment binding data------//
	private TextView titleView = null;

	/**
	 * Nickname field of the survey, read by the OK button's validation and request.
	 */
	private EditText clearEditText = null;

	// -----------binding type------// 綁定類型 0:綁定完成後進入問卷頁，1:綁定完成後關閉視窗
	private int bindingPageType = -1;

	/**
	 * Continue button of the binding step; it is styled clickable only once bound, but its
	 * listener is attached in both states and always sends the final binding check.
	 */
	private Button nextPageBtn = null;

	/**
	 * The gender boxes uncheck each other in their listeners, so at most one stays checked;
	 * surveyCB is the consent box next to the privacy links.
	 */
	private CheckBox maleCB = null, femaleCB = null, surveyCB = null;

	/**
	 * Mirror the gender boxes; survey submission requires one of them to be true.
	 */
	private boolean isMale = false, isFemale = false;

	/**
	 * Gift serial parsed from the PhoneAccountInfoQuesAdd reply; null until then, and also passed
	 * to the gift view when a CommunicationBIND reply with code 1 arrives.
	 */
	private String giftnum = null;

	/**
	 * Email field of the survey; its text is both checked for an address and sent with the
	 * request.
	 */
	private EditText clearEmailEditText = null;

	/**
	 * Starts true to match the consent box, which is created checked.
	 */
	private boolean isSurveyCheck = true;
	/**
	 * Position of the current age spinner item, used by the drop-down to draw that row black and
	 * the others gray.
	 */
	private int mSelectedIndex = 0;

	/**
	 * Constructor options: isShowGift adds the gift banner to the binding step, isShowBack
	 * attaches the top-left exit button.
	 */
	private boolean isShowGift = true;
	private boolean isShowBack = true;
	
	// ------- Button Click change color------//
	private String clickableBtnColor = "#cdcdcd";
	/**
	 * Styling for the binding step buttons: the clickable text color goes over the selector
	 * drawable, while the unclickable background and text pair mark buttons that are finished or
	 * still waiting for an earlier step.
	 */
	private String clickableTextColor = "#000000";
	private String unClickableBtnColor = "#4f4f4f";
	private String unClickableTextColor = "#ffffff";

	/**
	 * NPVIPBindingPage
	 * 
	 * 
	 * @param act
	 *            Activity
	 * @param orientation
	 *            螢幕方向
	 * @param ShortSide
	 *            螢幕短邊
	 * @param LongSide
	 *            螢幕長邊
	 * @param VipTitle
	 *            string 選單上標示的名稱 *用於選單上的加值中心按鈕用
	 * @param listener
	 *            OnToollistVIPListener 選單上VIP事件的監聽 *用於選單上的加值中心按鈕用
	 * @param Windowslistener
	 *            OnBindingWindowsStateListener 綁定加值金流視窗本身的狀態的監聽
	 */
	public NPVIPBindingPage(@NonNull Activity act, int orientation, int ShortSide, int LongSide, String VipTitle, OnToollistVIPListener listener, OnBindingWindowsStateListener Windowslistener) {
		// Delegates with both the gift banner and the back button shown.
		initBindingPage(act, orientation, ShortSide, LongSide, VipTitle, listener, Windowslistener, true, true);
	}

	/**
	 * NPVIPBindingPage
	 * 
	 * 
	 * @param act
	 *            Activity
	 * @param orientation
	 *            螢幕方向
	 * @param ShortSide
	 *            螢幕短邊
	 * @param LongSide
	 *            螢幕長邊
	 * @param VipTitle
	 *            string 選單上標示的名稱 *用於選單上的加值中心按鈕用
	 * @param listener
	 *            OnToollistVIPListener 選單上VIP事件的監聽 *用於選單上的加值中心按鈕用
	 * @param Windowslistener
	 *            OnBindingWindowsStateListener 綁定加值金流視窗本身的狀態的監聽
	 * @param isShowGift
	 *            boolean 是否顯示贈品
	 * @param isShowBack
	 *            boolean 是否顯示返回按鈕
	 */
	public NPVIPBindingPage(@NonNull Activity act, int orientation, int ShortSide, int LongSide, String VipTitle, OnToollistVIPListener listener, OnBindingWindowsStateListener Windowslistener, boolean isShowGift,
			boolean isShowBack) {
		initBindingPage(act, orientation, ShortSide, LongSide, VipTitle, listener, Windowslistener, isShowGift, isShowBack);
	}

	/**
	 * initBindingPage
	 * 
	 * 
	 * @param act
	 *            Activity
	 * @param orientation
	 *            螢幕方向
	 * @param ShortSide
	 *            螢幕短邊
	 * @param LongSide
	 *            螢幕長邊
	 * @param VipTitle
	 *            string 選單上標示的名稱 *用於選單上的加值中心按鈕用
	 * @param listener
	 *            OnToollistVIPListener 選單上VIP事件的監聽 *用於選單上的加值中心按鈕用
	 * @param Windowslistener
	 *            OnBindingWindowsStateListener 綁定加值金流視窗本身的狀態的監聽
	 * @param isShowGift
	 *            boolean 是否顯示贈品
	 * @param isShowBack
	 *            boolean 是否顯示返回按鈕
	 */
	public void initBindingPage(@NonNull Activity act, int orientation, int ShortSide, int LongSide, String VipTitle, OnToollistVIPListener listener, OnBindingWindowsStateListener Windowslistener,
			boolean isShowGift, boolean isShowBack) {
		// Only stores values and derives the banner size; no views are created here, so it can be
		// called again to reconfigure before createBindingView.
		mAct = act;
		vipBindingOrientation = orientation;
		mlistener = listener;
		vipTitle = VipTitle;
		bannershortside = ShortSide;
		bannerlongside = LongSide;
		mWindowslistener = Windowslistener;
		this.isShowGift = isShowGift;
		this.isShowBack = isShowBack;
		// Portrait puts the short side across and anything else counts as landscape here. Example:
		// short 1080 and long 1920 give a 1080 by 1920 banner in portrait and 1920 by 1080
		// otherwise.
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			bannerWidth = ShortSide;
			bannerHeight = LongSide;
		} else {
			bannerWidth = LongSide;
			bannerHeight = ShortSide;
		}
	}

	/**
	 * createBindingView
	 * 
	 * 創造加值金流畫面，預設綁定類型為0
	 * 
	 * @return View Fragment的view
	 */
	public View createBindingView() {
		return createBindingView(0);
	}

	/**
	 * createBindingView
	 * 
	 * 創造加值金流畫面
	 * 
	 * @param bindingtype
	 *            綁定類型
	 * @return View Fragment的view
	 */
	public View createBindingView(int bindingtype) {
		// Stored before the request is sent because the listener reads it when the final binding
		// check returns.
		bindingPageType = bindingtype;
		// The listener has to be installed before the CheckBinded request below so that its reply
		// is handled.
		createVIPBindingHttpClient();
		// Its reply decides the next step: code -2 marks the account bound and code 1 marks it
		// unbound; both then request the page texts whose reply builds the first real step.
		npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.CheckBinded, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, "", "", "");
		// The returned view holds only the title bar and a spinner; step content is added later
		// from the listener, after the page texts arrive.
		return initFragmentUI(NPToolListVIPType.VIP_BINDING);
	}

	/**
	 * Installs one listener that handles every command's reply. Calling it again keeps the
	 * existing client but replaces its listener with a new one.
	 */
	private void createVIPBindingHttpClient() {
		Log.d(TAG, "createVIPHttpClient");
		if (npvipHttpClient == null) {
			npvipHttpClient = new NPVIPHttpClient(mAct);
		}
		// 設定Http行為的Listener監聽
		npvipHttpClient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {
			@Override
			public void onEvent(int Code, String message, String Json, int CommandType) {
				Log.d(TAG, "Code = " + Code);
				// Any reply ends whatever request the shared spinner was covering, so it is
				// dismissed before dispatching on the result.
				if (vipProgressDialog != null && vipProgressDialog.isShowing()) {
					vipProgressDialog.dismiss();
				}
				// Dispatch is on result code first, then on the command type that produced the
				// reply. Listed codes with an unlisted command type do nothing; codes other than
				// -2, 1 and 2 always show the server message.
				switch (Code) {
				case -2:
					if (CommandType == NPVIPCommandType.CheckBinded.getIntValue()) {
						// The reply message is kept as the bound number for the locked phone
						// field, and bindready makes processVIPJsonData open the survey instead of
						// the binding step.
						isBinded = true;
						bindedPhoneNumber = message;
						bindready = true;
						npvipHttpClient.queryVIPDialogData(AuthHttpClient.AppID);
					} else if (CommandType == NPVIPCommandType.FianlCheckBinded.getIntValue()) {
						// Type 0 continues to the survey; type 1 asks the owner to close the
						// window with code 899. Any other type leaves the window as it is.
						if (bindingPageType == 0) {
							CommunicationView();
						} else if (bindingPageType == 1) {
							if (mWindowslistener != null) {
								mWindowslistener.onEvent(899, "close windows");
							}
						}
					} else if (CommandType == NPVIPCommandType.CommunicationBIND.getIntValue()) {
						// Toasts are posted through runOnUiThread, since they must be shown on the
						// main thread.
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
							}
						});
					}
					break;
				case 1:
					if (CommandType == NPVIPCommandType.CheckBinded.getIntValue()) {
						// Unbound accounts still need the page texts, because the binding step is
						// built from them.
						isBinded = false;
						npvipHttpClient.queryVIPDialogData(AuthHttpClient.AppID);
					} else if (CommandType == NPVIPCommandType.CheckVerifyCode.getIntValue()) {
						// smsBtn is null only if the binding step has not been built yet; the
						// toast below is shown either way.
						if (smsBtn != null) {
							// Freezes the number the code was sent to, so later edits to the phone
							// field do not change what the bind request sends.
							smsPhoneNumber = sendPhoneNumber;

							smsBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
							smsBtn.setText(ButtonText2_2);
							smsBtn.setTextColor(Color.parseColor(clickableTextColor));
							// From here on the SMS button's listener submits the typed code.
							isSendSMS = true;
						}
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
							}
						});
					} else if (CommandType == NPVIPCommandType.FianlCheckBinded.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
							}
						});
					} else if (CommandType == NPVIPCommandType.BindPhoneAccount.getIntValue()) {
						// The menu listener hears about the success before the fields are locked.
						if (mlistener != null) {
							mlistener.onEvent(1, "Binding Success");
						}
						// Records the newly bound number, then puts the step into the same state
						// BingingView builds when isBinded is true: continue enabled, both send
						// buttons grayed with their finished texts and listeners removed, text
						// fields no longer editable and the area spinner disabled.
						bindedPhoneNumber = smsPhoneNumber;
						nextPageBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
						nextPageBtn.setTextColor(Color.parseColor(clickableTextColor));
						smsBtn.setBackgroundColor(Color.parseColor(unClickableBtnColor));
						smsBtn.setText(ButtonText2_3);
						smsBtn.setTextColor(Color.parseColor(unClickableTextColor));
						smsBtn.setOnClickListener(null);
						phoneBtn.setBackgroundColor(Color.parseColor(unClickableBtnColor));
						phoneBtn.setText(ButtonText1_3);
						phoneBtn.setTextColor(Color.parseColor(unClickableTextColor));
						phoneBtn.setOnClickListener(null);
						countryCodesEditText.setFocusable(false);
						countryCodesEditText.setFocusableInTouchMode(false);
						countryCodesEditText.setKeyListener(null);
						smsEditText.setFocusable(false);
						smsEditText.setFocusableInTouchMode(false);
						smsEditText.setKeyListener(null);
						countryCodesSpr.setEnabled(false);
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
							}
						});
					} else if (CommandType == NPVIPCommandType.CommunicationBIND.getIntValue()) {
						// Opens the gift view with giftnum from an earlier survey reply; if none
						// arrived it is null and the serial box stays empty.
						isFinishBinding = true;
						GiftView(giftnum);
					} else if (CommandType == NPVIPCommandType.PhoneAccountInfoQuesAdd.getIntValue()) {
						try {
							// Expected shape is ResultObj.Obj.Serial. If any level is missing the
							// exception is only logged and giftnum keeps its previous value, but
							// the gift view still opens.
							JSONObject mainObject = new JSONObject(Json);
							JSONObject objObject = mainObject.getJSONObject("ResultObj");
							objObject = objObject.getJSONObject("Obj");
							giftnum = objObject.getString("Serial");
							Log.i(TAG, "gift num = " + giftnum);
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
						isFinishBinding = true;
						GiftView(giftnum);
					} else if (CommandType == NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
						// The page-text reply; parsing it is what replaces the loading spinner
						// with the binding step or the survey.
						processVIPJsonData(Json, CommandType);
					}
					break;
				case 2:
					// Code 2 for the qualification command also opens the survey.
					if (CommandType == NPVIPCommandType.VIPMemberQualifications.getIntValue()) {
						Log.e(TAG, "CODE = 2 , CommunicationView");
						CommunicationView();
					}
					break;
				default:
					// Any other code shows the server message as it is, without changing the step.
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
						}
					});
					break;
				}
			}
		});
	}

	/**
	 * Builds the frame shared by all steps: a title bar with the optional exit button and the
	 * title, a thin divider, and a weighted content area holding a centered spinner. Later steps
	 * only replace the content area's children and the title text.
	 */
	private View initFragmentUI(NPToolListVIPType vipType) {
		// The root is reused across calls and only resized; each call adds a new inner column to
		// it.
		if (baseRelativeLayout == null)
			baseRelativeLayout = new RelativeLayout(mAct);
		baseRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));
		baseRelativeLayout.setBackgroundResource(R.drawable.bg);

		LinearLayout mainLinearLayout = new LinearLayout(mAct);
		// The inner column takes nine tenths of the banner width and is centered, e.g. 1920 -
		// 1920/10 = 1728 px.
		mainLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth - bannerWidth / 10, bannerHeight));
		((RelativeLayout.LayoutParams) mainLinearLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);

		baseRelativeLayout.addView(mainLinearLayout);

		RelativeLayout topLinearLayout = new RelativeLayout(mAct);
		// Title bar height is 2/11 of the short side in either orientation, taken from
		// bannerHeight in landscape and bannerWidth in portrait; a 1080 px short side gives 1080 *
		// 2 / 11 = 196 px.
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			topLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11));
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			topLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11));
		}
		mainLinearLayout.addView(topLinearLayout);

		View view = new View(mAct);
		// One-dp divider rounded to whole pixels.
		int linkHeight = Math.round(DpPxConvertUtil.convertDpToPixel(1f, mAct));
		LinearLayout.LayoutParams laytParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, linkHeight);
		view.setBackgroundColor(Color.parseColor("#dddddd"));
		view.setLayoutParams(laytParams);
		mainLinearLayout.addView(view);

		// 重新繪製左上角退出按鈕部
		final ImageButton topExit = new ImageButton(mAct);
		topExit.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_return"));
		RelativeLayout.LayoutParams exitParams = null;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			// Square exit button of 2/23 of the short side, e.g. 1080 * 2 / 23 = 93 px.
			exitParams = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			exitParams = new RelativeLayout.LayoutParams(bannerWidth * 2 / 23, bannerWidth * 2 / 23);
		}

		exitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		exitParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topExit.setLayoutParams(exitParams);
		topExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWindowslistener != null) {
					// The code tells the owner whether the flow reached the gift screen: 899 after
					// it did, 0 before.
					if (isFinishBinding) {
						mWindowslistener.onEvent(899, "close windows");
					} else {
						mWindowslistener.onEvent(0, "close windows");
					}
				}
			}
		});
		// The button is always built and wired, but attached only when the back button option is
		// on.
		if (isShowBack) {
			topLinearLayout.addView(topExit);
		}
		// 重新繪製標題文字區
		titleView = null;
		titleView = new TextView(mAct);
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			titleView.setMaxWidth(bannerWidth * 4 / 5);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			titleView.setMaxWidth(bannerWidth * 5 / 6);
		}
		// A large starting size gives adjustTvTextHeightSize room to work, since its loop only
		// ever shrinks the size.
		titleView.setTextSize(45);
		float TextHeightSize = 0f;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			// Landscape fits the title to 1/13 of the banner height on a single line without an
			// ellipsis, e.g. 1080 / 13 = 83 px; portrait fits it to 1/14 of the banner width and
			// lets it wrap.
			TextHeightSize = adjustTvTextHeightSize(titleView, bannerHeight / 13, vipTitle);
			titleView.setSingleLine(true);
			titleView.setEllipsize(null);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			TextHeightSize = adjustTvTextHeightSize(titleView, bannerWidth / 14, vipTitle);
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextHeightSize);
		titleView.setText(vipTitle);
		titleView.setTextColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			txtParams.setMargins(0, 0, bannershortside / 80, 0);
			txtParams.addRule(RelativeLayout.RIGHT_OF, topExit.getId());
			txtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			txtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		titleView.setLayoutParams(txtParams);
		topLinearLayout.addView(titleView);

		if (baseLodingRelativeLayout == null)
			baseLodingRelativeLayout = new RelativeLayout(mAct);
		LinearLayout.LayoutParams baseUILayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		baseUILayoutParams.weight = 1;
		baseLodingRelativeLayout.setLayoutParams(baseUILayoutParams);
		// A view can have only one parent, so the reused content area and spinner are detached
		// from any earlier frame before being added; addView would throw otherwise.
		if (baseLodingRelativeLayout.getParent() != null)
			((ViewGroup) baseLodingRelativeLayout.getParent()).removeView(baseLodingRelativeLayout);
		mainLinearLayout.addView(baseLodingRelativeLayout);

		if (progressBar == null)
			progressBar = new ProgressBar(mAct);
		// A fresh id lets BingingView find the spinner inside the content area before removing it.
		progressBar.setId(ProgressBar.generateViewId());
		RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressLayoutParams);
		progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
		if (progressBar.getParent() != null)
			((ViewGroup) progressBar.getParent()).removeView(progressBar);
		baseLodingRelativeLayout.addView(progressBar);
		return baseRelativeLayout;
	}

	/**
	 * Builds the phone verification step in the content area. The phone button sends
	 * CheckVerifyCode, a code 1 reply enables the SMS button, that button sends BindPhoneAccount,
	 * and the continue button sends FianlCheckBinded. Needs the area arrays and texts from
	 * processVIPJsonData, and reads isBinded to build every input already locked.
	 */
	private void BingingView(NPToolListVIPType vipType) {
		// Removes the loading spinner if it is still in the content area; nulling the field lets
		// initFragmentUI build a new one next time.
		if ((progressBar != null) && (baseLodingRelativeLayout.findViewById(progressBar.getId()) != null)) {
			baseLodingRelativeLayout.removeView(progressBar);
			progressBar = null;
		}

		// Title bar text depends on the binding type; any other type keeps the previous title.
		if (bindingPageType == 0) {
			titleView.setText(titleArray[1]);
		} else if (bindingPageType == 1) {
			titleView.setText(secondContentTitle);
		}
		LinearLayout mainLay = new LinearLayout(mAct);
		RelativeLayout.LayoutParams mainLayParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLay.setLayoutParams(mainLayParams);
		mainLay.setOrientation(LinearLayout.VERTICAL);
		baseLodingRelativeLayout.addView(mainLay);

		LinearLayout uLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams uLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		uLayParams.weight = 1;
		uLay.setLayoutParams(uLayParams);
		uLay.setOrientation(LinearLayout.VERTICAL);
		mainLay.addView(uLay);

		TextView titleTV = new TextView(mAct);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, bannershortside / 160, 0, bannershortside / 80);
		titleTV.setLayoutParams(titleParams);
		titleTV.setText(secondContentTitle);
		titleTV.setTextColor(Color.parseColor("#ffffff"));
		titleTV.setTextSize(53);
		// Sized to 1/14 of the short side; adjustTvTextHeightSize measures with the view's own
		// paint and padding, so the string passed does not change the result.
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(titleTV, bannershortside / 14, vipTitle));
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		uLay.addView(titleTV);

		LinearLayout infoLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams infoLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoLay.setLayoutParams(infoLayParams);
		// Landscape puts the phone and SMS columns side by side, portrait stacks them.
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			infoLay.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			infoLay.setOrientation(LinearLayout.VERTICAL);
		}
		uLay.addView(infoLay);

		LinearLayout phoneLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams phoneLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneLayParams.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			phoneLayParams.setMargins(0, 0, bannershortside / 60, bannershortside / 90);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			phoneLayParams.setMargins(0, 0, 0, bannershortside / 60);
		}
		phoneLay.setLayoutParams(phoneLayParams);
		phoneLay.setOrientation(LinearLayout.VERTICAL);
		infoLay.addView(phoneLay);

		TextView phoneTV = new TextView(mAct);
		phoneTV.setText(secondPhoneTitle);
		phoneTV.setTextColor(Color.parseColor("#ffffff"));
		phoneTV.setTextSize(50);
		// This size is reused for the SMS label and for both input fields so their text matches.
		float secondPhoneTVHeight = adjustTvTextHeightSize(phoneTV, bannershortside / 14, secondPhoneTitle);
		phoneTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondPhoneTVHeight);
		phoneLay.addView(phoneTV);

		LinearLayout countryCodesLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams countryCodesLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		countryCodesLayParams.setMargins(0, 0, 0, bannershortside / 90);
		countryCodesLay.setLayoutParams(countryCodesLayParams);
		countryCodesLay.setOrientation(LinearLayout.HORIZONTAL);
		phoneLay.addView(countryCodesLay);

		countryCodesEditText = null;
		countryCodesEditText = new EditText(mAct);

		// Input rows are 1/15 of the long side, e.g. 1920 / 15 = 128 px.
		LinearLayout.LayoutParams countryCodesEditTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 15);
		countryCodesEditTextParams.weight = 1;
		countryCodesEditTextParams.setMargins(bannershortside / 90, 0, 0, 0);
		countryCodesEditText.setLayoutParams(countryCodesEditTextParams);
		// An existing binding shows the server-reported number read-only.
		if (isBinded) {
			countryCodesEditText.setFocusable(false);
			countryCodesEditText.setFocusableInTouchMode(false);
			countryCodesEditText.setKeyListener(null);
			countryCodesEditText.setText(bindedPhoneNumber);
		}
		countryCodesEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
		countryCodesEditText.setPadding(0, 0, 0, 0);
		countryCodesEditText.setTextColor(Color.BLACK);
		countryCodesEditText.setSingleLine(true);
		countryCodesEditText.setHintTextColor(Color.GRAY);
		countryCodesEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondPhoneTVHeight);
		countryCodesEditText.setHint(DescriptionArray[0]);
		countryCodesEditText.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
		InputFilter[] FilterArray = new InputFilter[1];
		// The cap applies to the typed part only; the area code is prefixed when sending, so the
		// sent number can be longer than 20.
		FilterArray[0] = new InputFilter.LengthFilter(20);// 限制
		countryCodesEditText.setFilters(FilterArray);

		// Row and drop-down layouts are looked up by name at runtime, so both must exist in the
		// app's resources.
		int DropUpItem = mAct.getResources().getIdentifier("np_drop_down_item", "layout", mAct.getPackageName());
		int SpinnerItem = mAct.getResources().getIdentifier("np_spinner_item", "layout", mAct.getPackageName());

		ArrayAdapter<String> countryCodesAdapter = null;
		// When bound, the spinner shows a single area, the one whose code is empty, taking the
		// last such entry if several match. With no match it gets no adapter and stays blank.
		if (isBinded) {
			for (int i = 0; i < AreaCodeArray.length; i++) {
				if (AreaCodeArray[i].equals("")) {
					countryCodesAdapter = new ArrayAdapter<String>(mAct, SpinnerItem, new String[] { AreaArray[i] });
					countryCodesAdapter.setDropDownViewResource(DropUpItem);
				}
			}
		} else {
			countryCodesAdapter = new ArrayAdapter<String>(mAct, SpinnerItem, AreaArray);
			countryCodesAdapter.setDropDownViewResource(DropUpItem);
		}

		countryCodesSpr = null;
		countryCodesSpr = new Spinner(mAct, null);
		if (isBinded) {
			countryCodesSpr.setEnabled(false);
		}
		countryCodesSpr.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_menu"));
		LinearLayout.LayoutParams countryCodesSprParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 15);
		countryCodesSpr.setLayoutParams(countryCodesSprParams);
		countryCodesSpr.setPadding(0, 0, 0, 0);
		if (null != countryCodesAdapter) {
			countryCodesSpr.setAdapter(countryCodesAdapter);

		}
		// Keeps the prefix and the hint in step with the chosen area; pos indexes the area arrays,
		// which line up with the full adapter built for an unbound account.
		countryCodesSpr.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				selectAreaCode = AreaCodeArray[pos];
				countryCodesEditText.setHint(DescriptionArray[pos]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		countryCodesLay.addView(countryCodesSpr);
		countryCodesLay.addView(countryCodesEditText);

		phoneBtn = null;
		phoneBtn = new Button(mAct);

		phoneBtn.setPadding(0, bannershortside / 90, 0, 0);
		phoneBtn.setId(Button.generateViewId());
		RelativeLayout.LayoutParams startBtnParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 15);
		phoneBtn.setLayoutParams(startBtnParams);
		if (isBinded) {
			phoneBtn.setBackgroundColor(Color.parseColor(unClickableBtnColor));
			phoneBtn.setText(ButtonText1_3);
			phoneBtn.setTextColor(Color.parseColor(unClickableTextColor));
			phoneBtn.setOnClickListener(null);
		} else {
			phoneBtn.setText(sendPhoneBtnTxt);
			phoneBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
			phoneBtn.setTextColor(Color.parseColor(clickableTextColor));
			phoneBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty input sends an empty number instead of a bare area code; otherwise the
					// area code and the trimmed number are joined, e.g. "+81" and " 9012 " give
					// "+819012".
					if (countryCodesEditText.getText().toString().trim().equalsIgnoreCase("")) {
						sendPhoneNumber = "";
					} else {
						sendPhoneNumber = selectAreaCode + countryCodesEditText.getText().toString().trim();
					}
					// The reply is handled in the listener: code 1 copies this number into
					// smsPhoneNumber and enables the SMS button.
					npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.CheckVerifyCode, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, sendPhoneNumber, "", "");
				}
			});
		}

		phoneBtn.setTextSize(50);
		// Button text fits 1/12 of the short side; this size is reused for the SMS and continue
		// buttons.
		float sendPhoneBtnTxtHeight = adjustTvTextHeightSize(phoneBtn, bannershortside / 12, sendPhoneBtnTxt);
		phoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sendPhoneBtnTxtHeight);
		phoneBtn.setTypeface(Typeface.DEFAULT_BOLD);
		phoneLay.addView(phoneBtn);

		/** 簡訊區 **/
		LinearLayout smsLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams smsLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		smsLayParams.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			smsLayParams.setMargins(bannershortside / 60, 0, 0, bannershortside / 90);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			smsLayParams.setMargins(0, bannershortside / 60, 0, bannershortside / 90);
		}
		smsLay.setLayoutParams(smsLayParams);
		smsLay.setOrientation(LinearLayout.VERTICAL);
		infoLay.addView(smsLay);

		TextView smsTV = new TextView(mAct);
		smsTV.setText(secondSmsTitle);
		smsTV.setTextColor(Color.parseColor("#ffffff"));
		smsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondPhoneTVHeight);
		smsLay.addView(smsTV);

		smsEditText = null;
		smsEditText = new EditText(mAct);
		LinearLayout.LayoutParams smsEditTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 15);
		smsEditTextParams.weight = 1;
		smsEditTextParams.setMargins(0, 0, 0, bannershortside / 90);
		smsEditText.setLayoutParams(smsEditTextParams);
		if (isBinded) {
			smsEditText.setFocusable(false);
			smsEditText.setFocusableInTouchMode(false);
			smsEditText.setKeyListener(null);
		}
		smsEditText.setSingleLine(true);
		smsEditText.setPadding(0, 0, 0, 0);
		smsEditText.setTextColor(Color.BLACK);
		smsEditText.setHintTextColor(Color.GRAY);
		smsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondPhoneTVHeight);
		smsEditText.setHint(TextBox_Placeholder2);
		smsEditText.setRawInputType(Configuration.KEYBOARD_QWERTY);
		smsEditText.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
		InputFilter[] FilterArray2 = new InputFilter[1];
		// The verification code field accepts at most 10 characters.
		FilterArray2[0] = new InputFilter.LengthFilter(10);// 限制
		smsEditText.setFilters(FilterArray2);
		smsLay.addView(smsEditText);

		smsBtn = null;
		smsBtn = new Button(mAct);
		smsBtn.setPadding(0, bannershortside / 90, 0, 0);
		smsBtn.setId(Button.generateViewId());
		RelativeLayout.LayoutParams smsBtnParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 15);
		smsBtn.setLayoutParams(smsBtnParams);
		if (isBinded) {
			smsBtn.setBackgroundColor(Color.parseColor(unClickableBtnColor));
			smsBtn.setText(ButtonText2_3);
			smsBtn.setTextColor(Color.parseColor(unClickableTextColor));
			smsBtn.setOnClickListener(null);
		} else {
			// The unbound SMS button looks disabled, and its listener ignores taps until the
			// listener sets isSendSMS after an accepted verification request.
			smsBtn.setBackgroundColor(Color.parseColor(unClickableBtnColor));
			smsBtn.setText(sendVerificationPhoneBtnTxt);
			smsBtn.setTextColor(Color.parseColor(unClickableTextColor));
			smsBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSendSMS) {
						if (vipProgressDialog == null) {
							vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
						}
						vipProgressDialog.setCancelable(false);
						vipProgressDialog.show();
						// The last request argument depends on the binding type: 0 sends "5", 1
						// sends "7", any other type sends an empty string.
						String updateBindingType = "";
						if (bindingPageType == 0) {
							updateBindingType = "5";
						} else if (bindingPageType == 1) {
							updateBindingType = "7";
						}
						// Sends the frozen smsPhoneNumber rather than the current phone field,
						// together with the trimmed code.
						npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.BindPhoneAccount, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, smsPhoneNumber, smsEditText.getText().toString()
								.trim(), updateBindingType);
					}
				}
			});
		}
		smsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sendPhoneBtnTxtHeight);
		smsBtn.setTypeface(Typeface.DEFAULT_BOLD);
		smsLay.addView(smsBtn);

		// The gift banner wraps the server gift name in brackets between two configured texts and
		// can scroll if the text is long.
		if (isShowGift) {
			LinearLayout gift_LL = new LinearLayout(mAct);
			gift_LL.setId(LinearLayout.generateViewId());
			gift_LL.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
			LinearLayout.LayoutParams gift_LL_Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			gift_LL_Params.setMargins(0, bannershortside / 60, 0, bannershortside / 90);
			gift_LL_Params.gravity = Gravity.CENTER;
			gift_LL.setLayoutParams(gift_LL_Params);
			uLay.addView(gift_LL);

			TextView gift_TV = new TextView(mAct);
			LinearLayout.LayoutParams gift_TV_Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			gift_TV_Params.setMargins(bannershortside / 120, bannershortside / 90, bannershortside / 120, bannershortside / 90);
			gift_TV.setLayoutParams(gift_TV_Params);
			gift_TV.setGravity(Gravity.CENTER);
			gift_TV_Params.gravity = Gravity.CENTER;
			gift_TV.setText(fifthBindinggift_1 + "[ " + GiftName + " ]" + fifthBindinggift_2);
			gift_TV.setTextColor(Color.parseColor("#003C9D"));
			gift_TV.setTextSize(40);
			float giftHeight = adjustTvTextHeightSize(gift_TV, bannershortside / 16, vipTitle);
			gift_TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, giftHeight);
			gift_TV.setMovementMethod(ScrollingMovementMethod.getInstance());
			gift_TV.setTypeface(Typeface.DEFAULT_BOLD);
			gift_LL.addView(gift_TV);
		}

		// Landscape adds a thin rule between the content and the buttons, 1/200 of the short side
		// tall.
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			View v = new View(mAct);
			LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannershortside / 200);
			v.setBackgroundColor(Color.parseColor("#CEC9AD"));
			v.setLayoutParams(v_params);
			mainLay.addView(v);
		}

		LinearLayout ButtonLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams ButtonLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ButtonLayParams.setMargins(0, bannershortside / 30, 0, bannershortside / 30);
		ButtonLay.setLayoutParams(ButtonLayParams);
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			ButtonLay.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			ButtonLay.setOrientation(LinearLayout.VERTICAL);
		}
		mainLay.addView(ButtonLay);

		// In landscape an empty weighted spacer takes the left half, so the continue button sits
		// on the right.
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			LinearLayout tempLay = new LinearLayout(mAct);
			LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tempParams.weight = 1;
			tempParams.setMargins(0, 0, bannershortside / 60, 0);
			tempLay.setLayoutParams(tempParams);
			ButtonLay.addView(tempLay);
		}

		nextPageBtn = null;
		nextPageBtn = new Button(mAct);
		nextPageBtn.setPadding(0, bannershortside / 90, 0, 0);
		nextPageBtn.setId(Button.generateViewId());
		if (isBinded) {
			nextPageBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
			nextPageBtn.setTextColor(Color.parseColor(clickableTextColor));
		} else {
			nextPageBtn.setBackgroundColor(Color.parseColor(unClickableBtnColor));
			nextPageBtn.setTextColor(Color.parseColor(unClickableTextColor));
		}
		LinearLayout.LayoutParams nextPageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 12);
		nextPageParams.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			nextPageParams.setMargins(bannershortside / 60, 0, 0, 0);
		}
		nextPageBtn.setLayoutParams(nextPageParams);
		nextPageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sendPhoneBtnTxtHeight);
		nextPageBtn.setText(ButtonText3);
		nextPageBtn.setTypeface(Typeface.DEFAULT_BOLD);
		ButtonLay.addView(nextPageBtn);
		// Sent whether or not the button looks enabled; a code -2 reply continues to the survey or
		// closes the window, a code 1 reply shows the server message.
		nextPageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vipProgressDialog == null) {
					vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
				}
				vipProgressDialog.setCancelable(false);
				vipProgressDialog.show();
				npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.FianlCheckBinded, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, "", "", "");
			}
		});
	}

	/**
	 * Replaces the content area with the profile survey: nickname, gender, birthday, age range,
	 * email and a consent line with two links. Its OK button validates the fields in order and
	 * sends phoneAccountInfoQuesAdd, whose reply opens the gift view. Needs the age arrays and
	 * texts from processVIPJsonData and titleView from initFragmentUI.
	 */
	private void CommunicationView() {
		/** 主要UI **/
		baseLodingRelativeLayout.removeAllViews();
		titleView.setText(titleArray[2]);
		LinearLayout mainLay = new LinearLayout(mAct);
		RelativeLayout.LayoutParams mainLayParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLay.setLayoutParams(mainLayParams);
		mainLay.setOrientation(LinearLayout.VERTICAL);
		baseLodingRelativeLayout.addView(mainLay);

		/** 資訊UI **/
		LinearLayout uLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams uLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		uLayParams.weight = 1;
		uLay.setLayoutParams(uLayParams);
		uLay.setOrientation(LinearLayout.VERTICAL);
		mainLay.addView(uLay);

		LinearLayout infoLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams infoLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoLay.setLayoutParams(infoLayParams);
		infoLay.setOrientation(LinearLayout.VERTICAL);
		uLay.addView(infoLay);

		LinearLayout qLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams qLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		qLayParams.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			qLay.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			qLay.setOrientation(LinearLayout.VERTICAL);
		}
		qLayParams.setMargins(0, bannershortside / 60, 0, 0);
		qLay.setLayoutParams(qLayParams);
		infoLay.addView(qLay);

		TextView q1TV = new TextView(mAct);
		// First-row labels are half the short side wide and 1/13 of the long side tall.
		LinearLayout.LayoutParams q1TVParams = new LinearLayout.LayoutParams(bannershortside / 2, bannerlongside / 13);
		q1TV.setLayoutParams(q1TVParams);
		q1TV.setPadding(0, 0, 0, 0);
		q1TV.setTextSize(44);
		q1TV.setGravity(Gravity.CENTER_VERTICAL);
		float q1TVHeight = 0;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			// Label size targets 1/16 of the short side in landscape and 1/14 in portrait; the
			// result comes from the view's paint and padding, not from the string passed.
			q1TVHeight = adjustTvTextHeightSize(q1TV, bannershortside / 16, thirdLineRemind);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			q1TVHeight = adjustTvTextHeightSize(q1TV, bannershortside / 14, thirdLineRemind);
		}
		q1TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, q1TVHeight);
		q1TV.setText("1. " + fifthNicknameTxt);
		q1TV.setTextColor(Color.BLACK);
		qLay.addView(q1TV);

		LinearLayout sexAbox = new LinearLayout(mAct);
		sexAbox.setOrientation(LinearLayout.HORIZONTAL);
		sexAbox.setPadding(0, 0, 0, 0);
		sexAbox.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams sexAboxParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sexAboxParams.weight = 1;
		sexAbox.setLayoutParams(sexAboxParams);
		qLay.addView(sexAbox);

		LinearLayout sexBbox = new LinearLayout(mAct);
		sexBbox.setOrientation(LinearLayout.HORIZONTAL);
		sexBbox.setPadding(0, 0, 0, 0);
		sexBbox.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
		sexBbox.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams sexBboxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sexBboxParams.weight = 1;
		sexBbox.setLayoutParams(sexBboxParams);
		sexAbox.addView(sexBbox);

		clearEditText = null;
		clearEditText = new EditText(mAct);
		clearEditText.setBackground(null);
		LinearLayout.LayoutParams clearEditTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 15);
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			clearEditTextParams.width = bannershortside / 2;
		}
		clearEditTextParams.setMargins(0, 0, 0, 0);
		clearEditTextParams.weight = 1;
		clearEditText.setLayoutParams(clearEditTextParams);
		clearEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, q1TVHeight);
		clearEditText.setHint(NPUtil.getStringFromXml(mAct, "np_vip_survey_nickname"));
		clearEditText.setHintTextColor(Color.GRAY);
		clearEditText.setSingleLine(true);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(50);// 限制
		clearEditText.setFilters(FilterArray);
		clearEditText.setTextColor(Color.BLACK);
		sexBbox.addView(clearEditText);

		ImageButton clearTextBtn = new ImageButton(mAct);
		// Clear buttons are square, 1/14 of the short side, and only empty their own field.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(bannershortside / 14, bannershortside / 14);
		btnParams.gravity = Gravity.CENTER_VERTICAL;
		clearTextBtn.setLayoutParams(btnParams);
		clearTextBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "vip_clear2"));
		clearTextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearEditText.setText("");
			}
		});
		sexBbox.addView(clearTextBtn);

		maleCB = null;
		maleCB = new CheckBox(mAct);
		LinearLayout.LayoutParams cb1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		maleCB.setLayoutParams(cb1Params);
		// Boxes are drawn at 60% scale; scaling is a drawing transform, so layout still reserves
		// their full size.
		maleCB.setScaleX(0.6f);
		maleCB.setScaleY(0.6f);
		maleCB.setGravity(Gravity.CENTER_VERTICAL);
		// Checking one gender box unchecks the other, which runs that box's listener with false
		// and clears its flag; male sets gender 1, female sets 0.
		maleCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					femaleCB.setChecked(false);
					isMale = true;
					isFemale = false;
					gender = 1;
				} else {
					isMale = false;
				}
			}
		});
		sexAbox.addView(maleCB);

		TextView sexaTV = new TextView(mAct);
		LinearLayout.LayoutParams sexaTVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 13);
		sexaTV.setLayoutParams(sexaTVParams);
		sexaTV.setPadding(0, 0, 0, 0);
		sexaTV.setTextSize(48);
		sexaTV.setGravity(Gravity.CENTER_VERTICAL);
		sexaTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(sexaTV, bannershortside / 16, thirdLineRemind));
		sexaTV.setText(fifthMrCbxTxt);
		sexaTV.setTextColor(Color.BLACK);
		sexAbox.addView(sexaTV);

		femaleCB = null;
		femaleCB = new CheckBox(mAct);
		LinearLayout.LayoutParams cb2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		femaleCB.setLayoutParams(cb2Params);
		femaleCB.setScaleX(0.6f);
		femaleCB.setScaleY(0.6f);
		femaleCB.setPadding(bannershortside / 70, 0, 0, 0);
		femaleCB.setGravity(Gravity.CENTER_VERTICAL);
		femaleCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					maleCB.setChecked(false);
					isFemale = true;
					isMale = false;
					gender = 0;
				} else {
					isFemale = false;
				}
			}
		});
		sexAbox.addView(femaleCB);

		TextView sexbTV = new TextView(mAct);
		LinearLayout.LayoutParams sexbTVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 13);
		sexbTV.setLayoutParams(sexbTVParams);
		sexbTV.setPadding(0, 0, 0, 0);
		sexbTV.setTextSize(48);
		sexbTV.setGravity(Gravity.CENTER_VERTICAL);
		sexbTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(sexbTV, bannershortside / 15, thirdLineRemind));
		sexbTV.setText(fifthMissCbxTxt);
		sexbTV.setTextColor(Color.BLACK);
		sexAbox.addView(sexbTV);

		LinearLayout qLay_2 = new LinearLayout(mAct);
		LinearLayout.LayoutParams qLayParams_2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		qLayParams_2.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			qLay_2.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			qLay_2.setOrientation(LinearLayout.VERTICAL);
		}
		qLayParams_2.setMargins(0, 0, 0, bannershortside / 120);
		qLay_2.setLayoutParams(qLayParams_2);
		infoLay.addView(qLay_2);

		TextView q1TV_2 = new TextView(mAct);
		// Portrait widens this label to half the long side, since the row stacks vertically.
		LinearLayout.LayoutParams q1TVParams_2 = new LinearLayout.LayoutParams(bannershortside / 2, LayoutParams.MATCH_PARENT);
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			q1TVParams_2.width = bannerlongside / 2;
		}
		q1TV_2.setLayoutParams(q1TVParams_2);
		q1TV_2.setPadding(0, 0, 0, 0);
		q1TV_2.setTextSize(44);
		q1TV_2.setGravity(Gravity.CENTER_VERTICAL);
		q1TVParams_2.gravity = Gravity.CENTER_VERTICAL;
		float q1TVHeight_2 = 0;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			q1TVHeight_2 = adjustTvTextHeightSize(q1TV_2, bannershortside / 16, thirdLineRemind);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			q1TVHeight_2 = adjustTvTextHeightSize(q1TV_2, bannershortside / 14, thirdLineRemind);
		}
		q1TV_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, q1TVHeight_2);
		q1TV_2.setText("2. " + fifthBirthTxt);
		q1TV_2.setTextColor(Color.BLACK);
		qLay_2.addView(q1TV_2);

		Button boxBirthBtn = new Button(mAct);
		LinearLayout.LayoutParams boxBirthBtnParams = new LinearLayout.LayoutParams(bannerlongside / 6, LayoutParams.MATCH_PARENT);
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			boxBirthBtnParams.width = bannerlongside / 2;
			boxBirthBtnParams.height = bannershortside / 10;
			boxBirthBtnParams.setMargins(0, bannershortside / 60, 0, 0);
		}
		boxBirthBtn.setLayoutParams(boxBirthBtnParams);
		boxBirthBtn.setPadding(0, 0, 0, 0);
		boxBirthBtn.setTextSize(50);
		boxBirthBtn.setGravity(Gravity.CENTER);
		boxBirthBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "btn_click_vip")));
		boxBirthBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(boxBirthBtn, bannershortside / 16, thirdLineRemind));
		boxBirthBtn.setTextColor(Color.WHITE);
		boxBirthBtn.setText(NPUtil.getStringFromXml(mAct, "np_vip_survey_birthday_btn"));
		qLay_2.addView(boxBirthBtn);

		TextView dayshowTV = new TextView(mAct);
		LinearLayout.LayoutParams dayshowTVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 14);
		dayshowTVParams.weight = 1;
		dayshowTV.setLayoutParams(dayshowTVParams);
		dayshowTV.setPadding(0, 0, 0, 0);
		dayshowTV.setTextSize(48);
		dayshowTV.setGravity(Gravity.CENTER_VERTICAL);
		float dayshowTVtextHeight = adjustTvTextHeightSize(dayshowTV, bannershortside / 16, thirdLineRemind);
		dayshowTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayshowTVtextHeight);
		dayshowTV.setTextColor(Color.BLACK);
		qLay_2.addView(dayshowTV);

		boxBirthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only today's day of month is used, as the dialog's initial day; the initial year
				// 2008 and month index 1, February with zero-based months, are fixed, and the year
				// is hidden below.
				final Calendar c = Calendar.getInstance();
				GregorianCalendar calendar = new GregorianCalendar();
				final int month = c.get(Calendar.MONTH);
				final int day = c.get(Calendar.DAY_OF_MONTH);
				Bundle titleBundle = new Bundle();
				titleBundle.putString("selectDateTitle", "SelectDate");
				titleBundle.putString("selectDateBtn1", "OK");
				titleBundle.putString("selectDateBtn2", "OK");
				// No date-set listener is passed; the chosen date is captured in onDateChanged as
				// the pickers move.
				DatePickerDialog dateDialog = new DatePickerDialog(new ContextThemeWrapper(mAct, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), null, 2008, 1, day) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						// 只保留月與日的選擇器，隱藏年份
						LinearLayout pickers = (LinearLayout) this.findViewById(this.getContext().getResources().getIdentifier("android:id/pickers", null, null));
						if (pickers != null) {
							NumberPicker npMonth = (NumberPicker) this.findViewById(this.getContext().getResources().getIdentifier("android:id/month", null, null));
							NumberPicker npDay = (NumberPicker) this.findViewById(this.getContext().getResources().getIdentifier("android:id/day", null, null));
							pickers.removeAllViews();
							if (npMonth != null) {
								pickers.addView(npMonth);
							}
							if (npDay != null) {
								pickers.addView(npDay);
							}
						}

						View yearPicker = this.findViewById(this.getContext().getResources().getIdentifier("android:id/year", null, null));
						if (yearPicker != null) {
							yearPicker.setVisibility(View.GONE);
						}
					}

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						super.onDateChanged(view, year, monthOfYear, dayOfMonth);
						setTitle(NPUtil.getStringFromXml(mAct, "np_vip_survey_birthday_btn"));
						// DatePicker months are zero-based, so the third month with day 5 gives
						// birthDay "3-5" and a label of "  3 - 5 (" followed by the configured
						// month and day words.
						monthOfYear = monthOfYear + 1;
						birthDay = String.valueOf(monthOfYear) + "-" + String.valueOf(dayOfMonth);
						dayshowTV.setText("  " + monthOfYear + " - " + dayOfMonth + " (" + fifthMonthTxt + " - " + fifthDayTxt + ")");
					}
				};
				dateDialog.setTitle(NPUtil.getStringFromXml(mAct, "np_vip_survey_birthday_btn"));
				dateDialog.show();
			}
		});

		// 第3條列
		LinearLayout qLay3 = new LinearLayout(mAct);
		LinearLayout.LayoutParams qLayParams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		qLayParams3.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			qLay3.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			qLay3.setOrientation(LinearLayout.VERTICAL);
		}
		qLayParams3.setMargins(0, 0, 0, bannershortside / 120);
		qLay3.setLayoutParams(qLayParams3);
		infoLay.addView(qLay3);

		TextView q1TV3 = new TextView(mAct);
		LinearLayout.LayoutParams q1TVParams3 = new LinearLayout.LayoutParams(bannershortside / 2, bannerlongside / 14);
		q1TV3.setLayoutParams(q1TVParams3);
		q1TV3.setPadding(0, 0, 0, 0);
		q1TV3.setTextSize(44);
		q1TV3.setGravity(Gravity.CENTER_VERTICAL);
		float q1TVHeight3 = 0;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			q1TVHeight3 = adjustTvTextHeightSize(q1TV3, bannershortside / 16, thirdLineRemind);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			// Portrait gives this row a quarter of the short side so the label and spinner can
			// stack.
			qLayParams3.height = bannershortside / 4;
			q1TVHeight3 = adjustTvTextHeightSize(q1TV3, bannershortside / 14, thirdLineRemind);
		}
		q1TV3.setTextSize(TypedValue.COMPLEX_UNIT_PX, q1TVHeight3);
		q1TV3.setText("3. " + fifthAgeTxt);
		q1TV3.setTextColor(Color.BLACK);
		qLay3.addView(q1TV3);

		final Spinner ageSpr = new Spinner(mAct);
		LinearLayout.LayoutParams ageSprParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			ageSprParams.width = bannershortside / 2;
		}
		ageSpr.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_menu"));
		ageSpr.setLayoutParams(ageSprParams);
		qLay3.addView(ageSpr);

		TextView q1TV3_2 = new TextView(mAct);
		q1TV3_2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 14));
		q1TV3_2.setPadding(0, 0, 0, 0);
		q1TV3_2.setTextSize(48);
		q1TV3_2.setGravity(Gravity.CENTER_VERTICAL);
		q1TV3_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(q1TV3_2, bannershortside / 16, thirdLineRemind));
		q1TV3_2.setTextColor(Color.BLACK);
		qLay3.addView(q1TV3_2);

		int DropUpItem_3 = mAct.getResources().getIdentifier("np_drop_down_item", "layout", mAct.getPackageName());
		int SpinnerItem_3 = mAct.getResources().getIdentifier("np_spinner_item", "layout", mAct.getPackageName());
		ArrayAdapter<String> ageSprAdapter = null;

		for (int i = 0; i < AgeFromCodeArray.length; i++) {
			// Each range builds its own adapter, but all wrap the shared list from getData, so the
			// adapter left after the loop lists labels from every range. An empty range array
			// leaves no adapter and a blank spinner.
			ageSprAdapter = new ArrayAdapter<String>(mAct, SpinnerItem_3, getData(AgeFromCodeArray[i], AgeToCodeArray[i])) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					((TextView) view).setTextColor(Color.BLACK);// 選擇前景色
					return view;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					TextView view = (TextView) super.getDropDownView(position, convertView, parent);
					view.setTextColor(Color.GRAY);// 裡面下拉選單的字體顏色
					// The row at mSelectedIndex stays black so the current choice stands out among
					// gray rows.
					if (position == mSelectedIndex) {
						view.setTextColor(Color.BLACK);
					}
					return view;
				}
			};
			ageSprAdapter.setDropDownViewResource(DropUpItem_3);
		}
		if (null != ageSprAdapter) {
			ageSpr.setAdapter(ageSprAdapter);

		}
		ageSpr.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				mSelectedIndex = pos;
				// Recolors the closed spinner's displayed row; pos indexes AgeIdCodeArray
				// directly, which matches the list when each range added exactly one label.
				TextView tv = (TextView) parent.getChildAt(0);
				tv.setTextColor(Color.BLACK);
				ageID = AgeIdCodeArray[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/* email */
		LinearLayout qLay4 = new LinearLayout(mAct);
		LinearLayout.LayoutParams qLayParams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		qLayParams4.weight = 1;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			qLay4.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			qLay4.setOrientation(LinearLayout.VERTICAL);
		}
		qLayParams4.setMargins(0, 0, 0, bannershortside / 120);
		qLay4.setLayoutParams(qLayParams4);
		infoLay.addView(qLay4);

		TextView q1TV4 = new TextView(mAct);
		LinearLayout.LayoutParams q1TVParams4 = new LinearLayout.LayoutParams(bannershortside / 2, bannerlongside / 13);
		q1TV4.setLayoutParams(q1TVParams4);
		q1TV4.setPadding(0, 0, 0, 0);
		q1TV4.setTextSize(44);
		q1TV4.setGravity(Gravity.CENTER_VERTICAL);
		float q1TVHeight4 = 0;
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			q1TVHeight4 = adjustTvTextHeightSize(q1TV4, bannershortside / 16, thirdLineRemind);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			q1TVHeight4 = adjustTvTextHeightSize(q1TV4, bannershortside / 14, thirdLineRemind);
			q1TVParams4.width = bannerlongside / 2;
		}
		q1TV4.setTextSize(TypedValue.COMPLEX_UNIT_PX, q1TVHeight4);
		q1TV4.setText("4." + fifthMailTxt);
		q1TV4.setTextColor(Color.BLACK);
		qLay4.addView(q1TV4);

		LinearLayout sexBbox_2 = new LinearLayout(mAct);
		sexBbox_2.setOrientation(LinearLayout.HORIZONTAL);
		sexBbox_2.setPadding(0, 0, 0, 0);
		sexBbox_2.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
		sexBbox_2.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams sexBboxParams_2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 15);
		sexBboxParams_2.weight = 4;
		sexBbox_2.setLayoutParams(sexBboxParams_2);
		qLay4.addView(sexBbox_2);

		clearEmailEditText = null;
		clearEmailEditText = new EditText(mAct);
		clearEmailEditText.setBackground(null);
		LinearLayout.LayoutParams clearEditTextParams_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, bannerlongside / 15);
		clearEditTextParams_2.setMargins(0, 0, 0, 0);
		clearEditTextParams_2.weight = 1;
		clearEmailEditText.setLayoutParams(clearEditTextParams_2);
		// The email field reuses the first question's text size.
		clearEmailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, q1TVHeight);
		clearEmailEditText.setHint(NPUtil.getStringFromXml(mAct, "np_vip_survey_email"));
		clearEmailEditText.setSingleLine(true);
		InputFilter[] FilterArray_2 = new InputFilter[1];
		FilterArray_2[0] = new InputFilter.LengthFilter(50);// 限制
		clearEmailEditText.setFilters(FilterArray_2);
		clearEmailEditText.setTextColor(Color.BLACK);
		sexBbox_2.addView(clearEmailEditText);

		ImageButton clearTextBtn_2 = new ImageButton(mAct);
		LinearLayout.LayoutParams btnParams_2 = new LinearLayout.LayoutParams(bannershortside / 14, bannershortside / 14);
		btnParams_2.gravity = Gravity.CENTER_VERTICAL;
		clearTextBtn_2.setLayoutParams(btnParams_2);
		clearTextBtn_2.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "vip_clear2"));
		clearTextBtn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearEmailEditText.setText("");
			}
		});
		sexBbox_2.addView(clearTextBtn_2);

		LinearLayout q2Lay = new LinearLayout(mAct);
		LinearLayout.LayoutParams q2LayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerlongside / 13);
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			q2LayParams.setMargins(0, 0, 0, 0);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			q2LayParams.height = bannerlongside / 5;
			q2LayParams.setMargins(0, bannershortside / 60, 0, bannershortside / 120);
		}
		q2LayParams.weight = 1;
		q2Lay.setLayoutParams(q2LayParams);
		infoLay.addView(q2Lay);

		// Builds HTML with two anchors pointing at NPPlayGameSDK.MemberURL and PrivacyURL around
		// the second and fourth configured texts; the first, third and fifth texts surround them.
		final String privacyPermission = fifthPrivacyPermission_1 + "<a href=\"" + NPPlayGameSDK.MemberURL + "\">" + fifthPrivacyPermission_2 + "</a>" + fifthPrivacyPermission_3 + "<a href=\""
				+ NPPlayGameSDK.PrivacyURL + "\">" + fifthPrivacyPermission_4 + "</a>" + fifthPrivacyPermission_5;

		surveyCB = null;
		surveyCB = new CheckBox(mAct);
		LinearLayout.LayoutParams cb2_2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		surveyCB.setLayoutParams(cb2_2Params);
		surveyCB.setScaleX(0.6f);
		surveyCB.setScaleY(0.6f);
		// Consent starts checked, matching isSurveyCheck's default.
		surveyCB.setChecked(true);
		surveyCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSurveyCheck = true;
				} else {
					isSurveyCheck = false;
				}
			}
		});
		q2Lay.addView(surveyCB);

		TextView sexc_2TV = new TextView(mAct);
		LinearLayout.LayoutParams sexc_2TVParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		sexc_2TV.setLayoutParams(sexc_2TVParams);
		sexc_2TV.setPadding(0, 0, 0, 0);
		sexc_2TV.setTextSize(28);
		sexc_2TV.setMovementMethod(ScrollingMovementMethod.getInstance());
		sexc_2TV.setGravity(Gravity.CENTER_VERTICAL);
		sexc_2TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(sexbTV, bannershortside / 17, thirdLineRemind));

		CharSequence html = Html.fromHtml(privacyPermission);

		sexc_2TV.setText(html);

		// Replaces the scrolling movement method set above so the anchors produced by fromHtml
		// respond to taps.
		sexc_2TV.setMovementMethod(LinkMovementMethod.getInstance());
		sexc_2TV.setTextColor(Color.BLACK);
		q2Lay.addView(sexc_2TV);

		LinearLayout okBtnBox = new LinearLayout(mAct);
		// The OK button sits in a centered box of 1/5 of the long side by 1/10 of the short side.
		LinearLayout.LayoutParams okBtnBoxParams = new LinearLayout.LayoutParams(bannerlongside / 5, bannershortside / 10);
		okBtnBoxParams.setMargins(0, bannershortside / 150, 0, bannershortside / 100);
		okBtnBoxParams.gravity = Gravity.CENTER;
		okBtnBox.setLayoutParams(okBtnBoxParams);
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			okBtnBox.setOrientation(LinearLayout.HORIZONTAL);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			okBtnBox.setOrientation(LinearLayout.VERTICAL);
		}
		mainLay.addView(okBtnBox);

		Button okBnTB = new Button(mAct);
		okBnTB.setPadding(0, bannershortside / 60, 0, bannershortside / 60);
		okBnTB.setId(Button.generateViewId());
		okBnTB.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "btn_click_vip")));
		LinearLayout.LayoutParams sendBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			sendBtnParams.setMargins(0, 0, 0, 0);
		}
		sendBtnParams.weight = 1;
		sendBtnParams.gravity = Gravity.CENTER;
		okBnTB.setLayoutParams(sendBtnParams);
		okBnTB.setTextSize(50);
		okBnTB.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(okBnTB, bannershortside / 10, sendPhoneBtnTxt));
		okBnTB.setText(fifthCheckTxt);
		okBnTB.setTextColor(Color.parseColor(clickableTextColor));
		okBnTB.setTypeface(Typeface.DEFAULT_BOLD);
		okBtnBox.addView(okBnTB);
		okBnTB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure: email, nickname, gender,
				// birthday label, consent. The toast texts are fixed English and use the
				// application context from FacebookSdk.
				if ((clearEmailEditText.getText().toString() == null) || clearEmailEditText.getText().toString().equals("")) {
					Toast.makeText(FacebookSdk.getApplicationContext(), "please enter E-mail address", Toast.LENGTH_SHORT).show();
				} else if ((clearEditText.getText().toString() == null) || clearEditText.getText().toString().equals("")) {
					Toast.makeText(FacebookSdk.getApplicationContext(), "please enter Nickname", Toast.LENGTH_SHORT).show();
				} else if (!(isMale || isFemale)) {
					Toast.makeText(FacebookSdk.getApplicationContext(), "please check gender", Toast.LENGTH_SHORT).show();
				} else if ((dayshowTV.getText().toString() == null) || dayshowTV.getText().toString().equals("")) {
					Toast.makeText(FacebookSdk.getApplicationContext(), "please choose birthday", Toast.LENGTH_SHORT).show();
				} else if (!isSurveyCheck) {
					Toast.makeText(FacebookSdk.getApplicationContext(), "please check privacy", Toast.LENGTH_SHORT).show();
				} else {
					// Linkify.addLinks returns true only if it finds an email address somewhere in
					// the text, and it also adds link spans to the field's text.
					if (Linkify.addLinks(clearEmailEditText.getText(), Linkify.EMAIL_ADDRESSES)) {
						if (vipProgressDialog == null) {
							vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
						}
						vipProgressDialog.setCancelable(false);
						vipProgressDialog.show();
						// birthDay is non-null here, because the birthday label checked above is
						// set in the same callback that sets it.
						npvipHttpClient.phoneAccountInfoQuesAdd(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true), clearEditText.getText().toString().trim(), gender, birthDay, ageID, clearEmailEditText
								.getText().toString().trim());
					} else {
						Toast.makeText(FacebookSdk.getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	/**
	 * Replaces the content area with the reward screen: a caption, the serial in a framed box with
	 * a label beside or above it, a copy button, and a line shown for one language setting.
	 * giftnumb may be null, which leaves the box empty and makes the copy button do nothing.
	 */
	private void GiftView(String giftnumb) {
		baseLodingRelativeLayout.removeAllViews();
		titleView.setText(titleArray[3]);
		LinearLayout mainLay = new LinearLayout(mAct);
		RelativeLayout.LayoutParams mainLayParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLay.setLayoutParams(mainLayParams);
		mainLay.setOrientation(LinearLayout.VERTICAL);
		baseLodingRelativeLayout.addView(mainLay);

		LinearLayout infoLay = new LinearLayout(mAct);
		LinearLayout.LayoutParams infoLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		infoLayParams.weight = 1;
		infoLay.setLayoutParams(infoLayParams);
		infoLay.setOrientation(LinearLayout.VERTICAL);
		mainLay.addView(infoLay);

		TextView desc = new TextView(mAct);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descParams.setMargins(0, bannershortside / 20, 0, bannershortside / 10);
		desc.setLayoutParams(descParams);
		descParams.gravity = Gravity.CENTER;
		desc.setGravity(Gravity.CENTER);
		desc.setText(sixthCaptionTxt_1 + sixthCaptionTxt_2);
		desc.setTextColor(Color.parseColor("#000000"));
		desc.setTextSize(53);
		desc.setTypeface(Typeface.DEFAULT_BOLD);
		float descHeight = adjustTvTextHeightSize(desc, bannershortside / 13, vipTitle);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, descHeight);
		infoLay.addView(desc);

		RelativeLayout giftCodeLay = new RelativeLayout(mAct);
		LinearLayout.LayoutParams giftCodeLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannershortside / 8);
		// Portrait gives the serial row half the short side so the label can sit above the box;
		// landscape uses 1/8 and places the label left and the button right of it.
		if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			giftCodeLayParams.height = bannershortside / 2;
		}
		giftCodeLay.setLayoutParams(giftCodeLayParams);
		infoLay.addView(giftCodeLay);

		FrameLayout container = new FrameLayout(mAct);
		container.setId(FrameLayout.generateViewId());
		container.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.setLayoutParams(containerParams);
		giftCodeLay.addView(container);

		final TextView giftTextView = new TextView(mAct);
		// keep the TextView from taking focus
		giftTextView.setFocusable(false);
		giftTextView.setFocusableInTouchMode(false);
		giftTextView.setTextColor(Color.parseColor("#2E2E2E"));
		giftTextView.setBackground(null);
		FrameLayout.LayoutParams giftTextViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		giftTextViewParams.gravity = Gravity.CENTER;
		giftTextViewParams.setMargins(bannershortside / 60, 0, bannershortside / 60, 0);
		giftTextView.setLayoutParams(giftTextViewParams);
		giftTextView.setSingleLine(true);
		giftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descHeight);
		// show the gift serial
		giftTextView.setText(giftnumb);
		container.addView(giftTextView);

		TextView desc2 = new TextView(mAct);
		desc2.setTextColor(Color.parseColor("#666666"));
		RelativeLayout.LayoutParams desc2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			desc2Params.addRule(RelativeLayout.LEFT_OF, container.getId());
			desc2Params.addRule(RelativeLayout.CENTER_VERTICAL);
			desc2Params.setMargins(0, 0, bannershortside / 60, 0);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			desc2Params.setMargins(0, 0, 0, bannershortside / 60);
			desc2Params.addRule(RelativeLayout.ABOVE, container.getId());
			desc2Params.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
		}
		desc2.setLayoutParams(desc2Params);
		desc2.setTextSize(TypedValue.COMPLEX_UNIT_PX, descHeight);
		desc2.setText(sixthGiftTxt);
		giftCodeLay.addView(desc2);

		Button giftBn = new Button(mAct);
		RelativeLayout.LayoutParams giftBnParams = new RelativeLayout.LayoutParams(bannerlongside / 11, bannershortside / 10);
		if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
			giftBnParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
			giftBnParams.addRule(RelativeLayout.CENTER_VERTICAL);
			giftBnParams.setMargins(bannershortside / 60, 0, bannershortside / 60, 0);
		} else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
			giftBnParams.setMargins(0, 0, 0, bannershortside / 60);
			giftBnParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
			giftBnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		// These margins replace the ones set in either branch above.
		giftBnParams.setMargins(bannershortside / 90, 0, bannershortside / 60, 0);
		giftBn.setLayoutParams(giftBnParams);
		giftBn.setPadding(0, 0, 0, 0);
		giftBn.setTextSize(42);
		giftBn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "btn_click_vip")));
		giftBn.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustTvTextHeightSize(giftBn, bannershortside / 16, thirdLineRemind));
		giftBn.setTextColor(Color.WHITE);
		giftBn.setText(sixthCopyBtn);
		giftBn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies only non-empty text; the two tests together are true exactly when the
				// serial is not empty.
				if (giftTextView.getText().toString().compareTo("") != 0 || giftTextView.getText().toString().length() != 0) {
					copyToClipboard("GiftCopy", giftTextView.getText().toString());
				}

			}
		});
		giftCodeLay.addView(giftBn);

		LinearLayout pnL = new LinearLayout(mAct);
		pnL.setId(LinearLayout.generateViewId());
		LinearLayout.LayoutParams pnLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pnLParams.setMargins(0, bannershortside / 10, 0, bannershortside / 90);
		pnLParams.gravity = Gravity.CENTER;
		pnL.setLayoutParams(pnLParams);
		infoLay.addView(pnL);

		TextView pn = new TextView(mAct);

		LinearLayout.LayoutParams pnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pnParams.setMargins(bannershortside / 120, bannershortside / 90, bannershortside / 120, bannershortside / 90);
		pn.setLayoutParams(pnParams);
		pn.setGravity(Gravity.CENTER);
		pnParams.gravity = Gravity.CENTER;
		pn.setText(sixthLineTxt);
		// The stored language value must parse as an integer, or parseInt throws; only the value 1
		// shows the line, all others hide it.
		if (Integer.parseInt(LocalData.getNPLanuage(mAct, true)) == 1) {
			pn.setVisibility(View.VISIBLE);
		} else {
			pn.setVisibility(View.GONE);
		}

		pn.setTextColor(Color.parseColor("#000000"));
		pn.setTextSize(40);
		float textHeight = adjustTvTextHeightSize(pn, bannershortside / 15, vipTitle);
		pn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		pn.setTypeface(Typeface.DEFAULT_BOLD);
		pnL.addView(pn);
	}

	/**
	 * Returns a pixel text size whose line height, descent minus ascent, fits the given height
	 * minus the view's vertical padding and 10 px. It starts from the view's current paint size
	 * and steps down 2 px at a time. Example: 83 with no padding gives a target of 73, and a size
	 * whose line is taller than 73 shrinks by 2 until it fits.
	 */
	public static float adjustTvTextHeightSize(TextView textView, int availHeight, String content) { // 根據高度自適應size
		availHeight = availHeight - textView.getPaddingTop() - textView.getPaddingBottom() - 10;
		Log.d("abc", "avaiHeight = " + availHeight);
		// Targets of 0 or below return a fixed 20 px instead of looping; e.g. an availHeight of 8
		// gives 8 - 10 = -2.
		if (availHeight <= 0) {
			return 20;
		}
		// The trial sizes go on a copy of the paint, so the view keeps its size until the caller
		// applies the returned value.
		TextPaint mPaint = new TextPaint(textView.getPaint());
		float textSize = mPaint.getTextSize();
		while ((mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent) > availHeight) {
			Log.d("abc", "height12 = " + (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent));
			textSize = textSize - 2;
			mPaint.setTextSize(textSize);
		}
		return textSize;
	}

	/**
	 * Parses the page-text reply: AreaCode and AgeRange fill the parallel arrays, and the first
	 * object of each of Page1 to Page6 supplies the texts. It then opens the survey if bindready
	 * is set, otherwise the binding step.
	 */
	private void processVIPJsonData(String json, int commandType) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			JSONArray Page1Object = jsonObj.getJSONArray("Page1");
			JSONArray Page2Object = jsonObj.getJSONArray("Page2");
			JSONArray Page3Object = jsonObj.getJSONArray("Page3");
			JSONArray Page4Object = jsonObj.getJSONArray("Page4");
			JSONArray Page5Object = jsonObj.getJSONArray("Page5");
			JSONArray Page6Object = jsonObj.getJSONArray("Page6");
			JSONArray areaObject = jsonObj.getJSONArray("AreaCode");
			JSONArray ageObject = jsonObj.getJSONArray("AgeRange");
			// Array parsing has its own try, so a bad entry is logged and leaves the arrays partly
			// filled while the page texts are still read.
			try {
				AreaArray = new String[areaObject.length()];
				AreaCodeArray = new String[areaObject.length()];
				DescriptionArray = new String[areaObject.length()];
				AgeFromCodeArray = new String[ageObject.length()];
				AgeToCodeArray = new String[ageObject.length()];
				AgeIdCodeArray = new int[ageObject.length()];
				for (int i = 0; i < (areaObject.length()); i++) {
					AreaArray[i] = areaObject.getJSONObject(i).getString("Area");
					AreaCodeArray[i] = areaObject.getJSONObject(i).getString("AreaCode");
					DescriptionArray[i] = areaObject.getJSONObject(i).getString("Description");
				}
				for (int i = 0; i < (ageObject.length()); i++) {
					AgeFromCodeArray[i] = ageObject.getJSONObject(i).getString("AgeFrom");
					AgeToCodeArray[i] = ageObject.getJSONObject(i).getString("AgeTo");
					AgeIdCodeArray[i] = ageObject.getJSONObject(i).getInt("AgeID");
				}
			} catch (Exception e) {
				Log.e("", "Exception e = " + e.toString());
			}
			// titleArray[0] comes from the app's string resources; entries 1 to 3 are the BigTitle
			// of Page2, Page5 and Page6 and become the title bar text of the binding, survey and
			// gift steps.
			titleArray = null;
			titleArray = new String[4];
			titleArray[0] = NPUtil.getStringFromXml(mAct, "np_vip_title");
			titleArray[1] = Page2Object.getJSONObject(0).getString("BigTitle");
			titleArray[2] = Page5Object.getJSONObject(0).getString("BigTitle");
			titleArray[3] = Page6Object.getJSONObject(0).getString("BigTitle");
			vipImageURL = Page1Object.getJSONObject(0).getString("EventBNUrl");
			checkBoxTxt = Page1Object.getJSONObject(0).getString("CheckText");
			nextPageTxt = Page1Object.getJSONObject(0).getString("ButtonText1");

			secondContentTitle = Page2Object.getJSONObject(0).getString("MainTitle");
			secondPhoneTitle = Page2Object.getJSONObject(0).getString("SubTitle1");
			secondSmsTitle = Page2Object.getJSONObject(0).getString("SubTitle2");
			sendPhoneBtnTxt = Page2Object.getJSONObject(0).getString("ButtonText1_1");
			sendVerificationPhoneBtnTxt = Page2Object.getJSONObject(0).getString("ButtonText2_1");
			TextBox_Placeholder1 = Page2Object.getJSONObject(0).getString("TextBox_Placeholder1");
			TextBox_Placeholder2 = Page2Object.getJSONObject(0).getString("TextBox_Placeholder2");
			ButtonText3 = Page2Object.getJSONObject(0).getString("ButtonText3");
			ButtonText2_2 = Page2Object.getJSONObject(0).getString("ButtonText2_2");
			ButtonText2_3 = Page2Object.getJSONObject(0).getString("ButtonText2_3");
			ButtonText1_3 = Page2Object.getJSONObject(0).getString("ButtonText1_3");

			thirdContentTitle = Page3Object.getJSONObject(0).getString("MainTitle");
			thirdLineHint = Page3Object.getJSONObject(0).getString("TextBox_Placeholder1");
			thirdLineRemind = Page3Object.getJSONObject(0).getString("SubTitle1");
			thirdRemainTitle = Page3Object.getJSONObject(0).getString("SubTitle2");
			thirdRemainTxt = Page3Object.getJSONObject(0).getString("Note");
			sendDataBtnTxt = Page3Object.getJSONObject(0).getString("ButtonText1");
			CommunicationSoftWare = Page3Object.getJSONObject(0).getString("CommunicationSoftWare");

			fourthContentTitle = Page4Object.getJSONObject(0).getString("MainTitle");
			fourthGiftTxt = Page4Object.getJSONObject(0).getString("SubTitle1");
			fourthCloseBtnTxt = Page4Object.getJSONObject(0).getString("ButtonText1");
			EventBNUrl = Page4Object.getJSONObject(0).getString("EventBNUrl");
			GiftName = Page4Object.getJSONObject(0).getString("GiftName");

			fifthContentTitle = Page5Object.getJSONObject(0).getString("BigTitle");
			fifthMailTxt = Page5Object.getJSONObject(0).getString("CommunicationSoftWare");
			fifthNicknameTxt = Page5Object.getJSONObject(0).getString("MainTitle");
			fifthBirthTxt = Page5Object.getJSONObject(0).getString("SubTitle1");
			fifthMrCbxTxt = Page5Object.getJSONObject(0).getString("ButtonText1_1");
			fifthMissCbxTxt = Page5Object.getJSONObject(0).getString("ButtonText1_2");
			fifthAgeAboveSpnTxt = Page5Object.getJSONObject(0).getString("ButtonText1_3");
			fifthAgeTxt = Page5Object.getJSONObject(0).getString("SubTitle2");
			fifthMonthTxt = Page5Object.getJSONObject(0).getString("ButtonText2_1");
			fifthDayTxt = Page5Object.getJSONObject(0).getString("ButtonText2_2");
			fifthAgeBelowSpnTxt = Page5Object.getJSONObject(0).getString("ButtonText2_3");
			fifthCheckTxt = Page5Object.getJSONObject(0).getString("CheckText");
			fifthBindinggift_1 = Page5Object.getJSONObject(0).getString("TextBox_Placeholder1");
			fifthBindinggift_2 = Page5Object.getJSONObject(0).getString("TextBox_Placeholder2");
			fifthPrivacyPermission_1 = Page5Object.getJSONObject(0).getString("ButtonText3_1");
			fifthPrivacyPermission_2 = Page5Object.getJSONObject(0).getString("ButtonText3_2");
			fifthPrivacyPermission_3 = Page5Object.getJSONObject(0).getString("ButtonText3_3");
			fifthPrivacyPermission_4 = Page5Object.getJSONObject(0).getString("ButtonText3_4");
			fifthPrivacyPermission_5 = Page5Object.getJSONObject(0).getString("ButtonText3_5");

			sixthContentTitle = Page6Object.getJSONObject(0).getString("BigTitle");
			sixthCaptionTxt_1 = Page6Object.getJSONObject(0).getString("MainTitle");
			sixthCaptionTxt_2 = Page6Object.getJSONObject(0).getString("SubTitle1");
			sixthLineTxt = Page6Object.getJSONObject(0).getString("SubTitle2");
			sixthGiftTxt = Page6Object.getJSONObject(0).getString("ButtonText1");
			sixthCopyBtn = Page6Object.getJSONObject(0).getString("ButtonText2");

			// Reached only when every page key parsed; a missing key jumps to the outer catch,
			// which logs it and leaves the loading spinner in place.
			if (bindready) {
				CommunicationView();
			} else {
				BingingView(NPToolListVIPType.VIP_BINDING);
			}
		} catch (Exception e) {
			Log.i("VIPClient", e.toString());
		}
	}

	/**
	 * Writes the text with the legacy text clipboard before Honeycomb and as a labeled plain-text
	 * clip otherwise, then reads the clipboard back: an empty result shows the copy_err toast,
	 * anything else copy_success.
	 */
	private void copyToClipboard(String input, String copyString) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(copyString);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(input, copyString);
			clipboard.setPrimaryClip(clip);
		}
		if (copyFromClipboard().length() == 0) {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "copy_err"), Toast.LENGTH_LONG).show();
				}
			});
		} else {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "copy_success"), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Reads the clipboard back for copyToClipboard's check. The pre-Honeycomb branch joins the
	 * text of every item in the primary clip; the other branch returns the text clipboard's
	 * getText as a string.
	 */
	private String copyFromClipboard() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
			StringBuffer charBuffer = new StringBuffer();
			for (int i = 0; i < clipboardManager.getPrimaryClip().getItemCount(); i++) {
				charBuffer.append(clipboardManager.getPrimaryClip().getItemAt(i).getText());
			}
			return charBuffer.toString();
		} else {
			ClipboardManager clipboardManager = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
			return clipboardManager.getText().toString();
		}
	}

	/**
	 * Adds one age-range label to the shared list and returns that list. From "0" gives the upper
	 * bound plus the below text; to "255" gives the lower bound plus the above text; any other
	 * pair gives e.g. "20 - 29". A range from 0 to 255 adds two labels.
	 */
	private ArrayList<String> getData(String ageFrom, String ageTo) {
		if (ageFrom.equals("0"))
			list.add(ageTo + fifthAgeBelowSpnTxt);// 20歲以下
		if (ageTo.equals("255"))
			list.add(ageFrom + fifthAgeAboveSpnTxt);
		if (!ageFrom.equals("0") && !ageTo.equals("255"))
			list.add(ageFrom + " - " + ageTo);
		return list;
	}

	/**
	 * Window-state callback; this class sends it code 899 or 0, each with the message "close
	 * windows".
	 */
	public static interface OnBindingWindowsStateListener {
		/** 加值中心事件回傳 */
		public void onEvent(int code, String Msg);
	}
}
