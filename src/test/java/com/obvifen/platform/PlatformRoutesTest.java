/*
 * Sends statistics and platform calls that have no SDK service and checks the game's script
 * callbacks, which scriptCalls flattens into "callback=data" strings. The first test expects each
 * call to be answered. The second checks that a statistic is not taken for the answer that shares
 * its number.
 */
package com.obvifen.platform;

import static com.obvifen.x3dgame.GameStartTest.received;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The game's platform calls that the SDK has no service for, answered through the game's callback cases. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRoutesTest {
    /** The game's script calls as "callback=data". */
    private static List<String> scriptCalls() throws Exception {
        List<String> calls = new ArrayList<>();
        for (String m : received("CallScriptFunc")) {
            JSONObject js = new JSONObject(m);
            // optString gives "" when data is missing, so absent and empty data both read as
            // "Anti=". A missing callback throws and fails the test.
            calls.add(js.getString("callback") + "=" + js.optString("data"));
        }
        return calls;
    }

    @Test
    public void callsWithNoServiceAreAnsweredToTheGame() throws Exception {
        // Cleared before the start here, unlike in the second test, so answers sent during start
        // are also in the list.
        UnityPlayer.messages.clear();
        MainActivity game = GameStartTest.start().get();
        game.SendStatistic("Action_Check_Anti", "");
        game.SendStatistic("Action_Select_Server", "");
        // The answer goes to the callback named in webus_callback, as OnWebusNum=0 shows.
        game.SendStatistic("Action_Qd_On_Webus", "{\"webus_callback\":\"OnWebusNum\",\"page\":1}");
        game.CallPlatformFunc("QQVPlus", "", "");
        game.OpenLogin();
        ShadowLooper.idleMainLooper();
        List<String> calls = scriptCalls();
        // Two of the calls log "no counterpart", told apart only by their step numbers.
        assertTrue(calls.toString(), calls.contains("LogBySDK=(ip:)(tag:CommonSdkFactory)(step:4004)(log:no counterpart in the SDK)"));
        assertTrue(calls.contains("Anti="));
        assertTrue(calls.contains("selectS_call=true"));
        assertTrue(calls.contains("OnWebusNum=0"));
        assertTrue(calls.contains("LogBySDK=(ip:)(tag:CommonSdkFactory)(step:170)(log:no counterpart in the SDK)"));
        assertTrue(calls.contains("customer_is_open=0"));
    }

    @Test
    public void statisticIdsAreNotReadAsAnswers() throws Exception {
        MainActivity game = GameStartTest.start().get();
        UnityPlayer.messages.clear();
        // 120 is also the "logout done" answer
        game.SendStatistic("EVENT_NAME_RECEIVE_GIFTS",
                "{\"EVENT_PARAM_GIFT_NAME\":\"g\",\"EVENT_PARAM_GIFT_ID\":\"1\",\"EVENT_PARAM_GIFT_QUANTITY\":\"2\"}");
        ShadowLooper.idleMainLooper();
        assertFalse(scriptCalls().toString(), scriptCalls().contains("logout="));
    }
}
