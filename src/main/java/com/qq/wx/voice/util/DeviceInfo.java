/*
 * Gathers what voice requests report about the device: an id for this install, the OS and its
 * version, the maker and model, an MD5 of the app's first signing certificate, and the active
 * network's kind and name. It keeps only the application context, so holding one does not keep an
 * activity alive. Each getter queries the system again on every call; only the install id is
 * stored, in private shared preferences.
 */
package com.qq.wx.voice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/** What the voice requests say about this device, its network and the app. */
public class DeviceInfo {
	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	/** An id kept for this install. */
	public String getGuid() {
		SharedPreferences preferences = context.getSharedPreferences("wx_voice", Context.MODE_PRIVATE);
		String guid = preferences.getString("guid", null);
		if (guid == null) {
			// The id is made on first use and saved with apply(), so later calls read the stored
			// value until the app's data is cleared.
			guid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("guid", guid).apply();
		}
		return guid;
	}

	public String getOs() {
		return "android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceInfo() {
		try {
			// The maker and model are joined by a space and URL-encoded, so the space becomes '+'.
			// UTF-8 is always supported, so the "" fallback does not occur in practice.
			return URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** MD5 of the app's signing certificate, or "" when there is none. */
	public String getSigInfo() {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				// Only the first signature is hashed, so a change in any later signer does not
				// change the result.
				return Hex.encode(Hex.generateMD5(signatures[0].toByteArray()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** "wifi", "2g", "3g", "4g", "5g" or "none". */
	public String getNetType() {
		NetworkInfo info = getNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network that is not mobile, ethernet included, reports as "wifi".
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "wifi";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		// Mobile subtypes not listed above, such as UMTS, HSPA or unknown ones, count as "3g".
		default:
			return "3g";
		}
	}

	/** The network's own name, e.g. "WIFI" or "MOBILE". */
	public String getNetName() {
		NetworkInfo info = getNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
