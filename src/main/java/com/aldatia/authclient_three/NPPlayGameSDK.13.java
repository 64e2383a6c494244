package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPMembershipDialogFragment;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.voice_live.AldaTiaVoiceLive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class NPPlayGameSDK{
    private static NPPlayGameSDK instance;
    private Activity mAct;
    private AldaTiaVoiceLive aldaTiaVoiceLive;
    private String npAppid = "";

    //-----------------------Dialog-----------------------------------
    private NPMembershipDialogFragment npMembershipDialogFragment;

    private boolean isLiveInit = false;
    onWebAccountLoginListener webAccountLoginListener;
    private static final Random random = new Random();
    public static String MemberURL = "";

    // Interface
    public interface onClickCustomDialogLeftButton      { void onClick(View view); }
    public interface onClickCustomDialogCenterButton    { void onClick(View view); }
    public interface onClickCustomDialogRightButton     { void onClick(View view); }

    private void showMemberShipAlertDialog(String URL, Bundle data, final String MemberVersion){
        Log.d("NPGameLog", "showMemberShipAlertDialog");

        // Prevents stacking a second membership dialog while one is already visible.
        if(npMembershipDialogFragment != null && npMembershipDialogFragment.getDialog().isShowing()){
            return;
        }

        npMembershipDialogFragment = NPMembershipDialogFragment.newInstance();
        npMembershipDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "shield"))));
        // An empty URL falls back to the static MemberURL, which itself defaults to empty.
        if(URL.equals("") || URL.length() == 0){
            npMembershipDialogFragment.setMemberURL(MemberURL);
        }
        else{
            npMembershipDialogFragment.setMemberURL(URL);
        }
        npMembershipDialogFragment.setmembershipTitle(NPUtil.getStringFromXml(mAct, "np_membership_dialog_title"));
        npMembershipDialogFragment.setToastTxt(NPUtil.getStringFromXml(mAct, "np_membership_dialog_toast"));
        npMembershipDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct, "np_membership_dialog_btn2"));
        npMembershipDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct, "np_membership_dialog_btn1"));

        npMembershipDialogFragment.setPositiveButtonListener(new NPMembershipDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(View view) {
                // 更新版號
                LocalData.saveNPMemberVersion(mAct, MemberVersion);
                hasPermissions();
                NPToolUtils.settingToolListLanguage(mAct);
            }
        });

        npMembershipDialogFragment.setNegativeButtonListener(new NPMembershipDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(View view) {
                // Toast must be shown on the UI thread.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, npMembershipDialogFragment.ToastTxt, Toast.LENGTH_SHORT).show();
                        Log.d("NPGameLog", npMembershipDialogFragment.ToastTxt);
                    }
                });
            }
        });

        npMembershipDialogFragment.show(mAct.getFragmentManager(), "dialog");
    }

    //--Listener
    public interface onNPServiceListener { void event(String key, int statusCode, String statusMsg, Bundle data); }
    public interface onWebAccountLoginListener { void event(int statusCode, String statusMsg, Bundle data); }

    // -----------------------fast Login-----------------------------
    public void getWebAccountLogin(Activity act, onWebAccountLoginListener listener){
        Log.d("NPGameLog", "AppID = " + AuthHttpClient.AppID);
        mAct = act;

        webAccountLoginListener = listener;
        // Create WebAccount HttpClient
        createWebAccountHttpClient();
        // FB binding is checked first, so an account bound to both channels always logs in through
        // FB.
        if (isChannelBinding("FB") == 1) {
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getFBOpenID(mAct, true), "FB", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        } else if (isChannelBinding("GooglePlay") == 1) {
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getOpenID(mAct, true), "GooglePlay", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        } else {
            // -11 is reported synchronously with no data bundle when neither channel is bound; no
            // request is made.
            listener.event(-11, "Account is not yet bound to GOOGLE or FB", null);
        }
    }

    public void getWebAccountLoginForFastLogin(Activity act, onWebAccountLoginListener listener){
        Log.d("NPGameLog", "AppID = " + AuthHttpClient.AppID);
        mAct = act;

        webAccountLoginListener = listener;
        // Create WebAccount HttpClient
        createWebAccountHttpClient();
        // Unlike getWebAccountLogin, this checks only for a stored FB open ID and otherwise falls
        // back to GooglePlay without checking whether it is bound.
        if (LocalData.getFBOpenID(mAct, false).compareTo("") != 0 && LocalData.getFBOpenID(mAct, false).length() != 0) {
            NPGameLog.d("NPGameLog", "FastLogin Channel : FB");
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getFBOpenID(mAct, true), "FB", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        } else {
            NPGameLog.d("NPGameLog", "FastLogin Channel : GooglePlay");
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,
                    LocalData.getOpenID(mAct, true), "GooglePlay", "", "",
                    LocalData.getNPGameUid(mAct, true), "", "");
        }
    }

    //-----------------------------Para-----------------------------
    private boolean checkFCM(){
        return false;
    }

    public void save() {}
    public void select() {}
    private void checkPermissionAgree(){}

    //----------------------Reset App---------------------------//
    public void restartApp() {
        try {

            Intent intent = new Intent(mAct, mAct.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAct.startActivity(intent);
            // Killing the process right after startActivity relies on the new task being launched
            // by the system before this process dies.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception exception){
            Log.d("NPGameLog", "Exception : " + exception.toString());
        }
    }

    public void restartApp2(){
        // From Android P onward the app relaunches its own launch intent with CLEAR_TASK; older
        // versions schedule the relaunch with an alarm 500 ms later and then exit the process.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){

            if(aldaTiaVoiceLive != null){
                // Voice live state is reset before relaunching so a later init is not skipped.
                isLiveInit = false;
                aldaTiaVoiceLive.clear();
            }

            isLiveInit = false;
            Intent mStartActivity = mAct.getBaseContext().getPackageManager().getLaunchIntentForPackage(mAct.getBaseContext().getPackageName());
            mStartActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mAct.startActivity( mStartActivity );
        }
        else{
            Intent mStartActivity = mAct.getBaseContext().getPackageManager().getLaunchIntentForPackage(mAct.getBaseContext().getPackageName());
            PendingIntent mPendingIntent = PendingIntent.getActivity(mAct.getApplicationContext(), 0,    mStartActivity,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager)mAct.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, mPendingIntent);
            System.exit(0);
        }

    }

    private void signOutFinish(boolean rebootflag){
        // Local auth data is cleared before the sign-out callback fires, so listeners already see
        // the signed-out state.
        LocalData.clearAuthLocalData(mAct);
        SendListenerAfterActive("AldaTiaLogin", NPCallBackKeys.SignOutSuccess.getValue(), "登出成功", null);
        if (rebootflag) {
            restartApp2();
        }
    }
    private void getAppid() {
        try {
            npAppid = NPUtil.getStringFromXml(mAct, "app_id");
            Log.i("NPGameLog", "google app_id = " + npAppid);
        }catch (Exception e) {
            Log.d("NPGameLog", "Exception : " + e.toString());
        }
    }

    //-----Para-----
    private long lastClickTime;

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 1000 ms of the last accepted click is reported as a double click and does
        // not move lastClickTime, so rapid repeated taps are all rejected until a full second
        // passes since the last accepted one.
        if ( 0 < timeD && timeD < 1000 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void npOnResumed(Activity activity) {
    }

    // ----------------------- Push Register -----------------------
    private void register(final Context context, String regId, String uId){

        String appId = context.getPackageName();
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The sign is the MD5 of appId, regId, timestamp and the literal "1" concatenated in that
        // order; the same timestamp must be sent as "ts" so the server can rebuild it.
        final String sign = encryptMD5(appId + regId + timestamp + "1");

        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("regid", regId);
        // Stays empty if the package lookup fails, so "clientver" is still sent, just blank.
        String version = "";
        try {
            version = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("clientver", version);
        params.put("ostype", "1");
        params.put("sign", sign);
        params.put("ts", timestamp);

        params.put("uid", uId);
        // Backoff starts between 500 and 1499 ms; with two attempts there is at most one sleep, so
        // the doubling below never takes effect in the current loop bound.
        long backoff = 500 + random.nextInt(1000);
        for (int i = 1; i <= 2; i++) {
            Log.d("NPGameLog", "Attempt #" + i + " to register");
            try {
                post("https://api2.pushhost.example/api/PushRegister", params);
                return;
            } catch (Exception e) {
                Log.e("NPGameLog", "Failed to register on attempt " + i + ":" + e);
                // After the final attempt the loop ends without sleeping and the failure is only
                // logged; register never throws to its caller.
                if (i == 2) {
                    break;
                }
                try {
                    Log.d("NPGameLog", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("NPGameLog", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so code further up the thread can still see the
                    // interruption after retries are abandoned.
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
    }


    private static String encryptMD5(String value) {
        String hexString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());

            byte[] result = md.digest();
            hexString = toHexString(result);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Returns an empty string if hashing throws, so "sign" is then sent empty rather than the
        // request failing.
        return hexString;
    }


    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i=0; i<bytes.length; i++) {
            String hex = Integer.toHexString(0xff & bytes[i]);
            // Integer.toHexString drops leading zeros, so a byte like 0x0A gives "a"; padding to
            // two characters keeps every byte at two hex digits, e.g. a 16-byte MD5 digest always
            // yields 32 characters.
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint is a programming error, so it is rethrown unchecked and escapes
            // register's catch-all only because Exception also catches it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are joined without URL encoding, so a value containing '&' or '='
            // would split into extra fields on the server.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("NPGameLog", "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode requires exactly bytes.length bytes to be written; the byte array
            // must be built before this call and not changed afterward.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response

            InputStream in = conn.getInputStream();
            BufferedReader lines = new BufferedReader(new InputStreamReader(in));
            StringBuffer out2 = new StringBuffer();
            String temp;
            while ((temp = lines.readLine()) != null) {
                out2.append(temp);
            }
            // The status is read only after the body is fully consumed; a non-2xx reply usually
            // makes getInputStream throw IOException first, which the caller treats as a failed
            // attempt.
            int status = conn.getResponseCode();
            // Only 200 and 204 count as success; any other code becomes an IOException so the
            // retry loop in register runs again.
            if (status != 204 && status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
            Log.i("NPGameLog", "ResponseCode =  " + status);
            Log.i("NPGameLog", "response message =  " + conn.getResponseMessage());
            Log.i("NPGameLog", "inputstream =  " + out2.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
