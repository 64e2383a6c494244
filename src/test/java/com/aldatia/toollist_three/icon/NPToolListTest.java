/*
 * Drives the floating icon that appears over the logged-in game, using ToolListRun's helpers to
 * find, tap and touch it. The first test follows the first-run popup as it becomes the square icon
 * and then opens the tool list. The second test ends the icon's idle countdown, then drags the
 * icon and reads the edge and height the SDK stored for it.
 */
package com.aldatia.toollist_three.icon;

import static com.aldatia.toollist_three.ToolListRun.icon;
import static com.aldatia.toollist_three.ToolListRun.ring;
import static com.aldatia.toollist_three.ToolListRun.startLoggedIn;
import static com.aldatia.toollist_three.ToolListRun.tap;
import static com.aldatia.toollist_three.ToolListRun.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.obvifen.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The floating icon login shows on the game. */
@RunWith(RobolectricTestRunner.class)
public class NPToolListTest {
    @Test
    public void firstRunPopupTurnsIntoTheIconWithItsRingWhichOpensTheToolList() {
        MainActivity game = startLoggedIn();
        View popup = icon(game);
        // A popup wider than it is tall is the first-run form; after the tap, the same lookup
        // finds the square icon instead.
        assertTrue(popup.getLayoutParams().width > popup.getLayoutParams().height);
        tap(popup);
        // After the tap, LocalData holds "1" for this game's popup entry.
        assertEquals("1", LocalData.getMonkeyPopup(game, true));
        View button = icon(game);
        assertEquals(button.getLayoutParams().height, button.getLayoutParams().width);
        // the board has entries newer than any read: the new-message ring
        assertTrue(ring(game));
        tap(button);
        assertEquals(NPToolListActivity.class.getName(),
                Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idleIconTucksAwayAndADraggedOneSnapsToTheNearestEdge() {
        MainActivity game = startLoggedIn();
        tap(icon(game));
        View button = icon(game);
        // Ends the icon's countdown at once instead of waiting for it; idling the main looper then
        // runs whatever the finish posted.
        Shadows.shadowOf(NPToolList.getInstance().countdown).invokeFinish();
        ShadowLooper.idleMainLooper();
        // A tucked icon is drawn at half alpha, and the drag below brings it back to full alpha.
        assertEquals(0.5f, button.getAlpha(), 0);
        tap(button); // slides back, opens nothing
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());

        // dragged right and below the middle: to the right edge, in the lower band
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_MOVE, 255, 255);
        touch(button, MotionEvent.ACTION_UP, 255, 255);
        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        assertEquals(1, NPPlayGameSDK.toollistPosition);
        // For example, on a 320 by 470 pixel screen, 470 / 10 * 9 = 423 and min(320, 470) * 0.12 =
        // 38.4, cut to 38, so the stored Y is 385. Integer division runs first, so a height of 475
        // gives the same 423.
        assertEquals(screen.heightPixels / 10 * 9 - (int) (Math.min(screen.widthPixels, screen.heightPixels) * 0.12),
                NPPlayGameSDK.toollistYaxis);
        assertEquals(1f, button.getAlpha(), 0);
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
    }
}
