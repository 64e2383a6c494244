/*
 * Builds a TeenagerConfirmDialog with its Builder on a bare Activity, shows it, and checks it
 * through the views ResUtil finds by name. It checks the title and message texts, that the dialog
 * cannot be cancelled, that a button given no listener is disabled, and that pressing the positive
 * button calls its listener with BUTTON_POSITIVE.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.obvifen.commonsdk.RealView.TeenagerConfirmDialog;
import com.obvifen.commonsdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Nothing in the program opens it, so it is shown as its builder offers it. */
@RunWith(RobolectricTestRunner.class)
public class TeenagerConfirmDialogTest {
    @Test
    public void showsItsTextsAndAnswersWithTheButtonPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> pressed = new ArrayList<>();
        TeenagerConfirmDialog dialog = new TeenagerConfirmDialog.Builder(activity)
                .setTitle("Title").setMessage("Message")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pressed.add(which);
                        // The listener dismisses the dialog itself, so the isShowing check below
                        // follows from this call.
                        d.dismiss();
                    }
                })
                .setNegativeButton("No", null).create();
        dialog.show();
        TextView title = dialog.findViewById(ResUtil.getId(activity, "teenager_confirm_title"));
        TextView message = dialog.findViewById(ResUtil.getId(activity, "teenager_confirm_message"));
        Button yes = dialog.findViewById(ResUtil.getId(activity, "teenager_confirm_yes"));
        Button no = dialog.findViewById(ResUtil.getId(activity, "teenager_confirm_no"));
        assertEquals("Title", title.getText().toString());
        assertEquals("Message", message.getText().toString());
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        // Passing null as the listener is what leaves No disabled.
        assertFalse(no.isEnabled()); // a text with no listener
        yes.performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) pressed.get(0));
        assertFalse(dialog.isShowing());
        // 0 is Android's id for a missing resource, so a nonzero id means the dialog's style is
        // defined.
        assertTrue(ResUtil.getStyleId(activity, "TeenagerConfirmDialog") != 0);
    }
}
