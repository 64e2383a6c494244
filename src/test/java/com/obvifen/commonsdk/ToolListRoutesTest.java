/*
 * Calls the game's MainActivity entry points that should open SDK pages and checks what each one
 * opened. started waits for an activity start and consumes it, the binding calls are checked
 * through ShadowDialog, and the official-account call through a DialogFragment tagged "TAG".
 * AuthHttpClient.isNetWorking is a static flag the SDK reads, so the first test sets it back to
 * false before going on.
 */
package com.obvifen.commonsdk;

import static com.aldatia.toollist_three.ToolListRun.await;
import static com.aldatia.toollist_three.ToolListRun.startLoggedIn;
import static com.obvifen.x3dgame.GameStartTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.NPToolWebView;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.obvifen.x3dgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

/** The game's calls that open the SDK's pages, through PlatformSdk and CommonSdkFactory. */
@RunWith(RobolectricTestRunner.class)
public class ToolListRoutesTest {
    private static Intent started(MainActivity game) {
        ShadowActivity shadow = Shadows.shadowOf(game);
        // peek leaves the intent queued and get then takes it off, so each call returns the next
        // start in order.
        await(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void userCentreOpensTheToolList() {
        MainActivity game = startLoggedIn();
        // opened while another request runs, it does not open, and the next open works
        AuthHttpClient.isNetWorking = true;
        game.OpenUserPanel();
        // Runs anything the dropped call posted before the flag is cleared.
        ShadowLooper.idleMainLooper();
        AuthHttpClient.isNetWorking = false;
        game.OpenUserPanel();
        assertEquals(NPToolListActivity.class.getName(), started(game).getComponent().getClassName());
    }

    @Test
    public void guideFirstLaunchBindingAndOfficialPageReachTheSdk() {
        MainActivity game = startLoggedIn();
        // Cleared after login, so the final check sees only the messages these calls cause.
        UnityPlayer.messages.clear();
        game.CallPlatformFunc("OpenGuideWebview", "https://api-sdk.vendor.example/Page/GameGuide", "");
        Intent guide = started(game);
        assertEquals(NPToolWebView.class.getName(), guide.getComponent().getClassName());
        assertEquals("https://api-sdk.vendor.example/Page/GameGuide", guide.getStringExtra("url"));

        game.CallPlatformFunc("Action_First_Launch", "", "");
        assertEquals(NPNewsActivity.class.getName(), started(game).getComponent().getClassName());

        game.CallPlatformFunc("RegistAldaTiaAssociateAccount", "", "");
        ShadowLooper.idleMainLooper();
        Dialog binding = ShadowDialog.getLatestDialog();
        assertTrue(binding.isShowing());
        binding.dismiss();
        game.CallPlatformFunc("RegistAldaTiaLogoutOrBind", "", "");
        ShadowLooper.idleMainLooper();
        // A second, different dialog must be showing, not the binding one dismissed above.
        assertTrue(ShadowDialog.getLatestDialog() != binding && ShadowDialog.getLatestDialog().isShowing());

        // no Facebook app: the fan page's address, in the browser once confirmed
        game.CallPlatformFunc("RegistAldaTiaOfficialAccount", "", "");
        await(() -> game.getFragmentManager().findFragmentByTag("TAG") != null);
        DialogFragment confirm = (DialogFragment) game.getFragmentManager().findFragmentByTag("TAG");
        // Lets the fragment show its dialog, since AlertDialog.getButton returns null until the
        // dialog is created.
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getDataString is the URI the browser intent carries.
        assertEquals("https://www.facebook.com/exampleofficial", started(game).getDataString());

        game.CallPlatformFunc("RegistAldaTiaShowVipDialog", "", ""); // the stand-in has the VIP modals off
        ShadowLooper.idleMainLooper();
        // The whole message list is the failure text; without a "no counterpart" log, the VIP call
        // was handled inside the SDK.
        assertFalse(received("CallScriptFunc").toString(), received("CallScriptFunc").toString().contains("no counterpart"));
    }
}
