/*
 * Drives the SDK's service features on a Robolectric-started game and checks what each one
 * produces: activities started plainly or for a result, dialogs, toasts, clipboard contents, log
 * lines and records on the stub endpoints. Most tests start and sign in through helpers shared
 * with the account and game-start tests, call the SDK, then run the main looper until a result
 * shows up. VIP and gift listeners write their callbacks into the per-instance codes list, while
 * the player's message list is static and is cleared before every test. Tests that change the tool
 * list's server settings set them back to empty in a finally block.
 */
package com.aldatia.authclient_three;

import static com.aldatia.authclient_three.AccountJobsTest.googleDevice;
import static com.aldatia.authclient_three.AccountJobsTest.login;
import static com.aldatia.authclient_three.AccountJobsTest.press;
import static com.aldatia.authclient_three.AccountJobsTest.sdk;
import static com.aldatia.toollist_three.ToolListRun.settings;
import static com.obvifen.x3dgame.GameStartTest.awaitDialogWith;
import static com.obvifen.x3dgame.GameStartTest.idle;
import static com.obvifen.x3dgame.GameStartTest.received;
import static com.obvifen.x3dgame.GameStartTest.start;
import static com.obvifen.x3dgame.GameStartTest.startAndLogIn;
import static com.obvifen.x3dgame.GameStartTest.tap;
import static com.obvifen.x3dgame.GameStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldatia.asniceplayfcmclient.NPFirebaseMessagingService;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.toollist_three.ToolListRun;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDialog;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.aldatia.toollist_three.tool.NPBDGiftDialog;
import com.obvifen.x3dgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/** The SDK's service jobs on the started program: Play Games, VIP and gifts, news, customer service, QR login, language, push, fan pages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * Listener results in arrival order; VIP HTTP results go in as command value times 100 plus
     * status code so await can tell the commands apart, while the dialog listeners add their code
     * as is.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void clearMessages() {
        // The player's message list is static, so without this, messages from an earlier test
        // would still be in it when a test counts them.
        UnityPlayer.messages.clear();
    }

    /**
     * Registers the package with the shadow package manager, so that code asking whether the app
     * is installed finds it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper until the code has been recorded, for at most 400 rounds; on a timeout
     * it returns quietly and the following assertion reports the failure.
     */
    private void await(int code) {
        for (int i = 0; i < 400 && !codes.contains(code); i++) {
            idle();
        }
    }

    /**
     * Returns the whole response body: the \\A delimiter matches only at the start of input, so
     * the first token is everything; an empty body makes next() throw NoSuchElementException.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Makes the signed-in account a VIP member born this month, as the tool list's VIP page does: a code by SMS, the binding, the survey (if asked). */
    private void becomeVipMember(Activity game, String phone, boolean survey) throws Exception {
        NPVIPHttpClient vip = new NPVIPHttpClient(game);
        // Example: a command whose int value is 5 finishing with code 1 is recorded as 501, the
        // same form the await calls below compute.
        vip.setVIPHttpListener((code, message, json, command) -> codes.add(command * 100 + code));
        String npuid = LocalData.getNPUid(game, true);
        vip.vipHttpConnection(game, NPVIPCommandType.CheckVerifyCode, npuid, AuthHttpClient.AppID, phone, "", "");
        await(NPVIPCommandType.CheckVerifyCode.getIntValue() * 100 + 1);
        // The SMS inbox endpoint returns the code sent to this number, which the binding request
        // below needs.
        String sms = new JSONObject(get("https://api.vendor.example/sms/inbox?PhoneNumber=" + phone)).getString("Code");
        vip.vipHttpConnection(game, NPVIPCommandType.BindPhoneAccount, npuid, AuthHttpClient.AppID, phone, sms, "");
        await(NPVIPCommandType.BindPhoneAccount.getIntValue() * 100 + 1);
        if (!survey) return;
        // Calendar months count from 0, so the +1 gives the calendar month; in March this is 3 and
        // the birthday sent below is "3-1", which puts it in the current month.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        vip.phoneAccountInfoQuesAdd(AuthHttpClient.AppID, npuid, "Kim", 1, month + "-1", 2, "kim@mail.example");
        await(NPVIPCommandType.PhoneAccountInfoQuesAdd.getIntValue() * 100 + 1);
    }

    /**
     * After sign-in, showAchievements must start the achievements screen for a result; after
     * logout, showLeaderboards must start nothing for a result.
     */
    @Test
    public void playGamesScreensOpenForTheSignedInPlayerOnly() {
        googleDevice("joy@example.com");
        MainActivity game = startAndLogIn().get();
        sdk().showAchievements();
        idle();
        ShadowActivity.IntentForResult screen = Shadows.shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9003, screen.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        sdk().npLogout();
        idle();
        sdk().showLeaderboards("board1");
        idle();
        // Drains every activity recorded since; a plain startActivity shows up with request code
        // -1, so only a start for a result fails here.
        for (ShadowActivity.IntentForResult next; (next = Shadows.shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            assertEquals(-1, next.requestCode);
        }
    }

    @Test
    public void vipDialogStaysClosedWhileTheToolListTurnsBothVipModalsOff() {
        MainActivity game = startAndLogIn().get();
        sdk().showVIPDialog(game, 0, (code, message) -> codes.add(code));
        // The listener must fire once, synchronously, with -25, since the default tool list
        // settings keep both VIP modals off.
        assertEquals(java.util.Collections.singletonList(-25), codes);
    }

    @Test
    public void vipDialogFromTheGamesCallLeadsAPhoneMemberOnToTheSurvey() throws Exception {
        // Turns one VIP modal on in the stub tool list settings; the finally block resets them, or
        // the setting would stay on for the tests that follow.
        settings("ShowVVIPModal=1");
        try {
            MainActivity game = ToolListRun.startLoggedIn(); // the tool list's state is in
            becomeVipMember(game, "0912000003", false);
            // Opens the dialog through the game's platform call rather than the SDK method.
            game.CallPlatformFunc("RegistAldaTiaShowVipDialog", "", "");
            ToolListRun.await(() -> ShadowDialog.getLatestDialog() instanceof NPVIPDialog && ShadowDialog.getLatestDialog().isShowing());
            ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The first page's button leads on to the survey because the phone was bound just
            // above without a survey being sent.
            ToolListRun.find(dialog, Button.class, "Page 1 Button Text 1").performClick();
            ToolListRun.waitFor(dialog, Button.class, "Birthday"); // the phone is bound: the survey
            List<String> events = new ArrayList<>();
            // The binding progress shows only in the log, so the events are read back from it in
            // order.
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("CommonSdkFactory")) {
                if (log.msg.startsWith("VIP dialog")) events.add(log.msg); // the game's binding listener
            }
            assertEquals(java.util.Arrays.asList("VIP dialog 2 already binding but not finish survey", "VIP dialog 10 Show VIP dialog"), events);
        } finally {
            settings("");
        }
    }

    @Test
    public void maintenanceNoticeAtStartLeadsOnToTheLogin() throws Exception {
        // The stub server reports maintenance with a notice text, and the login may only start
        // once that notice is dismissed.
        settings("MaintainStatus=1&MaintainAnnouncement=Back+at+noon");
        try {
            start();
            // The privacy dialog is agreed to first; the notice comes after it.
            tap(text("np_private_dialog_checkbox"));
            tap(text("np_provicy_dialog_btn1"));
            awaitDialogWith("Back at noon");
            // No login result yet, since the notice holds the login back.
            assertTrue(received("LoginResult").isEmpty());
            tap(text("np_dialog_ok"));
            AccountJobsTest.awaitMessages("LoginResult", 1);
            assertEquals(1, received("LoginResult").size());
        } finally {
            settings("");
        }
    }

    @Test
    public void birthdayGiftDialogOpensInTheMembersBirthdayMonth() throws Exception {
        MainActivity game = startAndLogIn().get();
        NPBDGiftDialog.OnBDGiftListener listener = (code, message) -> codes.add(code);
        // Passing true also sends the survey with a birthday in the current month, which the gift
        // dialog needs in order to open.
        becomeVipMember(game, "0912000002", true);
        sdk().showBDGiftDialog(game, NPBDGiftDialog.NP_LANDSCAPE_ORIENTATION, listener);
        // The gift listener adds its codes directly, so 10 is awaited as is, not in the command
        // times 100 form.
        await(10);
        assertTrue(codes.toString(), codes.contains(10));
        press("Copy");
        // Copy puts the serial on the clipboard; it must be 12 digits or uppercase letters and
        // also appear in the dialog text.
        String serial = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(serial, serial.matches("[0-9A-Z]{12}") && AccountJobsTest.dialogText().contains(serial));
        press("Close");
        // Closing reports -1 to the same listener.
        assertTrue(codes.toString(), codes.contains(-1));
    }

    @Test
    public void newsOpenOnceADay() {
        MainActivity game = startAndLogIn().get();
        sdk().showNewsDialog();
        Intent news = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(NPNewsActivity.class.getName(), news.getComponent().getClassName());
        // The news activity is run through setup before the second call, which must then start
        // nothing on the same day.
        Robolectric.buildActivity(NPNewsActivity.class, news).setup();
        sdk().showNewsDialog();
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void customerServiceOpensTheContactPageForTheAccountAndRole() {
        MainActivity game = startAndLogIn().get();
        sdk().showCustomerService("1001", "s3", "r9", 0);
        Intent page = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(NPToolWebView.class.getName(), page.getComponent().getClassName());
        // The page URL must carry the stored uid followed by the server and role passed above, in
        // that order.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("UID=" + LocalData.getNPUid(game, true) + "&Serverid=s3&Role=r9"));
    }

    @Test
    public void qrLoginSendsTheScannedCodeForTheBoundAccount() {
        googleDevice("kit@example.com");
        MainActivity game = startAndLogIn().get();
        sdk().showQRCodeScanner();
        idle();
        // This button starts the scanner for a result; answering it with RESULT_OK and a
        // SCAN_RESULT hands the scanned code to the SDK.
        press(text("to_browser_btn_1"));
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(game).getNextStartedActivityForResult();
        Shadows.shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-42"));
        // The login request runs asynchronously and reports only through a toast, so the looper
        // runs until a toast appears, at most 400 rounds.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertEquals("QRCodeLogin Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSettingAppliesTheLocaleAndKeepsIt() {
        MainActivity game = startAndLogIn().get();
        // Index 3 must switch the configuration's first locale to Korean and store the index as
        // the string "3".
        sdk().settingLanguage(game, 3);
        assertEquals("ko", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("3", LocalData.getNPLanuage(game, true));
    }

    @Test
    public void pushRegistrationSendsTheInstallsTokenAfterTheFirstLogin() throws Exception {
        start();
        // The messaging service is set up before the first login, so the registration after login
        // has a token to send.
        Robolectric.setupService(NPFirebaseMessagingService.class);
        tap(text("np_private_dialog_checkbox"));
        tap(text("np_provicy_dialog_btn1"));
        AccountJobsTest.awaitMessages("LoginResult", 1);
        String uid = login("NPGameUid"), url = "https://api2.pushhost.example/push/devices?uid=" + uid;
        // The push server's record for this uid has a null regid until the registration arrives;
        // it is polled for up to 400 looper rounds.
        for (int i = 0; i < 400 && new JSONObject(get(url)).isNull("regid"); i++) {
            idle();
        }
        assertEquals(NPFirebaseMessagingService.Token, new JSONObject(get(url)).getString("regid"));
        // Also rules out a match where both sides are empty.
        assertTrue(!NPFirebaseMessagingService.Token.isEmpty());
    }

    @Test
    public void fanPageOpensInTheFacebookApp() {
        install("com.facebook.katana");
        MainActivity game = startAndLogIn().get();
        sdk().getFBfanpage();
        Intent page = null;
        // The page opens after an asynchronous step, so the looper runs until a started activity
        // shows up, at most 400 rounds.
        for (int i = 0; i < 400 && page == null; i++) {
            idle();
            page = Shadows.shadowOf(game).getNextStartedActivity();
        }
        assertTrue(page.getDataString(), page.getDataString().startsWith("fb://page/"));
    }
}
