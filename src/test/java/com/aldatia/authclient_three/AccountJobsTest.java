/*
 * Runs the login SDK's account flows end to end under Robolectric. Each test boots the game
 * through GameStartTest's helpers, steers the SDK's dialogs by their texts, and checks the
 * LoginResult and CallScriptFunc messages the game receives and what LocalData stores. The helpers
 * here fake the device (a Play Store package and accounts by type), play the Google sign-in
 * screen, and step the loopers in bounded loops until a message or dialog appears. Every wait
 * gives up after a fixed number of idles, so a stuck flow fails on the assert that follows rather
 * than hanging.
 */
package com.aldatia.authclient_three;

import static com.obvifen.x3dgame.GameStartTest.idle;
import static com.obvifen.x3dgame.GameStartTest.received;
import static com.obvifen.x3dgame.GameStartTest.start;
import static com.obvifen.x3dgame.GameStartTest.startAndLogIn;
import static com.obvifen.x3dgame.GameStartTest.tap;
import static com.obvifen.x3dgame.GameStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.obvifen.x3dgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The account jobs as the game and its user meet them: each test starts the program from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Account types that deviceAccount adds under: one for the Google tests, one for the Facebook
     * tests.
     */
    static final String GOOGLE = "com.google";
    static final String FACEBOOK = "com.facebook.auth.login";

    @Before
    public void clearMessages() {
        // The message list is static, and every count in awaitMessages and the asserts assumes
        // each test starts with it empty.
        UnityPlayer.messages.clear();
    }

    /** The SDK, once its requests have ended for a while (it drops calls made while one runs). */
    static NPPlayGameSDK sdk() {
        // Idles up to 200 times and stops after 5 idles in a row with no request running; a
        // running request resets the count. If all 200 are used, it returns even though a request
        // may still be running.
        for (int i = 0, quiet = 0; i < 200 && quiet < 5; i++) {
            idle();
            quiet = AuthHttpClient.isNetWorking ? 0 : quiet + 1;
        }
        return NPPlayGameSDK.getInstance();
    }

    /** Puts this account of the type on the device in place of the others (null: none). */
    static void deviceAccount(String type, String name) {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        for (Account account : manager.getAccountsByType(type)) {
            // Every existing account of the type is removed first, so the given name ends up as
            // the only one.
            manager.removeAccountExplicitly(account);
        }
        if (name != null) {
            manager.addAccountExplicitly(new Account(name, type), null, null);
        }
    }

    /** A device with the Play Store and this Google account. */
    static void googleDevice(String account) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Only a package entry under the Play Store's name is registered with the shadow package
        // manager; no store code runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        deviceAccount(GOOGLE, account);
    }

    /** Plays the Google sign-in screen the game opened and hands its answer back to the game. */
    static void signInScreen(MainActivity game) {
        // Takes the next activity the game started for a result and checks that it is the sign-in
        // hub before building it.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());
        // setup() runs the hub through its lifecycle so that it sets its own result code and
        // intent.
        ShadowActivity screen = Shadows.shadowOf(Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get());
        // Hands the hub's result back to the game, as if the screen had closed.
        Shadows.shadowOf(game).receiveResult(request.intent, screen.getResultCode(), screen.getResultIntent());
    }

    static void awaitMessages(String method, int count) {
        // Stops after 400 idles even if fewer than count messages arrived, leaving the shortfall
        // to the caller's assert.
        for (int i = 0; i < 400 && received(method).size() < count; i++) {
            idle();
        }
    }

    /** A value of the login the game got last. */
    static String login(String key) {
        java.util.List<String> logins = received("LoginResult");
        // Pulls the value of "key":"…" from the newest LoginResult with a regex. If the key is
        // absent, nothing matches and the whole message comes back. If there is no login at all,
        // get(-1) throws.
        return logins.get(logins.size() - 1).replaceAll(".*\"" + key + "\":\"([^\"]*)\".*", "$1");
    }

    /** All the texts of the newest dialog, joined. */
    static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or hidden latest dialog counts as empty, so waits on dialogText only see
        // what is on screen.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Buttons are TextViews and are included. Each text ends with '|' so that neighbouring
        // texts stay apart.
        String found = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += texts(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** Taps the button of the newest dialog that shows this text. */
    static void press(String text) {
        // Fails with the text as the message when no button matches, then runs the main looper so
        // the click's effects take place.
        assertTrue(text, press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper();
    }

    private static boolean press(View view, String text) {
        // Presses only a clickable TextView whose whole text equals the given one; the depth-first
        // walk stops at the first match.
        if (view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void awaitDialogContaining(String text) {
        for (int i = 0; i < 400 && !dialogText().contains(text); i++) {
            idle();
        }
    }

    /** Types into the entry of the newest dialog. */
    static void typeIn(View view, String text) {
        // Sets the text of every EditText under the view, not only the first one.
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            typeIn(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void aSecondStartSignsTheStoredGuestInWithoutAsking() {
        startAndLogIn();
        String uid = login("NPGameUid");
        // The second start must log in the same stored uid without asking anything, giving the
        // second LoginResult.
        start();
        awaitMessages("LoginResult", 2);
        assertEquals(uid, login("NPGameUid"));
    }

    @Test
    public void changedTermsAreAskedForAgainBeforeTheStoredGuestSignsIn() {
        startAndLogIn();
        // Stores version "0", so the next start sees terms newer than the accepted ones and shows
        // the membership dialog before logging in.
        LocalData.saveNPMemberVersion(RuntimeEnvironment.getApplication(), "0");
        start();
        awaitDialogContaining(text("np_membership_dialog_title"));
        // Still only the first start's login: the stored guest waits until the terms are accepted.
        assertEquals(1, received("LoginResult").size());
        press(text("np_membership_dialog_btn1"));
        awaitMessages("LoginResult", 2);
        assertEquals("1", LocalData.getMemberVersion(RuntimeEnvironment.getApplication(), true));
    }

    @Test
    public void theGamesPermissionsAreAskedForBeforeTheLogin() {
        // Set before the start so the explanation becomes part of the first-run flow.
        sdk().setGamePermission(new String[] {Manifest.permission.CAMERA}, "The camera reads QR codes.");
        MainActivity game = start().get();
        // Ticking the privacy box and accepting leads on to the game's permission dialog.
        tap(text("np_private_dialog_checkbox"));
        tap(text("np_provicy_dialog_btn1"));
        awaitDialogContaining("The camera reads QR codes.");
        press(text("np_permission_next"));
        String[] asked = Shadows.shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(0, received("LoginResult").size());
        // The grant is recorded on the shadow application as well as reported to the game, so
        // later permission checks also see it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Delivered by hand under the SDK's request code, as the system would do after the user
        // allows it.
        game.onRequestPermissionsResult(NPPlayGameSDK.PREMISSION_CODE, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        awaitMessages("LoginResult", 1);
        assertEquals(1, received("LoginResult").size());
    }

    @Test
    public void aGamePermissionRefusedForGoodIsLeftToTheAppSettings() {
        sdk().setGamePermission(new String[] {Manifest.permission.RECORD_AUDIO}, "The microphone carries voice chat.");
        MainActivity game = start().get();
        tap(text("np_private_dialog_checkbox"));
        tap(text("np_provicy_dialog_btn1"));
        awaitDialogContaining("The microphone carries voice chat.");
        press(text("np_permission_next"));
        String[] asked = Shadows.shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // Denied without recording a grant, so the SDK should move on to the dialog that points to
        // the app settings.
        game.onRequestPermissionsResult(NPPlayGameSDK.PREMISSION_CODE, asked, new int[] {PackageManager.PERMISSION_DENIED});
        awaitDialogContaining(text("permission_dialog2"));
        // The settings prompt must name only the refused permission, not storage.
        assertFalse(dialogText(), dialogText().contains("Storage"));
        press(text("permission_dialog2_button2"));
        // The second button must open this app's details screen in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void refreshTokenSignsTheSameGuestInWithANewToken() {
        startAndLogIn();
        String uid = login("NPGameUid"), token = login("TOKEN");
        sdk().refreshToken();
        awaitMessages("LoginResult", 2);
        assertEquals(uid, login("NPGameUid"));
        // The refresh must keep the uid but issue a different TOKEN.
        assertNotEquals(token, login("TOKEN"));
    }

    @Test
    public void googleLoginSignsInTheDevicesGoogleAccount() {
        googleDevice("ann@example.com");
        startAndLogIn();
        // With a Google account on the device, the first login binds it and records Google as the
        // auth position.
        assertEquals("true", login("IsGooglePlayBinding"));
        assertEquals(NPPlayGameKeys.GOOGLE.toString(), LocalData.getAuthPosition(RuntimeEnvironment.getApplication(), true));
    }

    @Test
    public void withoutAGoogleAccountTheSignInScreenCancelsAndAGuestSignsIn() {
        // The Play Store is present but there is no Google account, so the sign-in hub ends
        // without one.
        googleDevice(null);
        MainActivity game = start().get();
        tap(text("np_private_dialog_checkbox"));
        tap(text("np_provicy_dialog_btn1"));
        // Lets the SDK start the sign-in screen before signInScreen looks for it.
        idle();
        signInScreen(game);
        awaitMessages("LoginResult", 1);
        assertEquals("false", login("IsGooglePlayBinding"));
        // The cancelled sign-in falls back to a guest login, stored as the ALDATIA position.
        assertEquals(NPPlayGameKeys.ALDATIA.toString(), LocalData.getAuthPosition(game, true));
    }

    @Test
    public void bindingTiesTheDevicesGoogleAccountToTheGuest() throws Exception {
        startAndLogIn();
        String uid = login("NPGameUid");
        googleDevice("dan@example.com");
        sdk().showSwitchAndBindDialog(false);
        idle();
        // Next on the switch-and-bind dialog, then the Google Play option, binds the device
        // account to the logged-in guest.
        press(text("np_dialog_next"));
        press(text("np_dialog_google_play"));
        awaitDialogContaining(text("bind_dialog_prompt_success"));
        assertEquals(NPPlayGameKeys.GOOGLE.toString(), LocalData.getAuthPosition(RuntimeEnvironment.getApplication(), true));
        assertEquals(uid, LocalData.getNPGameUid(RuntimeEnvironment.getApplication(), true));

        // Second half: wipe the local login and start on a device with no Google account, so the
        // sign-in cancels and a new guest logs in.
        LocalData.clearAuthLocalData(RuntimeEnvironment.getApplication());
        deviceAccount(GOOGLE, null);
        signInScreen(start().get());
        awaitMessages("LoginResult", 2);
        // The account bound to the first guest comes back, and binding it to this guest must fail,
        // keep ALDATIA and send the game no logout.
        deviceAccount(GOOGLE, "dan@example.com");
        // over a second after the first bind's tap, as a user is (the SDK takes a faster second tap as a double click)
        Thread.sleep(1000);
        sdk().showSwitchAndBindDialog(false);
        idle();
        press(text("np_dialog_next"));
        press(text("np_dialog_google_play"));
        awaitDialogContaining(text("bind_dialog_prompt_fail"));
        assertTrue(dialogText().contains(text("bind_dialog_prompt_fail")));
        // Lets the SDK's requests end before the stored position is read.
        sdk();
        assertEquals(NPPlayGameKeys.ALDATIA.toString(), LocalData.getAuthPosition(RuntimeEnvironment.getApplication(), true));
        assertEquals(0, received("CallScriptFunc").stream().filter(m -> m.contains("logout")).count());
    }

    @Test
    public void switchingSignsInTheOtherGoogleAccountsGameAccount() {
        googleDevice("eve@example.com");
        startAndLogIn();
        String uid = login("NPGameUid");
        // Replaces the bound Google account with another, so switching signs in a different game
        // account.
        deviceAccount(GOOGLE, "fay@example.com");
        sdk().showSwitchAndBindDialog(false);
        idle();
        press(text("bind_switch_dialog_button1"));
        awaitMessages("LoginResult", 2);
        assertNotEquals(uid, login("NPGameUid"));
        assertEquals("true", login("IsGooglePlayBinding"));
    }

    @Test
    public void facebookLinkBindsTheFacebookUserAndTheNextStartLogsInThroughIt() {
        startAndLogIn();
        String uid = login("NPGameUid");
        deviceAccount(FACEBOOK, "Gus Hale");
        linkFacebook();
        // Polls for up to 400 idles until a Facebook open id is stored, which shows the link has
        // finished.
        for (int i = 0; i < 400 && LocalData.getFBOpenID(RuntimeEnvironment.getApplication(), false).isEmpty(); i++) {
            idle();
        }
        assertEquals("Gus Hale", LocalData.getFBName(RuntimeEnvironment.getApplication(), true));
        start();
        awaitMessages("LoginResult", 2);
        assertEquals(uid, login("NPGameUid"));
        assertEquals("true", login("IsFacebookBinding"));
        // A second link tap after the restart must leave the stored open id empty.
        linkFacebook();
        assertEquals("", LocalData.getFBOpenID(RuntimeEnvironment.getApplication(), false));
    }

    @Test
    public void linkingAFacebookUserWithAnAccountSwitchesToThatAccount() {
        startAndLogIn();
        String uid = login("NPGameUid");
        deviceAccount(FACEBOOK, "Ned Orr");
        linkFacebook();
        // Forgets the local login, the stored Facebook data and the Facebook session, while that
        // Facebook user stays linked to the first account on the server side.
        sdk();
        LocalData.clearAuthLocalData(RuntimeEnvironment.getApplication());
        LocalData.clearFacebookInfo(RuntimeEnvironment.getApplication());
        com.facebook.login.LoginManager.getInstance().logOut();
        start();
        awaitMessages("LoginResult", 2);
        assertNotEquals(uid, login("NPGameUid"));
        linkFacebook();
        // Linking the same Facebook user from the new guest must offer a switch to the account it
        // is already bound to.
        awaitDialogContaining(text("bind_switch_dialog_description3"));
        sdk();
        // The switch button logs the first account in again: a third LoginResult carrying the
        // first uid.
        press(text("bind_switch_dialog_button4"));
        awaitMessages("LoginResult", 3);
        assertEquals(uid, login("NPGameUid"));
    }

    /** Taps the link button of the SDK's Facebook dialog. */
    static void linkFacebook() {
        sdk().showNPFBDialog();
        idle();
        // Finds the link button by its resource name inside the dialog fragment's dialog and
        // clicks it directly.
        sdk().logInDialogFragment.getDialog().findViewById(com.aldatia.auth.util.NPUtil.getIDFromID(RuntimeEnvironment.getApplication(), "login_button2")).performClick();
        idle();
    }

    @Test
    public void signOutAfterConfirmingClearsTheLoginAndTellsTheGame() {
        startAndLogIn();
        sdk().signOutCurrentAccount(false);
        idle();
        // With no bound account, the confirmation warns about that; confirming clears the auth
        // position and sends the game exactly one logout call.
        assertTrue(dialogText().contains(text("np_logout_no_bind_confirm_message")));
        press(text("np_logout_confirm"));
        idle();
        assertEquals("", LocalData.getAuthPosition(RuntimeEnvironment.getApplication(), false));
        assertEquals(1, received("CallScriptFunc").stream().filter(m -> m.contains("logout")).count());
    }

    @Test
    public void theGamesLogoutSignsTheGuestOutWithoutThePlayStore() {
        MainActivity game = startAndLogIn().get();
        // The game's own Logout entry point must sign the guest out on a device without the Play
        // Store.
        game.Logout("");
        idle();
        assertEquals("", LocalData.getAuthPosition(game, false));
    }

    @Test
    public void theGamesLogoutSignsGoogleOut() {
        googleDevice("lee@example.com");
        MainActivity game = startAndLogIn().get();
        game.Logout("");
        idle();
        // Logout must also end the Google sign-in, leaving no last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertEquals("", LocalData.getAuthPosition(game, false));
        assertEquals(1, received("CallScriptFunc").stream().filter(m -> m.contains("logout")).count());
    }

    @Test
    public void aTransferCodeMovesTheAccountToAnotherGoogleSignedDevice() {
        startAndLogIn();
        String uid = login("NPGameUid");
        sdk().showTransferCustomDialog("role7", "12");
        idle();
        // These two buttons create a transfer code, which is the stored local token and must
        // appear in the prompt.
        press(text("transfer_dialog_button1"));
        press(text("transfer_dialog_button4"));
        awaitDialogContaining(text("transfer_dialog_prompt4"));
        String code = LocalData.getLocalToken(RuntimeEnvironment.getApplication(), true);
        assertTrue(dialogText().contains(code));
        ShadowDialog.getLatestDialog().dismiss();

        // A new guest on another Google device enters the code, confirms the role, and ends up
        // with the first uid.
        LocalData.clearAuthLocalData(RuntimeEnvironment.getApplication());
        googleDevice("hal@example.com");
        start();
        awaitMessages("LoginResult", 2);
        assertNotEquals(uid, login("NPGameUid"));
        enterTransferCode(code);
        awaitDialogContaining("role7");
        press(text("transfer_dialog_button6"));
        awaitDialogContaining(text("transfer_dialog_prompt11"));
        press(text("np_dialog_ok"));
        awaitMessages("LoginResult", 3);
        assertEquals(uid, login("NPGameUid"));

        // A code that has already been used must be refused.
        enterTransferCode(code);
        awaitDialogContaining("already been used");
        assertTrue(dialogText(), dialogText().contains("already been used"));
        // Clearing the stored time and token makes the dialog issue a fresh code, and entering it
        // on this same device must be refused.
        LocalData.clearCurrentTimeAndToken(RuntimeEnvironment.getApplication());
        sdk().showTransferCustomDialog("role7", "12");
        idle();
        press(text("transfer_dialog_button1"));
        press(text("transfer_dialog_button4"));
        awaitDialogContaining(text("transfer_dialog_prompt4"));
        enterTransferCode(LocalData.getLocalToken(RuntimeEnvironment.getApplication(), true));
        awaitDialogContaining("own code");
        assertTrue(dialogText(), dialogText().contains("own code"));
    }

    /** Opens the transfer dialog and enters this code. */
    static void enterTransferCode(String code) {
        ShadowDialog.getLatestDialog().dismiss();
        // Empty role arguments: this path only enters a code.
        sdk().showTransferCustomDialog("", "");
        idle();
        press(text("transfer_dialog_button2"));
        typeIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), code);
        press(text("np_dialog_confirm"));
    }

    @Test
    public void aDeactivatedAccountCanNoLongerLogIn() {
        startAndLogIn();
        // After deactivation, a token refresh must fail with login_fail, showing code -108 in the
        // dialog.
        sdk().deactiveAccount();
        idle();
        sdk().refreshToken();
        awaitDialogContaining(text("login_fail"));
        assertTrue(dialogText().contains("(-108)"));
    }

    @Test
    public void webAccountLoginGivesTheBoundAccountsWebAccount() {
        googleDevice("ida@example.com");
        MainActivity game = startAndLogIn().get();
        final Bundle[] web = new Bundle[1];
        sdk().getWebAccountLogin(game, new NPPlayGameSDK.onWebAccountLoginListener() {
            @Override
            public void event(int code, String message, Bundle data) {
                // Only code 1 keeps the bundle; any other code leaves web[0] null, so the loop
                // below keeps waiting.
                web[0] = code == 1 ? data : null;
            }
        });
        for (int i = 0; i < 400 && web[0] == null; i++) {
            idle();
        }
        // Throws on a null web[0] if no code 1 arrived within 400 idles; otherwise the account
        // must match the stored one and the password must be non-empty.
        assertEquals(LocalData.getAccount(game, true), web[0].getString("Account"));
        assertTrue(!web[0].getString("PassWord").isEmpty());
    }
}
