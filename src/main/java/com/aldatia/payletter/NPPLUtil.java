/*
 * Fetches the advertising ID off the main thread and offers an MD5 hex helper. setAdIdListener
 * must be called before getAdId, which starts a new thread, runs getIdThread and hands the result
 * to the listener on that worker thread, so listeners that touch views must switch to the UI
 * thread themselves.
 */
package com.aldatia.payletter;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class NPPLUtil {

    public interface OnAdIdListener{
        void onFinish(String advertisingid);
    }
    private OnAdIdListener onAdIdListener;
    private Activity activity;
    public void setAdIdListener(Activity _activity, OnAdIdListener _onAdIdListener){
        activity = _activity;
        onAdIdListener = _onAdIdListener;
    }

    public void getAdId(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing listener throws here, and the exception is only printed.
                    onAdIdListener.onFinish(getIdThread());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Blocking call; on the main thread getAdvertisingIdInfo throws IllegalStateException, which
     * maps to "UnknownMachine".
     */
    public String getIdThread(){
        Log.i("NP","getIdThread");
        AdvertisingIdClient.Info adInfo = null;
        try {

            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);


        } catch (IOException e) {
            // Could not connect to Google Play services to get the advertising id.
            return "OldVersionMachine";
        }  catch (IllegalStateException e) {
            // Each failure returns a fixed marker string in place of an ID, so callers must check
            // for these values.
            e.printStackTrace();
            return "UnknownMachine";
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            return "GoogleServiceNotAvailable";
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            return "GoogleServiceRepair";
        }

        return adInfo.getId();
    }

    protected static String MD5(String str) {
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Hashes UTF-8 bytes, so non-ASCII text digests correctly; e.g. the empty string gives
        // d41d8cd98f00b204e9800998ecf8427e.
        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));

        byte[] result = md.digest(bytes);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // 將 byte 視為 unsigned 再轉成 hex，避免負數產生 ffffff 前綴
            int nResult = (0x000000FF & (int) result[i]);
            if (nResult < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(nResult));
        }

        return sb.toString();
    }
}
