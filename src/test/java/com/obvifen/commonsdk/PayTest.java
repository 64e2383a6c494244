/*
 * Runs the game's pay calls from end to end. start prepares a game, with or without a Play Store
 * package, and reports the role's level. pay makes the OpenPay call, builds the page started for a
 * result, runs it to its end and hands its result back to the game. Outcomes are read from the
 * result intent, from the Eject_PayMsg script callback that told checks, and from the requests
 * Vendor recorded. IabHelper.paidPurchaseJsonForTests is static, so tests that set it rely on
 * tearDown to clear it.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Vendor.until;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.aldatia.niceplaygb.AldaTiaGBillingInBackGroundV3;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.niceplaygb.NPGBServerUtilitiesV3;
import com.aldatia.payletter.AldaTiaPayLetter;
import com.aldatia.util.IabHelper;
import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Vendor;

/** The game's pay, from OpenPay through the SDK's pay page to what the game is told. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private MainActivity game;
    private String paymentPage;

    @After
    public void tearDown() {
        // Without this reset, a later test would still see a paid purchase.
        IabHelper.paidPurchaseJsonForTests = null;
    }

    /** The game running, with a Play Store or none, its role at level 12 on server 3. */
    private void start(boolean playStore) {
        if (playStore) {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            // With this package installed, pay opens AldaTiaGBillingV3; start(false) leaves it
            // out, and pay opens AldaTiaPayLetter instead.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        }
        game = GameStartTest.start().get();
        // Server 3 and role 5 match the sid and rid that pay passes to OpenPay.
        game.SendStatistic("Level_Change_Action", "{\"server_name\":\"S3\",\"role_name\":\"r\",\"platform_id\":\"1\","
                + "\"server_id\":\"3\",\"role_create_time\":\"0\",\"role_id\":\"5\",\"plat_user_name\":\"n\",\"role_level\":\"12\"}");
        ShadowLooper.idleMainLooper();
    }

    /** The game pays item 60 (its order o1) as user uid; the page the SDK opens runs to its end and its result goes back. */
    private Intent pay(String uid, Class<? extends Activity> page) throws Exception {
        // PlatformSdk's names: chargeId, amount, price, pid, sid, rid, platformUserId, platformUserName, serverName,
        // moneyName, exchange, roleName, extra, ext1-3
        game.OpenPay(60, 1, 499, 1, 3, 5, uid, "n", "S3", "gem", 1f, "r", "o1", "", "", "");
        ShadowLooper.idleMainLooper();
        // Taking the request also removes it from the queue, so each pay call sees only its own
        // page.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(page.getName(), request.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(page, request).setup().get();
        if (page == AldaTiaPayLetter.class) {
            // Either the page finishes by itself, as it does for a refused user, or a WebView
            // appears. Only in the second case is there an address to read and a page to close.
            until(() -> opened.isFinishing() || webView(opened.getWindow().getDecorView()) != null);
            if (!opened.isFinishing()) {
                paymentPage = shadowOf(webView(opened.getWindow().getDecorView())).getLastLoadedUrl();
                // Backing out is the user closing the page; the test expects code 2 and the "Close
                // PayLetter Payment" message from it.
                opened.onBackPressed();
            }
        }
        until(opened::isFinishing);
        // Delivers the page's code and data to the game as the answer to its request, so the
        // game's own result handling runs and tells the script.
        shadowOf(game).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        ShadowLooper.idleMainLooper();
        return shadowOf(opened).getResultIntent();
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView webView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private boolean told(String message) {
        // Looks through every CallScriptFunc argument for the Eject_PayMsg callback carrying
        // exactly this message.
        return GameStartTest.received("CallScriptFunc").contains("{\"callback\":\"Eject_PayMsg\",\"data\":\"" + message + "\"}");
    }

    @Test
    public void unpaidPayEndsCancelledAndTheGameIsTold() throws Exception {
        start(true);
        String uid = Vendor.googleMember(game, "g-unpaid");
        Intent result = pay(uid, AldaTiaGBillingV3.class);
        // -1 is the unpaid result, and the page's own message must reach the script. The log check
        // that follows is polled, waiting for a purchase-finished log under this uid whose key1 is
        // a trade id beginning with T.
        assertEquals(-1, result.getIntExtra("code", 0));
        assertTrue(told(result.getStringExtra("message")));
        // the trade was made for the user, and the billing steps logged under it
        until(() -> Vendor.received("/api/log/setlog").stream().anyMatch(log -> uid.equals(log.get("uid"))
                && "OnIabPurchaseFinishedListener".equals(log.get("functionname")) && log.get("key1").startsWith("T")));
    }

    @Test
    public void paidPayIsVerifiedAndReachesThePlugins() throws Exception {
        start(true);
        // With this set, the purchase counts as paid, as the code 1 below shows.
        IabHelper.paidPurchaseJsonForTests = "{\"orderId\":\"GPA.1\"}";
        Intent result = pay(Vendor.googleMember(game, "g-paid"), AldaTiaGBillingV3.class);
        assertEquals(1, result.getIntExtra("code", 0));
        assertTrue(told("ok"));
        // The charge report for order o1 carries the price 499 given to OpenPay; afterwards the
        // kept-receipt list is an empty JSON array again.
        until(() -> Vendor.find("/collect/charge.php", "extra", "o1") != null);
        assertEquals("499", Vendor.find("/collect/charge.php", "extra", "o1").get("price"));
        assertEquals("[]", game.getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", ""));
    }

    @Test
    public void keptReceiptIsSentAgainAtStartUntilTheServerHasIt() throws Exception {
        start(true);
        IabHelper.paidPurchaseJsonForTests = "{\"orderId\":\"GPA.2\"}";
        // The finished pay's trade id, also used as the receipt's developerPayload.
        String trade = pay(Vendor.googleMember(game, "g-kept"), AldaTiaGBillingV3.class).getStringExtra("Tradeid");
        JSONObject receipt = new JSONObject().put("tradeid", trade).put("ordernote", "{\"developerPayload\":\"" + trade + "\"}");
        // Stores the receipt under the verify address, so the kept list is no longer "[]".
        AldaTiaGBillingInBackGroundV3.saveData(game, NPGBServerUtilitiesV3.VerifyReceiptUrl, receipt);
        // A fresh start is what should resend the receipt; the wait ends only once the list is
        // "[]" again.
        GameStartTest.start();
        until(() -> "[]".equals(game.getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", "")));
    }

    @Test
    public void payOfAnUnknownUserOrWithoutOneIsRefused() throws Exception {
        start(true);
        // A uid Vendor does not know gives -11, and an empty uid gives -10, each with its own
        // message to the script.
        assertEquals(-11, pay("nobody", AldaTiaGBillingV3.class).getIntExtra("code", 0));
        assertTrue(told("Google Play Not Logined"));
        assertEquals(-10, pay("", AldaTiaGBillingV3.class).getIntExtra("code", 0));
        assertTrue(told("User_Id is null or empty"));
    }

    @Test
    public void withoutAPlayStoreThePayOpensPayLettersPage() throws Exception {
        start(false);
        String uid = Vendor.googleMember(game, "g-web");
        Intent result = pay(uid, AldaTiaPayLetter.class);
        // the web account's login made the order whose page opened; closing it is all the page answers
        assertTrue(paymentPage, paymentPage.startsWith("https://payletter.gameportal.example/PayLetter/Pay?TradeID=T"));
        assertEquals(2, result.getIntExtra("code", 0));
        assertTrue(told("Close PayLetter Payment"));
    }

    @Test
    public void payLetterWantsTheUsersGoogleOrFacebookLogin() throws Exception {
        start(false);
        // 1_1000 was not made through Vendor.googleMember here, so the web pay refuses it with
        // -11, as for an unknown Google user.
        assertEquals(-11, pay("1_1000", AldaTiaPayLetter.class).getIntExtra("code", 0));
        assertTrue(told("Google Play Not Logined"));
    }
}
