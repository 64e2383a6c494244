package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.tasks.Task;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.voice_live.AldaTiaVoiceLiveGBillingV3;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.json.JSONObject;

/**
 * Entry point for Google Play Games sign-in and Facebook binding flows tied to one Activity. The
 * host activity must forward its onActivityResult calls here, or neither sign-in nor billing
 * results are processed.
 */
public class NPPlayGameSDK {
    private Activity mAct;

    /**
     * Request code used when starting the Google sign-in intent; results are matched against it in
     * onActivityResult, so both sides must use this same value.
     */
    private static int RC_SIGN_IN = 9001;
    public static boolean isInitPlayGameServices;


    AuthHttpClient authhttpclient;

    private String npFBAppID, npFBUID, npFBName;

    /**
     * isBindAccount and isSwitchAccount decide what a failed or cancelled Google sign-in does
     * next; the bind flag is cleared on failure, and the switch flag is cleared unless Google is
     * the stored auth position.
     */
    private boolean isBindAccount;
    private boolean isSwitchAccount;

    /**
     * Handles the Google sign-in result and, when the billing class is present, the live-billing
     * purchase result. Any other request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NPGameLog", "onActivityResult");
        if (requestCode == RC_SIGN_IN) {
            Log.d("NPGameLog", "resultCode = " + resultCode);

            // A null Intent means no sign-in result at all; returning here avoids a
            // NullPointerException inside the sign-in result parser.
            if (data == null) {
                Log.d("NPError", "RC_SIGN_IN onActivityResult Intent data is null ");
                return;
            }

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A non-null successful result still goes through the Task API so that an ApiException
            // can be caught and reported separately from a failed status.
            if (result != null && result.isSuccess()) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);
                } catch (ApiException apiException) {
                    NPDebugLogUtils.sendDebugLogToServer(mAct,
                            "Google Auth",
                            "onActivityResult",
                            "",
                            "Exception",
                            apiException.toString());

                    // On an exception the session is treated as disconnected before the error
                    // dialog is shown.
                    onDisconnected();

                    // The dialog is posted to the UI thread because AlertDialog must be built and
                    // shown there.
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mAct).setMessage("err")
                                    .setNeutralButton(android.R.string.ok, null)
                                    .show();
                        }
                    });
                }
            } else {
                // This branch also runs when result is null, so result.getStatus() would throw
                // here in that case.
                String message = result.getStatus().toString();
                NPDebugLogUtils.sendDebugLogToServer(mAct,
                        "Google Auth",
                        "onActivityResult",
                        "",
                        "Status",
                        message);
                Log.d("NPGameLog", "!=RESULT_OK");
                // Order matters: a pending bind is abandoned first, then a pending switch, then a
                // stale signed-in state, and only otherwise does it fall back to guest login.
                if (isBindAccount) {
                    isBindAccount = false;
                } else if (isSwitchAccount) {
                    // When the stored auth position is Google, a failed switch retries the sign-in
                    // intent instead of giving up, so the switch flag stays set across the retry.
                    if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                        signInIntent();
                    } else {
                        isSwitchAccount = false;
                    }
                } else if (isSignedIn()) {
                    NPDebugLogUtils.sendDebugLogToServer(mAct,
                            "Google Auth",
                            "onActivityResult",
                            "",
                            "Log",
                            "是登入狀態但登入失敗，登出在呼叫google登入");

                    Log.w("NPGameLog", "是登入狀態但登入失敗");
                    // A session that reports signed in but just failed is signed out first, so the
                    // silent sign-in starts from a clean state.
                    signOut();
                    signInSilently();
                } else {

                    Log.w("NPGameLog", "登入取消OR失敗後快速註冊");

                    // A cancelled or failed first sign-in falls back to a guest account rather
                    // than leaving the user without a login.
                    aldaTiaApiConnection(AuthCommandType.GuestLogin,"","","","");
                }
            }
        } else if (checkClassDef("com.aldatia.niceplaygb.AldaTiaGBillingV3")
                && requestCode == AldaTiaGBillingV3.GBillingLive_REQUEST) {
            try {
                // data may be null or lack extras; the catch below swallows the resulting
                // exception, so the billing listener is then never told of the outcome.
                int code = data.getExtras().getInt(AldaTiaGBillingV3.code);
                String message = data.getExtras().getString(AldaTiaGBillingV3.message);
                // A code of 1 is reported with the trade id in place of the message text.
                if (code == 1) {
                    message = data.getExtras().getString(AldaTiaGBillingV3.Tradeid);
                }
                Log.d("NPGameLog", "GBillingLive_REQUEST code : " + code + " message : " + message);
                AldaTiaVoiceLiveGBillingV3.getInstance().sendOnAldaTiaTradeGoogleFinished(code, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the milestone reward bytes as UTF-8 and passes them to the listener under the REWARD
     * key with event code 4.
     */
    private void onMilestoneClaimed(Quests.ClaimMilestoneResult result) {
        try {
            if (result.getStatus().isSuccess()) {
                byte[] rewardData = result.getQuest().getCurrentMilestone().getCompletionRewardData();

                // UTF-8 is always supported on Java, so the UnsupportedEncodingException handler
                // should never run in practice.
                String reward = new String(rewardData, "UTF-8");

                Bundle extraData = new Bundle();
                extraData.putString(NPPlayGameKeys.REWARD.toString(), reward);

                SendListenerAfterActive("AldaTiaLogin", 4, "Quest was completed , got a reward", extraData);
            } else {
                Log.e("NPGameLog", "Reward was not claimed due to error.");
                Toast.makeText(mAct, "Reward was not claimed due to error.", Toast.LENGTH_LONG).show();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the Play Games app only if services were initialised and the app is installed;
     * otherwise nothing is launched.
     */
    public void goToPlayVideo() {
        if (isInitPlayGameServices) {
            if (checkGooglePlayGameAppInstalled()) {
                Intent orgIntent = new Intent();
                PackageManager pkManager = mAct.getPackageManager();
                // The launch intent created above is replaced here; getLaunchIntentForPackage can
                // return null, and addCategory would then throw.
                orgIntent = pkManager.getLaunchIntentForPackage("com.google.android.play.games");
                orgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mAct.startActivity(orgIntent);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }

    }

    /**
     * Returns true if either of the two Play Store package names is installed. The missing case is
     * also reported to the debug log server.
     */
    private boolean checkGooglePlayAppInstalled() {
        boolean isInstalled = false;
        Application myApplication = mAct.getApplication();
        PackageManager packageManager = myApplication.getPackageManager();
        // This lists every installed package and scans it linearly; the cost grows with the number
        // of apps installed on the device.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals("com.google.market") || pi.packageName.equals("com.android.vending")) {
                isInstalled = true;
                break;
            }
        }

        if (isInstalled) {
            Log.i("NPGameLog", "GooglePlayApp exist");
        } else {
            NPDebugLogUtils.sendDebugLogToServer(mAct,
                    "Google Auth",
                    "checkGooglePlayAppInstalled",
                    "",
                    "Log",
                    "GooglePlayApp not exist");
            Log.i("NPGameLog", "GooglePlayApp not exist");
        }
        return isInstalled;
    }


    private boolean checkGooglePlayGameAppInstalled() {
        boolean isInstalled = false;
        Application myApplication = mAct.getApplication();
        PackageManager packageManager = myApplication.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals("com.google.android.play.games")) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    /**
     * It counts as a first sign-in only when both the stored auth position and the Facebook open
     * id are empty. If reading either one fails, this also returns true.
     */
    private boolean isFirstSign() {
        boolean isFirst = false;
        try {
            // Both checks test for an empty string; a null value would throw here and be treated
            // as a first sign-in by the catch below.
            if (LocalData.getAuthPosition(mAct, false).equalsIgnoreCase("") || LocalData.getAuthPosition(mAct, false).length() == 0) {
                if (LocalData.getFBOpenID(mAct, false).equalsIgnoreCase("") || LocalData.getFBOpenID(mAct, false).length() == 0) {
                    isFirst = true;
                }
            }
        } catch (Exception e) {
            NPDebugLogUtils.sendDebugLogToServer(mAct,
                    "Google Auth",
                    "isFirstSign",
                    "",
                    "Exception",
                    e.toString());
            isFirst = true;
        }

        return isFirst;
    }

    /**
     * Reuses any existing AuthHttpClient, but a new listener replaces the old one on every call.
     */
    private void createFacebookHttpClient() {
        if (authhttpclient == null) {
            authhttpclient = new AuthHttpClient(mAct);
        }
        authhttpclient.setFackbookHttpListener(new AuthHttpClient.OnFacebookHttpListener() {
            @Override
            public void onEvent(final int code, String data2, final String data, int responseCode) {

                // Code -136 signals a third-party linking information error; the Facebook session
                // is logged out before the toast is shown.
                if (code == -136) {
                    facebookLogout();
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, "第三方串接資訊錯誤(" + code + ")", Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (code == 0) {
                    if (responseCode == AuthCommandType.QueryFBConnection.getIntValue()) {
                        // isChannelBinding returns 1 for bound and 0 for unbound; any other value
                        // is treated as an error and clears the stored Facebook info.
                        if (isChannelBinding("FB") == 1) {
                            String NPUID = "";
                            try {
                                JSONObject json = new JSONObject(data);
                                // If parsing fails, NPUID stays empty, so it won't match the
                                // stored uid and the switch dialog is shown.
                                NPUID = json.getString("NPUID");
                                json.getString("Account");
                            } catch (Exception e) {
                                Log.d("NPGameLog", e.toString());
                            }
                            // A matching NP uid means this Facebook account already belongs to the
                            // current user, so only the local Facebook info is saved, marked
                            // "true".
                            if (NPUID.compareTo(LocalData.getNPUid(mAct, true)) == 0) {
                                LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, "", "", "", "true", "");
                            } else {
                                NPDialogFragment dialog = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                dialog.setArguments(b);
                                dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        // The positive button asks the server to switch to the
                                        // Facebook account; the negative button logs out and
                                        // stores empty Facebook info marked "false".
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                    }
                                });
                                dialog.show(mAct.getFragmentManager(), "TAG");
                            }
                        } else if (isChannelBinding("FB") == 0) {
                            // With no channel bound at all, the current account is guest-only; the
                            // dialog uses description3 instead of description2.
                            if (isChannelBinding("GooglePlay") == 0 && isChannelBinding("GameCenter") == 0) {
                                NPDialogFragment dialog = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description3"));
                                b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                dialog.setArguments(b);
                                dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                    }
                                });
                                dialog.show(mAct.getFragmentManager(), "TAG");
                            } else if (isChannelBinding("GooglePlay") != 1 && isChannelBinding("GameCenter") != 1) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                NPDialogFragment dialog = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                dialog.setArguments(b);
                                dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                    }
                                });
                                dialog.show(mAct.getFragmentManager(), "TAG");
                            }
                        } else {
                            facebookLogout();
                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                        }
                    } else {
                        facebookLogout();
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else if (code == 1) {
                    if (responseCode == AuthCommandType.QueryFBConnection.getIntValue()) {
                        if (isChannelBinding("FB") == 1) {
                            NPDialogFragment dialog = new NPDialogFragment();
                            Bundle b = new Bundle();
                            b.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                            b.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                            b.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                            dialog.setArguments(b);
                            dialog.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("NPGameLogFB", "否");
                                    facebookLogout();
                                    LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                }
                            });
                            dialog.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("NPGameLogFB", "是");
                                    aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                }
                            });
                            dialog.show(mAct.getFragmentManager(), "TAG");
                        } else if (isChannelBinding("FB") == 0) {
                            aldaTiaApiConnection(AuthCommandType.FBBinding, "", "", LocalData.getAccount(mAct, true), "", LocalData.getNPUid(mAct, true), "", "", "", npFBAppID, npFBUID);
                        } else {
                            facebookLogout();
                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                        }
                    } else if (responseCode == AuthCommandType.FBBinding.getIntValue()) {
                        processFBJsonData(data, responseCode);
                    } else if (responseCode == AuthCommandType.FBSwitch.getIntValue()) {
                        processFBJsonData(data, responseCode);
                    } else if (responseCode == AuthCommandType.FBLogin.getIntValue()) {
                        processFBJsonData(data, responseCode);
                    }

                } else {
                    // Any other code logs out of Facebook and shows the code in the toast to help
                    // diagnose the failure.
                    facebookLogout();
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, "不可預期錯誤(" + code + ")", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }

}
