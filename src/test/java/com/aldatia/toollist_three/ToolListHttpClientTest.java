/*
 * Checks that ToolListHttpClient hands each reply, or each failure, to the listener registered for
 * the command that sent it. setUp sets the static AuthHttpClient credentials before the client is
 * built. The listeners append to a synchronized list because replies can arrive off the test
 * thread. awaitEvents polls that list while also draining the main looper, so anything posted
 * there runs.
 */
package com.aldatia.toollist_three;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Each request's reply, or its failure, goes to the listener of the request's own command.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolListHttpClientTest {
    private Activity activity;
    private ToolListHttpClient client;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        AuthHttpClient.AppID = "appid";
        AuthHttpClient.AppKey = "key";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new ToolListHttpClient(activity);
    }

    /**
     * Gives up after 200 rounds of 50 ms (about ten seconds) without failing; the assertEquals
     * that follows then shows what did arrive.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backToBackRequestsEachReachTheirOwnListener() throws Exception {
        client.setMailDeleteHttpListener(new ToolListHttpClient.OnMailDeleteListener() {
            @Override
            public void onEvent(int code, String msg, String data, int type) {
                events.add("delete " + type);
            }
        });
        client.setGetMailHttpListener(new ToolListHttpClient.OnGetMailListener() {
            @Override
            public void onEvent(int code, String msg, String data, int type) {
                events.add("get " + type);
            }
        });
        // Both requests are sent back to back, without waiting; each listener must still get only
        // its own command, tagged with the type number the client reports for it.
        client.toolListHttpConnection(activity, ToolListCommandType.MailDelete, -1, "");
        client.toolListHttpConnection(activity, ToolListCommandType.GetMail, -1, "");
        awaitEvents(2);
        // Sorted because the two replies can arrive in either order.
        Collections.sort(events);
        assertEquals("[delete 23, get 21]", events.toString());
    }

    @Test
    public void failedUploadReachesTheCustomerServiceListener() throws Exception {
        client.setSuggestHttpListener(new ToolListHttpClient.OnSuggestHttpListener() {
            @Override
            public void onEvent(int code, String msg, String data, int type) {
                events.add(code + " " + type);
            }
        });
        // Starts the Vendor server, so that the upload gets a reply from it.
        stubserver.VendorServer.start();
        // Sends an empty image list and an empty parameter map.
        client.postUploadFile(ToolListCommandType.CSUploadPicture, new ArrayList<NPImageData>(), new HashMap<String, String>());
        awaitEvents(1);
        assertEquals("[-5 14]", events.toString()); // the server's refusal of an upload with no account
    }
}
