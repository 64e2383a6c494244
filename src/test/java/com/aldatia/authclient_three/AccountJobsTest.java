package com.aldatia.authclient_three;

import static com.obvifen.x3dgame.GameStartTest.idle;
import static com.obvifen.x3dgame.GameStartTest.received;
import static com.obvifen.x3dgame.GameStartTest.start;
import static com.obvifen.x3dgame.GameStartTest.startAndLogIn;
import static com.obvifen.x3dgame.GameStartTest.tap;
import static com.obvifen.x3dgame.GameStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;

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

/** The account jobs as the game and its user meet them: each test starts the program from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    static final String GOOGLE = "com.google";
    static final String FACEBOOK = "com.facebook.auth.login";

    @Before
    public void clearMessages() {
        UnityPlayer.messages.clear();
    }

    static NPPlayGameSDK sdk() {
        return NPPlayGameSDK.getInstance();
    }

    /** Puts this account of the type on the device in place of the others (null: none). */
    static void deviceAccount(String type, String name) {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        for (Account account : manager.getAccountsByType(type)) {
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
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        deviceAccount(GOOGLE, account);
    }

    /** Plays the Google sign-in screen the game opened and hands its answer back to the game. */
    static void signInScreen(MainActivity game) {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());
        ShadowActivity screen = Shadows.shadowOf(Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get());
        Shadows.shadowOf(game).receiveResult(request.intent, screen.getResultCode(), screen.getResultIntent());
    }

    static void awaitMessages(String method, int count) {
        for (int i = 0; i < 100 && received(method).size() < count; i++) {
            idle();
        }
    }

    /** A value of the login the game got last. */
    static String login(String key) {
        java.util.List<String> logins = received("LoginResult");
        return logins.get(logins.size() - 1).replaceAll(".*\"" + key + "\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void aSecondStartSignsTheStoredGuestInWithoutAsking() {
        startAndLogIn();
        String uid = login("NPGameUid");
        start();
        awaitMessages("LoginResult", 2);
        assertEquals(uid, login("NPGameUid"));
    }

    @Test
    public void refreshTokenSignsTheSameGuestInWithANewToken() {
        startAndLogIn();
        String uid = login("NPGameUid"), token = login("TOKEN");
        sdk().refreshToken();
        awaitMessages("LoginResult", 2);
        assertEquals(uid, login("NPGameUid"));
        assertNotEquals(token, login("TOKEN"));
    }

    @Test
    public void googleLoginSignsInTheDevicesGoogleAccount() {
        googleDevice("ann@example.com");
        startAndLogIn();
        assertEquals("true", login("IsGooglePlayBinding"));
        assertEquals(NPPlayGameKeys.GOOGLE.toString(), LocalData.getAuthPosition(RuntimeEnvironment.getApplication(), true));
    }

    @Test
    public void withoutAGoogleAccountTheSignInScreenCancelsAndAGuestSignsIn() {
        googleDevice(null);
        MainActivity game = start().get();
        tap(text("np_private_dialog_checkbox"));
        tap(text("np_provicy_dialog_btn1"));
        idle();
        signInScreen(game);
        awaitMessages("LoginResult", 1);
        assertEquals("false", login("IsGooglePlayBinding"));
        assertEquals(NPPlayGameKeys.ALDATIA.toString(), LocalData.getAuthPosition(game, true));
    }
}
