package com.aldatia.niceplayfivestarrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPFiveStarRateDialogTest {
    private final List<String> posts = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private static View find(View v, Class<?> type, Object tag) {
        if (type.isInstance(v) && (tag == null || tag.equals(v.getTag()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, tag);
                if (found != null) return found;
            }
        return null;
    }

    private void waitFor(int n, List<String> list) throws Exception {
        for (int i = 0; i < 200 && list.size() < n; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
        assertTrue(list.toString(), list.size() >= n);
    }

    @Test
    public void fiveStarsLeadToTheSuggestionAndTheStepsAreLogged() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (posts) { posts.add(path + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8")); }
            byte[] answer = (path.endsWith("FiveStarRating_Get") ? "{\"code\":\"1\",\"ResultObj\":{\"Obj\":{\"FiveStarRating\":[{\"ID\":\"7\",\"Title\":\"t\",\"Question\":\"q\","
                    + "\"ImageURL\":\"\",\"Proposal\":\"p\",\"AnswerGood\":\"g\",\"AnswerBad\":\"b\",\"Button1\":\"OK\",\"ButtonGood\":\"Rate\",\"ButtonBad\":\"Close\",\"Memo\":\"m\",\"ColorType\":\"B\"}]}}}" : "{\"code\":\"1\"}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        String url = NPFiveStarHttpClient.FiveStarRatingUrl;
        NPFiveStarHttpClient.FiveStarRatingUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        NPFiveStarRateDialog dialog = new NPFiveStarRateDialog(act, false, "s1", "r1", "g1",
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setNPFiveStarCustomDialogListener((code, rating, message) -> events.add(code + "/" + rating));
        dialog.setDialogContentView();
        dialog.show();
        waitFor(1, posts);
        for (int i = 0; i < 20 && find(dialog.getWindow().getDecorView(), ImageButton.class, null) == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }

        find(dialog.getWindow().getDecorView(), View.class, 2).performClick();
        find(dialog.getWindow().getDecorView(), ImageButton.class, null).performClick();
        assertEquals("[1/5]", events.toString());
        find(dialog.getWindow().getDecorView(), ImageButton.class, null).performClick();
        find(dialog.getWindow().getDecorView(), ImageButton.class, null).performClick();
        waitFor(3, posts);
        server.stop(0);
        NPFiveStarHttpClient.FiveStarRatingUrl = url;
        assertTrue(posts.toString(), posts.toString().contains("ActionRecord=P1_5|P2_1|P3_1"));
        assertTrue(posts.toString(), posts.toString().contains("/FiveStarRatingProposal_Add"));
    }
}
