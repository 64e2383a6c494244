/*
 * Sends signed HTTP requests for Adjust-related SDK calls. One is a GET that asks the server for a
 * mode; the other is a form-encoded POST that uploads stored attribution data. Each public entry
 * point builds the request, starts a new Thread that calls httpGET or httpPOST, and that worker
 * posts a Message carrying a status code and the response body to a Handler. The Handler parses
 * the JSON and reports the result to the listener registered for that request kind. Two static
 * flags are shared across instances: isNetWorking is true while a worker runs, and adjustmodelog
 * turns off most logging after the first mode reply is handled.
 */
package com.aldatia.niceplayevent;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class sendHttpClient {
	
private static final String ApiUrl = "https://api.sdkvendor.example/api/AldaTiaOpenIDMemberLoginV2";
/**
 * Target of the POST built by ADJustTrackerInfo(); being public and static, it can be repointed
 * for every instance at once.
 */
public static String ADJustTrackerInfo = "https://api-sdk.sdkvendor.example/api/ADJustTrackerInfo/Add"; //送出Adjust資訊
/**
 * Ends with "?" because AdjustStatus appends its query pairs directly after it.
 */
public  static String GetAdjustMode = "http://api.sdkvendor.example/api/Adjust/GetMode?"; //正式環境
	
	// 1:Andriod
	private static final String OSTYPE = "1";
	/**
	 * Fixed literal mixed into the AdjustStatus signature input; it is never sent as a parameter
	 * of its own.
	 */
	private static final String AdjustRule = "AdjustRule";
	/**
	 * Set to true at the start of each worker thread and set back to false when httpGET or
	 * httpPOST finishes, on success or failure.
	 */
	public static boolean isNetWorking = false;
	
	final String TAG = "NPEventLog";
	public static String TestGetAdjustMode = "http://apitest2.sdkvendor.example/api/Adjust/GetMode?";
	public static String AppID = "";
	public static String defaultserver = "";
	public static String version = "10407030814" ;
	
	public static String ApiKey = "";
	Context MainActivity;
	/**
	 * Replaced with a new map on each ADJustTrackerInfo call; the worker keeps its own final
	 * reference, so a later call does not change a map already handed to a running thread.
	 */
	private Map<String, String> params = null;

	private OnEventAdjustListener onEventAdjustListener;
	/**
	 * Receives the mode-check result; mode is 99 whenever the server gave none or the reply could
	 * not be used.
	 */
	public interface OnEventAdjustListener {
		void onProcessModeAdjust(int ErrorCode,String msg,int mode);
	}

	public void setEventAdjustListener(OnEventAdjustListener onEventAdjustListener) {
		this.onEventAdjustListener = onEventAdjustListener;
	}


	/**
	 * Does nothing when no listener is set, so results are silently dropped until
	 * setEventAdjustListener is called.
	 */
	private void OnAdjustEvent(int ErrorCode,String msg,int mode){
		if(onEventAdjustListener!=null){
			onEventAdjustListener.onProcessModeAdjust(ErrorCode,msg,mode);
		}
	}




	private OnAdjustInfoListener onAdjustInfoListener;
	public interface OnAdjustInfoListener {
		void onProcessAdjustInfo(int ErrorCode,String msg,String UID);
	}

	public void setAdjustInfoListener(OnAdjustInfoListener onAdjustInfoListener) {
		this.onAdjustInfoListener = onAdjustInfoListener;
	}


	/**
	 * In practice the UID argument carries the RequestID returned by the tracker-info upload.
	 */
	private void OnAdjustInfo(int ErrorCode,String msg,String UID){
		if(onAdjustInfoListener!=null){
			onAdjustInfoListener.onProcessAdjustInfo(ErrorCode,msg,UID);
		}
	}







	// 回傳執行結果
	OnAuthEventListener AuthEventListener;
	public interface OnAuthEventListener {
		void onProcessDoneEvent(int ErrorCode, String ResultMessage, Long uid,
				String channeluid, String token);
	}

	/**
	 * The int values match declaration order (0, 1, 2), and HttpPostHandler maps ints back with
	 * values()[n], so reordering the constants would route replies to the wrong parser.
	 */
	public enum AuthCommandType {
		Login(0),AdjustCheck(1),AdjustTrackerInfo(2);
		private final int AuthTypevalue;

		private AuthCommandType(int level) {
			this.AuthTypevalue = level;
		}

		public int getIntValue() {
			return AuthTypevalue;
		}
	}
	
	/**
	 * The field Handlers are created with the no-argument constructor, so they bind to the Looper
	 * of the thread that builds this object, and replies are delivered on that thread.
	 */
	public sendHttpClient(Context tmpMainActivity) {
		super();
		MainActivity = tmpMainActivity;
	}

	public void  AuthEventListener(OnAuthEventListener eventlistener) {
		AuthEventListener = eventlistener;
	}
	
	private void OnAuthEvent(int ErrorCode, String ResultMessage, long uid,
			String channeluid, String token) {

		if (AuthEventListener != null) {
			AuthEventListener.onProcessDoneEvent(ErrorCode, ResultMessage,
					uid, channeluid, token);
		}
	}

	/**
	 * AdjustCheck has no case because GET replies go through httpGetHandler to Adjust_Status
	 * instead of this switch.
	 */
	private void AuthBackDataProcess(AuthCommandType AuthType,
			String AuthbackJStr) {

		switch (AuthType) {
		case Login:
			AuthBackDataProc_Login(AuthbackJStr);
			break;
		case AdjustTrackerInfo:
			AdjustAttribution(AuthbackJStr);
			break;
		}
	}

	private static boolean adjustmodelog = false;

	/**
	 * Needs string fields Code, Message, uid and token. A missing key, or a Code or uid that is
	 * not numeric, is reported as -102 "DataParseError" with uid -1.
	 */
	private void AuthBackDataProc_Login(String AuthbackJStr) {

		try {

			JSONObject result = new JSONObject(AuthbackJStr);

			String Code = result.getString("Code");
			String Message = result.getString("Message");

			String uid = result.getString("uid");

			String token = result.getString("token");

			OnAuthEvent(Integer.parseInt(Code), Message, Long.parseLong(uid),
					"", token);

		} catch (Exception e) {

			OnAuthEvent(-102, "DataParseError", -1, "", "");

		}
	}
	/**
	 * errorCode 1 means the text is a 200 response body to parse. Codes 2 and 3 mean it is an
	 * error description, so mode stays 99. Example: body {"Code":0,"Mode":2,"Msg":"ok"} gives the
	 * listener (0, body, 2); without "Mode" it gives (0, body, 99); without "Code" or "Msg" it
	 * gives (-102, "DataParseError", 99).
	 */
	private void Adjust_Status(int errorCode,String AuthbackJStr){
		
		try {
			
			int mode = 99;
			if(errorCode == 1){
				JSONObject result = new JSONObject(AuthbackJStr);
				// The listener is given the server's own status, not the transport code.
				errorCode = result.getInt("Code");
			    mode = result.optInt("Mode", mode);
				String Msg = result.getString("Msg");
				// These lines are logged only until adjustmodelog has been set by the first
				// handled reply.
				if(!adjustmodelog){
				Log.i(TAG, "Code = " + errorCode + " , Mode = " + mode);
				Log.i(TAG, "Message = " + Msg);
				}
			}else{
				if(!adjustmodelog){
				Log.i(TAG, "Code = " + errorCode);
                Log.i(TAG, "Message = " + AuthbackJStr);
                }
			}
			
			OnAdjustEvent(errorCode,AuthbackJStr,mode);
			
		} catch (Exception e) {

			OnAdjustEvent(-102, "DataParseError", 99);

		}
		
	}

	/**
	 * Expects Code, CodeMessage and RequestID in the reply; any of them missing, or a non-numeric
	 * Code, gives -102 with an empty id.
	 */
	private void AdjustAttribution(String AuthbackJStr){//關於拿到的ADJust資訊

		try {

			JSONObject result = new JSONObject(AuthbackJStr);

			String Code = result.getString("Code");//回傳的編號

			String CodeMessage = result.getString("CodeMessage");//回傳的訊息

			String  RequestID = result.getString("RequestID");

			Log.i(TAG, "code = " + Code + " , msg = " + CodeMessage+ " ,Adjust RequestID = " + RequestID);
			
			
             //呼叫 OnAdjustInfo
			OnAdjustInfo(Integer.parseInt(Code), CodeMessage, RequestID);



		} catch (Exception e) {

			OnAdjustInfo(-102, "DataParseError", "");
		}
	}


	private static ProgressDialog loadingProgress;
	/**
	 * Runs on the constructing thread. It reads only AuthValue and AuthType from the bundle, and
	 * any exception thrown while dispatching is printed and discarded.
	 */
	Handler HttpPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			String AuthbackJStr = msg.getData().getString("AuthValue");
			int AuthType = msg.getData().getInt("AuthType");
			System.out.println("HttpPostHandler get data----- " + AuthbackJStr);

			try {
				
				AuthBackDataProcess(AuthCommandType.values()[AuthType],
						AuthbackJStr);
				
				System.out.println("getDtaFromJSON--------");
				
				Log.i("1010", "1010");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Code 1 is an HTTP 200 reply, 2 is any other status and 3 is an exception. Each of these goes
	 * to Adjust_Status, and any other code is only logged.
	 */
	Handler httpGetHandler = new Handler() {

		public void handleMessage(Message msg) {

			int code = msg.getData().getInt("Code");
			String Cmdstr;

			switch(code) {
			case 1:
				Cmdstr = msg.getData().getString("EventValue");
				if(!adjustmodelog){
				Log.i(TAG, "Cmdstr = " + Cmdstr);
				Log.d(TAG, "code = " + code );
				}
				try {
					Adjust_Status(code, Cmdstr);
					// Set after the first handled reply, which silences the conditional logs in
					// this class from then on.
					adjustmodelog = true;
				} catch (Exception e) {
				e.printStackTrace();
				}

				break;
			case 2:
			case 3:
				String errorCmdstr = msg.getData().getString("EventValue");
				if(!adjustmodelog){
				Log.i(TAG, "errorCmdstr = " + errorCmdstr);
				}
				try {
					Adjust_Status(code, errorCmdstr);
					adjustmodelog = true;
				} catch (Exception e) {
				e.printStackTrace();
				}
			break;
			default :
				Log.d(TAG, "code = " + code );
				
				
				}
			
			
			}

		  };
	
	
    /**
     * Runs on the worker thread and turns the result of startHttpPost into a Message for
     * HttpPostHandler. The finally block clears isNetWorking even on the early return from the
     * exception path.
     */
    private void httpPOST(final sendHttpClient.AuthCommandType AuthType,
			final String InputPostPath,final Map<String, String> params) {
		Log.i(TAG, AuthType + " httpPost start");

		try {

			String[] resultStr;

			try {

				resultStr = startHttpPost(InputPostPath, params);

				Log.i(TAG, "httpResponse after ");

				Log.i(TAG, "status code= " + resultStr[0]);

			} catch (Exception e) {

				Log.i(TAG, "Exception = " + e.toString());

				Message msg = new Message();
				Bundle ExceptionData = new Bundle();
				// The exception bundle uses the keys Status and Exception rather than AuthValue.
				ExceptionData.putInt("Status", 2);
				ExceptionData.putInt("AuthType", AuthType.getIntValue());
				ExceptionData.putString("Exception", e.toString());
				msg.setData(ExceptionData);
				HttpPostHandler.sendMessage(msg);
				return;
			}

			// startHttpPost returns "200" only when the body was not empty; its "-100000" result
			// for an empty body lands in the else branch, which posts Code 100.
			if (resultStr[0].compareTo("200") == 0) {
				String BackJsonStr = resultStr[1];
				
				Message msg = new Message();

				Bundle SendData = new Bundle();
				SendData.putInt("Code", 1);
				SendData.putInt("AuthType", AuthType.getIntValue());
				SendData.putString("AuthValue", BackJsonStr);
				msg.setData(SendData);
				HttpPostHandler.sendMessage(msg);

			} else {
				Log.i(TAG, AuthType + " status NO OK");
				Message msg = new Message();
				Bundle ErrorData = new Bundle();
				ErrorData.putInt("Code", 100);
				ErrorData.putInt("AuthType", AuthType.getIntValue());
				ErrorData.putString("AuthStatusCode", "ServerHttpStatusError : "+ resultStr[0]);
				msg.setData(ErrorData);
				HttpPostHandler.sendMessage(msg);
			}

		} finally {
			
			isNetWorking = false;
			Log.i(TAG, AuthType + " httpPost end");
		}
	}

	/**
	 * The form body is built from the map in its iteration order, which for a HashMap is
	 * unspecified. Keys are written as they are and values are URL-encoded as UTF-8, so
	 * {"AppID":"a b"} becomes "AppID=a+b". When the server returns an HTTP error status,
	 * getInputStream throws, and the exception reaches the caller.
	 */
	public String[] startHttpPost(String RequestUrl, Map<String, String> params)throws Exception {
		
		String BackJsonStr = "";
		HttpURLConnection connection = null;
		URL url = null;

		Log.i(TAG, "targeturl = " + RequestUrl);
		url = new URL(RequestUrl);
		connection = (HttpURLConnection) url.openConnection();
		connection.setReadTimeout(15000);
		connection.setConnectTimeout(15000);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); // form_urlencoded
		connection.setRequestProperty("charset", "utf-8");

		String urlParameters = "";
		for (String key : params.keySet()) {
			String Value = params.get(key);
			Log.d(TAG, "參數: KEY = " + key + " , Value = " + Value);
			// A null value makes URLEncoder.encode throw, which aborts the whole request before
			// anything is sent.
			urlParameters += key + "=" + URLEncoder.encode(Value, "UTF-8") + "&";
		}

		// deleteLastChar用来删除字符串结尾的&
		if (!urlParameters.isEmpty()) {
			urlParameters = deleteLastChar(urlParameters);
		}

		byte[] data = urlParameters.getBytes(Charset.forName("UTF-8"));
		// The length is taken from the encoded bytes, not the characters, so it stays correct for
		// multi-byte text.
		connection.setRequestProperty("Content-Length", Integer.toString(data.length));

		connection.connect();

		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		wr.write(data);
		wr.flush();
		wr.close();

		BufferedReader rd = null;
		try {
			// Each line gets a trailing "\n"; JSONObject skips that whitespace when parsing.
			rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = "";
			while ((line = rd.readLine()) != null) {
				BackJsonStr += line + "\n";
			}
		} finally {
			try {
				if (rd != null) {
					rd.close();
				}
			} finally {
				connection.disconnect();
			}
		}

		// "200" is produced here whenever any body was read, not copied from the real response
		// status.
		if (!BackJsonStr.equals(""))
			return new String[] { "200", BackJsonStr };

		return new String[] { "-100000", "" };
	
	
}

    /**
     * No request method is set, so HttpURLConnection uses its default, GET. getResponseCode
     * performs the connection, and body lines are joined without separators.
     */
    private void httpGET(final sendHttpClient.AuthCommandType AuthType, String InputGetPath) {

        if(!adjustmodelog){
        Log.i(TAG, " httpGET start");
        }
        HttpURLConnection connection = null;
        try{
            URL url = new URL(InputGetPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {

                InputStream in = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                br.close();
                in.close();
                // Cleared here before the message is posted and again in finally.
                isNetWorking = false;
                String httpresult = buffer.toString();
                Message msg = new Message();
                Bundle SendData = new Bundle();
                SendData.putInt("Code", 1);
                SendData.putString("EventValue", httpresult);
                SendData.putInt("EventType", AuthType.getIntValue());
                msg.setData(SendData);
                httpGetHandler.sendMessage(msg);
            } else {

                Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");
                Message msg = new Message();
                Bundle SendData = new Bundle();
                SendData.putInt("Code", 2);
                // A second getResponseCode call returns the status already received; it does not
                // send another request.
                SendData.putString("EventValue","Get Error : " + connection.getResponseCode());
                SendData.putInt("EventType", AuthType.getIntValue());
                msg.setData(SendData);
                httpGetHandler.sendMessage(msg);
            }

        }catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception : " + e.toString());
            Message msg = new Message();
            Bundle SendData = new Bundle();
            SendData.putInt("Code", 3);
            SendData.putString("EventValue","Get Exception : " + e.toString());
            SendData.putInt("EventType", AuthType.getIntValue());
            msg.setData(SendData);
            httpGetHandler.sendMessage(msg);
        }finally {
            if(connection != null) {
                connection.disconnect();
            }
            isNetWorking = false;
            if(!adjustmodelog){
            Log.i(TAG, AuthType + " httpGET end");
            }
        }
    }

    /**
     * Builds GetAdjustMode + "AppID=<id>&PackageName=<pkg>&OSType=1&Sign=<md5>" without
     * URL-encoding the values. The key goes only into the hash, never into the URL. The reply
     * arrives through httpGetHandler, then Adjust_Status, then the OnEventAdjustListener.
     */
    public void AdjustStatus(String TestAppId,String TestKey ,Application myapp) {
        StringBuilder PathBuilder = new StringBuilder();
        PathBuilder.append(GetAdjustMode);
        PathBuilder.append("AppID");
        PathBuilder.append("=");
        PathBuilder.append(TestAppId);//AppId
        PathBuilder.append("&");
        PathBuilder.append("PackageName");
        PathBuilder.append("=");
        PathBuilder.append(myapp.getPackageName());
        PathBuilder.append("&");
        PathBuilder.append("OSType");
        PathBuilder.append("=");
        PathBuilder.append(OSTYPE);
        PathBuilder.append("&");
        PathBuilder.append("Sign");
        PathBuilder.append("=");
        // AppID + AppKey + PackageName + OSType + AdjustRule + AppKey
        String noMd5params = TestAppId+ TestKey + myapp.getPackageName() + OSTYPE + AdjustRule + TestKey;
        String md5params = MD5(noMd5params);//加密後的
        PathBuilder.append(md5params);
        if(!adjustmodelog){
            Log.d(TAG, "get url = " + PathBuilder.toString());
        }
        // A final alias is needed so the anonymous Runnable can capture the builder.
        final StringBuilder api = PathBuilder;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                AuthCommandType AuthType = AuthCommandType.AdjustCheck;

                httpGET(AuthType, api.toString());
            }
        };

        Thread AldaTiaProc = new Thread(runnable);
        AldaTiaProc.start();
    }



	/**
	 * Returns "" if the MD5 algorithm cannot be obtained. Each char is cast to a byte, keeping
	 * only its low 8 bits, so the hash matches a UTF-8 MD5 only for ASCII input. The output is
	 * always 32 lowercase hex characters.
	 */
	public static String MD5(String masterString) {
		String result = "";
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		char[] charArray = null;
		charArray = masterString.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = digest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns a signed byte such as -1 into 255, which prints as "ff"; a value below
			// 16, such as 10, gets a leading zero and prints as "0a".
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		result = hexValue.toString();
		return result;
	}

    /**
     * Uses AldaTiaAdjustHelp.AppID and AppKey, not this class's static AppID. The cached
     * attribution string is read as JSON, and all seven getString calls run before any field is
     * added. So if parsing fails or any key is missing, only AppID, UID and Sign are posted.
     */
    public void ADJustTrackerInfo(Application myapp,String UID) {
    	
    	final sendHttpClient.AuthCommandType AuthType = AuthCommandType.AdjustTrackerInfo;
    	
    	 params = new HashMap<String, String>();
 		
 		params.put("AppID", AldaTiaAdjustHelp.AppID);
 		
 		params.put("UID", UID);
 		
 		String result = EventLocalData.getAttributionInfo(myapp,true);
		
		try{
			JSONObject json = new JSONObject(result);
		    String Adid = json.getString("adid");
            String TrackerToken = json.getString("trackerToken");
            String TrackerName = json.getString("trackerName");
            String Network = json.getString("network");
            String Campaign = json.getString("campaign");
            String Creative = json.getString("creative");
            String ClickLabel = json.getString("clickLabel");
            Log.d("AttributionInfo_test", "adid = " + Adid + " ,trackerToken = " + TrackerToken
            		                                              + " ,trackerName = " + TrackerName
            		                                              + " ,network = " + Network
            		                                              + " ,campaign = " + Campaign
            		                                              + " ,creative = " + Creative
            		                                              + " ,clickLabel = " + ClickLabel);
		    
		    // Each attribution field is sent as read, or as an empty string when it is empty, so
		    // all seven keys are present whenever parsing succeeds.
		    if(Adid != null &&  !Adid.equals("")){
		    	params.put("Adid", Adid);
		    }else{
		    	params.put("Adid","");
		    }
		    
		    if(TrackerToken != null &&  !TrackerToken.equals("")){
		    	params.put("TrackerToken", TrackerToken);
		    }else{
		    	params.put("TrackerToken","");
		    }
		    
		    if(TrackerName!= null &&  !TrackerName.equals("")){
		    	params.put("TrackerName", TrackerName);
		    }else{
		    	params.put("TrackerName","");
		    }
		    
		    if(Network != null &&  !Network.equals("")){
		    	params.put("Network", Network);
		    }else{
		    	params.put("Network","");
		    }
		    
		    if(Campaign!= null &&  !Campaign.equals("")){
		    	params.put("Campaign", Campaign);
		    }else{
		    	params.put("Campaign","");
		    }
		    
		    if(Creative != null &&  !Creative.equals("")){
		    	params.put("Creative", Creative);
		    }else{
		    	params.put("Creative","");
		    }
		    
		    if(ClickLabel != null &&  !ClickLabel.equals("")){
		    	params.put("ClickLabel", ClickLabel);
		    }else{
		    	params.put("ClickLabel","");
		    }
		    
		}catch(JSONException e){
			Log.d("Error", e.toString());
		}
 		
 		// The signature is built from the app ID and key plus a fixed literal, and the key itself
 		// is never posted.
 		params.put("Sign", MD5(AldaTiaAdjustHelp.AppID + AldaTiaAdjustHelp.AppKey + "sdkvendor" + AldaTiaAdjustHelp.AppKey));
        if(!adjustmodelog){
         Log.d(TAG, "get url = " + ADJustTrackerInfo);
        }
        
    	 final Map<String, String> sendParams = params;
    	 Runnable runnable = new Runnable() {
             @Override
             public void run() {
                 isNetWorking = true;
          
                 httpPOST(AuthType, ADJustTrackerInfo ,sendParams);
             }
         };
         
         Thread AldaTiaProc = new Thread(runnable);
         AldaTiaProc.start();

   }

    /**
     * Removes exactly one trailing '&', so "a=1&b=2&" becomes "a=1&b=2"; null, empty or other
     * strings are returned unchanged.
     */
    private static String deleteLastChar(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

}
