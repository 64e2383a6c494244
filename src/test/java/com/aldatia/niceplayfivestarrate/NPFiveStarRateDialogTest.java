/*
 * Drives the five-star rating dialog from start to finish. The game is started, a Google member is
 * registered through Vendor, and sending the EVENT_FIVE_START statistic makes the dialog appear.
 * Three helpers walk the dialog's view tree: find matches a view by class and tag, option returns
 * the row around the first text holding a word, and page picks the rating dialog out of every
 * shown dialog. Each test clicks through the pages with the dialog's first ImageButton, then polls
 * Vendor.ratings() until a row for this game's UID carries the expected step trail or proposal.
 */
package com.aldatia.niceplayfivestarrate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Vendor.until;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Vendor;

/** The rating the game asks for (EVENT_FIVE_START): its pages, from the server stand-in's content. */
@RunWith(RobolectricTestRunner.class)
public class NPFiveStarRateDialogTest {
    /**
     * Set by rate; rated filters on gameUid, so rate has to run before any rated check.
     */
    private MainActivity game;
    private String gameUid;

    /**
     * Pre-order depth-first search: the view itself wins if it matches, otherwise the first match
     * among its children in child order; a null tag matches any tag, so a null tag returns the
     * first view of the type.
     */
    private static View find(View v, Class<?> type, Object tag) {
        if (type.isInstance(v) && (tag == null || tag.equals(v.getTag()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, tag);
                if (found != null) return found;
            }
        return null;
    }

    /** The rating dialog's page; the privacy dialog of the login may open after it. */
    private View page() {
        // Scans every dialog shown so far, not only the latest, because another dialog can open
        // over it; returns null until the rating dialog exists, which the until poll in rate
        // depends on.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof NPFiveStarRateDialog) return dialog.getWindow().getDecorView();
        return null;
    }

    /** The first option on the page whose text has word. */
    private static View option(View v, String word) {
        // Returns the parent, not the TextView, because the option row is what takes the click;
        // contains lets "store" match a longer label.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(word)) return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = option(((ViewGroup) v).getChildAt(i), word);
                if (found != null) return found;
            }
        return null;
    }

    /** The game asks for a rating; picks the option whose text has word on its first page and goes on. */
    private void rate(String word) throws Exception {
        game = GameStartTest.start().get();
        // The member name is built from the word, for example "g-ratestore", so each test
        // registers its own member and rated sees only that member's rows.
        gameUid = Vendor.googleMember(game, "g-rate" + word);
        game.SendStatistic("EVENT_FIVE_START", "{\"serverId\":\"s1\",\"roleId\":\"r1\"}");
        // Both the dialog and the option are looked up on every poll, because the dialog appears
        // only after the statistic is handled.
        until(() -> page() != null && option(page(), word) != null);
        option(page(), word).performClick();
        // The first ImageButton in the tree moves the dialog on to its next page.
        find(page(), ImageButton.class, null).performClick();
    }

    private boolean rated(String name, String value) {
        // True once any rating row for this game's UID has the field name equal to value; the UID
        // check skips rows left by other members.
        return Vendor.ratings().stream().anyMatch(r -> gameUid.equals(r.get("GameUID")) && value.equals(r.get(name)));
    }

    @Test
    public void optionThatSaysSuggestionLeadsToItAndTheStepsAreLogged() throws Exception {
        rate("suggestion");
        ((EditText) find(page(), EditText.class, null)).setText("more maps");
        find(page(), ImageButton.class, null).performClick();
        find(page(), ImageButton.class, null).performClick();
        // Three pages were passed here, so the trail has three '|'-joined steps, and the text
        // typed on the suggestion page must come back as Proposal.
        until(() -> rated("ActionRecord", "P1_1|P2_1|P3_1") && rated("Proposal", "more maps"));
    }

    @Test
    public void optionThatSaysStoreLeadsToTheStorePage() throws Exception {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvifen.x3dgame"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Makes the market intent resolvable, so that the dialog's start of it is recorded instead
        // of finding no activity.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        rate("store");
        find(page(), ImageButton.class, null).performClick();
        assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());
        // Only two steps, since the store option ends the flow after its second page.
        until(() -> rated("ActionRecord", "P1_5|P2_1"));
    }
}
