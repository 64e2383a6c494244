/*
 * Checks the statistics plugin by reading its log lines. The first test starts the game, answers a
 * login, sets the role and reports a pay, then finds the uid, role and pay fields in each report's
 * log. The second test rebuilds ComLostReporter with an empty app id and expects a toast rather
 * than a crash. ComLostReporter's instance and canSend are static, so the second test restores
 * them before it ends.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The statistics plugin's reports, from the game's calls to the request each sends to the collect
 * API (the requests themselves go out once the server stand-in answers for its host).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /** Waits for a log line of tag that starts with prefix (reports are built on their own threads). */
    private static String logged(String tag, String prefix) throws InterruptedException {
        // 100 tries 50 ms apart give the reports about five seconds. On a timeout, the empty
        // string makes the following assertion fail.
        for (int i = 0; i < 100; i++) {
            // Copied first because the reporting threads may add lines while this loop reads them.
            for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(tag))) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        return "";
    }

    private static void assertHas(String text, String... pairs) {
        for (String pair : pairs) {
            assertTrue(text, text.contains(pair));
        }
    }

    @Test
    public void theGamesEventsReachTheReports() throws Exception {
        // Clears earlier lines so that a line left by another test cannot satisfy logged.
        ShadowLog.clear();
        MainActivity game = GameStartTest.start().get();
        assertEquals("1001", ComLostReporter.clientParams.get("game_id"));
        assertEquals("1001", ComLostReporter.clientParams.get("ditch_id"));

        final List<Integer> answers = new ArrayList<>();
        CommonSdkFactory sdk = CommonSdkFactory.getSdk(game, new ICommonCallback() {
            @Override
            public void commonCallFunc(int caseId, int sdkId, String funcName, Bundle bundle) {
                answers.add(caseId);
            }
        });
        Bundle login = new Bundle();
        login.putString("uid", "u7");
        // Case 110 with uid u7: the callback is told 110, and u7 is then carried in the later
        // enter-server and pay reports.
        sdk.answer(110, login);
        assertEquals(110, (int) answers.get(0));
        assertHas(logged(StaticMessageTo.STATICTAG, "DoLogin middle"), "uid=u7", "appid=1001", "ditch_id=1001");
        assertTrue(logged(ComLostReporter.TAG, "doClientLostReport =======sdk_login").length() > 0);

        game.setUserInfo(11, 2, 33, "pu", "pn", "S2", "Hero", 5, "");
        ShadowLooper.idleMainLooper();
        assertHas(logged(StaticMessageTo.STATICTAG, "DoComStatis middle"), "ac=enterServer", "role_id=33",
                "role_name=Hero", "server_id=2", "server_name=S2", "level=5", "uid=u7");
        assertTrue(logged(ComLostReporter.TAG, "doAccountLostReport =======enter_game").length() > 0);

        Map<String, Object> pay = new HashMap<>();
        pay.put("price", "499");
        pay.put("rid", "33");
        pay.put("extra", "order-9");
        sdk.paySucc(pay, "USD");
        assertHas(logged(StaticMessageTo.STATICTAG, "DoPay middle"), "price=499", "rid=33", "extra=order-9",
                "currency=USD", "uid=u7");
    }

    /** An empty game id (built at run time) stops the lost-rate reports with a notice, not a crash. */
    @Test
    public void lostReportsWithoutAGameIdTellTheUser() throws Exception {
        MainActivity game = GameStartTest.start().get();
        // Reflection reaches the private static singleton and its send flag; nulling the instance
        // makes the next onCreate build a new reporter from the ids given.
        Field instance = ComLostReporter.class.getDeclaredField("instance");
        Field canSend = ComLostReporter.class.getDeclaredField("canSend");
        instance.setAccessible(true);
        canSend.setAccessible(true);
        instance.set(null, null);
        Map<String, String> ids = new HashMap<>();
        ids.put("statAppid", new String(""));
        ids.put("statDitchid", "1001");
        try {
            ShadowToast.reset();
            QdPluginsManager.getInstance().onCreate(game, ids);
            // Two toasts are counted, but only the latest one's text is checked.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Appid Or Ditchid Is NUll", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores a reporter built with app id 1001 and canSend set to true, so tests run
            // later in the same process report as usual.
            instance.set(null, null);
            canSend.set(null, true);
            ids.put("statAppid", "1001");
            QdPluginsManager.getInstance().onCreate(game, ids);
        }
    }
}
