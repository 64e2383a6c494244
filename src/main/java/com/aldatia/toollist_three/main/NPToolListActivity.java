/*
 * Builds its whole view tree in code when created: a tab strip, holding a close button and then
 * one tab per bookmark, beside or above a content frame sized to the rest of the screen. A tab
 * click calls showPage. showPage repaints every tab, removes the previous page, and then either
 * commits a fragment into the frame or adds a view-built page to it directly. The content size is
 * worked out once in onCreate and handed to each page. The static isRead and npBitmapUtils are
 * shared by every instance and by the pages.
 */
package com.aldatia.toollist_three.main;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.fragment.NPBoardFragment;
import com.aldatia.toollist_three.fragment.NPSuggestFragment;
import com.aldatia.toollist_three.fragment.NPSuggestFragmentV2;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.view.NPMailPage;
import com.aldatia.toollist_three.view.NPVIPBindingPage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tool list window: one tab per bookmark of NPPlayGameSDK.npBookMarkDataList, and the page of
 * the selected tab by its Type: Banner → NPBannerFragment, 9sGroup → NPBoardFragment, 9sCs →
 * NPSuggestFragment (NPSuggestFragmentV2 when the bookmark's Memo is "2"), VIP → NPVIPBindingPage,
 * Account → the account page, whose mail button opens NPMailPage. The pages get the content area's
 * size ("bannerWidth", "bannerHeight") and "npToolListOrientation" (1 portrait, 2 landscape).
 */
public class NPToolListActivity extends Activity {
    private static final String TAG = "NPToolListActivity";
    /**
     * The mail read flag of the last IsRead_Get reply (ResultObj[0].isRead), set by the pages.
     */
    public static String isRead = "";
    /**
     * Loads the pages' remote pictures.
     */
    public static NPBitmapUtils npBitmapUtils = new NPBitmapUtils();

    /**
     * Holds the Configuration orientation value. Only the portrait value gets the row layout; any
     * other value, undefined included, gets the column layout.
     */
    private int npToolListOrientation;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * The content area's shorter and longer sides, given to the VIP and mail pages in place of
     * width and height. On a 1080x1920 portrait screen they are 1080 and 1766; on a 1920x1080
     * landscape screen they are also 1080 and 1766.
     */
    private int bannershortside;
    private int bannerlongside;
    private FrameLayout contentFrameLayout;
    /**
     * Indexed in step with the bookmark list, which showPage relies on when it reads the bitmaps
     * of tab i.
     */
    private List<TextView> tabTextViews = new ArrayList<TextView>();
    /**
     * Only fragment pages are tracked here; pages built from views are cleared by removeAllViews.
     */
    private Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew on each create, so no saved fragment is restored into a
        // container that no longer exists.
        super.onCreate(null);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        NPToolUtils.settingToolListLanguage(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        npToolListOrientation = getResources().getConfiguration().orientation;
        // Integer division on the short side: for 1080 pixels a tab is 1080 / 7 = 154 pixels
        // square.
        int tabSide = Math.min(dm.widthPixels, dm.heightPixels) / 7;

        LinearLayout baseLinearLayout = new LinearLayout(this);
        baseLinearLayout.setBackgroundColor(Color.BLACK);
        LinearLayout tabLinearLayout = new LinearLayout(this);
        tabLinearLayout.setGravity(Gravity.CENTER);
        if (npToolListOrientation == NPMailPage.NP_PORTRAIT_ORIENTATION) {
            // tabs in a row above the page
            baseLinearLayout.setOrientation(LinearLayout.VERTICAL);
            tabLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabSide));
            bannerWidth = dm.widthPixels;
            // The page gets the screen less the tab strip: 1920 - 154 = 1766 pixels of height in
            // portrait.
            bannerHeight = dm.heightPixels - tabSide;
            bannershortside = bannerWidth;
            bannerlongside = bannerHeight;
        } else {
            // tabs in a column left of the page
            baseLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLinearLayout.setOrientation(LinearLayout.VERTICAL);
            tabLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(tabSide, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerWidth = dm.widthPixels - tabSide;
            bannerHeight = dm.heightPixels;
            bannershortside = bannerHeight;
            bannerlongside = bannerWidth;
        }
        baseLinearLayout.addView(tabLinearLayout);

        Button closeButton = new Button(this);
        closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "btn_return"));
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText(NPToolUtils.getStringFromXml(this, "back"));
        // Multiplies before it divides so little is lost: 154 * 2 / 3 = 102.
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(tabSide * 2 / 3, tabSide * 2 / 3));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLinearLayout.addView(closeButton);

        // With no bookmark list, no tabs are made and no page opens, so only the close button
        // shows.
        final List<NPBookMarkData> bookMarkDataList = NPPlayGameSDK.npBookMarkDataList != null
                ? NPPlayGameSDK.npBookMarkDataList : new ArrayList<NPBookMarkData>();
        for (int i = 0; i < bookMarkDataList.size(); i++) {
            // A final copy per pass, so each listener opens its own bookmark.
            final int index = i;
            // the bookmark's title on its picture
            TextView tabTextView = new TextView(this);
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setTextColor(Color.WHITE);
            tabTextView.setLayoutParams(new LinearLayout.LayoutParams(tabSide, tabSide));
            // Every tab starts with its release picture; showPage then applies the pressed one.
            tabTextView.setBackground(new BitmapDrawable(getResources(), bookMarkDataList.get(i).getBookmarkBitmapRelease()));
            tabTextView.setText(bookMarkDataList.get(i).getBookmarkTitle());
            tabTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(bookMarkDataList, index);
                }
            });
            tabTextViews.add(tabTextView);
            tabLinearLayout.addView(tabTextView);
        }

        contentFrameLayout = new FrameLayout(this);
        // replace finds the container by id, so this frame, built in code, needs one.
        contentFrameLayout.setId(View.generateViewId());
        contentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(bannerWidth, bannerHeight));
        baseLinearLayout.addView(contentFrameLayout);
        setContentView(baseLinearLayout);

        // The first bookmark's page opens at start.
        if (bookMarkDataList.size() > 0) {
            showPage(bookMarkDataList, 0);
        }
    }

    /**
     * Shows the page of bookmark index and marks its tab as pressed.
     */
    private void showPage(List<NPBookMarkData> bookMarkDataList, int index) {
        // Repaints every tab, so the tab that was pressed before goes back to its release picture.
        for (int i = 0; i < tabTextViews.size(); i++) {
            tabTextViews.get(i).setBackground(new BitmapDrawable(getResources(), i == index ? bookMarkDataList.get(i).getBookmarkBitmapPressed()
                    : bookMarkDataList.get(i).getBookmarkBitmapRelease()));
        }
        NPBookMarkData npBookMarkData = bookMarkDataList.get(index);
        String type = npBookMarkData.getBookmarkType();
        // Built for every type but used only by the fragment pages.
        Bundle arguments = new Bundle();
        arguments.putInt("bannerWidth", bannerWidth);
        arguments.putInt("bannerHeight", bannerHeight);
        arguments.putInt("npToolListOrientation", npToolListOrientation);
        Fragment fragment = null;
        // NPBoardFragment only raises a stored group log date, so one is stored for it to raise
        // to the board's LogDate (until then the icon's new-message ring stays on); the VIP page
        // keeps its own date beside it.
        if (("9sGroup".equals(type) || "VIP".equals(type)) && LocalData.getToollistLogdate(this, false).length() == 0) {
            LocalData.saveToollistLogdate(this, "{\"NP9SGROUPLOGDATE\":\"0\"}");
        }
        if ("Banner".equals(type)) {
            fragment = new NPBannerFragment();
        } else if ("9sGroup".equals(type)) {
            fragment = new NPBoardFragment();
            arguments.putString("9sGroup", npBookMarkData.getBookmarkTitle());
        } else if ("9sCs".equals(type)) {
            if ("2".equals(npBookMarkData.getBookmarkMemo())) {
                fragment = new NPSuggestFragmentV2();
            } else {
                fragment = new NPSuggestFragment();
            }
            arguments.putString("9sCs", npBookMarkData.getBookmarkTitle());
        }

        // Runs for every type, so a bookmark of unknown type leaves the area empty instead of
        // showing the last page.
        removePage();
        if (fragment != null) {
            fragment.setArguments(arguments);
            currentFragment = fragment;
            // commitAllowingStateLoss does not throw if the state has already been saved; the
            // transaction may then be lost, which fits with onCreate never restoring fragments.
            getFragmentManager().beginTransaction().replace(contentFrameLayout.getId(), fragment).commitAllowingStateLoss();
        } else if ("VIP".equals(type)) {
            // The VIP page is read: the icon's VIP ring rests on its bookmark's date.
            try {
                // Adds or replaces the NP9SVIPLOGDATE key in the stored JSON. If the stored text
                // cannot be parsed, the date is not saved, the error is only logged and the VIP
                // page still opens.
                LocalData.saveToollistLogdate(this, new JSONObject(LocalData.getToollistLogdate(this, true))
                        .put("NP9SVIPLOGDATE", NPPlayGameSDK.vipLogdate).toString());
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
            NPVIPBindingPage npVIPBindingPage = new NPVIPBindingPage(this, npToolListOrientation, bannershortside, bannerlongside,
                    npBookMarkData.getBookmarkTitle(), NPGameInfo.toollistVIPListener, new NPVIPBindingPage.OnBindingWindowsStateListener() {
                @Override
                public void onEvent(int code, String Msg) {
                    finish();
                }
            });
            // Added as a plain view and not tracked in currentFragment, so removePage removes it
            // through removeAllViews.
            contentFrameLayout.addView(npVIPBindingPage.createBindingView());
        } else if ("Account".equals(type)) {
            showAccountPage(npBookMarkData.getBookmarkTitle());
        }
    }

    private void removePage() {
        if (currentFragment != null) {
            getFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            currentFragment = null;
        }
        contentFrameLayout.removeAllViews();
    }

    /**
     * The account page: the signed-in account and the mail button; mail returns here.
     */
    private void showAccountPage(final String title) {
        LinearLayout accountLinearLayout = new LinearLayout(this);
        accountLinearLayout.setOrientation(LinearLayout.VERTICAL);
        accountLinearLayout.setGravity(Gravity.CENTER);
        accountLinearLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "bg"));
        TextView accountTextView = new TextView(this);
        accountTextView.setTextColor(Color.WHITE);
        accountTextView.setText(LocalData.getAccount(this, true));
        accountLinearLayout.addView(accountTextView);
        Button mailButton = new Button(this);
        mailButton.setText(NPToolUtils.getStringFromXml(this, "mailView_title"));
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NPMailPage npMailPage = new NPMailPage(NPToolListActivity.this, npToolListOrientation, bannershortside, bannerlongside,
                        bannershortside / 5, title, new NPMailPage.OnMailWindowsStateListener() {
                    @Override
                    public void onEvent(int unityCode, String unityMessage) {
                        // Any event from the mail page, whatever its code, swaps the mail view
                        // back for a new account page.
                        contentFrameLayout.removeAllViews();
                        showAccountPage(title);
                    }
                });
                // Clears the account page first so that the mail page replaces it instead of
                // stacking on top of it in the frame.
                contentFrameLayout.removeAllViews();
                contentFrameLayout.addView(npMailPage.createMailView());
            }
        });
        accountLinearLayout.addView(mailButton);
        contentFrameLayout.addView(accountLinearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Downloads a picture off the UI thread and puts it in the ImageView.
     */
    public static class NPBitmapUtils {
        /**
         * Each call starts its own thread, with no cache and no cancelling; with two calls on one
         * ImageView, the image whose download finishes last is the one shown.
         */
        public void disPlay(final ImageView imageView, final String url) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        InputStream inputStream = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode, and setting a null
                        // bitmap clears the view.
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // The view may only be changed on the UI thread, so the bitmap is handed
                        // over through post.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, such as a timeout or an HTTP error status thrown by
                        // getInputStream, is only logged, and the view keeps what it showed.
                        Log.d(TAG, "image load failed : " + url + " " + e.toString());
                    } finally {
                        // Disconnects on failure too, not only after a successful load.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
    }
}
