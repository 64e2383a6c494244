package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.aldatia.authclient_three.LocalData;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaEventTest {
    private Activity act;
    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private String base;
    private final String[] urls = {AsyncTaskEvent.EventUrl, sendHttpClient.GetAdjustMode, sendHttpClient.ADJustTrackerInfo};

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            synchronized (bodies) { bodies.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), "UTF-8")); }
            boolean fail = exchange.getRequestURI().getPath().equals("/info");
            byte[] answer = exchange.getRequestURI().getPath().equals("/mode") ? "{\"Code\":-100,\"Msg\":\"sign\",\"Mode\":1}".getBytes() : "{}".getBytes();
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        AsyncTaskEvent.EventUrl = base + "/event";
    }

    @After
    public void tearDown() {
        server.stop(0);
        AsyncTaskEvent.EventUrl = urls[0];
        sendHttpClient.GetAdjustMode = urls[1];
        sendHttpClient.ADJustTrackerInfo = urls[2];
    }

    /** Waits, running the main looper, until the server has taken n requests. */
    private String body(int n) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (bodies) { if (bodies.size() >= n) return bodies.get(n - 1); }
            Thread.sleep(25);
        }
        throw new AssertionError("no request " + n + " in " + bodies);
    }

    @Test
    public void loggedEventIsPostedWithItsNameAndUid() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(act);
        event.logEvent("EventInit");
        Bundle data = new Bundle();
        data.putString("UID", "12345_1000");
        event.logEvent("EventGameLogin", data);
        body(2);
        JSONObject sent = null;
        for (String b : bodies)
            if (b.contains("EventGameLogin")) sent = new JSONObject(b.substring(b.indexOf(' ') + 1));
        assertEquals("12345_1000", sent.getString("UID"));
        assertFalse(sent.getString("AppsFlyerID").isEmpty());
    }

    @Test
    public void stackIsSentAtTenEventsAndOnToollistOpen() throws Exception {
        AldaTiaEvent event = new AldaTiaEvent(act);
        for (int i = 0; i < 10; i++)
            event.logstackEvent("EventMission");
        JSONObject batch = new JSONObject(body(1).substring(body(1).indexOf(' ') + 1));
        assertEquals(10, new JSONArray(batch.getString("StackData")).length());
        event.logstackEvent("EventMission");
        event.logstackEvent(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN);
        batch = new JSONObject(body(2).substring(body(2).indexOf(' ') + 1));
        assertEquals(2, new JSONArray(batch.getString("StackData")).length());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(act).getString("eventstackkey", "x"));
    }

    @Test
    public void trackerTokenIsKeptApartFromAppToken() {
        new AldaTiaEvent(act);
        AldaTiaEvent.SaveUserAdjustToken("app-token");
        AldaTiaEvent.SaveUserAdjustTrackerToken("tracker-token");
        assertEquals("app-token", AldaTiaEvent.GetAdjustToken());
        assertEquals("tracker-token", AldaTiaEvent.GetAdjustTrackerToken());
    }

    @Test
    public void conversionInfoIsReadBackByTheAccountStore() {
        EventLocalData.saveAndEncryptNPAFInfo(act, "{\"is_first_launch\":true}");
        assertEquals("{\"is_first_launch\":true}", LocalData.getAFInfo(act, true));
    }

    @Test
    public void adjustModeListenerGetsTheServerStatus() throws Exception {
        sendHttpClient.GetAdjustMode = base + "/mode?";
        int[] status = {0};
        sendHttpClient client = new sendHttpClient(act);
        client.setEventAdjustListener((code, msg, mode) -> status[0] = code);
        client.AdjustStatus("9", "key", act.getApplication());
        body(1);
        for (int i = 0; i < 100 && status[0] == 0; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertEquals(-100, status[0]);
    }

    @Test
    public void failedAttributionReportReachesItsListener() throws Exception {
        sendHttpClient.ADJustTrackerInfo = base + "/info";
        int[] status = {0};
        sendHttpClient client = new sendHttpClient(act);
        client.setAdjustInfoListener((code, msg, requestId) -> status[0] = code);
        client.ADJustTrackerInfo(act.getApplication(), "12345");
        assertFalse(body(1).endsWith("&"));
        for (int i = 0; i < 100 && status[0] == 0; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertEquals(-102, status[0]);
    }
}
