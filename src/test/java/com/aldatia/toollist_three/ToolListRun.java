package com.aldatia.toollist_three;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.VendorServer;

/** The running program as a player meets the tool list: the game after login, its icon and the tool list's pages. */
public final class ToolListRun {
    private ToolListRun() {
    }

    /** Starts the game from its launcher (privacy terms accepted earlier) and waits for the icon login shows. */
    public static MainActivity startLoggedIn() {
        LocalData.savePrivacyStatus(RuntimeEnvironment.getApplication(), 1);
        final MainActivity game = GameStartTest.start().get();
        await(() -> icon(game) != null);
        return game;
    }

    /**
     * Records a Google Play binding for the signed-in account, as a bind made earlier would.
     * Customer service asks for one.
     */
    public static void boundToGooglePlay(Activity game) {
        LocalData.saveNPAuthData(game, LocalData.getOpenID(game, true), LocalData.getAuthPosition(game, true),
                LocalData.getNPUid(game, true), LocalData.getNPGameUid(game, true), LocalData.getAccount(game, true),
                LocalData.getPassword(game, true), "[\"GooglePlay\"]", "");
    }

    /** The floating icon's button on this game's window, or null. */
    public static View icon(Activity game) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View window : windows.getViews()) {
            if (window.getId() == 101 && window.getContext() == game) return window.findViewById(106);
        }
        return null;
    }

    /** Whether this game's icon wears the new-message ring. */
    public static boolean ring(Activity game) {
        return ((ViewGroup) icon(game).getParent()).getChildAt(1) instanceof ProgressBar;
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the icon (the first-run popup first turns into the icon) and starts the tool list it opens. */
    public static NPToolListActivity openToolList(MainActivity game) {
        tap(icon(game));
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        if (next == null) {
            tap(icon(game));
            next = Shadows.shadowOf(game).getNextStartedActivity();
        }
        return Robolectric.buildActivity(NPToolListActivity.class, next).setup().get();
    }

    /** Opens the tab of the bookmark at index (0 = Banner, 1 News, 2 Account, 3 Support, 4 VIP); returns the page area. */
    public static ViewGroup tab(NPToolListActivity toolList, int index) {
        ViewGroup base = (ViewGroup) ((ViewGroup) toolList.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) base.getChildAt(0)).getChildAt(index + 1).performClick();
        ShadowLooper.idleMainLooper();
        return (ViewGroup) base.getChildAt(1);
    }

    /** The first shown view of the type under root whose text starts with text ("" for any). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root.isShown()
                && (text.isEmpty() || root instanceof TextView && ((TextView) root).getText().toString().startsWith(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every shown view of the type under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The banner pager once the banners are in. */
    public static ViewPager bannerPager(ViewGroup page) {
        await(() -> find(page, ViewPager.class, "") != null && find(page, ViewPager.class, "").getAdapter() != null);
        return find(page, ViewPager.class, "");
    }

    /** Waits for such a view and returns it. */
    public static <T extends View> T waitFor(View root, Class<T> type, String text) {
        await(() -> find(root, type, text) != null);
        return find(root, type, text);
    }

    /** Clicks the view, or the nearest container that takes its clicks. */
    public static void press(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Binds a new phone number on the binding page shown under root, with the code the stand-in "texts". */
    public static String bindPhone(ViewGroup root) throws Exception {
        String phone = String.valueOf(900000000L + System.nanoTime() % 100000000L);
        waitFor(root, EditText.class, "").setText(phone);
        find(root, Button.class, "Page 2 Button Text 1.1").performClick();
        await(() -> "verification code sent".equals(ShadowToast.getTextOfLatestToast()));
        String code = new JSONObject(get("https://api.vendor.example/sms/inbox?PhoneNumber=886" + phone)).getString("Code");
        Button send = find(root, Button.class, "Page 2 Button Text 2");
        find((View) send.getParent(), EditText.class, "").setText(code);
        send.performClick();
        await(() -> "binding success".equals(ShadowToast.getTextOfLatestToast()));
        find(root, Button.class, "Page 2 Button Text 3").performClick();
        return phone;
    }

    /** Sets the stand-in's settings (maintenance, VIP modals, BannerMemo): the names given, the others back to their defaults. */
    public static void settings(String query) throws Exception {
        VendorServer.start();
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.vendor.example/stub/settings?" + query).openConnection();
        post.setRequestMethod("POST");
        assertTrue(post.getResponseCode() == 200);
    }

    /** A GET to the stand-in (its SMS inbox). */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
