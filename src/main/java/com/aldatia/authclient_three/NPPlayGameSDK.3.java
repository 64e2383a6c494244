package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;

public class NPPlayGameSDK {
    private GoogleSignInClient mGoogleSignInClient;
    private Activity mAct;
    private static int RC_SIGN_IN = 9001;
    public static boolean isInitPlayGameServices;
    private static final String url = "https://support.example/Contact/Index?";
    private PlayersClient mPlayersClient;
    private String openID;
    private String playGameName;
    private String bindingOpenID;
    private String bindingOpenIDChannel;
    private CustomDialog switchBindCustomDialog;
    private CustomDialog logoutCustomDialog;
    private CustomDialog reLoginCustomDialog;
    private boolean isSwitchAccount;
    private boolean isBindAccount;
    private boolean isUnnormalLogin;

    public void signInSilently() {
        Log.d("NPGameLog", "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mAct,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("NPGameLog", "signInSilently(): success");
                            // A silent sign-in succeeds only when a previously granted account is
                            // still valid; any failure falls back to the interactive sign-in
                            // screen.
                            onConnected(task.getResult());
                        } else {
                            Log.d("NPGameLog", "signInSilently(): failure", task.getException());
                            signInIntent();
                        }
                    }
                });
    }

    private void signInIntent() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to the activity under RC_SIGN_IN; the activity must forward it for
        // onConnected to run.
        mAct.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        Log.d("NPGameLog", "signOut()");

        mGoogleSignInClient.signOut().addOnCompleteListener(mAct,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("NPGameLog", "signOut(): success");
                            // Code 0 signals a completed logout to the listener; on failure only a
                            // log is written, but the players client is cleared either way.
                            SendListenerAfterActive("AldaTiaLogin", 0, "登出成功", null);
                        } else {
                            Log.d("NPGameLog", task.getException().toString());
                        }
                        onDisconnected();
                    }
                });
    }

    public void signOutCurrentAccount(boolean isNeedRestart) {
        Log.d("NPGameLog", "signOutAccount()");

        // Google logout is chosen only when Google is the stored position and an account is still
        // signed in; otherwise a stored Facebook ID takes precedence over the guest check. If none
        // match, no dialog is shown.
        if (((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) && isSignedIn())) {
            Log.d("NPGameLog", "Google signOutCurreLogout");

            setLogOutDialog(AuthCommandType.GoogleLogout, isNeedRestart);

        } else if (!LocalData.getFBOpenID(mAct, false).isEmpty()) {
            Log.d("NPGameLog", "Facebook Logout");

            setLogOutDialog(AuthCommandType.FBLogout, isNeedRestart);

        } else if ((LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0)) {
            Log.d("NPGameLog", "Guest Logout");

            setLogOutDialog(AuthCommandType.GuestLogout, isNeedRestart);
        }
    }


    private void onDisconnected() {
        Log.d("NPGameLog", "onDisconnected()");
        mPlayersClient = null;
    }

    /**
     * The dialog height depends on message length: 150 for the Google and Facebook messages, 250
     * for the guest message, which warns about an unbound account.
     */
    private void setLogOutDialog(AuthCommandType type, boolean isNeedRestart) {
        int height = 250;

        String content = "";

        switch (type) {
            case GoogleLogout:
                content = NPUtil.getStringFromXml(mAct, "np_logout_confirm_message");
                height = 150;
                break;

            case FBLogout:
                content = NPUtil.getStringFromXml(mAct, "np_logout_fb_confirm_message");
                height = 150;
                break;

            default:
                content = NPUtil.getStringFromXml(mAct, "np_logout_no_bind_confirm_message");
                height = 250;
                break;
        }

        logoutCustomDialog = new CustomDialog(mAct, 350, height, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        logoutCustomDialog.setContentAlign(Gravity.CENTER)
                .setDialogContentView(10)
                .setDialogCancelable(true)
                .setTitle(NPUtil.getStringFromXml(mAct, "np_logout_confirm_title"))
                .setContent(content)
                .setLeftButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_logout_cancel"),
                        10)
                .setRightButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_logout_confirm"),
                        10)
                .setLeftListener(
                        new CustomDialog.onLeftListener() {

                            @Override
                            public void onClick(View v) {
                                logoutCustomDialog.dismiss();
                            }
                        })
                .setRightListener(new CustomDialog.onRightListener() {

                    @Override
                    public void onClick(View v) {
                        logoutCustomDialog.dismiss();

                        switch (type) {
                            case GoogleLogout:
                                // For Google, signOutFinish runs only after the sign-out task
                                // succeeds; a failed sign-out leaves the session but still drops
                                // the players client.
                                mGoogleSignInClient.signOut().addOnCompleteListener(mAct,
                                        new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    Log.d("NPGameLog", "signOut(): success");
                                                    signOutFinish(isNeedRestart);
                                                } else {
                                                    Log.d("NPGameLog", task.getException().toString());
                                                }
                                                onDisconnected();
                                            }
                                        });
                                break;

                            case FBLogout:
                                // Facebook and guest logouts finish at once, with no wait for an
                                // asynchronous result.
                                facebookLogout();
                                signOutFinish(isNeedRestart);
                                break;

                            default:
                                signOutFinish(isNeedRestart);
                        }
                    }
                });

        logoutCustomDialog.show();
    }

    public void setLogInDialog() {
        String content = NPUtil.getStringFromXml(mAct, "np_relogin_confirm_message");

        reLoginCustomDialog = new CustomDialog(mAct, 350, 150, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        reLoginCustomDialog.setContentAlign(Gravity.CENTER)
                .setDialogContentView(10)
                .setDialogCancelable(false)
                .setTitle(NPUtil.getStringFromXml(mAct, "np_relogin_title"))
                .setContent(content)
                .setLeftButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_relogin_google"),
                        10)
                .setRightButtonTxt(
                        NPUtil.getStringFromXml(mAct, "np_relogin_guest"),
                        10)
                .setLeftListener(
                        new CustomDialog.onLeftListener() {

                            @Override
                            public void onClick(View v) {
                                reLoginCustomDialog.dismiss();
                                signInSilently();
                            }
                        })
                .setRightListener(new CustomDialog.onRightListener() {

                    @Override
                    public void onClick(View v) {
                        reLoginCustomDialog.dismiss();
                        // Guest login sends empty ID and channel; the server request identifies
                        // the guest by other means.
                        aldaTiaApiConnection(AuthCommandType.GuestLogin,
                                "",
                                "",
                                "",
                                "");
                    }
                });

        reLoginCustomDialog.show();
    }

    /**
     * Called after any successful Google sign-in; the pending switch and bind flags decide which
     * server request follows.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("NPGameLog", "onConnected(): connected to Google APIs");

        // The players client is rebuilt for each connected account and cleared in onDisconnected.
        mPlayersClient = Games.getPlayersClient(mAct, googleSignInAccount);

        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Bundle data = null;
                    try {
                        playGameName = task.getResult().getDisplayName();
                        data = new Bundle();
                        data.putString(NPPlayGameKeys.DISPLAYNAME.toString(), playGameName);
                        data.putString(NPPlayGameKeys.ICONIMAGEURL.toString(), task.getResult().getIconImageUri().toString());
                        // Code 10 reports the Play profile to the listener before the server
                        // login; the server result arrives separately.
                        SendListenerAfterActive("AldaTiaLogin", 10, "Google Play Sign in Success", data);

                        openID = task.getResult().getPlayerId();

                        // Popups are attached to the last signed-in account and the activity's
                        // decor view so achievement banners show at top centre over the game.
                        GamesClient gamesClient = Games.getGamesClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct)); // first parameter is the activity
                        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        gamesClient.setViewForPopups(mAct.getWindow().getDecorView());
                    } catch (Exception e) {
                        Log.d("NPGameLog", "getCurrentPlayer Exception " + e.toString());
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_login_fail_toast"), Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    if (isSwitchAccount) {

                        String sendServerLog = "";

                        // An empty stored auth position means no account is recorded on this
                        // device, so the Google ID is queried for switching rather than switched
                        // directly; the second test is redundant with the first but harmless.
                        if (LocalData.getAuthPosition(mAct, false).compareTo("") == 0 ||
                                LocalData.getAuthPosition(mAct, false).length() == 0) {
                            sendServerLog = "isSwitchAccount = true , " + AuthCommandType.QuerySwitchOpenID.toString();
                            aldaTiaApiConnection(AuthCommandType.QuerySwitchOpenID,
                                    openID,
                                    "GooglePlay",
                                    "",
                                    "");
                        } else {

                            if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                                /** 如果換同一個 google 帳號登入不刷 API **/

                                if (openID.equalsIgnoreCase(LocalData.getOpenID(mAct, true))) {
                                    new StringBuilder().append("isSwitchAccount = true , ")
                                            .append("switch same account no action").toString();
                                    switchBindCustomDialog.dismiss();
                                    isSwitchAccount = false;
                                    SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
                                    return;
                                } else {
                                    sendServerLog = "isSwitchAccount = true , " + AuthCommandType.SwitchOpenID.toString() + "from another google";

                                    aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                            openID,
                                            "GooglePlay",
                                            "",
                                            "");
                                }

                            } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {
                                //從訪客切換帳號登入刷 API
                                sendServerLog = "isSwitchAccount = true , " + AuthCommandType.SwitchOpenID.toString() + "from another guest";

                                aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                        openID,
                                        "GooglePlay",
                                        "",
                                        "");
                            } else {

                                // A stored position that is neither Google nor the guest channel
                                // sends no API request; the switch flag is cleared so the next
                                // connection is treated as an ordinary login.
                                sendServerLog = new StringBuilder().append("isSwitchAccount = true , ").append("local have AuthPosition but not both Google and AldaTia").toString();
                                isSwitchAccount = false;
                                Log.d("test", LocalData.getAuthPosition(mAct, true));

                            }
                        }

                        AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct,
                                "Auth",
                                "onConnected",
                                "UserAction",
                                "Log",
                                sendServerLog);

                    } else if (isBindAccount) {

                        String sendServerLog = "isBindAccount = true , " + AuthCommandType.QueryOpenID.toString();

                        // The bound ID and channel are kept in fields because the query response
                        // is handled later, after this callback has returned.
                        bindingOpenID = openID;
                        bindingOpenIDChannel = "GooglePlay";

                        aldaTiaApiConnection(AuthCommandType.QueryOpenID,
                                bindingOpenID,
                                bindingOpenIDChannel,
                                "",
                                "");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            NPToolUtils.settingToolListLanguage(mAct);
                        }

                        AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct,
                                "Auth",
                                "onConnected",
                                "UserAction",
                                "Log",
                                sendServerLog);

                    } else {
                        // With neither switch nor bind pending, a successful player lookup always
                        // ends in an ordinary login with the Google player ID.
                        aldaTiaApiConnection(AuthCommandType.OpenIDLogin,
                                openID,
                                "GooglePlay",
                                "",
                                "");
                    }

                } else {
                    Log.d("NPGameLog", "getCurrentPlayer error");
                    if (task.getException() != null) {
                        NPDebugLogUtils.sendDebugLogToServer(mAct,
                                "Google Auth",
                                "onConnected",
                                "",
                                "Exception",
                                task.getException().toString());
                        Log.d("NPGameLog", "getCurrentPlayer Error Exception " + task.getException());
                    }

                    // A failed player lookup marks the login as abnormal, signs out, then starts a
                    // silent sign-in again; signOut and signInSilently both run asynchronously, so
                    // their order of completion is not guaranteed by this code.
                    isUnnormalLogin = true;
                    signOut();
                    signInSilently();
                }
            }
        });

    }

    public void showAchievements() {
        // Every Play Games call requires init to have run and an account to be signed in;
        // isSignedIn also reports code 2 to the listener when it returns false.
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // Request code 9003 distinguishes the achievements screen result
                                // from sign-in (9001) and leaderboards (9004).
                                mAct.startActivityForResult(intent, 9003);
                            }
                        });
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void showLeaderboards(String gbillingID) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getLeaderboardsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getLeaderboardIntent(gbillingID)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                mAct.startActivityForResult(intent, 9004);
                            }
                        });
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * This is a query with a side effect: each false result sends a "not sign in" event to the
     * listener.
     */
    public boolean isSignedIn() {
        if (GoogleSignIn.getLastSignedInAccount(mAct) != null) {
            return true;
        } else {
            SendListenerAfterActive("AldaTiaLogin", 2, "not sign in", null);
            return false;
        }
    }

    public void unlockAccomplishments(String achievementID) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .unlock(achievementID);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void incrementAccomplishments(String achievementID, int point) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .increment(achievementID,
                                point);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void submitScoreToLeaderboards(String leaderboardsID, int point) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getLeaderboardsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .submitScore(leaderboardsID,
                                point);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void incrementEvents(String gBillingGameCode, int point) {
        if (isInitPlayGameServices) {
            if (isSignedIn()) {
                Games.getEventsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .increment(gBillingGameCode, point);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void getFBfanpage() {

        aldaTiaApiConnection(AuthCommandType.FBFanPage,
                "",
                "",
                "",
                "");
    }

    public void getNaverpage() {
        aldaTiaApiConnection(AuthCommandType.NaverPage,
                "",
                "",
                "",
                "");

    }

    /**
     * Opens the page in the Facebook app when installed; otherwise shows a toast and a
     * non-cancellable dialog offering the browser URL instead.
     */
    private static void intofbfansclub(Activity activity, String fb_id, String fb_url) {
        boolean isFaceBookInstalled = isAppInstalled("com.facebook.katana");
        if (isFaceBookInstalled) {
            String urlToIntent = "fb://page/" + fb_id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlToIntent));
            activity.startActivity(intent);
        } else {
            //no faceBook app, offer to open the page with a browser.
            Toast.makeText(FacebookSdk.getApplicationContext(), "facebook app not installing", Toast.LENGTH_SHORT).show();
            NPDialogFragment npDialogFragment = new NPDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(activity, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_2"));
            npDialogFragment.setArguments(bundle);
            npDialogFragment.setCancelable(false);
            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(fb_url));
                    activity.startActivity(intent);
                }
            });
            npDialogFragment.show(activity.getFragmentManager(), "TAG");
        }
    }

    /**
     * Same flow as the Facebook case, using the cafe app's scheme or falling back to the web
     * address built from cafeId.
     */
    private static void intoNaverCafe(Activity activity, String cafeId) {
        boolean isNaverAppInstalled = isAppInstalled("com.nhn.android.navercafe");
        if (isNaverAppInstalled) {
            String urlToIntent = "navercafe://cafe?cafeUrl=" + cafeId;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlToIntent));
            activity.startActivity(intent);
        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), "naver cafe app not installing", Toast.LENGTH_SHORT).show();
            String openBrowserUrl = "https://cafe.naver.com/" + cafeId;
            NPDialogFragment npDialogFragment = new NPDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(activity, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(activity, "to_browser_btn_2"));
            npDialogFragment.setArguments(bundle);
            npDialogFragment.setCancelable(false);
            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openBrowserUrl));
                    activity.startActivity(intent);
                }
            });
            npDialogFragment.show(activity.getFragmentManager(), "TAG");
        }

    }

    /**
     * Uses the Facebook SDK's application context, so the SDK must be initialised before this is
     * called; a package that is not found yields false.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
