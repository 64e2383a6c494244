/*
 * Forwards lifecycle, role and payment callbacks from the plugin host to two reporting singletons.
 * ComLostReporter gets a fixed marker for each step, and StaticMessageTo sends the activation,
 * login, role and pay reports. onCreate must run first: it copies the app and ditch ids into
 * UtilMessage and is the only place that calls the context-taking Getinstance forms, while the
 * later callbacks use the no-argument accessors. The three role callbacks share doComStatis, which
 * pulls fixed keys from the role map.
 */
package com.obvifen.plugin.OverseaStats;

import android.app.Activity;
import android.os.Bundle;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ComLostReporter;
import com.obvifen.commonsdk.IPlugin;
import com.obvifen.commonsdk.StaticMessageTo;
import com.obvifen.commonsdk.UtilMessage;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.util.Map;

/**
 * 统计插件
 * */
public class QdPlugin extends IPlugin {
	/**
	 * Set only in onCreate. Because it is static, it holds the last Activity passed in, shared by
	 * all instances.
	 */
	static private Activity mContext;
	static public String TAG = "com.obvifen.plugin.OverseaStats.QdPlugin";
	@Override
	public int getType() {
		return 16;
	}

	@Override
	public String getName() {
		return "HdStats";
	}

	@Override
	public String getDescription() {
		return "Hao dong stats plugin " + getVersion();
	}

	@Override
	public String getVersion() {
		return "V2.0";
	}

	@Override
	public void onCreate(Activity context, BinderLayer binder, Map<String, String> params) {
		ObvifenLoggerHelper.info(TAG, "onCreate" + params.toString());
		mContext = context;
		// The reports read these two ids from UtilMessage.
		String statAppId = params.get("statAppid");
		String statDitchId = params.get("statDitchid");
		UtilMessage.Gameid = statAppId;
		UtilMessage.Ditchid = statDitchId;
		// The return value is discarded. The call is made so that the instance gets the context
		// before getInstance() is used below.
		ComLostReporter.Getinstance(context);
		StaticMessageTo.Getinstance(context).DoAdsActivateRequest();
		ComLostReporter.getInstance().doLostReport(ComLostReporter.INIT_LOGIN);
	}

	@Override
	public void preLogin() {
		ObvifenLoggerHelper.info(TAG, "preLogin");
		ComLostReporter.getInstance().doLostReport(ComLostReporter.OPEN_SDK);
	}
	@Override
	public void loginSucc() {
		ObvifenLoggerHelper.info(TAG, "loginSucc");
		ComLostReporter.getInstance().doLostReport(ComLostReporter.SDK_LOGIN);
		StaticMessageTo.Getinstance().DoLogin();
	}

	@Override
	public void onEnterServer(Map<String, Object> roleInfo) {
		ObvifenLoggerHelper.info(TAG, "onEnterServer" + roleInfo.toString());
		ComLostReporter.getInstance().doLostReport(ComLostReporter.ENTER_GAME);
		doComStatis("enterServer", roleInfo);
	}

	@Override
	public void onCreateRole(Map<String, Object> roleInfo) {
		ObvifenLoggerHelper.info(TAG, "onCreateRole" + roleInfo.toString());
		doComStatis("createRole", roleInfo);
	}

	@Override
	public void onLevelUp(Map<String, Object> roleInfo) {
		ObvifenLoggerHelper.info(TAG, "onLevelUp" + roleInfo.toString());
		doComStatis("levelChange", roleInfo);
	}

	private void doComStatis(String ac, Map<String, Object> roleInfo) {
		// Every value must be a String or null. A number stored under roleLevel, for example,
		// makes the cast throw ClassCastException out of the calling callback.
		StaticMessageTo.Getinstance().DoComStatis(ac, (String) roleInfo.get("rid"), (String) roleInfo.get("roleName"),
				(String) roleInfo.get("sid"), (String) roleInfo.get("serverName"), (String) roleInfo.get("roleLevel"));
	}

	@Override
	public void paySucc(Bundle bundle) {
		
		if (bundle == null) {
			ObvifenLoggerHelper.error(TAG, "mybundle参数为空");
			return;
		} else {

			// These casts sit outside the try below, so a non-String value under any of these keys
			// throws from paySucc before any report is sent.
			ObvifenLoggerHelper.debug(TAG, "参数 : "
							+ (String) bundle.get("Extra")+";"
							+ (String) bundle.get("Price")+";"
							+ (String) bundle.get("Amount")+";"
							+ (String) bundle.get("RID")+";"
							+ (String) bundle.get("PlatformName")+";"
							+ (String) bundle.get("SID")+";"
							+ (String) bundle.get("ServerName")+";"
							+ (String) bundle.get("MoneyName")+";"
							+ (String) bundle.get("Exchange")+";"
							+ (String) bundle.get("RoleName")+";"
							+ (String) bundle.get("Description")+";"
							+ (String) bundle.get("Currenct"));

		}
		ObvifenLoggerHelper.info(TAG, "paySucc" + bundle.toString());
		try {
			String extra = (String) bundle.get("Extra");
	
			// Extra decides whether a report is sent: if it is null or empty, nothing is sent. It
			// goes to DoPay as the eleventh argument, after Description, not first as in the log
			// above.
			if (extra != null && !extra.equals("")) {
				StaticMessageTo.Getinstance().DoPay((String) bundle.get("Price"), (String) bundle.get("Amount"),
						(String) bundle.get("RID"), (String) bundle.get("PlatformName"), (String) bundle.get("SID"),
						(String) bundle.get("ServerName"), (String) bundle.get("MoneyName"),
						(String) bundle.get("Exchange"), (String) bundle.get("RoleName"),
						(String) bundle.get("Description"), extra, (String) bundle.get("Currenct"));
			}
		}catch (Exception e) {
			// Any exception from building DoPay's arguments or from the call itself ends here with
			// this fixed message, and the exception detail is not logged.
			ObvifenLoggerHelper.error(TAG, "OverseaStaticMessage: Fail to retrive pay data!");
		}

	}

}
