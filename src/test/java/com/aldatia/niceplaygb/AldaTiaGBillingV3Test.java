package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.aldatia.util.IabHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AldaTiaGBillingV3Test {
    private HttpServer server;
    private final List<String> receipts = new ArrayList<>();
    private final String[] urls = {NPGBServerUtilitiesV3.TradeInfoUrl, NPGBServerUtilitiesV3.VerifyReceiptUrl};

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/IAP/", exchange -> {
            boolean create = exchange.getRequestURI().getPath().endsWith("MobileCreate");
            if (!create)
                synchronized (receipts) { receipts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")); }
            byte[] answer = (create ? "{\"Status\":1,\"TradeID\":\"T1\"}" : "{\"Status\":1}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @After
    public void tearDown() {
        server.stop(0);
        IabHelper.paidPurchaseJsonForTests = null;
        NPGBServerUtilitiesV3.TradeInfoUrl = urls[0];
        NPGBServerUtilitiesV3.VerifyReceiptUrl = urls[1];
    }

    /** Runs a purchase of item gem1 to its end and returns the code it reports. */
    private int buy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AldaTiaGBillingV3.class)
                .putExtra(AldaTiaGBillingV3.base64EncodedPublicKey, "key").putExtra("u", "100").putExtra("i", "gem1")
                .putExtra("ServerID", "1").putExtra("Level", "3").putExtra("APPID", "9")
                .putExtra("domain", "http://127.0.0.1:" + server.getAddress().getPort());
        Activity act = Robolectric.buildActivity(AldaTiaGBillingV3.class, intent).setup().get();
        for (int i = 0; i < 400 && !act.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(act.isFinishing());
        return shadowOf(act).getResultIntent().getIntExtra("code", 0);
    }

    @Test
    public void unpaidPurchaseEndsAsGoogleFailure() throws Exception {
        assertEquals(-1, buy());
        assertTrue(receipts.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedAndItsKeptReceiptDropped() throws Exception {
        IabHelper.paidPurchaseJsonForTests = "{\"orderId\":\"GPA.1\"}";
        assertEquals(1, buy());
        assertTrue(receipts.get(0).contains("tradeid=T1"));
        assertEquals("[]", RuntimeEnvironment.getApplication().getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", ""));
    }
}
