/*
 * Drives the launcher's storage gate and the game's microphone and camera permission dialogs under
 * Robolectric, stepping the main looper after each action and reading the next started activity to
 * learn which dialog or settings screen the step opened. Each dialog is then built from that very
 * intent, so the screen under test receives the extras the permission code put there. The
 * "PermissionDialog" preferences file holds the switches the flow writes, a per-permission "NO"
 * and the batch keys count_items and all_items, and the tests both read and seed it. The static
 * resumeFromChoiceDialog flag is cleared before each test, because statics survive from one test
 * to the next in the same JVM.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.ConfirmDialog;
import com.obvifen.x3dgame.lib.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The permission flow: the launcher's storage gate, and the game's explain, ask and denied dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    Application app;
    /**
     * The preferences the permission code writes to; tests read "permission.RECORD_AUDIO" and
     * count_items from it and seed all_items to turn the batch request off.
     */
    SharedPreferences switches;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        switches = app.getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        // Static, so a value left by an earlier test's choice dialog would otherwise still be set
        // when this test's activity resumes.
        ChoiceDialog.resumeFromChoiceDialog = false;
    }

    /**
     * Runs queued main-looper work, then returns the next started intent, skipping the bare
     * permission-request intents a runtime request also records (no component and an action ending
     * in REQUEST_PERMISSIONS), so callers see only dialogs and settings screens; null once nothing
     * more was started.
     */
    Intent next() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the flow opened some other screen, before the activity is created and
        // taken through its lifecycle by setup().
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherAsksForStorageThenOffersSettingsThenStartsTheGame() {
        ActivityController<PermissionsActivity> launcher = Robolectric.buildActivity(PermissionsActivity.class).setup();
        assertNotNull(((ImageView) launcher.get().findViewById(R.id.permissionImageView)).getDrawable());
        // Advancing the looper a full second, not only idling it, lets work the launcher posts
        // with a delay run and start the explain dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ConfirmDialog confirm = open(ConfirmDialog.class, next());
        assertEquals("Storage access", text(confirm, R.id.x3d_textbox_title));
        // Confirming the explanation closes the dialog and makes the launcher issue the real
        // request, which the shadow records with request code 555.
        confirm.findViewById(R.id.x3d_confirm_btn).performClick();
        assertTrue(confirm.isFinishing());
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher.get()).getLastRequestedPermission();
        assertEquals(555, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // -1 is PERMISSION_DENIED; the pause/resume cycle makes the launcher check again and,
        // still lacking storage, open the settings choice instead of the game.
        launcher.get().onRequestPermissionsResult(555, asked.requestedPermissions, new int[]{-1});
        launcher.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ChoiceDialog choice = open(ChoiceDialog.class, next());
        // This variant hides the sign row and shows a title, the reverse of the game's denied
        // dialog in the next test.
        assertEquals(View.GONE, choice.findViewById(R.id.x3d_sign_layout).getVisibility());
        assertEquals("Permission needed", text(choice, R.id.x3d_single_textbox_title));
        choice.findViewById(R.id.x3d_agree_btn).performClick();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obvifen.x3dgame", settings.getDataString());

        // Once storage is granted, the next resume passes the gate and starts MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.pause().resume();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deniedForGoodTheGameOffersSettingsAndCanStopAsking() {
        // The loop drains every activity the start-up opened, so later next() calls report only
        // what this test triggers.
        ActivityController<MainActivity> controller = GameStartTest.start();
        MainActivity game = controller.get();
        while (next() != null) { }
        String folder = app.getFilesDir().getPath();
        // Recording needs the microphone, which is not granted, so the call opens the explain
        // dialog rather than recording.
        game.startRecord(folder);
        ConfirmDialog confirm = open(ConfirmDialog.class, next());
        assertEquals("Microphone", text(confirm, R.id.x3d_textbox_title));
        confirm.findViewById(R.id.x3d_confirm_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        // A denial from the game opens the choice dialog with its sign row visible and its title
        // hidden.
        game.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{-1});
        ChoiceDialog choice = open(ChoiceDialog.class, next());
        assertTrue(text(choice, R.id.x3d_single_textbox).startsWith("Without the microphone"));
        assertEquals(View.VISIBLE, choice.findViewById(R.id.x3d_sign_layout).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.x3d_single_textbox_title).getVisibility());
        // With the sign button pressed before agreeing, the agree click opens the app's settings
        // page and "NO" ends up stored for RECORD_AUDIO.
        choice.findViewById(R.id.x3d_sign_btn).performClick();
        choice.findViewById(R.id.x3d_agree_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        assertEquals("NO", switches.getString("permission.RECORD_AUDIO", ""));

        // Coming back must leave resumeFromChoiceDialog false, and with "NO" stored a second
        // startRecord starts no dialog at all.
        controller.pause().resume();
        assertFalse(ChoiceDialog.resumeFromChoiceDialog);
        game.startRecord(folder);
        assertNull(next());

        // recreated by the system after the process was killed, the dialog has no caller left and closes
        ReflectionHelpers.setStaticField(ChoiceDialog.class, "mListener", null);
        assertTrue(Robolectric.buildActivity(ChoiceDialog.class).setup().get().isFinishing());
    }

    @Test
    public void theStatusCheckExplainsAndAsksForAPermissionNeverAskedBefore() {
        MainActivity game = GameStartTest.start().get();
        while (next() != null) { }
        // For a permission never asked before, a status check with the last argument true returns
        // -1 and starts the camera's explain dialog as a side effect.
        assertEquals(-1, PermissionHelper.getPermissionStatus(game, Manifest.permission.CAMERA, true));
        assertEquals("Camera", text(open(ConfirmDialog.class, next()), R.id.x3d_textbox_title));
    }

    @Test
    public void theGameStartsTheBatchRequestUntilItsSwitchIsOff() {
        // With a rationale reported for READ_EXTERNAL_STORAGE, the game's start issues the batch
        // request led by that permission and stores "3" under count_items.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity game = GameStartTest.start().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals("3", switches.getString("count_items", ""));

        // commit() writes synchronously, so the fresh start below already sees count_items "0" and
        // all_items "NO" and requests nothing.
        switches.edit().putString("count_items", "0").putString("all_items", "NO").commit();
        assertNull(shadowOf(GameStartTest.start().get()).getLastRequestedPermission());
    }
}
