/*
 * Walks the tool list's pages as a player would. Each test starts the game logged in through
 * ToolListRun, taps the floating icon to open NPToolListActivity, selects a tab and drives the
 * real views by their text. Replies come from the Vendor server on other threads, so every step
 * that depends on one goes through await or waitFor, which drain the main looper until a view or
 * toast appears. Bindings are written straight into LocalData, and server behaviour is switched
 * with ToolListRun.settings, which must be reset afterwards.
 */
package com.aldatia.toollist_three;

import static com.aldatia.toollist_three.ToolListRun.await;
import static com.aldatia.toollist_three.ToolListRun.bannerPager;
import static com.aldatia.toollist_three.ToolListRun.bindPhone;
import static com.aldatia.toollist_three.ToolListRun.boundToGooglePlay;
import static com.aldatia.toollist_three.ToolListRun.find;
import static com.aldatia.toollist_three.ToolListRun.findAll;
import static com.aldatia.toollist_three.ToolListRun.get;
import static com.aldatia.toollist_three.ToolListRun.openToolList;
import static com.aldatia.toollist_three.ToolListRun.press;
import static com.aldatia.toollist_three.ToolListRun.ring;
import static com.aldatia.toollist_three.ToolListRun.settings;
import static com.aldatia.toollist_three.ToolListRun.startLoggedIn;
import static com.aldatia.toollist_three.ToolListRun.tab;
import static com.aldatia.toollist_three.ToolListRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aldatia.toollist_three.tool.NPToolUtils;
import com.obvifen.x3dgame.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.R;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Vendor;

/** The tool list's pages as the running program opens them (icon tap after login), on the vendor API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolListPagesTest {
    /**
     * Checks only the latest toast, so it also passes if the same text was shown earlier and
     * nothing has replaced it since.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vipPageBindsThePhoneBySmsCodeThenTheSurveyGivesTheGiftSerial() throws Exception {
        // Waiting for the board's "Events" entry on tab 1 makes sure the news is read before the
        // VIP tab (index 4) is used.
        NPToolListActivity toolList = openToolList(startLoggedIn());
        waitFor(tab(toolList, 1), TextView.class, "Events"); // the board is read
        ViewGroup page = tab(toolList, 4);
        // Completes an SMS bind with the code read from the server's inbox; the survey is expected
        // to follow on the same page.
        bindPhone(page);

        // the survey: nickname, gender, birthday, age range (first), e-mail, privacy (checked)
        waitFor(page, Button.class, "Birthday").performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().updateDate(2008, 4, 9);
        // findAll lists the shown fields in layout order, so the first is the nickname and the
        // second the e-mail, matching the survey order above.
        List<EditText> fields = findAll(page, EditText.class);
        fields.get(0).setText("Player");
        fields.get(1).setText("player@mail.example");
        // The first shown checkbox is the privacy consent.
        findAll(page, CheckBox.class).get(0).performClick();
        find(page, Button.class, "Page 5 Check Text").performClick();
        waitFor(page, TextView.class, "Page 6 Big Title");
        // press climbs to the nearest ancestor with a click listener; this button puts the gift
        // serial on the clipboard.
        press(find(page, Button.class, "Page 6 Button Text 2"));
        String serial = ((ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The serial must be exactly twelve upper-case letters or digits; the value is the failure
        // message.
        assertTrue(serial, serial.matches("[A-Z0-9]{12}"));
        assertTrue(find(page, TextView.class, serial) != null);

        // a VIP member now: at the next start the icon's ring stays until the VIP tab is opened
        MainActivity game = startLoggedIn();
        assertTrue(ring(game));
        tab(openToolList(game), 4);
        assertFalse(ring(startLoggedIn()));
    }

    @Test
    public void aWrongSmsCodeLeavesThePhoneUnbound() {
        ViewGroup page = tab(openToolList(startLoggedIn()), 4);
        // A nine-digit number from 900000000 plus nanoTime mod 100000000; for example nanoTime
        // 1234567890 gives 900000000 + 34567890 = 934567890, so repeated runs rarely reuse a
        // number that is already bound.
        waitFor(page, EditText.class, "").setText(String.valueOf(900000000L + System.nanoTime() % 100000000L));
        find(page, Button.class, "Page 2 Button Text 1.1").performClick();
        awaitToast("verification code sent");
        Button send = find(page, Button.class, "Page 2 Button Text 2");
        // The code field is the EditText beside the send button; "000000x" is a code the server
        // never sent.
        find((View) send.getParent(), EditText.class, "").setText("000000x");
        send.performClick();
        awaitToast("verification code error");
        assertEquals("Page 2 Button Text 2.2", send.getText().toString()); // still open for the right code
    }

    @Test
    public void mailIsListedReadAndDeleted() throws Exception {
        MainActivity game = startLoggedIn();
        // The mail is delivered to this game's account before the Account tab (index 2) is opened.
        Vendor.mail(game, "Maintenance notice");
        ViewGroup page = tab(openToolList(game), 2);
        press(find(page, Button.class, "Mail"));
        // Pressing the "Welcome" title opens the mail, whose content is shown in a WebView.
        TextView welcome = waitFor(page, TextView.class, "Welcome");
        press(welcome);
        waitFor(page, WebView.class, ""); // the mail's content

        // The title's grandparent is taken as the mail row that holds its buttons.
        List<ImageButton> buttons = findAll((View) welcome.getParent().getParent(), ImageButton.class);
        press(buttons.get(buttons.size() - 1)); // the row's delete
        // The delete confirmation is a DialogFragment added under the tag "TAG" to the tool list's
        // fragment manager.
        DialogFragment confirm = (DialogFragment) ((NPToolListActivity) page.getContext()).getFragmentManager().findFragmentByTag("TAG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the list once more, without the deleted mail, and once only
        await(() -> find(page, ProgressBar.class, "") == null && find(page, TextView.class, "Welcome") == null
                && find(page, TextView.class, "Maintenance notice") != null);
        Thread.sleep(300); // and any later reply
        ShadowLooper.idleMainLooper();
        // Counts the shown titles; a duplicate listing from a second reply would make this 2.
        assertEquals(1, findAll(page, TextView.class).stream().filter(title -> title.getText().toString().equals("Maintenance notice")).count());
    }

    @Test
    public void boardOpensItsSecondLevelAndRefreshes() throws Exception {
        MainActivity game = startLoggedIn();
        ViewGroup page = tab(openToolList(game), 1);
        // Pressing "Events" opens the board's second level and records the newest entry date read.
        press(waitFor(page, TextView.class, "Events"));
        // read up to the board's newest entry: the icon's ring rests on this date
        assertEquals(NPPlayGameSDK.boardLogdate,
                new JSONObject(LocalData.getToollistLogdate(game, true)).getString("NP9SGROUPLOGDATE"));
        waitFor(page, TextView.class, "Winter event");
        assertTrue(find(page, TextView.class, "Login bonus") != null);

        TextView listed = find(page, TextView.class, "Winter event");
        SwipeRefreshLayout refresh = find(page, SwipeRefreshLayout.class, "");
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection fires a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The old row stops being shown when the list is rebuilt; waiting for that keeps the next
        // waitFor from matching the stale row.
        await(() -> !listed.isShown()); // listed anew
        waitFor(page, TextView.class, "Winter event");

        // a next page on the second level opens in its place
        press(find(page, TextView.class, "Past events"));
        // Pressing "Past events" replaces the first page's list with the next page.
        TextView autumn = waitFor(page, TextView.class, "Autumn event");
        // and a refresh there lists that page again
        View pulled = autumn;
        while (!(pulled instanceof SwipeRefreshLayout)) pulled = (View) pulled.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pulled)).onRefresh();
        await(() -> !autumn.isShown());
        waitFor(page, TextView.class, "Autumn event");
        // "Winter event" must be gone, so the refresh reloaded the second page rather than going
        // back to the first.
        assertNull(find(page, TextView.class, "Winter event"));
    }

    /**
     * Idles before the click so that the dialog is shown, and after it so that the click's work
     * runs; true presses the positive button, false the neutral one.
     */
    private static void confirm(boolean positive) {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(positive ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void customerServiceTakesTheQuestionFormWithAPictureWhoseCaseV2ShowsAndAnswers() throws Exception {
        MainActivity game = startLoggedIn();
        NPToolListActivity toolList = openToolList(game);
        // Tab index 5 opens the menu with FAQ, Contact us and My reports.
        ViewGroup page = tab(toolList, 5);
        press(waitFor(page, TextView.class, "FAQ"));
        assertEquals("https://service-webpage.example/Page/FAQ?Language=en_US",
                Shadows.shadowOf(waitFor(page, WebView.class, "")).getLastLoadedUrl());

        // Selecting the tab again brings back its menu after the FAQ page.
        page = tab(toolList, 5);
        press(waitFor(page, TextView.class, "Contact us"));
        // a guest account: bind Google Play or Facebook first
        assertEquals(NPToolUtils.getStringFromXml(game, "web_password_none2"),
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The neutral button closes the guest prompt without binding.
        confirm(false);

        // With the binding saved in LocalData, the next press gets past the guest check.
        boundToGooglePlay(game);
        press(find(page, TextView.class, "Contact us"));
        // no phone yet: the binding prompt
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The positive button accepts the phone-binding prompt, which leads to the binding page
        // that bindPhone fills in.
        confirm(true);
        bindPhone(page);
        press(waitFor(page, Button.class, "Bug report"));
        waitFor(page, Button.class, "Submit");
        List<EditText> fields = findAll(page, EditText.class); // server, role, e-mail, description
        // Only the last four shown fields belong to the form; any earlier fields on the page are
        // skipped.
        fields = fields.subList(fields.size() - 4, fields.size());
        fields.get(0).setText("S1");
        fields.get(1).setText("R1");
        fields.get(2).setText("player@example.com");
        fields.get(3).setText("The shop does not open");
        // An 8 by 8 JPEG written to the game's cache is the picture to attach.
        File picture = new File(game.getCacheDir(), "shop.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The permission is granted so that the picture button starts the picker instead of asking
        // for it.
        Shadows.shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        press(find((View) find(page, TextView.class, "Picture").getParent(), Button.class, ""));
        // The picker request is answered with the file's Uri through the tool list's result path,
        // as if the user had chosen it.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(toolList).getNextStartedActivityForResult();
        Shadows.shadowOf(toolList).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the strip scrolls to the new thumbnail
        press(find(page, Button.class, "Submit"));
        // Prefix match: the confirmation begins with "Report ".
        waitFor(page, TextView.class, "Report ");

        page = tab(toolList, 5);
        press(waitFor(page, TextView.class, "My reports"));
        // "My reports" opens a web page on the contact index path.
        assertTrue(Shadows.shadowOf(waitFor(page, WebView.class, "")).getLastLoadedUrl().contains("/Contact/Index?"));

        // the same report in customer service V2: its detail, and a reply to it
        ViewGroup v2 = tab(toolList, 3);
        // Tab index 3 is customer service V2; its report_record entry lists the cases.
        press(waitFor(v2, TextView.class, NPToolUtils.getStringFromXml(game, "report_record")));
        RecyclerView cases = v2.findViewById(R.id.report_case_rv);
        // Exactly one case is expected: the report just submitted.
        await(() -> cases.getAdapter() != null && cases.getAdapter().getItemCount() == 1);
        // The RecyclerView is not laid out here, so a holder for row 0 is created and bound by
        // hand to get a clickable item view.
        RecyclerView.ViewHolder row = cases.getAdapter().createViewHolder(cases, 0);
        cases.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        TextView number = v2.findViewById(R.id.report_detail_number_tv);
        await(() -> number.isShown());
        ((EditText) v2.findViewById(R.id.reply_content_et)).setText("It opens now");
        v2.findViewById(R.id.submit_reply_bt).performClick();
        // After the reply is submitted the page goes back to the case list.
        await(() -> v2.findViewById(R.id.report_record_sv).isShown());
        row.itemView.performClick();
        // Opening the case again shows two entries in the detail: the report and the reply just
        // sent.
        await(() -> ((ViewGroup) v2.findViewById(R.id.report_detail_ll)).getChildCount() == 2);
    }

    @Test
    public void bannersActByLinkTypeAndOpenThePreRegistration() throws Exception {
        MainActivity game = startLoggedIn();
        NPToolListActivity toolList = openToolList(game);
        ViewGroup page = tab(toolList, 0);
        // bannerPager waits until the pager has an adapter, so the banners have arrived.
        ViewPager pager = bannerPager(page);
        // sorted by Index: 1 in-page web view, 2 browser, 3 pre-registration
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        // Accepting the prompt hands the banner's link to an external view intent, which is
        // recorded on the tool list.
        confirm(true);
        assertEquals("https://api-sdk.vendor.example/Page/UpdateNotes", Shadows.shadowOf(toolList).getNextStartedActivity().getDataString());

        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        // Position 2 is the pre-registration banner, and this member starts out unregistered.
        waitFor(page, TextView.class, "not registered");
        // the reply's Url, opened in the browser, registers the member
        press(find(page, Button.class, "Pre-registration"));
        get(Shadows.shadowOf(toolList).getNextStartedActivity().getDataString());
        press(find(page, ImageButton.class, "")); // closed: the banners are back
        ((View) bannerPager(page).getAdapter().instantiateItem(pager, 2)).performClick();
        // Prefix match: "not registered" does not start with "registered", so this waits for the
        // new state.
        waitFor(page, TextView.class, "registered");
        assertNull(find(page, Button.class, "Pre-registration"));

        // Selecting tab 0 again rebuilds the banner page before the in-page banner at position 0
        // is tried.
        page = tab(toolList, 0);
        pager = bannerPager(page);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        assertEquals("https://api-sdk.vendor.example/Page/WinterEvent",
                Shadows.shadowOf(waitFor(page, WebView.class, "")).getLastLoadedUrl());
    }

    @Test
    public void bannerFastLoginOpensTheWebSignInOfTheBoundAccount() throws Exception {
        // BannerMemo=4 changes what the banner page shows; the finally block resets every setting
        // so that later tests see the defaults.
        settings("BannerMemo=4");
        try {
            MainActivity game = startLoggedIn();
            boundToGooglePlay(game);
            NPToolListActivity toolList = openToolList(game);
            ViewGroup page = tab(toolList, 0);
            // The fast-login picture is taken to be the first child of the ListView's parent.
            press(((ViewGroup) waitFor(page, ListView.class, "").getParent()).getChildAt(0)); // the fast login picture
            confirm(true);
            await(() -> Shadows.shadowOf(toolList).peekNextStartedActivity() != null);
            assertTrue(Shadows.shadowOf(toolList).getNextStartedActivity().getDataString()
                    .startsWith("https://api-sdk.vendor.example/Page/WebLogin?Account=" + LocalData.getAccount(game, true) + "&"));
        } finally {
            settings("");
        }
    }

    @Test
    public void customerServiceV2GatesOnTheBindingsThenOpensTheReportFormAndMyReports() throws Exception {
        MainActivity game = startLoggedIn();
        game.setUserInfo(11, 2, 33, "pu", "pn", "S2", "Hero", 5, ""); // the game enters server 2 as role 33
        NPToolListActivity toolList = openToolList(game);
        ViewGroup page = tab(toolList, 3);
        // Without any binding, the need_bind_open_id text is shown instead of the form.
        waitFor(page, TextView.class, NPToolUtils.getStringFromXml(game, "need_bind_open_id"));

        boundToGooglePlay(game);
        // The tab is selected again so that the page is rebuilt with the binding now saved.
        ViewGroup bound = tab(toolList, 3);
        press(waitFor(bound, Button.class, "Bind phone number"));
        ShadowDialog.getLatestDialog().dismiss(); // the notice that a phone is needed
        bindPhone(bound);
        // the form: the game's server and role are chosen, then device, question type and a detail that asks questions
        Spinner role = bound.findViewById(R.id.report_role_sp);
        // The role spinner fills only after the server list arrives, and must preselect role 33
        // from setUserInfo.
        await(() -> role.isEnabled() && "33".equals(role.getSelectedItem()));
        for (int id : new int[]{R.id.report_device_sp, R.id.report_question_type_sp, R.id.report_question_detail_sp}) {
            Spinner spinner = bound.findViewById(id);
            // More than two items are needed so that position 2 exists.
            await(() -> spinner.isEnabled() && spinner.getCount() > 2);
            // as Android tells it: once the spinner shows the picked item (the page reads the text shown)
            AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(2);
            spinner.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            spinner.layout(0, 0, 400, 60);
            listener.onItemSelected(spinner, spinner.getSelectedView(), 2, 2);
            spinner.setOnItemSelectedListener(listener);
        }
        // The question detail chosen at position 2 builds this block of extra questions.
        ViewGroup form = bound.findViewById(R.id.suggest_form_content_ll);
        EditText when = waitFor(form, EditText.class, "");
        // One answer of each kind is given: free text, a radio choice and a checkbox.
        when.setText("2026-12-01 10:00");
        find(form, RadioButton.class, "Sometimes").performClick();
        find(form, CheckBox.class, "Shop").performClick();
        ((EditText) bound.findViewById(R.id.no_answer_email_et)).setText("player@example.com");
        ((EditText) bound.findViewById(R.id.no_answer_ask_content_et)).setText("Items vanish");
        bound.findViewById(R.id.suggest_form_submit_bt).performClick();
        // The finish panel shows once the server accepts the form.
        await(() -> bound.findViewById(R.id.report_finish_ll).isShown());

        press(find(bound, TextView.class, NPToolUtils.getStringFromXml(game, "report_record")));
        RecyclerView cases = bound.findViewById(R.id.report_case_rv);
        await(() -> cases.getAdapter() != null && cases.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = cases.getAdapter().createViewHolder(cases, 0);
        cases.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        String detail = waitFor(bound.findViewById(R.id.report_detail_ll), TextView.class, "Items vanish").getText().toString();
        // Each answer must appear in the detail, numbered in question order.
        for (String answer : new String[]{"1: 2026-12-01 10:00", "2: Sometimes", "3: Shop"}) assertTrue(detail, detail.contains(answer));
    }
}
