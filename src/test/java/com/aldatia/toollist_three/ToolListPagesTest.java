package com.aldatia.toollist_three;

import static com.aldatia.toollist_three.ToolListRun.await;
import static com.aldatia.toollist_three.ToolListRun.find;
import static com.aldatia.toollist_three.ToolListRun.findAll;
import static com.aldatia.toollist_three.ToolListRun.get;
import static com.aldatia.toollist_three.ToolListRun.openToolList;
import static com.aldatia.toollist_three.ToolListRun.press;
import static com.aldatia.toollist_three.ToolListRun.startLoggedIn;
import static com.aldatia.toollist_three.ToolListRun.tab;
import static com.aldatia.toollist_three.ToolListRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldatia.toollist_three.main.NPToolListActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tool list's pages as the running program opens them (icon tap after login), on the vendor API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolListPagesTest {
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vipPageBindsThePhoneBySmsCodeThenTheSurveyGivesTheGiftSerial() throws Exception {
        ViewGroup page = tab(openToolList(startLoggedIn()), 4);
        String phone = String.valueOf(900000000L + System.nanoTime() % 100000000L);
        waitFor(page, EditText.class, "").setText(phone);
        find(page, Button.class, "Page 2 Button Text 1.1").performClick();
        awaitToast("verification code sent");
        String code = new JSONObject(get("https://api.vendor.example/sms/inbox?PhoneNumber=886" + phone)).getString("Code");
        findAll(page, EditText.class).get(1).setText(code);
        findAll(page, Button.class).get(1).performClick();
        awaitToast("binding success");
        find(page, Button.class, "Page 2 Button Text 3").performClick();

        // the survey: nickname, gender, birthday, age range (first), e-mail, privacy (checked)
        waitFor(page, Button.class, "Birthday").performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(2008, 4, 9);
        List<EditText> fields = findAll(page, EditText.class);
        fields.get(0).setText("Player");
        fields.get(1).setText("player@mail.example");
        findAll(page, CheckBox.class).get(0).performClick();
        find(page, Button.class, "Page 5 Check Text").performClick();
        waitFor(page, TextView.class, "Page 6 Big Title");
        press(find(page, Button.class, "Page 6 Button Text 2"));
        String serial = ((ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        assertTrue(serial, serial.matches("[A-Z0-9]{12}"));
        assertTrue(find(page, TextView.class, serial) != null);
    }

    @Test
    public void mailIsListedReadAndDeleted() {
        ViewGroup page = tab(openToolList(startLoggedIn()), 2);
        press(find(page, Button.class, "Mail"));
        press(waitFor(page, TextView.class, "Welcome"));
        waitFor(page, WebView.class, ""); // the mail's content

        List<ImageButton> buttons = findAll(page, ImageButton.class);
        press(buttons.get(buttons.size() - 1)); // the row's delete
        DialogFragment confirm = (DialogFragment) ((NPToolListActivity) page.getContext()).getFragmentManager().findFragmentByTag("TAG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the only mail is gone: back on the account page
        waitFor(page, Button.class, "Mail");
    }

    @Test
    public void boardOpensItsSecondLevelAndRefreshes() throws Exception {
        ViewGroup page = tab(openToolList(startLoggedIn()), 1);
        press(waitFor(page, TextView.class, "Events"));
        waitFor(page, TextView.class, "Winter event");
        assertTrue(find(page, TextView.class, "Login bonus") != null);

        SwipeRefreshLayout refresh = find(page, SwipeRefreshLayout.class, "");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(page, TextView.class, "Winter event");
    }
}
