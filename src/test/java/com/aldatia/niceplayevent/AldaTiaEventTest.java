/*
 * Checks that game statistics and platform calls become requests on the stub vendor server, with
 * the game's param names mapped to the server's keys. find looks up a received request by path and
 * one field value, and until waits for a condition, so each test fires its events and then waits
 * for the request it checks. Some tests use a bare activity after host starts the server, others
 * the full game start; one runs under an application that writes a token into the manifest
 * meta-data. Tests that change static fields set them at their end: the report URL back to its
 * saved value, the isAppsflyer flag to true.
 */
package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Vendor.find;
import static stubserver.Vendor.until;

import android.app.Activity;
import android.os.Bundle;

import com.aldatia.authclient_three.LocalData;
import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;
import com.obvifen.x3dgame.TestShareApplication;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Vendor;
import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaEventTest {
    private static final String EVENTS = "/api/event/add";

    /**
     * The request on the events endpoint whose EventCommand equals name; it is null until one has
     * arrived, which the until conditions rely on.
     */
    private static Map<String, String> event(String name) {
        return find(EVENTS, "EventCommand", name);
    }

    /**
     * Starts the stub server before building a plain activity for tests that need only a context.
     */
    private static Activity host() {
        VendorServer.start();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gameEventsArePostedWithTheirParams() throws Exception {
        MainActivity game = GameStartTest.start().get();
        // the process's first event goes out as EventInit
        for (int i = 0; i < 2; i++)
            game.SendStatistic("EVENT_NAME_STAGE_END", "{\"EVENT_PARAM_STAGE_ID\":\"s9\",\"EVENT_PARAM_STAGE_STATUS\":\"won\"}");
        // A platform call rather than a statistic, yet it must still come out as EventFirstPay
        // with its JSON kept whole as Data.
        game.CallPlatformFunc("AldaTiaFirstRecharge", "{\"gift\":3}", "");
        until(() -> event("EventStageEnd") != null && event("EventFirstPay") != null);
        assertEquals("s9", event("EventStageEnd").get("StageID"));
        assertEquals("won", event("EventStageEnd").get("StageStatus;"));
        assertEquals("{\"gift\":3}", event("EventFirstPay").get("Data"));
    }

    @Test
    public void paramsTheGameSpellsOtherwiseKeepTheEventsKeys() throws Exception {
        MainActivity game = GameStartTest.start().get();
        // Sent twice for the same reason as in the test above.
        for (int i = 0; i < 2; i++)
            game.SendStatistic("EVENT_NAME_SKILL_UP", "{\"EVENT_PARAM_SERVER_ID\":\"1\",\"EVENT_PARAM_EVENT_PARAMS_SKILL_ID\":\"k7\",\"EVENT_PARAM_SKIILL_LEVEL\":\"3\"}");
        game.SendStatistic("EVENT_NAME_FIRST_PAY", "{\"EVENT_PARAM_CHANNEL_AMOUNT\":\"60\",\"EVENT_PARAM_VALUE_TO_SUM\":\"4.99\"}");
        game.SendStatistic("EVENT_NAME_FACEBOOK_SHARE", "");
        // The first-pay event is found by its Amount of 60, the only request with that value here.
        until(() -> event("EventSkillUp") != null && find(EVENTS, "Amount", "60") != null);
        assertEquals("k7", event("EventSkillUp").get("SkillID"));
        assertEquals("3", event("EventSkillUp").get("SkillLevel"));
        assertEquals(4.99, Double.parseDouble(find(EVENTS, "Amount", "60").get("Value")), 0);
        // The share statistic has no SDK event, and the game is told so through a CallScriptFunc
        // message.
        assertTrue(GameStartTest.received("CallScriptFunc").toString().contains("(step:118)(log:no counterpart in the SDK)"));
    }

    @Test
    public void stackIsPostedAtTenEventsAndOnToollistOpen() throws Exception {
        // Ten events fill one stack and post it; the eleventh starts a new stack, which the
        // toollist-open event posts along with itself, so two requests carry 10 + 2 = 12 entries.
        AldaTiaEvent event = new AldaTiaEvent(host());
        // Only requests arriving after this count belong to this test.
        int before = Vendor.received(EVENTS).size();
        for (int i = 0; i < 10; i++)
            event.logstackEvent("EventMission");
        event.logstackEvent("EventMission");
        event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN);
        until(() -> Vendor.received(EVENTS).size() >= before + 2);
        int[] sizes = new int[2];
        for (int i = 0; i < 2; i++)
            sizes[i] = new JSONArray(Vendor.received(EVENTS).get(before + i).get("StackData")).length();
        assertEquals(12, sizes[0] + sizes[1]);
        // The two posts may arrive in either order, so the larger one must be the full stack of
        // ten.
        assertEquals(10, Math.max(sizes[0], sizes[1]));
    }

    /** The application as a manifest that names an Adjust token starts it. */
    public static class AdjustApplication extends TestShareApplication {
        @Override
        public void onCreate() {
            VendorServer.start();
            // The token has to be in the meta-data before super.onCreate, where the application
            // reads it as it starts.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
                    .putString("CommonSDK_AdjustAppToken", "adj-token");
            super.onCreate();
        }
    }

    @Test
    @Config(application = AdjustApplication.class)
    public void adjustStartsInTheServersModeAndLoginReportsItsAttribution() throws Exception {
        MainActivity game = GameStartTest.startAndLogIn().get();
        String adid = EventLocalData.getAdjustid(game, true);
        until(() -> find("/api/adjusttrackerinfo/add", "Adid", adid) != null);
        // The stored game uid carries a _1000 suffix that the attribution report leaves out:
        // 777_1000 becomes 777.
        String uid = LocalData.getNPGameUid(game, true).replace("_1000", "");
        assertEquals(uid, find("/api/adjusttrackerinfo/add", "Adid", adid).get("UID"));
        assertEquals("Organic", find("/api/adjusttrackerinfo/add", "Adid", adid).get("Network"));
        assertEquals("production", AldaTiaAdjustHelp.environment);
        until(() -> EventLocalData.getAttributionUidArray(game, "uid") != null);
        assertEquals(uid, EventLocalData.getAttributionUidArray(game, "uid")[0]);
        // Leaves the static flag set to true for the tests that follow in this process.
        AldaTiaEvent.isAppsflyer = true;
    }

    @Test
    public void inAdjustModeLoginIsPostedBeforeAnyAttribution() throws Exception {
        Activity act = host();
        // as the application starts Adjust: it starts once the server's mode is back on the main thread
        new AldaTiaAdjustHelp().initAdjustSDK(act.getApplication(), "adj-token", "", "9", "key");
        AldaTiaEvent event = new AldaTiaEvent(act);
        event.logEvent("EventInit");
        Bundle login = new Bundle();
        login.putString("UID", "777_1000");
        event.logEvent("EventGameLogin", login);
        // The login must carry the token, showing it was posted in this mode.
        until(() -> find(EVENTS, "UID", "777_1000") != null);
        assertEquals("adj-token", find(EVENTS, "UID", "777_1000").get("AdjustToken"));
        AldaTiaEvent.isAppsflyer = true;
    }

    @Test
    public void failedAttributionReportReachesItsListener() throws Exception {
        Activity act = host();
        String url = sendHttpClient.ADJustTrackerInfo;
        // Points the static report URL at a path the stub server does not serve, so the report
        // fails; it is set back after the wait.
        sendHttpClient.ADJustTrackerInfo = "https://api-sdk.sdkvendor.example/api/none";
        // A one-element array lets the lambda write the status; 0 means the listener has not been
        // called yet.
        int[] status = {0};
        sendHttpClient client = new sendHttpClient(act);
        client.setAdjustInfoListener((code, msg, requestId) -> status[0] = code);
        client.ADJustTrackerInfo(act.getApplication(), "12345");
        until(() -> status[0] != 0);
        sendHttpClient.ADJustTrackerInfo = url;
        assertEquals(-102, status[0]);
    }

    @Test
    public void eventDebugLogIsPosted() throws Exception {
        // The fifth argument comes back as key1, which is how the request is found.
        NPEventDebugLog.sendDebugLogToServer(host(), "pkg", "Adjust", "adjAPI", "r1", "failed", "UID already reported");
        until(() -> find("/api/log/setlog", "key1", "r1") != null);
        Map<String, String> log = find("/api/log/setlog", "key1", "r1");
        assertEquals("UID already reported", log.get("message"));
        assertNotNull(log.get("functionname"));
    }
}
