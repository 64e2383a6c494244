/*
 * Calls the game-shell methods that scripts reach, by name through CallPlatformFunc or directly on
 * MainActivity, against Robolectric shadows for storage, notifications, media, location, the web
 * view, dialogs and the package manager. Each test calls start() to bring the game up, accept the
 * SDK's consent dialog and empty both the started-activity queue and the UnityPlayer message list,
 * so what a test asserts comes from its own calls. Answers the shell sends back to the scripts are
 * read through received(), which idles the main looper first so answers posted there have arrived.
 * Input files go into the app's external files folder, resolved in setUp after external storage is
 * marked mounted.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.obvifen.x3dgame.lib.Cocos2dxEditBoxDialog;
import com.obvifen.x3dgame.lib.SoftInputDialog;
import com.obvifen.x3dgame.lib.WebViewHelper;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs the game shell offers the game's scripts, called as the scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class X3DGameJobsTest {
    Application app;
    MainActivity game;
    /**
     * The app's external files folder; test files are written here, and getSdcardRootPath reports
     * this path plus a trailing slash.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the process; each test here has its own storage folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // The list is static, so entries from an earlier test would otherwise show up in this
        // test's received() results.
        UnityPlayer.messages.clear();
        // Set before dir is read, since the folder and the shell's own checks, such as
        // checkSDCardUsable, depend on storage reporting mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = app.getExternalFilesDir(null);
    }

    void start() {
        game = GameStartTest.start().get();
        GameStartTest.awaitDialogWith(GameStartTest.text("np_provicy_dialog_btn1")); // the SDK's consent, asked at each first start
        // Drains the activities started during start-up and the consent flow, so next() returns
        // only intents this test causes.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Drops what start-up sent to the scripts, so each test's received() lists begin empty.
        UnityPlayer.messages.clear();
    }

    /**
     * Unlike the permission test's helper, nothing is skipped here; null means no activity was
     * started since the last read.
     */
    Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Every call passes "1" as the third argument; an unknown name yields "", and some functions,
     * such as SetLight, CheckIllegalApp and the shares, return null.
     */
    String call(String name, String param) {
        return game.CallPlatformFunc(name, param, "1");
    }

    List<String> received(String method) {
        ShadowLooper.idleMainLooper();
        return GameStartTest.received(method);
    }

    /**
     * Writes the bytes into the test folder, replacing any file of that name, and returns it for
     * use as a picked or shared file.
     */
    File file(String name, byte[] bytes) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void platformFunctionsAnswerByName() {
        // With the default input method "com.example.ime/.Ime", GetInputMethod returns only the
        // package part before the slash.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime");
        start();
        assertEquals("1.0", call("GetVersion", ""));
        assertEquals("", call("NoSuchFunction", ""));
        assertEquals("com.example.ime", call("GetInputMethod", ""));
        // SetLanguage answers "true" and changes the activity's configuration locale to French.
        assertEquals("true", call("SetLanguage", "fr"));
        assertEquals("fr", game.getResources().getConfiguration().locale.getLanguage());
        // SetLight applies its change on the main thread, so the looper is idled before the
        // window's brightness is read; with an empty parameter it ends at 0.3.
        assertEquals("yes", call("SetDefaultLigt", "{\"defaultl\":255}"));
        assertNull(call("SetLight", ""));
        ShadowLooper.idleMainLooper();
        assertEquals(0.3f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        // -1 is BRIGHTNESS_OVERRIDE_NONE, handing brightness back to the system setting.
        call("ResetLight", "");
        ShadowLooper.idleMainLooper();
        assertEquals(-1f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        // The device id must be non-empty and identical on a second call.
        String id = call("get_staticdeviceid", "");
        assertFalse(id.isEmpty());
        assertEquals(id, call("get_staticdeviceid", ""));
        assertEquals("0.0", call("GetNotchLength", ""));
        assertEquals("1001", call("GetPlatformId", ""));
        assertEquals("1001", call("GetChanelId", ""));
        assertEquals("false", call("PushServiceIsWork", ""));
    }

    @Test
    public void deviceGettersBatteryAndLanguage() {
        start();
        // The battery level is turned into a percentage: 21 of a scale of 50 is 21 * 100 / 50 =
        // 42; sending it sticky lets the shell read it whenever it asks.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 21).putExtra("scale", 50));
        ShadowLooper.idleMainLooper();
        assertEquals(42, game.GetBatteryLevel());
        // The saved language comes back unchanged from getLocalLanguage.
        game.saveLanguage("de");
        assertEquals("de", game.getLocalLanguage());
        assertTrue(game.getDeviceModel().endsWith(android.os.Build.MODEL));
        assertTrue(game.getNumberOfCPUCores() > 0);
        assertTrue(game.getScreenWidth() > 0 && game.getScreenMetricsHeight() > 0 && game.getDPI() > 0);
        assertTrue(game.checkSDCardUsable());
        assertEquals(dir.getAbsolutePath() + "/", game.getSdcardRootPath());
        // Whatever network state Robolectric reports, the type name is "wifi" exactly when
        // isWifiConnected is true.
        assertEquals(game.isWifiConnected(), "wifi".equals(call("GetNetWorkType", "")));
    }

    @Test
    public void localNotificationsAreScheduledPostedAndTapped() throws Exception {
        // The service is created by hand and registered for bindService, so when the game binds
        // during start-up it receives this instance's binder.
        PushService service = Robolectric.buildService(PushService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), service.onBind(null));
        start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Arguments in the order used here: id, delay (60, posted after advancing 61 seconds),
        // text, title and a last flag; the assertions below show the third argument becomes the
        // content text and the fourth the title.
        game.scheduleNotification(5, 60, "Energy is full", "Come back", 1);
        game.scheduleNotification(2, 60, "b", "B", 1);
        // Cancelling id 2 before its delay ends keeps it from ever being posted.
        game.unscheduleNotification(2);
        // With the last argument 0 and the default process list, id 4 is not posted.
        game.scheduleNotification(4, 60, "d", "D", 0);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(shadowOf(nm).getNotification(4));
        // Once the only listed process is the app's, with IMPORTANCE_CACHED, the same id 4 call is
        // posted.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo("com.obvifen.x3dgame", 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(away));
        game.scheduleNotification(4, 60, "d", "D", 0);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNotNull(shadowOf(nm).getNotification(4));
        Notification posted = shadowOf(nm).getNotification(5);
        assertEquals("Come back", shadowOf(posted).getContentTitle());
        assertEquals("Energy is full", shadowOf(posted).getContentText());
        assertNull(shadowOf(nm).getNotification(2));
        game.scheduleNotification(3, 60, "c", "C", 1);
        // Removing every pending schedule drops id 3 before it fires.
        game.unscheduleAllNotifications();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(shadowOf(nm).getNotification(3));
        // Tapping the posted notification launches PermissionsActivity, the app's entry screen.
        posted.contentIntent.send();
        assertEquals(PermissionsActivity.class.getName(), next().getComponent().getClassName());
        // readyForNotificationService clears every posted notification, leaving none.
        game.readyForNotificationService();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void photosArePickedTakenResizedAndSaved() throws Exception {
        // The camera is granted up front, so openCamera further down starts its capture intent
        // without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        start();
        File picked = file("picked.jpg", new byte[]{1, 2, 3});
        // Without READ_EXTERNAL_STORAGE the first call opens the explain dialog; confirming it
        // issues the request, and only after the grant does a second call start the picker with
        // request code 1001.
        game.openPhotoLibrary();
        Activity confirm = Robolectric.buildActivity(com.obvifen.x3dgame.lib.ConfirmDialog.class, next()).setup().get();
        confirm.findViewById(R.id.x3d_confirm_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        game.openPhotoLibrary();
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        // The path sent in ImagePickerHelper_OnPickFinish must hold the picked bytes 1, 2, 3.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = received("ImagePickerHelper_OnPickFinish").get(0);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
        game.openCamera();
        ShadowActivity.IntentForResult shot = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1002, shot.requestCode);
        // A cancelled capture still answers, with an empty string as the second message.
        shadowOf(game).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", received("ImagePickerHelper_OnPickFinish").get(1));

        // TakePhoto starts ImagePicker with the type as an extra; the picked result is reported
        // with a path ending in "/avatar.jpg", taken from that type, and the picker finishes.
        game.TakePhoto("avatar");
        Intent picker = next();
        assertEquals("avatar", picker.getStringExtra("type"));
        Activity imagePicker = Robolectric.buildActivity(com.obvifen.x3dgame.lib.ImagePicker.class, picker).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(imagePicker).getNextStartedActivityForResult();
        shadowOf(imagePicker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(received("ImagePicker_OnPickFinish").get(0).endsWith("/avatar.jpg"));
        assertTrue(imagePicker.isFinishing());

        File big = new File(dir, "big.jpg");
        FileOutputStream out = new FileOutputStream(big);
        // A real 200x100 JPEG, since the resize decodes the image; with the arguments 80, 50, 25
        // the output comes out 50 pixels wide.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        String small = new File(dir, "small.jpg").getPath();
        assertTrue(game.resizeJpegImage(big.getPath(), small, 80, 50, 25));
        assertEquals(50, BitmapFactory.decodeFile(small).getWidth());

        // updatePhoto writes one file of the same length into obvifen/pictures on external
        // storage, then sends a media-scanner broadcast for it, the last broadcast sent.
        game.updatePhoto(big.getPath());
        ShadowLooper.idleMainLooper();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "obvifen/pictures").listFiles();
        assertEquals(1, saved.length);
        assertEquals(big.length(), saved[0].length());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Implements(MediaRecorder.class)
    public static class LoudMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 24000;
        }
    }

    @Test
    @Config(shadows = LoudMicrophone.class)
    public void voiceClipsAreRecordedMeasuredAndPlayed() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        game.startRecord(dir.getPath());
        // With the amplitude fixed, startRecord reports exactly one volume change, "7".
        assertEquals(Arrays.asList("7"), received("SoundRecorderHelper_VolumeChanged"));
        game.stopRecord();
        String finish = received("SoundRecorderHelper_OnRecordFinish").get(0);
        // The finish message is a file name record_android_<digits>.amr followed by "@" and 0 or
        // 1; the recording goes under record/local in the given folder.
        assertTrue(finish, finish.matches("record_android_\\d+\\.amr@[01]"));
        String folder = dir.getPath() + "/record/local";
        assertTrue(new File(folder).isDirectory());
        String name = finish.split("@")[0];
        // Robolectric's player only prepares data sources it has media info for, so the recorded
        // file is registered with a 1000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + File.separator + name), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the shell makes, so its state can be checked
        // after playRecord and endRecord.
        ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
        game.playRecord(name, folder);
        ShadowLooper.idleMainLooper();
        assertTrue(player[0].isPlaying());
        game.endRecord();
        ShadowLooper.idleMainLooper();
        assertFalse(player[0].isPlaying());
    }

    @Test
    public void speechIsRecordedSavedAndRecognised() throws Exception {
        // Each read sleeps 5 ms and fills every requested byte, so the capture thread yields and
        // produces data during the 50 ms the test waits.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                try { Thread.sleep(5); } catch (InterruptedException e) { }
                return size;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        File voice = new File(dir, "voice/v1.wav");
        game.VoiceSetPath(voice.getPath());
        game.VoiceStart();
        Thread.sleep(50);
        game.VoiceStop();
        // The output is a WAV file and starts with the "RIFF" header.
        assertEquals("RIFF", new String(Files.readAllBytes(voice.toPath()), 0, 4, "US-ASCII"));
        // The result is "0@audio of N ms" with N = (file length - 44) / 32: the 44-byte header is
        // left out and each millisecond is 32 bytes, so a 3244-byte file gives 100 ms.
        assertEquals(Arrays.asList("0@audio of " + (voice.length() - 44) / 32 + " ms"), received("IflytekSoundRecorderHelper_OnResult"));
        // A cancelled take sends no result, which is why only two results exist after the third
        // take.
        game.VoiceStart();
        game.VoiceCancel();
        // Even with the codec switch on and an .amr path, the file written here begins with the
        // RIFF header.
        game.SetVoiceUseOpencoreCodec(true);
        game.VoiceSetPath(new File(dir, "voice/v2.amr").getPath());
        game.VoiceStart();
        Thread.sleep(50);
        game.VoiceStop();
        game.SetVoiceUseOpencoreCodec(false);
        assertEquals("RIFF", new String(Files.readAllBytes(new File(dir, "voice/v2.amr").toPath()), 0, 4, "US-ASCII"));
        assertEquals(2, received("IflytekSoundRecorderHelper_OnResult").size());
    }

    @Test
    public void locationUsesGpsWithFinePermissionAndItsOwnRequestCode() {
        start();
        // Without the permission, the call asks only for ACCESS_FINE_LOCATION, under a request
        // code other than the camera's.
        game.startUpdatingLocation();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        assertNotEquals(com.obvifen.x3dgame.lib.PermissionCallback.CAMERA, asked.requestCode);
        while (next() != null) { }
        // A denial starts no dialog or settings screen.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertNull(next());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With the network provider off and GPS on, the shell listens on GPS, so the simulated GPS
        // fix reaches it.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        game.startUpdatingLocation();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(48.85, game.getLatitude(), 1e-6);
        assertEquals(2.35, game.getLongitude(), 1e-6);
        assertTrue(game.isPendingUpdate());
        // 0.01 degrees of latitude is about 1112 metres; the check allows 5 metres either way.
        assertEquals(1112, game.calcGPSDistance(48.85f, 2.35f, 48.86f, 2.35f), 5);
        game.stopUpdatingLocation();
    }

    @Test
    public void getRequestAnswersTheGameWithTheBody() throws Exception {
        // Port 0 picks a free port; the handler echoes the request's query string back as a JSON
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            start();
            game.DoGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/notice?id=7");
            // The reply is awaited by polling up to 400 times 50 ms, 20 seconds in all, rather
            // than by idling the looper once.
            for (int i = 0; i < 400 && GameStartTest.received("HttpGetResponse").isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The game receives the body unchanged, carrying the query id=7.
            assertEquals(Arrays.asList("{\"query\":\"id=7\"}"), GameStartTest.received("HttpGetResponse"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void browserOpensTheUrlAndAnswersItsFileChooser() {
        start();
        // The call opens WebViewHelper, which loads the given URL in its web view.
        game.OpenBowser("https://example.com/news");
        WebViewHelper web = Robolectric.buildActivity(WebViewHelper.class, next()).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());
        List<Object> answers = new java.util.ArrayList<>();
        // Three chooser rounds: a cancel answers null, OK with data answers that URI, and OK with
        // no data answers a URI ending in ".jpg".
        Intent[] results = {null, new Intent().setData(Uri.parse("content://media/7")), new Intent()};
        int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        for (int i = 0; i < 3; i++) {
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> answers.add(uris == null ? null : uris[0]), null);
            ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
            // Each chooser round is started for result with request code 1.
            assertEquals(1, chooser.requestCode);
            shadowOf(web).receiveResult(chooser.intent, codes[i], results[i]);
        }
        assertNull(answers.get(0));
        assertEquals(Uri.parse("content://media/7"), answers.get(1));
        assertTrue(answers.get(2).toString().endsWith(".jpg"));
        // The close button finishes the browser screen.
        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
        // openLink starts a view intent whose data is the URL.
        game.openLink("https://example.com/");
        assertEquals("https://example.com/", next().getDataString());
    }

    @Test
    public void videoPlaysTheFileAndATapClosesIt() throws Exception {
        start();
        File video = file("intro.mp4", new byte[]{0, 0, 0, 24});
        // Every data source reports 5000 ms, so the four-byte fake video prepares.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
        game.openvideo(video.getPath());
        VideoSystemPlayer screen = Robolectric.buildActivity(VideoSystemPlayer.class, next()).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surfaceView);
        // The fake surface never calls back by itself, so each registered callback gets
        // surfaceCreated by hand; the player is prepared after that.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player[0]).getState());
        // A touch ends the video: the screen finishes and the player is released, in state END.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        // a playback error closes the screen too
        game.openvideo(video.getPath());
        VideoSystemPlayer failing = Robolectric.buildActivity(VideoSystemPlayer.class, next()).setup().get();
        SurfaceView failingSurface = failing.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(failingSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(failingSurface.getHolder());
        }
        ShadowLooper.idleMainLooper();
        // An error from the player also finishes the screen.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(failing.isFinishing());
    }

    @Test
    public void clipboardCopiesAndPastes() {
        start();
        // The clipboard starts empty, so the getter returns null.
        assertNull(game.getTextFormClipBoard());
        game.copyToClipBoard("GIFT-2024");
        // The copy is applied on the main thread, so the looper is idled before reading it back.
        ShadowLooper.idleMainLooper();
        assertEquals("GIFT-2024", game.getTextFormClipBoard());
    }

    /**
     * Depth-first search of a view tree; returns the first EditText found, or null if there is
     * none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void softKeyboardTakesTheTextInEitherDialog() {
        // A default input method is set before start so the keyboard code has one to report.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime");
        start();
        // This argument set opens a SoftInputDialog whose field is a password variation without
        // multi-line or auto-correct flags.
        game.showSoftInput("Hero", 12, false, true, false, false, "name", 0);
        ShadowLooper.idleMainLooper();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof SoftInputDialog);
        EditText field = editText(input.getWindow().getDecorView());
        assertNotEquals(0, field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals(0, field.getInputType() & (InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT));
        assertTrue(game.qdkeyboardIsActive());
        // While the dialog is active, the shell reads the field's text live, trailing space
        // included.
        field.setText("Hero2 ");
        assertEquals("Hero2 ", game.qdkeyboardGetText());
        // Back closes the dialog, deactivates the keyboard and trims the text: "Hero2 " becomes
        // "Hero2".
        input.onBackPressed();
        assertFalse(game.qdkeyboardIsActive());
        assertEquals("Hero2", game.qdkeyboardGetText());
        assertFalse(input.isShowing());

        // SetInputMethod takes "#"-separated package names and answers "yes"; the next call, with
        // other arguments, opens a Cocos2dxEditBoxDialog.
        assertEquals("yes", call("SetInputMethod", "com.example.ime#com.other.ime"));
        game.showSoftInput("", 12, false, false, false, false, "", 0);
        ShadowLooper.idleMainLooper();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box instanceof Cocos2dxEditBoxDialog);
        EditText boxField = editText(box.getWindow().getDecorView());
        boxField.setText(" Guild ");
        // The Done action trims " Guild " to "Guild", deactivates the keyboard and dismisses the
        // box.
        boxField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Guild", game.qdkeyboardGetText());
        assertFalse(game.qdkeyboardIsActive());
        assertFalse(box.isShowing());
    }

    @Test
    public void assetsObbAndExport() throws Exception {
        // With no OBB file present, GetObb returns null.
        assertNull(X3DGameActivity.GetObb(app));
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.obvifen.x3dgame/main.1.com.obvifen.x3dgame.obb");
        obb.getParentFile().mkdirs();
        // The OBB is a zip holding one entry, assetbundle/ui.ab, with the bytes "UI".
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        zip.putNextEntry(new ZipEntry("assetbundle/ui.ab"));
        zip.write("UI".getBytes());
        zip.close();
        // The OpenObb meta-data turns OBB reading on, so IsOpenObb reports 1 once the game starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("OpenObb", true);
        start();
        // The asset is expected to be 141 bytes long.
        byte[] splash = game.readBytesFromAssets("bin/Data/splash.png");
        assertEquals(141, splash.length);
        String root = game.getSdcardRootPath();
        // Exporting "bin" copies the tree under the sdcard root path, byte for byte.
        assertTrue(game.exportResourceDirectory("bin", false));
        assertArrayEquals(splash, Files.readAllBytes(new File(root + "bin/Data/splash.png").toPath()));
        assertTrue(game.IsFileExist(root + "bin/Data/splash.png"));
        // getPakFiles lists the names in a directory and returns null when given a file.
        assertArrayEquals(new String[]{"splash.png"}, game.getPakFiles(root + "bin/Data/"));
        assertNull(game.getPakFiles(root + "bin/Data/splash.png"));
        // Exporting an asset that does not exist returns false.
        assertFalse(game.exportResourceFile("bin/none.png", true));

        assertEquals(1, game.IsOpenObb());
        // OBB entries are read with a leading slash; an entry that does not exist returns null.
        assertArrayEquals("UI".getBytes(), game.readObbBytesFromAssets4K("/assetbundle/ui.ab"));
        assertNull(game.readObbBytesFromAssets4K("/assetbundle/none.ab"));
    }

    @Test
    public void spinnerUpdatePromptAndRestart() {
        start();
        // The spinner is shown and closed on the main thread, so the looper is idled before each
        // check.
        game.showProgress("login");
        ShadowLooper.idleMainLooper();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        game.closeProgress();
        ShadowLooper.idleMainLooper();
        assertFalse(spinner.isShowing());

        game.popUpdateAlertView("Update", "A new version", "Go", "Later", "com.obvifen.x3dgame");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version", shadowOf(prompt).getMessage());
        // The positive button opens the store page URL for the given package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.obvifen.x3dgame", next().getDataString());

        SecurityManager system = System.getSecurityManager();
        // restartApp ends in System.exit(0); a manager that throws in checkExit turns that into an
        // exception the test catches, and its empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            game.restartApp();
            fail();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally, so later tests can exit the JVM normally.
            System.setSecurityManager(system);
        }
        // Before exiting, restartApp started PermissionsActivity again.
        assertEquals(PermissionsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void illegalAppCheckReportsOnlyRealMatches() {
        start();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.obvifen.x3dgame", 1, null),
                new ActivityManager.RunningAppProcessInfo("com.speed.hacker", 2, null)));
        // An empty list and a list of names none of which is running both answer false and send
        // nothing; empty pieces between "#" separators are skipped.
        assertFalse(game.isRunningIllegalApp(""));
        assertFalse(game.isRunningIllegalApp("#com.other##com.another"));
        assertTrue(received("CallScriptFunc").isEmpty());
        // A match answers null, sends a CatchIllegalApp callback naming the running package, and
        // shows an alert.
        assertNull(call("CheckIllegalApp", "com.other#com.speed.hacker"));
        assertEquals(Arrays.asList("{\"callback\":\"CatchIllegalApp\",\"data\":\"com.speed.hacker\"}"), received("CallScriptFunc"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void imagesAreSharedThroughInstalledApps() throws Exception {
        start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Only the package the first share call targets is installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        File shot = file("shot.png", new byte[]{9});
        // Only the share whose app is installed and whose file exists sends an ImageShare
        // callback; the second share and the missing-file share send none.
        assertNull(call("WechatImageShare", shot.getPath()));
        assertNull(call("QQImageShare", shot.getPath()));
        assertNull(call("WechatMomentsImageShare", new File(dir, "none.png").getPath()));
        assertEquals(Arrays.asList("{\"callback\":\"ImageShare\",\"data\":\"Wechat\"}"), received("CallScriptFunc"));
    }

    @Test
    public void backKeyAsksBeforeQuittingOrLeavesItToTheScripts() {
        start();
        // Back is consumed and, once the looper runs, asks whether to quit; the negative button
        // dismisses the question.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit the game?", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        // With the exit flag set, back is left to the scripts, which get an exit_game callback;
        // the flag is cleared again afterwards.
        call("SetExitFlag", "{\"flag\":true}");
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        call("SetExitFlag", "{\"flag\":false}");
        assertEquals(Arrays.asList("{\"callback\":\"exit_game\",\"data\":\"\"}"), received("CallScriptFunc"));
    }
}
