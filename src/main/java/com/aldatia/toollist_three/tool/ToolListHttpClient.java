/*
 * Sends the tool-list screens' requests to remote APIs and returns each result through listener
 * callbacks, one listener per feature group. A toolListHttpConnection overload or a GET builder
 * method gathers the fields on the calling thread, then starts a worker thread that runs httpPOST
 * or httpGET; postUploadFile instead uploads on the calling thread. All three post a Bundle
 * message to httpPostHandler or httpGetHandler, whose handleMessage calls processToolBackData on
 * success or processErrorState on failure. Both of those choose the listener by the command type's
 * int value, so the listener for a type must be set before that type is requested.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * The two Handler fields are created along with the instance, so they deliver every result on the
 * thread that constructed it. Android's no-argument Handler constructor requires that thread to
 * have a Looper, such as the main thread.
 */
public class ToolListHttpClient
{
	final String TAG = "ToollistLog";
	/**
	 * Activity fixed at construction and used for connectivity checks, the package name, the
	 * locale and most LocalData reads, unlike mAct, which each request replaces.
	 */
	private Activity act;
	/**
	 * Endpoints that toolListHttpConnection posts to through httpPOST; the form fields come from
	 * the params map built for the matching command type.
	 */
	private static final String GetToollistBannerUrl = "https://api-SDK.vendor.example/api/ToolList/Banner";
	private static final String GetAnnouncementListMainPageUrl = "https://api-SDK.vendor.example/api/ToolList/AnnouncementListMainPage";
	private static final String GetAnnouncementListSecondPageUrl = "https://api-SDK.vendor.example/api/ToolList/AnnouncementListSecondPage";
	private static final String GetCustomerServicePageUrl = "https://api-SDK.vendor.example/api/ToolList/CustomerServicePage";
	private static final String GetToolListAccountUrl = "https://api-SDK.vendor.example/api/ToolList/GetToolListAccount";
	private static final String CheckBinded = "https://api.vendor.example/API/PhoneMemberBind/CheckBinded";
	private static final String CheckVerifyCode = "https://api.vendor.example/API/PhoneMemberBind/CheckVerifyCode";
	private static final String BindPhoneAccount = "https://api.vendor.example/API/PhoneMemberBind/BindPhoneAccount";

	/**
	 * GET bases: the trailing '?' lets the builder methods append name=value pairs directly after
	 * the path.
	 */
	private static final String GetVIPMemberQualificationsUrl = "https://api-sdk.vendor.example/api/VIPMember/GetVIPMemberQualifications?";
	private static final String GameToolsVVIPMainTitleUrl = "https://api-sdk.vendor.example/api/ToolList/GameToolsVVIPMainTitle?";
	private static final String GameToolsVVIPNewDiscountInfoUrl = "https://api-sdk.vendor.example/api/ToolList/GameToolsVVIPNewDiscountInfo?";

	/**
	 * CSQuestionTypeUrl serves both CSQuestionType and GetCustomerServicesInfo, which differ only
	 * in PageName and QuestionType. CSUploadPictureUrl is the target of the multipart upload in
	 * postUploadFile.
	 */
	private static final String CSQuestionTypeUrl = "https://api-sdk.vendor.example/api/CustomeService/CSToolsPageText";
	private static final String CSUploadPictureUrl = "https://api-sdk.vendor.example/api/CSTools/PostFile";
	/**
	 * Result listeners, one per feature group. processToolBackData, processErrorState and the
	 * early-exit checks in toolListHttpConnection call them without a null check, so the listener
	 * for a command's group must be set first.
	 */
	private OnBannerHttpListener onBannerHttpListener;
	private OnBoardHttpListener onBoardHttpListener;
	private OnSuggestHttpListener onSuggestHttpListener;
	private OnMemberHttpListener onMemberHttpListener;
	private OnPREHttpListener onPREHttpListener;
	/**
	 * Type of the latest request; each call overwrites it before the worker thread takes its own
	 * final copy.
	 */
	private ToolListCommandType commandType;
	private Map<String, String> params = null;
	/**
	 * Only QRCodeLogin fills this, with a single Data entry holding the encrypted parameter
	 * string; every other type sends params.
	 */
	private Map<String, String> qrcodeParams = null;

	/**
	 * MailBoxUrl and PreLoginModal_Get serve both a POST case in toolListHttpConnection and a GET
	 * builder; MailIsCheckUrl is used only by getMailIsCheckData.
	 */
	private static final String GetMailUrl = "https://api-sdk.vendor.example/api/CustomerV2/Mail_Get?";
	private static final String MailBoxUrl = "https://api-sdk.vendor.example/api/CustomerV2/MailBox_Get?";
	private static final String MailDeleteUrl = "https://api-sdk.vendor.example/api/CustomerV2/MailBox_Update?";
	private static final String MailIsCheckUrl = "https://api-sdk.vendor.example/api/CustomerV2/IsRead_Get?";
	private static final String PreLoginModal_Get = "https://api-sdk.vendor.example/api/ToolList/PreLoginModal_Get?";
	private static final String GiftListInfoUrl  = "https://api.vendor.example/api/MemberV3/GetList";
	private static final String VIPStoreLinkUrl  = "https://api.vendor.example/api/VIP/VIPStoreLink";
	private static final String QRCodeLoginUrl = "https://api.vendor.example/api/MemberV3/QRCodeLogin";

	private OnQRCodeLoginListener onQRCodeLoginListener;
	private OnMailIsCheckListener onMailIsCheckListener;
	private OnGetMailListener onGetMailListener;
	private OnMailStateListener onMailStateListener;
	private OnMailBoxListener   onMailBoxListener;
	private OnMailDeleteListener onMailDeleteListener;
	private OnToolVIPListener	onToolVIPListener;
	private OnVIPStoreListener 	onVIPStoreListener;
	private OnPreLoginListener  onPreLoginListener;


	/**
	 * Static, so every instance shares it. Worker threads in the six-argument
	 * toolListHttpConnection set it true before sending, and httpPOST sets it false once a
	 * response or exception comes back. The GET builders and the phone-binding overload set the
	 * flag on AuthHttpClient or NPVIPHttpClient instead.
	 */
	public static boolean isNetWorking = false;
	/**
	 * Sent as OSType in the POST forms and in the pre-login query, and as OStype in the VIP
	 * main-title query.
	 */
	private static final String OSTYPE = "1";

	/**
	 * Activity of the most recent request. Each toolListHttpConnection overload sets it before any
	 * worker starts, and it is read later by httpPOST for the SSL toast, by the web-login flows
	 * and by the error dialog.
	 */
	private Activity mAct;

	private static final String FastLoginUrl_TEST = "http://api-sdktest.vendor.example/api/ToolList/FastLoginURL";
	private static final String FastLoginUrl = "https://api-sdk.vendor.example/api/ToolList/FastLoginURL";
	private static final String SurveyUrl_TEST = "http://api-SDKTEST.vendor.example/api/ToolList/SSO";
	private static final String SurveyUrl = "https://api-sdk.vendor.example/api/ToolList/SSO";
	//AES Key
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	private static final String ServerStateAPI = "https://api-sdk.vendor.example/api/Open/GetMaintainStatusV3?";

	/**
	 * Each setter replaces the single listener for its group. Passing null makes any later
	 * callback for that group throw.
	 */
	public void setPREHttpListener(OnPREHttpListener onPREHttpListener){
		this.onPREHttpListener = onPREHttpListener;
	}

	public void setBannerHttpListener(OnBannerHttpListener onBannerHttpListener)
	{
		this.onBannerHttpListener = onBannerHttpListener;
	}
	public void setBoardHttpListener(OnBoardHttpListener onBoardHttpListener)
	{
		this.onBoardHttpListener = onBoardHttpListener;
	}
	public void setSuggestHttpListener(OnSuggestHttpListener onSuggestHttpListener)
	{
		this.onSuggestHttpListener = onSuggestHttpListener;
	}
	public void setMemberHttpListener(OnMemberHttpListener onMemberHttpListener)
	{
		this.onMemberHttpListener = onMemberHttpListener;
	}
	public void setQRCodeLoginHttpListener(OnQRCodeLoginListener onQRCodeLoginListener){this.onQRCodeLoginListener = onQRCodeLoginListener;}
	public void setMailIsCheckHttpListener(OnMailIsCheckListener onMailIsCheckListener){this.onMailIsCheckListener = onMailIsCheckListener;}
	public void setGetMailHttpListener(OnGetMailListener onGetMailListener){this.onGetMailListener = onGetMailListener;}
	public void setMailStateHttpListener(OnMailStateListener onMailStateListener){this.onMailStateListener = onMailStateListener;}
	public void setMailBoxHttpListener(OnMailBoxListener onMailBoxListener){this.onMailBoxListener = onMailBoxListener;}
	public void setMailDeleteHttpListener(OnMailDeleteListener onMailDeleteListener){this.onMailDeleteListener = onMailDeleteListener;}
	public void setToolVIPHttpListener(OnToolVIPListener onToolVIPListener){this.onToolVIPListener = onToolVIPListener;}
	public void setVIPStoreHttpListener(OnVIPStoreListener onVIPStoreListener){this.onVIPStoreListener = onVIPStoreListener;}
	public void setPreLoginListener(OnPreLoginListener onPreLoginListener){this.onPreLoginListener = onPreLoginListener;}

	/**
	 * Only stores the activity; the field initializers have already bound both handlers to the
	 * constructing thread.
	 */
	public ToolListHttpClient(Activity paramActivity)
	{
		this.act = paramActivity;
		Log.i(TAG, "ToolListHttpClient Activity = " + paramActivity);
	}
	/**
	 * Returns true when the Wi-Fi or the mobile network reports connected or connecting, and Wi-Fi
	 * is checked first. Any other network type, or a null NetworkInfo, counts as offline. This is
	 * a local check and does not show that the servers can be reached.
	 */
	private boolean isInternetAvailable()
	{
		Log.d(TAG, "Activity = " + act);
		ConnectivityManager localConnectivityManager = (ConnectivityManager)act.getSystemService(act.CONNECTIVITY_SERVICE);
		NetworkInfo localWifiInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((localWifiInfo != null) && localWifiInfo.isConnectedOrConnecting()) {
			return true;
		}
		NetworkInfo localNetworkInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (localNetworkInfo != null) && (localNetworkInfo.isConnectedOrConnecting());
	}
	/**
	 * True only when AuthHttpClient.AppID and AppKey are both non-null and non-empty. When it is
	 * false, toolListHttpConnection reports -501 to the group listener and sends nothing.
	 */
	private boolean isApiInfoExists()
	{
		if ((AuthHttpClient.AppID == null) || (AuthHttpClient.AppKey == null)) {
			return false;
		}
		if (AuthHttpClient.AppID.length() == 0) {
			return false;
		}
		if (AuthHttpClient.AppKey.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Runs on the constructing thread's looper. Workers never call listeners directly; they post a
	 * Bundle whose Code picks the branch: 1 for success, 2 for a non-200 status, 3 for an
	 * exception.
	 */
	Handler httpPostHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int code = msg.getData().getInt("Code");
			switch (code)
			{
				// ToolValue carries the raw response body. A listener that throws inside
				// processToolBackData is already turned into a -1000 error callback there, so this
				// catch is only a last guard.
				case 1:
					int toolType = msg.getData().getInt("ToolType");
					String toolValue = msg.getData().getString("ToolValue");
					NPGameLog.i("ToollistLog", "cmdstr = " + toolValue);
					try
					{
						processToolBackData(toolType, toolValue);
						System.out.println("getDtaFromJSON--------");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Non-200 status is reported as -1001, with the text httpPOST built, such as
				// 'ServerHttpStatusError : 500'.
				case 2:
					processErrorState(Integer.parseInt("-1001"),
							msg.getData().getInt("ToolType"), msg
									.getData().getString("ToolStatusCode"));
					break;
				// An exception while sending is reported as -1000 with the fixed text
				// HttpPostError.
				case 3:
					processErrorState(Integer.parseInt("-1000"),
							msg.getData().getInt("ToolType"), msg
									.getData().getString("ToolException"));
					break;
				// An unknown Code reports -100099 with type -1, which processErrorState routes to
				// a listener only if some command's int value is -1.
				default:
					processErrorState(Integer.parseInt("-100099"), -1, "error");
					break;
			}
		}
	};

	/**
	 * Posts paramMap as a form through NPHttpPost.send on the current worker thread. The result
	 * array holds the status code text at index 0 and the body at index 1. The outcome then goes
	 * to httpPostHandler, so listeners run on the handler's thread and not here.
	 */
	private void httpPOST(final ToolListCommandType paramToolListCommandType, String paramUrl, Map<String, String> paramMap)
	{
		String httpUrl = paramUrl;

		try
		{
			if ((!NPPlayGameSDK.sslStatus) && (httpUrl.contains("https")))
				httpUrl = httpUrl.replace("https", "http");

			int rstateCode = -1;
			// CSQuestionType alone passes 100000 to NPHttpPost.send in place of -1; what that
			// argument changes is decided inside send.
			if(paramToolListCommandType == ToolListCommandType.CSQuestionType){
				rstateCode = 100000;
			}

			String[] httpResponse = new NPHttpPost().send(httpUrl, paramMap , rstateCode);

			Log.i(TAG, "httpResponse after ");
			Log.i(TAG, "status code= " + httpResponse[0]);


			// Only the exact text '200' counts as success; any other status, including other 2xx
			// codes, takes the Code 2 path.
			if (httpResponse[0].compareTo("200") == 0)
			{
				String responseBody = httpResponse[1];
				Message resultMessage = new Message();
				Bundle resultBundle = new Bundle();
				resultBundle.putInt("Code", 1);
				resultBundle.putInt("ToolType",paramToolListCommandType.getIntValue());
				resultBundle.putString("ToolValue", responseBody);
				resultMessage.setData(resultBundle);
				httpPostHandler.sendMessage(resultMessage);
			}

			else
			{
				Log.i(TAG, "status NO OK");
				Message statusErrorMessage = new Message();
				Bundle statusErrorBundle = new Bundle();
				statusErrorBundle.putInt("Code", 2);
				statusErrorBundle.putInt("ToolType",paramToolListCommandType.getIntValue());
				statusErrorBundle.putString("ToolStatusCode","ServerHttpStatusError : " + httpResponse[0]);
				statusErrorMessage.setData(statusErrorBundle);
				httpPostHandler.sendMessage(statusErrorMessage);
			}

			// Cleared on both the success and the status-error paths; the catch below clears it
			// for exceptions.
			isNetWorking = false;
		}
		catch (Exception e)
		{
			// An SSL failure on an https URL is also shown as a toast. runOnUiThread is needed
			// because this code runs on a worker thread, and a Toast needs a thread with a Looper.
			if ((e instanceof SSLException) && (httpUrl.contains("https")))
			{
				mAct.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						Toast.makeText(mAct,e.toString(), Toast.LENGTH_LONG).show();
					}
				});
				Log.i("VendorSSLexception", "" + e.toString());
			}
			isNetWorking = false;
			e.printStackTrace();
			Message exceptionMessage = new Message();
			Bundle exceptionBundle = new Bundle();
			exceptionBundle.putInt("Code", 3);
			exceptionBundle.putInt("ToolType",paramToolListCommandType.getIntValue());
			exceptionBundle.putString("ToolException", "HttpPostError");
			exceptionMessage.setData(exceptionBundle);
			httpPostHandler.sendMessage(exceptionMessage);
		}
	}

	/**
	 * Shorthand that passes empty strings for uid and uidType.
	 */
	public void toolListHttpConnection(Activity paramActivity, ToolListCommandType  paramToolListCommandType, int paramNumber, String qrToken){
		toolListHttpConnection(paramActivity, paramToolListCommandType, paramNumber, qrToken, "" , "");
	}

	/**
	 * Passes an empty uidType, so a GetCustomerServicesInfo request sent this way carries an empty
	 * QuestionType.
	 */
	public void toolListHttpConnection(Activity paramActivity, ToolListCommandType  paramToolListCommandType, int paramNumber, String qrToken, String uid)
	{
		toolListHttpConnection(paramActivity, paramToolListCommandType, paramNumber, qrToken, uid , "");
	}

	/**
	 * Phone-binding variant. It checks connectivity but not AppID/AppKey, and it reports a missing
	 * network to onPREHttpListener whatever the type. Every string argument must be non-null,
	 * because compareTo is called on each; an empty string leaves its field out of the form. Only
	 * CheckBinded, CheckVerifyCode and BindPhoneAccount are sent; any other type starts a thread
	 * that sends nothing.
	 */
	public void toolListHttpConnection(Activity paramActivity,
									   ToolListCommandType  paramToolListCommandType,
									   String uid,
									   String appId,
									   String phoneNumber,
									   String code,
									   String bindType,
									   String  language
	) {
		Log.d(TAG, "start vipHttpConnection");
		mAct = paramActivity;
		this.commandType = paramToolListCommandType;

		if (!isInternetAvailable()) {
			onPREHttpListener.onEvent(-500,"網路連線失敗", "", commandType.getIntValue());
		} else {
			// A fresh map on each call, so fields from an earlier request never carry over. For
			// example, uid 'u1', an empty appId, phone '555' and an empty code give only UID and
			// PhoneNumber.
			this.params = new HashMap<String, String>();
			if(uid.compareTo("") != 0)
				params.put("UID",uid);
			if(appId.compareTo("") != 0)
				params.put("AppID",appId);
			if(phoneNumber.compareTo("") != 0)
				params.put("PhoneNumber",phoneNumber);
			if(language.compareTo("") != 0)
				params.put("Language",language);
			if(code.compareTo("") != 0)
				params.put("Code",code);
			if(bindType.compareTo("") != 0)
				params.put("BindType",bindType);
			for( String key: params.keySet()){
				NPGameLog.i(TAG,  " 參數: KEY = " + key + " , Value = " + params.get(key));
			}
			// The thread reads this request's own type and parameters, which a later request can't change.
			final ToolListCommandType commandType = this.commandType;
			final Map<String, String> params = this.params;
			Thread localThread = new Thread(new Runnable()
			{
				public void run()
				{
					NPVIPHttpClient.isNetWorking = true;
					switch (commandType) {
						// A CheckBinded result from here goes to onSuggestHttpListener, not
						// onPREHttpListener, because processToolBackData and processErrorState
						// choose the listener by type alone.
						case CheckBinded:
							Log.i(TAG, "UrlType = CheckBinded");
							httpPOST(commandType, CheckBinded, params);
							break;
						case CheckVerifyCode:
							Log.i(TAG, "UrlType = CheckVerifyCode");
							httpPOST(commandType, CheckVerifyCode, params);
							break;
						case BindPhoneAccount:
							Log.i(TAG, "UrlType = BindPhoneAccount");
							httpPOST(commandType, BindPhoneAccount, params);
							break;
						default:
							break;
					}
				}

			});
			localThread.start();
		}
	}
	/**
	 * Main request builder. It checks AppID/AppKey, then connectivity, then builds the form for
	 * the type and sends it on a new thread. A paramNumber of -1 leaves out Index. token is used
	 * only by QRCodeLogin, and uidType only as GetCustomerServicesInfo's QuestionType.
	 */
	public void toolListHttpConnection(Activity paramActivity, ToolListCommandType  paramToolListCommandType, int paramNumber, String token, String uid, String uidType)
	{
		mAct = paramActivity;
		this.commandType = paramToolListCommandType;
		// Each failed check calls the group listener on the calling thread, before any worker
		// starts. A type not named in these chains, such as GetToolListAccount, returns without
		// any callback.
		if (!isApiInfoExists()) {
			if (paramToolListCommandType == ToolListCommandType.GetToollistBanner) {
				onBannerHttpListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			} else if(paramToolListCommandType == ToolListCommandType.GetAnnouncementListMainPage ||
					paramToolListCommandType == ToolListCommandType.GetAnnouncementListSecondPage){
				onBoardHttpListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			} else if(paramToolListCommandType == ToolListCommandType.GetCustomerServicePage ||
			paramToolListCommandType == ToolListCommandType.CSQuestionType ||
			paramToolListCommandType == ToolListCommandType.GetCustomerServicesInfo ||
			paramToolListCommandType == ToolListCommandType.CSUploadPicture ||
			paramToolListCommandType == ToolListCommandType.CheckBinded){
				onSuggestHttpListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			} else if(paramToolListCommandType == ToolListCommandType.GetMemberListItemTitle ||
					paramToolListCommandType == ToolListCommandType.FastLogin ||
					paramToolListCommandType == ToolListCommandType.CheckSurvey){
				onMemberHttpListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.QRCodeLogin ){
				onQRCodeLoginListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.MailIsCheck ){
				onMailIsCheckListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.GetMail ){
				onGetMailListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.MailBox ){
				onMailBoxListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.MailDelete ){
				onMailDeleteListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.GetVIPGiftListInfo ){
				onToolVIPListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.VIPStoreLink ){
				onVIPStoreListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.PreLoginModal ){
				onPreLoginListener.onEvent(-501, "Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			return;//appID, appKey錯誤
		}
		// A network failure is reported as -500 in the same way, again only for the listed types.
		if (!isInternetAvailable())
		{
			if (paramToolListCommandType == ToolListCommandType.GetToollistBanner) {
				onBannerHttpListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			} else if(paramToolListCommandType == ToolListCommandType.GetAnnouncementListMainPage ||
					paramToolListCommandType == ToolListCommandType.GetAnnouncementListSecondPage){
				onBoardHttpListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.GetCustomerServicePage ||
					paramToolListCommandType == ToolListCommandType.CSQuestionType ||
					paramToolListCommandType == ToolListCommandType.GetCustomerServicesInfo ||
					paramToolListCommandType == ToolListCommandType.CSUploadPicture ||
					paramToolListCommandType == ToolListCommandType.CheckBinded){
				onSuggestHttpListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			} else if(paramToolListCommandType == ToolListCommandType.GetMemberListItemTitle ||
					paramToolListCommandType == ToolListCommandType.FastLogin ||
					paramToolListCommandType == ToolListCommandType.CheckSurvey){
				onMemberHttpListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.QRCodeLogin ){
				onQRCodeLoginListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.MailIsCheck ){
				onMailIsCheckListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.GetMail ){
				onGetMailListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.MailBox ){
				onMailBoxListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.MailDelete ){
				onMailDeleteListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.GetVIPGiftListInfo ){
				onToolVIPListener.onEvent(-500,"Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.VIPStoreLink ){
				onVIPStoreListener.onEvent(-500,"Appid or Appkey error", "",paramToolListCommandType.getIntValue());
			}
			else if(paramToolListCommandType == ToolListCommandType.PreLoginModal ){
				onPreLoginListener.onEvent(-500,"網路連線失敗", "",paramToolListCommandType.getIntValue());
			}
			return;
		}

		// Both maps are replaced on every call; qrcodeParams stays empty except for QRCodeLogin.
		qrcodeParams = new HashMap<String, String>();
		params = new HashMap<String, String>();

		// Fields every type sends. For example, paramNumber 3 adds Index=3, while -1 adds nothing.
		params.put("AppID",AuthHttpClient.AppID);
		params.put("OSType", OSTYPE);
		params.put("PackageName", NPUtil.getPackgetName(act));
		params.put("Language",NPUtil.getCurrentLocale(act).toString());
		if(paramNumber != -1)
			params.put("Index", Integer.toString(paramNumber));
		// Each branch below adds the fields and signature its endpoint expects. A type with no
		// branch, such as GetAnnouncementListSecondPage or PreLoginModal, sends only the common
		// fields.
		if( paramToolListCommandType ==  ToolListCommandType.VIPStoreLink){
			params.put("GameUID", LocalData.getNPGameUid(mAct,true));
			params.put("DBVersion", "3");
			// The Google Play OpenID takes precedence over the FB one. If neither is stored,
			// OpenID, OpenIDChannel and sign are all left out. Both halves of each condition test
			// the same thing: a non-empty string.
			if( LocalData.getOpenID(act,false).compareTo("") != 0 && LocalData.getOpenID(act,false).length()!=0){
				params.put("OpenID", LocalData.getOpenID(act,true));
				params.put("OpenIDChannel", "GooglePlay");
				// sign is the MD5 of AppID, AppKey, game UID, the DBVersion '3' and the OpenID
				// joined with no separator. For ids A, K, G and O this is MD5('AKG3O').
				params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPGameUid(mAct,true) + "3" + LocalData.getOpenID(act,true)));
			}else if( LocalData.getFBOpenID(act,false).compareTo("") != 0 && LocalData.getFBOpenID(act,false).length()!=0){
				params.put("OpenID", LocalData.getFBOpenID(act,true));
				params.put("OpenIDChannel", "FB");
				params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPGameUid(mAct,true) + "3" + LocalData.getFBOpenID(act,true)));
			}
		}
		else if( paramToolListCommandType ==  ToolListCommandType.GetVIPGiftListInfo){
			params.put("UID", LocalData.getNPUid(mAct,true));
			params.put("Account", LocalData.getAccount(mAct,true));
			params.put("DBVersion", "3");
			if( LocalData.getOpenID(act,false).compareTo("") != 0 && LocalData.getOpenID(act,false).length()!=0){
				params.put("OpenID", LocalData.getOpenID(act,true));
				params.put("OpenIDChannel", "GooglePlay");
				// The gift-list signature uses a different order: AppID, channel name, OpenID,
				// '3', member UID, AppKey. For A, O, U and K this is MD5('AGooglePlayO3UK').
				params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + "GooglePlay" + LocalData.getOpenID(act,true) + "3" + LocalData.getNPUid(mAct,true) + AuthHttpClient.AppKey));
			}else if( LocalData.getFBOpenID(act,false).compareTo("") != 0 && LocalData.getFBOpenID(act,false).length()!=0){
				params.put("OpenID", LocalData.getFBOpenID(act,true));
				params.put("OpenIDChannel", "FB");
				params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + "FB" +	LocalData.getFBOpenID(act,true) + "3" + LocalData.getNPUid(mAct,true) + AuthHttpClient.AppKey));
			}
		}
		else if( paramToolListCommandType ==  ToolListCommandType.GetCustomerServicePage){
			// The customer-service page uses the same OpenID choice and sign layout as
			// VIPStoreLink, plus server and role ids taken from NPPlayGameSDK.
			params.put("Uid", LocalData.getNPGameUid(mAct,true));
			params.put("Serverid", NPPlayGameSDK.toollistServerID);
			params.put("Role", NPPlayGameSDK.toollistRoleID);
			//sign加DBVersion
			params.put("DBVersion", "3");
			if( LocalData.getOpenID(act,false).compareTo("") != 0 && LocalData.getOpenID(act,false).length()!=0){
				params.put("OpenID", LocalData.getOpenID(act,true));
				params.put("OpenIDChannel", "GooglePlay");
				params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPGameUid(mAct,true) + "3" + LocalData.getOpenID(act,true)));
			}else if( LocalData.getFBOpenID(act,false).compareTo("") != 0 && LocalData.getFBOpenID(act,false).length()!=0){
				params.put("OpenID", LocalData.getFBOpenID(act,true));
				params.put("OpenIDChannel", "FB");
				params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPGameUid(mAct,true) + "3" + LocalData.getFBOpenID(act,true)));
			}
		}
		else if( paramToolListCommandType == ToolListCommandType.QRCodeLogin){
			// Here the FB OpenID is checked first, the reverse of the branches above. If neither
			// is stored, it still sends GooglePlay with whatever getOpenID returns.
			if( LocalData.getFBOpenID(mAct,false).compareTo("") != 0 && LocalData.getFBOpenID(mAct,false).length()!=0){
				params.put("OpenIDChannel", "FB");
				params.put("OpenID", LocalData.getFBOpenID(mAct,true));
			} else{
				params.put("OpenIDChannel", "GooglePlay");
				params.put("OpenID", LocalData.getOpenID(mAct,true));
			}
			params.put("Account", LocalData.getAccount(mAct,true));
			params.put("UID", LocalData.getNPGameUid(mAct,true));
			params.put("OSVersion", "Android API level "+NPUtil.getOSVersion());
			params.put("DeviceID", AuthHttpClient.ADVERT_ID);
			params.put("Token", AuthHttpClient.TOKEN_ID);
			params.put("QRToken", token);
			// Sign is the MD5 of AppID, account, game UID, the QR token and AppKey concatenated.
			// It is computed before the joining below, so it travels inside the encrypted Data
			// string.
			params.put("Sign", NPUtil.MD5(AuthHttpClient.AppID + LocalData.getAccount(mAct,true) + LocalData.getNPGameUid(mAct,true) + token + AuthHttpClient.AppKey));
			//參數串接成 key=value&... 後加密
			String dataParameter = "";
			// Joins every entry as key=value&. HashMap gives no fixed order, so field order can
			// vary; {A=1, B=2} may give 'A=1&B=2&', which is trimmed to 'A=1&B=2' below.
			for( String key: params.keySet()){
				String keyValue = key+"="+params.get(key)+"&";
				dataParameter += keyValue;
			}

			if(dataParameter.isEmpty() == false )
				dataParameter = deleteLastChar(dataParameter);
			NPGameLog.i(TAG,  "未加密 參數: KEY = Data , Value = " + dataParameter);
			try
			{
				// The joined string is encrypted with LocalData.encryptTest and AES_KEY. If that
				// throws, the exception is only logged and Data carries the unencrypted string.
				dataParameter = LocalData.encryptTest(dataParameter, AES_KEY);
				NPGameLog.i(TAG,  "加密後 參數: KEY = Data , Value = " + dataParameter);
			}
			catch( Exception ex) {
				Log.d(TAG, ex.toString());
			}
			//以Data為參數帶入
			qrcodeParams.put("Data",dataParameter);
		}

		else if( paramToolListCommandType == ToolListCommandType.CSQuestionType){
			// CSQuestionType and GetCustomerServicesInfo post to the same URL: PageName 1 with
			// QuestionType 0 here, against PageName 2 with the caller's uidType below.
			params.put("Uid", LocalData.getNPGameUid(mAct,true));
			params.put("DBVersion", "3");
			params.put("PageName", "1");
			params.put("QuestionType", "0");
			params.put("ServerID", NPPlayGameSDK.toollistServerID);
			params.put("RoleID",   NPPlayGameSDK.toollistRoleID);
		}
		else if( paramToolListCommandType == ToolListCommandType.GetCustomerServicesInfo){
			params.put("Uid", LocalData.getNPGameUid(mAct,true));
			params.put("DBVersion", "3");
			params.put("PageName", "2");
			params.put("ServerID", NPPlayGameSDK.toollistServerID);
			params.put("RoleID",   NPPlayGameSDK.toollistRoleID);
			params.put("QuestionType",  uidType);
		}
		else if( paramToolListCommandType == ToolListCommandType.CheckBinded){
			// CheckBinded from this overload sends only the game UID besides the common fields,
			// whereas the phone-binding overload sends whatever its arguments supply.
			params.put("UID", LocalData.getNPGameUid(mAct,true));
		}

		else if(paramToolListCommandType == ToolListCommandType.GetAnnouncementListMainPage  ||
				paramToolListCommandType == ToolListCommandType.FastLogin){
			// The announcement main page and FastLogin use the member UID from getNPUid, not the
			// game UID, and sign MD5(AppID + AppKey + UID).
			params.put("UID", LocalData.getNPUid(mAct,true));
			params.put("Role", NPPlayGameSDK.toollistRoleID);
			params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPUid(mAct,true)));
		}
		else if(paramToolListCommandType == ToolListCommandType.GetToollistBanner){
			params.put("ToolListVersion", "3");
		}

		else if( paramToolListCommandType == ToolListCommandType.GetMail){
			// Timestamp is the current time in milliseconds, as text. sign is MD5(AppID + AppKey +
			// UID + Timestamp + AppKey), with AppKey appearing twice. The MailBox and MailDelete
			// branches build it the same way.
			String timeStamp = String.valueOf(System.currentTimeMillis());
			params.put("Timestamp", timeStamp);
			params.put("UID", LocalData.getNPUid(mAct,true));
			params.put("MailType", "0");
			params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPUid(mAct,true) + timeStamp + AuthHttpClient.AppKey));
		}
		else if( paramToolListCommandType == ToolListCommandType.MailBox){
			// MailBoxId comes from LocalData here, whereas the GET builder MailBoxData takes it as
			// an argument.
			String timeStamp = String.valueOf(System.currentTimeMillis());
			params.put("MailBoxId", LocalData.getMailBoxId(mAct,true));
			params.put("UID", LocalData.getNPUid(mAct,true));
			params.put("Timestamp", timeStamp);
			params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPUid(mAct,true) + timeStamp + AuthHttpClient.AppKey));
		}
		else if( paramToolListCommandType == ToolListCommandType.MailDelete){
			String timeStamp = String.valueOf(System.currentTimeMillis());
			params.put("MailBoxId", LocalData.getMailBoxId(mAct,true));
			params.put("UID", LocalData.getNPUid(mAct,true));
			params.put("Timestamp", timeStamp);
			params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPUid(mAct,true) + timeStamp + AuthHttpClient.AppKey));
		}
		for( String key: params.keySet()){
			NPGameLog.i(TAG,  " 參數: KEY = " + key + " , Value = " + params.get(key));
		}

		// The thread reads this request's own type and parameters, which a later request can't change.
		final ToolListCommandType commandType = this.commandType;
		final Map<String, String> params = this.params;
		final Map<String, String> qrcodeParams = this.qrcodeParams;
		// Runs the request off the calling thread. The switch maps each type to its URL, and
		// results reach the listeners through httpPostHandler.
		Thread localThread = new Thread(new Runnable()
		{
			public void run()
			{
				isNetWorking = true;
				switch (commandType) {
					case GetToollistBanner:

						Log.i(TAG, "UrlType = GetToollistBanner");
						httpPOST(commandType, GetToollistBannerUrl, params);
						break;
					case GetAnnouncementListMainPage:
						Log.i(TAG, "UrlType = GetAnnouncementListMainPage");
						httpPOST(commandType, GetAnnouncementListMainPageUrl, params);
						break;
					case GetAnnouncementListSecondPage:
						Log.i(TAG, "UrlType = GetAnnouncementListSecondPage");
						httpPOST(commandType,GetAnnouncementListSecondPageUrl,params);
						break;
					case GetCustomerServicePage:
						Log.i(TAG,"UrlType = GetCustomerServicePage");
						httpPOST(commandType,GetCustomerServicePageUrl,params);
						break;
					case GetToolListAccount:
						Log.i(TAG, "UrlType = GetToolListAccount");
						httpPOST(commandType,GetToolListAccountUrl, params);
						break;
					case PreLoginModal:
						Log.i(TAG, "UrlType = PreLoginModal");
						httpPOST(commandType, PreLoginModal_Get, params);
						break;
					case GetMail:
						Log.i(TAG, "UrlType = GetMail");
						httpPOST(commandType,GetMailUrl,params);
						break;
					case MailBox:
						Log.i(TAG, "UrlType = MailBox");
						httpPOST(commandType,MailBoxUrl,params);
						break;
					case MailDelete:
						Log.i(TAG, "UrlType = MailDelete");
						httpPOST(commandType,MailDeleteUrl,params);
						break;
					case QRCodeLogin:
						Log.i(TAG, "UrlType = QRCodeLogin");
						// QRCodeLogin sends qrcodeParams, which holds only the Data field, instead
						// of params.
						httpPOST(commandType,QRCodeLoginUrl,qrcodeParams);
						break;
					case GetVIPGiftListInfo:
						Log.i(TAG, "UrlType = GetVIPGiftListInfo");
						httpPOST(commandType,GiftListInfoUrl,params);
						break;
					case VIPStoreLink:
						Log.i(TAG, "UrlType = VIPStoreLink");
						httpPOST(commandType,VIPStoreLinkUrl,params);
						break;
					// CheckSurvey and FastLogin do not post here. They first look up the web
					// account, and the POST happens later on another thread, only if that lookup
					// reports 1.
					case CheckSurvey:
						Log.i(TAG, "UrlType = CheckSurvey");
						npUserSurvey(params);
						break;
					case FastLogin:
						Log.i(TAG, "UrlType = FastLoginUrl");
						fastLogin(params);
						break;
					case CSQuestionType:
						Log.i(TAG,"UrlType = CSQuestionType");
						httpPOST(commandType,CSQuestionTypeUrl,params);
						break;
					case GetCustomerServicesInfo:
						Log.i(TAG,"UrlType = GetCustomerServicesInfo");
						httpPOST(commandType,CSQuestionTypeUrl,params);
						break;
					case CheckBinded:
						Log.i(TAG, "UrlType = CheckBinded");
						httpPOST(commandType, CheckBinded, params);
						break;
					// Types with no case, such as MailIsCheck, GetMemberListItemTitle or
					// CSUploadPicture, reach here and send nothing.
					default:
						break;
				}
			}
		});
		localThread.start();
	}

	/**
	 * Drops the final character, used here for the trailing '&', so 'a=1&' becomes 'a=1'. Null or
	 * empty input is returned unchanged.
	 */
	private static String deleteLastChar(String str) {
		if (str != null && str.length() > 0 ) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	/**
	 * Asks NPPlayGameSDK for the stored web account, then posts FastLogin with Account and
	 * Password added to the request's own params map. A result of -11 shows a dialog and any code
	 * other than 1 is only logged; in both cases the member listener gets no callback.
	 */
	private void fastLogin(final Map<String, String> params)
	{
		NPPlayGameSDK.getInstance().getWebAccountLoginForFastLogin(mAct, new NPPlayGameSDK.onWebAccountLoginListener()
		{
			@Override
			public void event(int resultCode, String message, final Bundle data) {
				switch (resultCode) {
					case -11:
						showFastLoginErrorDialog(NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
						break;
					case 1:
						// httpPOST blocks on the network, so it is started on a new thread instead
						// of running inside the callback.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The Bundle key is spelled PassWord, while the form field is
								// Password.
								String account = data.getString("Account");
								String password = data.getString("PassWord");
								params.put("Account", account);
								params.put("Password", password);
								httpPOST(ToolListCommandType.FastLogin, FastLoginUrl, params);
							}
						}).start();
						break;
					default:
						NPGameLog.d(TAG, "Web LoginFail code : " + resultCode + " " + message);
						break;
				}
			}
		});
	}
	/**
	 * Uses the same web-login step as fastLogin, but on success it builds a signed survey request
	 * and posts it to SurveyUrl as CheckSurvey. processToolBackData reads that reply's status from
	 * the Code key.
	 */
	private void npUserSurvey(final Map<String, String> params)
	{
		NPPlayGameSDK.getInstance().getWebAccountLoginForFastLogin(this.mAct, new NPPlayGameSDK.onWebAccountLoginListener()
		{
			@Override
			public void event(int resultCode, String message, final Bundle data)
			{
				switch (resultCode) {
					case -11:
						showFastLoginErrorDialog(NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
						break;
					case 1:
						new Thread(new Runnable() {
							@Override
							public void run() {
								String account = data.getString("Account");
								String password = data.getString("PassWord");
								String timestamp = String.valueOf(System.currentTimeMillis());
								// sign is MD5 of AppID, AppKey, the timestamp, the fixed literal
								// 'vendor' and AppKey again; the same timestamp string is also
								// sent as Timestamp.
								params.put("sign", NPUtil.MD5( AuthHttpClient.AppID + AuthHttpClient.AppKey + timestamp + "vendor" + AuthHttpClient.AppKey));
								params.put("UID", LocalData.getNPUid(act,true));
								params.put("Account", account);
								params.put("Password", password);
								// ClientIP is the device's first non-loopback IPv4 address, or
								// 'Unknow' when none is found.
								params.put("ClientIP", getIPAddress(true));
								params.put("Timestamp", timestamp);
								params.put("UrlType", "Question");
								httpPOST(ToolListCommandType.CheckSurvey, SurveyUrl, params);
							}
						}).start();
						break;
					default:
						NPGameLog.d(TAG, "Web LoginFail code : " + resultCode + " " + message);
						break;
				}
			}
		});
	}
	/**
	 * Shows a one-button dialog with the given text on mAct; the button listener does nothing
	 * itself. Bundle keys 'content' and 'canterbtn' are the names NPDialogFragment is given here.
	 */
	private void showFastLoginErrorDialog(String paramString)
	{
		NPDialogFragment NPDialog = new NPDialogFragment();
		Bundle localBundle = new Bundle();
		localBundle.putString("content", paramString);
		localBundle.putString("canterbtn", NPToolUtils.getStringFromXml(this.mAct, "to_browser_btn_1"));
		NPDialog.setArguments(localBundle);
		NPDialog.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener()
		{
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {

			}
		});
		NPDialog.show(mAct.getFragmentManager(), "TAG");
	}
	/**
	 * Routes an error to the listener for the command type's group, with an empty data string; a
	 * type that matches no branch gets no callback. The VIP main title, qualifications and
	 * discount info types share onToolVIPListener with the gift list.
	 */
	private void processErrorState(int errorCode, int type, String errorStr)
	{
		if (type == ToolListCommandType.GetToollistBanner.getIntValue()) {
			onBannerHttpListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.GetAnnouncementListMainPage.getIntValue() ||
				type == ToolListCommandType.GetAnnouncementListSecondPage.getIntValue()){
			onBoardHttpListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type== ToolListCommandType.GetCustomerServicePage.getIntValue() ||
				type == ToolListCommandType.CSQuestionType.getIntValue() ||
				type == ToolListCommandType.GetCustomerServicesInfo.getIntValue() ||
				type == ToolListCommandType.CSUploadPicture.getIntValue() ||
				type == ToolListCommandType.CheckBinded.getIntValue()){
			onSuggestHttpListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type== ToolListCommandType.GameToolsVVIPMainTitle.getIntValue() ||
				type == ToolListCommandType.GetVIPMemberQualifications.getIntValue() ||
				type == ToolListCommandType.GameToolsVVIPNewDiscountInfo.getIntValue()){
			onToolVIPListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.MailIsCheck.getIntValue()){
			onMailIsCheckListener.onEvent(errorCode, errorStr, "", type);
		}else if(type == ToolListCommandType.GetMail.getIntValue()){
			onGetMailListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.MailBox.getIntValue()){
			onMailBoxListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.MailDelete.getIntValue()){
			onMailDeleteListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.GetVIPGiftListInfo.getIntValue()){
			onToolVIPListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.VIPStoreLink.getIntValue()){
			onVIPStoreListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type== ToolListCommandType.GetMemberListItemTitle.getIntValue() ||
				type == ToolListCommandType.FastLogin.getIntValue() ||
				type == ToolListCommandType.CheckSurvey.getIntValue()){
			onMemberHttpListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.QRCodeLogin.getIntValue()){
			onQRCodeLoginListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.CheckVerifyCode.getIntValue() ||
				type == ToolListCommandType.BindPhoneAccount.getIntValue()){
			onPREHttpListener.onEvent(errorCode, errorStr, "", type);
		}
		else if(type == ToolListCommandType.PreLoginModal.getIntValue()){
			onPreLoginListener .onEvent(errorCode, errorStr, "", type);
		}
	}

	/**
	 * Parses the body as JSON, reads an integer status from a key that depends on the endpoint,
	 * and passes it with the raw body to the group listener. Most replies use 'Status'. The mail,
	 * CheckBinded and qualification replies use 'code', and CheckSurvey uses 'Code'. The
	 * phone-binding replies also pass their 'msg' text in place of the fixed message.
	 */
	private void processToolBackData(int cmdType,String cmdStr){
		try{
			Log.i("NPToolNetWork", "qa");
			JSONObject jsonResponse = new JSONObject(cmdStr);
			Log.i(TAG, "toolListCommandType : " + cmdType);
			if (cmdType == ToolListCommandType.GetToollistBanner.getIntValue())
			{
			    // getString followed by parseInt accepts both "Status":"1" and "Status":1, each
			    // giving code 1. A non-numeric value throws and ends in the catch below.
			    int code = Integer.parseInt(jsonResponse.getString("Status"));
			    Log.i(TAG, "code : " + code);
			    onBannerHttpListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GetAnnouncementListMainPage.getIntValue() ||
					cmdType == ToolListCommandType.GetAnnouncementListSecondPage.getIntValue()){
			       int code = Integer.parseInt(jsonResponse.getString("Status"));
			       Log.i(TAG, "code : " + code);
			       onBoardHttpListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}else if(cmdType== ToolListCommandType.GetCustomerServicePage.getIntValue() ||
					cmdType == ToolListCommandType.CSQuestionType.getIntValue() ||
					cmdType == ToolListCommandType.GetCustomerServicesInfo.getIntValue() ||
					cmdType == ToolListCommandType.CSUploadPicture.getIntValue())
			{
			       int code = Integer.parseInt(jsonResponse.getString("Status"));
				   Log.i(TAG, "code : " + code);
			       onSuggestHttpListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}else if(cmdType  == ToolListCommandType.CheckBinded.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("code"));
				Log.i(TAG, "code : " + code);
				onSuggestHttpListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GetMemberListItemTitle.getIntValue()||
					cmdType == ToolListCommandType.FastLogin.getIntValue()){
			    int code = Integer.parseInt(jsonResponse.getString("Status"));
			    Log.i(TAG, "code : " + code);
			    onMemberHttpListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.CheckSurvey.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Code"));
				Log.i(TAG, "code : " + code);
				onMemberHttpListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GameToolsVVIPMainTitle.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Status"));
				Log.i(TAG, "code : " + code);
				onToolVIPListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GetVIPMemberQualifications.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("code"));
				Log.i(TAG, "code : " + code);
				onToolVIPListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GameToolsVVIPNewDiscountInfo.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Status"));
				Log.i(TAG, "code : " + code);
				onToolVIPListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GetMail.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("code"));
				Log.i(TAG, "code : " + code);
				onGetMailListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.MailBox.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("code"));
				Log.i(TAG, "code : " + code);
				onMailBoxListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.MailDelete.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("code"));
				Log.i(TAG, "code : " + code);
				onMailDeleteListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.MailIsCheck.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("code"));
				Log.i(TAG, "code : " + code);
				onMailIsCheckListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.GetVIPGiftListInfo.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Status"));
				Log.i(TAG, "code : " + code);
				onToolVIPListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.VIPStoreLink.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Status"));
				Log.i(TAG, "code : " + code);
				onVIPStoreListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.PreLoginModal.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Status"));
				Log.i(TAG, "code : " + code);
				onPreLoginListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.QRCodeLogin.getIntValue()){
				int code = Integer.parseInt(jsonResponse.getString("Status"));
				Log.i(TAG, "code : " + code);
				onQRCodeLoginListener.onEvent(code,"連線回傳", cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.CheckVerifyCode.getIntValue()){
				int code = jsonResponse.getInt("code");
				String msg = jsonResponse.getString("msg");
				Log.d(TAG, "code = " + code);
				onPREHttpListener.onEvent(code,msg, cmdStr,cmdType);
			}
			else if(cmdType == ToolListCommandType.BindPhoneAccount.getIntValue()){
				int code = jsonResponse.getInt("code");
				String msg = jsonResponse.getString("msg");
				Log.d(TAG, "code = " + code);
				onPREHttpListener.onEvent(code,msg, cmdStr,cmdType);
			}
			else if(cmdType == NPVIPCommandType.FianlCheckBinded.getIntValue()){
				int code = jsonResponse.getInt("code");
				String msg = jsonResponse.getString("msg");
				Log.d(TAG, "code = " + code);
				onPREHttpListener.onEvent(code,msg, cmdStr,cmdType);
			}
		}
		    catch(Exception ex){
			   // A parse error, a missing key, or an exception thrown by a success listener
			   // becomes a -1000 error callback carrying the exception text. A second failure
			   // there is only logged.
			   Log.d(TAG, "Exception = " + ex.toString());
			   try
			   {
				   processErrorState(-1000, cmdType, ex.toString());
			   }
			   catch (Exception errorEx)
			   {
				   Log.d(TAG, "Exception = " + errorEx.toString());
			   }
		}

	}
	/**
	 * Copies the whole stream into a byte array in 8 KiB chunks and closes the input when done.
	 * Returns null on a read error.
	 */
	private byte[] getBytesByInputStream(InputStream inputStream) {
		BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		BufferedOutputStream bufferedOutput = new BufferedOutputStream(byteOutput);
		byte[] buffer = new byte[8192];
		try
		{
			while (true)
			{
				int bytesRead = bufferedInput.read(buffer);
				// read returns -1 at end of stream and 0 only for an empty buffer, so stopping on
				// <= 0 ends the copy at end of stream.
				if (bytesRead <= 0) {
					break;
				}
				bufferedOutput.write(buffer, 0, bytesRead);
			}
			bufferedOutput.flush();
			byte[] bytes = byteOutput.toByteArray();
			return bytes;
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				bufferedOutput.close();
			}
			catch (IOException closeEx)
			{
				closeEx.printStackTrace();
			}
			try
			{
				bufferedInput.close();
			}
			catch (IOException closeEx)
			{
				closeEx.printStackTrace();
			}
		}
	}
	/**
	 * Blocking GET on the worker thread, with 15-second connect and read timeouts. The body's
	 * lines are joined without separators, since readLine strips them. The outcome goes to
	 * httpGetHandler with the same Code 1/2/3 scheme that httpPOST uses.
	 */
	private void httpGET(ToolListCommandType paramToolListCommandType, String paramUrl)
	{
		String httpUrl = paramUrl;
		Log.i(TAG, paramToolListCommandType + " httpGET start");
		HttpURLConnection urlconnection = null;
		try
		{
			if ((!NPPlayGameSDK.sslStatus) && (httpUrl.contains("https")))
				httpUrl = httpUrl.replace("https", "http");
			URL localURL = new URL(httpUrl);
			urlconnection = (HttpURLConnection)localURL.openConnection();
			urlconnection.setReadTimeout(15000);
			urlconnection.setConnectTimeout(15000);
			// getResponseCode performs the request; only 200 is treated as success.
			if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream inputstream = urlconnection.getInputStream();
				BufferedReader bufferedreader = new BufferedReader(
						new InputStreamReader(inputstream));
				StringBuffer stringbuffer = new StringBuffer();
				String line = "";
				while ((line = bufferedreader.readLine()) != null)
				{

					stringbuffer.append(line);

				}
				bufferedreader.close();
				inputstream.close();
				AuthHttpClient.isNetWorking = false;
				String responseBody = stringbuffer.toString();
				Message resultMessage = new Message();
				Bundle resultBundle = new Bundle();
				resultBundle.putInt("Code", 1);
				resultBundle.putString("ToolValue", responseBody);
				resultBundle.putInt("ToolType", paramToolListCommandType.getIntValue());
				resultMessage.setData(resultBundle);
				httpGetHandler.sendMessage(resultMessage);

			}

			else
			{
				Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");
				Message statusErrorMessage = new Message();
				Bundle statusErrorBundle = new Bundle();
				statusErrorBundle.putInt("Code", 2);
				// Unlike httpPOST, the status text is stored under ToolValue, the key
				// httpGetHandler reads for errors, for example 'Get Error : 404'.
				statusErrorBundle.putString("ToolValue","Get Error : " + urlconnection.getResponseCode());
				statusErrorBundle.putInt("ToolType",paramToolListCommandType.getIntValue());
				statusErrorMessage.setData(statusErrorBundle);
				httpGetHandler.sendMessage(statusErrorMessage);
			}
		}

		catch (Exception httpGetExcept)
		{
			httpGetExcept.printStackTrace();
			Log.i(TAG,"Exception : " + httpGetExcept.toString());
			Message exceptionMessage = new Message();
			Bundle exceptionBundle = new Bundle();
			exceptionBundle.putInt("Code", 3);
			exceptionBundle.putString("ToolValue", "Get Exception : " + httpGetExcept.toString());
			exceptionBundle.putInt("ToolType", paramToolListCommandType.getIntValue());
			exceptionMessage.setData(exceptionBundle);
			httpGetHandler.sendMessage(exceptionMessage);
		}
		finally
		{
			// Runs on every path, so the connection is released and AuthHttpClient's flag is
			// cleared even after an exception.
			if(urlconnection != null)
				urlconnection.disconnect();
			AuthHttpClient.isNetWorking = false;
			Log.i(TAG, paramToolListCommandType + " httpGET end");
		}

	}
	/**
	 * Same dispatch as httpPostHandler, except that error texts are read from ToolValue to match
	 * what httpGET stores.
	 */
	Handler httpGetHandler =new Handler()
	{
		public void handleMessage(Message msg)
		{
			int code = msg.getData().getInt("Code");
			switch (code)
			{
				case 1:

					int toolType = msg.getData().getInt("ToolType");
					String toolValue = msg.getData().getString("ToolValue");
					NPGameLog.i("ToollistLog", "cmdstr = " + toolValue);
					try
					{
						processToolBackData(toolType, toolValue);
						System.out.println("getDtaFromJSON--------");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 2:
					processErrorState(Integer.parseInt("-1001"),
							msg.getData().getInt("ToolType"), msg
									.getData().getString("ToolValue"));
					break;
				case 3:
					processErrorState(Integer.parseInt("-1000"), msg
									.getData().getInt("ToolType"), msg.getData()
									.getString("ToolValue"));
					break;
				default:
					processErrorState(Integer.parseInt("-100099"), -1, "error");
					break;
			}

		}
	};


	/**
	 * Builds a GET URL by appending name=value pairs to MailIsCheckUrl as they are, without URL
	 * encoding, then runs httpGET on a new thread. The reply reaches onMailIsCheckListener through
	 * httpGetHandler and processToolBackData. The GET builders below follow the same pattern.
	 */
	public void getMailIsCheckData(){
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(MailIsCheckUrl);
		EncodeStr.append("AppID=");
		EncodeStr.append(AuthHttpClient.AppID);
		EncodeStr.append("&");
		EncodeStr.append("UID=");
		EncodeStr.append(LocalData.getNPUid(act,true));
		EncodeStr.append("&");
		EncodeStr.append("Language=");
		EncodeStr.append(NPUtil.getCurrentLocale(act).toString());
		NPGameLog.d(TAG, "get url = "+EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{

			@Override
			public void run()
			{
				NPVIPHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.MailIsCheck, EncodeStr.toString());
			}

		};
		new Thread(runHttpGet).start();

	}

	/**
	 * The mailBoxId argument is appended as is, under the lower-case name mailBoxId, with no AppID
	 * or UID in the query.
	 */
	public void MailBoxData(final String mailBoxId){
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(MailBoxUrl);
		EncodeStr.append("Language=");
		EncodeStr.append(NPUtil.getCurrentLocale(act).toString());
		EncodeStr.append("&");
		EncodeStr.append("mailBoxId=");
		EncodeStr.append( mailBoxId);
		NPGameLog.d(TAG, "get url = "+EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{
			@Override
			public void run()
			{
				NPVIPHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.MailBox, EncodeStr.toString());
			}
		};
		new Thread(runHttpGet).start();
	}

	/**
	 * The query carries AppID, OSType, the caller's PreAppID, the member UID and Language; the
	 * reply goes to onPreLoginListener through the PreLoginModal type.
	 */
	public void queryPREDialogData(final String preAppId){
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(PreLoginModal_Get);
		EncodeStr.append("AppID=");
		EncodeStr.append(AuthHttpClient.AppID);
		EncodeStr.append("&");
		EncodeStr.append("OSType=");
		EncodeStr.append(OSTYPE);
		EncodeStr.append("&");
		EncodeStr.append("PreAppID=");
		EncodeStr.append(preAppId);
		EncodeStr.append("&");
		EncodeStr.append("UID=");
		EncodeStr.append(LocalData.getNPUid(act,true));
		EncodeStr.append("&");
		EncodeStr.append("Language=");
		EncodeStr.append(NPUtil.getCurrentLocale(act).toString());
		NPGameLog.d(TAG,"get url = "+EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{
			@Override
			public void run()
			{
				NPVIPHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.PreLoginModal, EncodeStr.toString());
			}
		};
		new Thread(runHttpGet).start();
	}

	/**
	 * The query names differ from the POST forms: GameUid for the game UID and OStype for OSTYPE,
	 * with ToolListVersion fixed at 3.
	 */
	public void getGameToolsVVIPMainTitle(){
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(GameToolsVVIPMainTitleUrl);
		EncodeStr.append("AppID=");
		EncodeStr.append(AuthHttpClient.AppID);
		EncodeStr.append("&");
		EncodeStr.append("Language=");
		EncodeStr.append(NPUtil.getCurrentLocale(act).toString());
		EncodeStr.append("&");
		EncodeStr.append("GameUid=");
		EncodeStr.append(LocalData.getNPGameUid(act,true));
		EncodeStr.append("&");
		EncodeStr.append("OStype=");
		EncodeStr.append(OSTYPE);
		EncodeStr.append("&");
		EncodeStr.append("ToolListVersion=");
		EncodeStr.append("3");
		NPGameLog.d(TAG, "get url = "+EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{
			@Override
			public void run()
			{
				AuthHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.GameToolsVVIPMainTitle, EncodeStr.toString());
			}
		};
		new Thread(runHttpGet).start();
	}

	/**
	 * Sends only AppID and the game UID. processToolBackData reads this reply's status from
	 * 'code', unlike the other VIP replies.
	 */
	public void getVIPMemberQualifications(){
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(GetVIPMemberQualificationsUrl);
		EncodeStr.append("AppID=");
		EncodeStr.append(AuthHttpClient.AppID);
		EncodeStr.append("&");
		EncodeStr.append("GameUid=");
		EncodeStr.append(LocalData.getNPGameUid(act, true));
		NPGameLog.d(TAG, "get url = " + EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{
			@Override
			public void run()
			{
				AuthHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.GetVIPMemberQualifications, EncodeStr.toString());
			}
		};
		new Thread(runHttpGet).start();
	}

	/**
	 * Sends only AppID and Language; the reply goes to onToolVIPListener.
	 */
	public void getGameToolsVVIPNewDiscountInfo(){
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(GameToolsVVIPNewDiscountInfoUrl);
		EncodeStr.append("AppID=");
		EncodeStr.append(AuthHttpClient.AppID);
		EncodeStr.append("&");
		EncodeStr.append("Language=");
		EncodeStr.append(NPUtil.getCurrentLocale(act).toString());
		NPGameLog.d(TAG, "get url = "+EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{
			@Override
			public void run()
			{
				AuthHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.GameToolsVVIPNewDiscountInfo, EncodeStr.toString());
			}
		};
		new Thread(runHttpGet).start();
	}
	/**
	 * Builds a signed GET for the gift list. GiftListInfoUrl has no '?', so one is appended here.
	 */
	public void getVIPGiftListInfo() {
		final StringBuilder EncodeStr = new StringBuilder();
		EncodeStr.append(GiftListInfoUrl);
		EncodeStr.append("?");
		EncodeStr.append("Appid=");
		EncodeStr.append(AuthHttpClient.AppID);
		EncodeStr.append("&");
		EncodeStr.append("Language=");
		EncodeStr.append(NPUtil.getCurrentLocale(act).toString());
		EncodeStr.append("&");
		EncodeStr.append("Account=");
		EncodeStr.append(LocalData.getAccount(act, true));
		EncodeStr.append("&");
		EncodeStr.append("OpenID=");
		// OpenID and OpenIDChannel use the same choice as the POST form: Google Play first, then
		// FB. If neither is stored, the query reads 'OpenID=&UID=…' and has no OpenIDChannel.
		if (LocalData.getOpenID(act, false).compareTo("") != 0
				&& LocalData.getOpenID(act, false).length() != 0) {
			EncodeStr.append(LocalData.getOpenID(act, true));
			EncodeStr.append("&");
			EncodeStr.append("OpenIDChannel=");
			EncodeStr.append("GooglePlay");
		} else if (LocalData.getFBOpenID(act, false).compareTo("") != 0
				&& LocalData.getFBOpenID(act, false).length() != 0) {
			EncodeStr.append(LocalData.getFBOpenID(act, true));
			EncodeStr.append("&");
			EncodeStr.append("OpenIDChannel=");
			EncodeStr.append("FB");
		}
		EncodeStr.append("&");
		EncodeStr.append("UID=");
		EncodeStr.append(LocalData.getNPUid(act, true));
		EncodeStr.append("&");
		EncodeStr.append("DBVersion=");
		EncodeStr.append("3");
		EncodeStr.append("&");
		EncodeStr.append("Sign=");
		// The sign uses FB only when there is no Google Play OpenID and an FB one exists.
		// Otherwise it uses the GooglePlay form, MD5(AppID + 'GooglePlay' + OpenID + '3' + UID +
		// AppKey), even when both OpenIDs are empty.
		if (LocalData.getOpenID(act, false).length() == 0
				&& LocalData.getFBOpenID(act, false).length() != 0)
			EncodeStr.append(NPUtil.MD5(AuthHttpClient.AppID + "FB" + LocalData.getFBOpenID(act,true) + "3" + LocalData.getNPUid(act,true) + AuthHttpClient.AppKey));
		else
			EncodeStr.append(NPUtil.MD5(AuthHttpClient.AppID + "GooglePlay" + LocalData.getOpenID(act,true) + "3" + LocalData.getNPUid(act,true) + AuthHttpClient.AppKey));
		NPGameLog.d(TAG, "get url = " + EncodeStr.toString());
		Runnable runHttpGet = new Runnable()
		{
			@Override
			public void run()
			{
				AuthHttpClient.isNetWorking = true;
				httpGET(ToolListCommandType.GetVIPGiftListInfo, EncodeStr.toString());
			}
		};
		new Thread(runHttpGet).start();
	}
	//檔案上傳

	public void postUploadFile(ToolListCommandType  paramToolListCommandType , List<NPImageData> data, Map<String, String> parameters){
		// Uploads images and text fields to CSUploadPictureUrl as one multipart/form-data POST on
		// the calling thread, so it must be called off the main thread, where Android forbids
		// network access. Only entries whose path is an existing regular file are sent. The
		// caller's parameters map is changed in place and gains Appid, Uid and Language. The
		// result goes to httpPostHandler in the same way as httpPOST's, and for CSUploadPicture it
		// reaches onSuggestHttpListener.
		List<String> fileStringList = new ArrayList<String>();
		for(NPImageData item: data){
			File imgFile = new File(item.getPath());
			if(imgFile.isFile()){
				fileStringList.add(item.getPath());
			}
		}
		parameters.put("Appid", AuthHttpClient.AppID);
		parameters.put("Uid", LocalData.getNPUid(act, true));
		parameters.put("Language", NPUtil.getCurrentLocale(this.act).toString());
		for (String text : fileStringList) {
			Log.d(TAG, "picture = " + text);
		}
		for( Map.Entry entry: parameters.entrySet())
			Log.d(TAG, "Key = "+entry.getKey() + " , values = " + entry.getValue());

		// Part framing: each part opens with '--' + boundary + CRLF, and the body ends with '--' +
		// boundary + '--' + CRLF. The boundary must match the one declared in Content-Type.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		try
		{
			URL url = new URL(CSUploadPictureUrl);
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			///Send request
			//傳送的方式
			connection.setRequestMethod("POST");
			//header屬性
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			//設定檔案類型
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			// getOutputStream opens the request body, so every header must be set before this
			// call.
			outputStream = new DataOutputStream( connection.getOutputStream() );

			for( int i=0 ; i<fileStringList.size() ; i++){
				Log.d(TAG,"uri = " + fileStringList.get(i));
				outputStream.writeBytes(twoHyphens + boundary + end);
				// The filename sent is the full local path, and every file is labelled image/jpeg
				// whatever its actual format.
				outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";"+"filename=\"" + fileStringList.get(i) + "\"" + end);
				outputStream.writeBytes("Content-Type: " + "image/jpeg" + end);
				outputStream.writeBytes(end);
				FileInputStream fileInputStream = new FileInputStream(fileStringList.get(i));
				try
				{
				// Copies in chunks of min(available(), 1 MiB), so a 2.5 MiB file typically goes as
				// 1, 1 and 0.5 MiB. A file whose available() is 0 at the start writes no bytes.
				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = 1024*1024;
				//每次最多讀取1MB
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0,bufferSize);
				while(bytesRead>0) {
					outputStream.write(buffer, 0,bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0,bufferSize);
				}
				}
				finally
				{
				fileInputStream.close();
				}
				outputStream.writeBytes(end);
			}
			// Text fields come after the files. Keys are written with writeBytes, which keeps only
			// the low byte of each char, while values are UTF-8 encoded, so only values keep
			// non-ASCII text intact.
			for( Map.Entry entry: parameters.entrySet()){
				outputStream.writeBytes(twoHyphens + boundary + end);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end);
				outputStream.writeBytes(end);
				outputStream.write((entry.getValue() + end).getBytes("UTF-8"));
			}

			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
			// getResponseCode finishes the body, sends the request and waits for the reply.
			int serverResponseCode = connection.getResponseCode();
			String serverLog = connection.getResponseMessage();
			Log.i("uploadFile", "HTTP Response is : "
					+ serverLog + ": " + serverResponseCode);


		/////Receive response

			BufferedReader reader = null;
			// On 200 the response lines are rejoined with CRLF and posted as Code 1. Any other
			// status is posted as Code 2 with the fixed text ending in -100000, not the real
			// status.
			if(serverResponseCode == HttpURLConnection.HTTP_OK){
				reader = new BufferedReader(new InputStreamReader( connection.getInputStream()));
				StringBuilder responseData = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					responseData.append(line+"\r\n");
				}
				Log.d(TAG, "response.toString() = " + responseData.toString());
				String response = responseData.toString();
				Message resultMessage = new Message();
				Bundle resultBundle = new Bundle();
				resultBundle.putInt("Code", 1);
				resultBundle.putInt("ToolType", paramToolListCommandType.getIntValue());
				resultBundle.putString("ToolValue", response);
				resultMessage.setData(resultBundle);
				httpPostHandler.sendMessage(resultMessage);

			}

			else
			{
				Log.i(TAG, "status NO OK");
				Message statusErrorMessage = new Message();
				Bundle statusErrorBundle = new Bundle();
				statusErrorBundle.putInt("Code", 2);
				statusErrorBundle.putInt("ToolType", paramToolListCommandType.getIntValue());
				statusErrorBundle.putString("ToolStatusCode","ServerHttpStatusError : " +  "-100000");
				statusErrorMessage.setData(statusErrorBundle);
				httpPostHandler.sendMessage(statusErrorMessage);
			}

			if (reader != null)
				reader.close();
			outputStream.flush();
			outputStream.close();
		}
		catch( Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, "Upload file to server Exception , Exception : "
					+ ex.toString());

			Message exceptionMessage = new Message();
			Bundle exceptionBundle = new Bundle();
			exceptionBundle.putInt("Code", 3);
			exceptionBundle.putInt("ToolType", paramToolListCommandType.getIntValue());
			exceptionBundle.putString("ToolException", "HttpPostError");
			exceptionMessage.setData(exceptionBundle);
			httpPostHandler.sendMessage(exceptionMessage);
		}
		finally
		{
			// Covers the exception path, where the close above was skipped; disconnect then
			// releases the connection.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception closeEx)
				{
					closeEx.printStackTrace();
				}
			}
			if (connection != null)
				connection.disconnect();
		}
		return;
	}
	/**
	 * Walks every network interface and returns the first non-loopback address of the requested
	 * family. IPv6 results lose their zone suffix, so fe80::1%wlan0 becomes fe80::1. Any
	 * exception, or no match, yields the text 'Unknow'.
	 */
	private String getIPAddress(final boolean useIPv4)
	{
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());

			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone
								// suffix
								return delim < 0 ? sAddr : sAddr
										.substring(0, delim);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("VendorSDK", String.valueOf(e.getMessage()));
		} // for now eat exceptions
		return "Unknow";
	}

	/**
	 * Callback shape shared by the result listeners. code is the server status, or -500, -501,
	 * -1000, -1001 or -100099 for local failures. msg is a fixed text or, for phone-binding
	 * replies, the server's msg. data is the raw body, or empty on errors. paramNumber is the
	 * command type's int value.
	 */
	public static interface OnPreLoginListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnToolVIPListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnVIPStoreListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnMailDeleteListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnMailBoxListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnMailStateListener{
		void onEvent(int code, String msg);
	}

	public static interface OnGetMailListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnMailIsCheckListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnQRCodeLoginListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnMemberHttpListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnSuggestHttpListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnBoardHttpListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnBannerHttpListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}

	public static interface OnPREHttpListener{
		void onEvent(int code, String msg, String data,int paramNumber);
	}
}
