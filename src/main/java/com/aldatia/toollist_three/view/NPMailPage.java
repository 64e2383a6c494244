/*
 * Builds a mail screen in code for a host Activity and drives it through one shared
 * ToolListHttpClient. createMailView registers the GetMail, MailBox and MailDelete listeners,
 * sends GetMail at once, and returns a root layout that shows a spinner. A GetMail success parses
 * the list, and MailView then replaces the spinner with one row per mail. Tapping a row saves its
 * id to LocalData and sends MailBox, whose reply fills the WebView and the end-date line. A delete
 * asks for confirmation, sends MailDelete and then fetches the list again, while any back control
 * requests the read data, clears the layout and notifies the host listener.
 */
package com.aldatia.toollist_three.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.data.NPMailData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPImgListAdapter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the page's state between network callbacks: sizes derived once from the window, widgets
 * that later callbacks reach back into (the loading area, spinner, web view and end-date line),
 * the parsed mail list, and the one HTTP client whose listeners are registered per command type.
 * Views exist only after createMailView runs, and the list widgets only after the first GetMail
 * success.
 */
public class NPMailPage {
    private Activity mAct;
    /**
     * Set once in the constructor and called from several network callbacks without a null check,
     * so the constructor argument must not be null.
     */
    private OnMailWindowsStateListener mWindowslistener = null;
    /**
     * Compared against NP_PORTRAIT_ORIENTATION (1) and NP_LANDSCAPE_ORIENTATION (2). The
     * constructor treats every value but 1 as landscape, while the layout code has branches only
     * for those two constants.
     */
    private int mailOrientation = -1;
    /**
     * Page size in pixels. Portrait keeps the window's width and height, and landscape swaps them.
     */
    private int bannerHeight;
    private int bannerWidth;
    /**
     * Root view returned to the host. It is reused if it already exists and is emptied by the back
     * flow.
     */
    private RelativeLayout baseRelativeLayout = null;//基礎View
    /**
     * Area under the top bar that first holds the spinner and then the mail list. A refresh after
     * a delete empties it before MailView rebuilds it.
     */
    private RelativeLayout baseLodingRelativeLayout = null;//載入中View
    /**
     * Spinner that MailView removes and then sets to null, so the delete handlers build a fresh
     * one when they need it.
     */
    private ProgressBar progressBar = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Select-all box plus three category boxes. Checking the first checks all three, and
     * unchecking any of the three unchecks the first. The rows holding them are created hidden
     * with GONE.
     */
    private CheckBox mailAllCB = null;
    private CheckBox mailaCB = null;
    private CheckBox mailbCB = null;
    private CheckBox mailcCB = null;
    private NPChildClickableLinearLayout mailContentLinearLayout = null;
    /**
     * Mail body view. It is null until MailView has run, which is why processMailBoxJsonData and
     * the back flow test it first.
     */
    private WebView mailWB = null;
    /**
     * Red line under the body that shows the end date of the opened mail. It stays empty until a
     * MailBox reply arrives.
     */
    private TextView mailendateTV = null;
    /**
     * Raw window width and height as passed in, whatever the orientation. Several sizes use these
     * directly, so they do not swap the way bannerWidth and bannerHeight do.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;
    private int mailbuttonwidth = -1;
    /**
     * Public orientation codes the caller passes to the constructor. They are static but not
     * final.
     */
    public static int NP_PORTRAIT_ORIENTATION = 1;
    public static int NP_LANDSCAPE_ORIENTATION = 2;
    /**
     * One client carries the GetMail, MailBox, MailDelete and MailIsCheck listeners. Each entry
     * point creates it if it is still null before setting its own listener.
     */
    private ToolListHttpClient toollistHttpclient;
    private String mailBoxID = "";
    private String mailTitle = "";
    private String isRead = "";
    private String sendDate = "";
    /**
     * Body and end date of the mail opened last, plus the Base64 form of that body handed to the
     * WebView. Each MailBox success overwrites all three.
     */
    private String mailContent = "";
    private String endDate = "";
    private String mailencodedHtml = "";
    private String vipTitle = "";
    private String thirdLineRemind = "";
    private String fifthAgeAboveSpnTxt = "";
    private String fifthAgeBelowSpnTxt = "";
    final String TAG = "MailLog";
    /**
     * Set by the delete confirm handler so that the next GetMail success empties the loading area
     * before MailView adds a new list. The parser resets it once it has been used.
     */
    private boolean isRefresh = false;
    private ArrayList<String> list = new ArrayList<String>();
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Top-bar title, recreated by each initFragmentUI. MailView later switches its text from the
     * host's title to the mailView_title string.
     */
    private TextView titleView = null;
    private NPImgListAdapter npImgListAdapter;
    /**
     * Mails from the most recent GetMail success, in server order. It is null before the first
     * success and is replaced with a new list at the start of each parse.
     */
    private List<NPMailData> npMailDataList = null;
    /**
     * Vertical column inside the scroll view that holds one row per mail, with the line drawable
     * as the divider between rows.
     */
    private NPChildClickableLinearLayout firstMailContentLinearLayout = null;

    /**
     * 建立信件頁面
     */
    public NPMailPage(@NonNull Activity activity, int orientation, int windowWidth, int windowHeight, int buttonWidth, String title,OnMailWindowsStateListener MailOrNotInterface) {
        // Only stores values here; no view or request exists until createMailView is called.
        mAct = activity;
        mailOrientation = orientation;
        // the title the host gives for the page
        this.vipTitle = title;
        bannershortside = windowWidth;
        bannerlongside = windowHeight;
        mailbuttonwidth = buttonWidth;
        mWindowslistener = MailOrNotInterface;
        // Portrait with a 1080 by 1920 window keeps bannerWidth 1080 and bannerHeight 1920.
        // Landscape with the same arguments gives 1920 and 1080.
        if (mailOrientation == NP_PORTRAIT_ORIENTATION) { //直向
            bannerWidth = windowWidth;
            bannerHeight = windowHeight;
        } else {//橫向
            bannerWidth = windowHeight;
            bannerHeight = windowWidth;
        }
    }

    /**
     * Convenience form that passes type 0 to the int overload.
     */
    public View createMailView() {
        return createMailView(0);
    }

    /**
     * The GetMail request is sent before initFragmentUI builds the views its reply fills. The
     * caller must attach the returned root view itself.
     */
    public View createMailView(int type) {
        createGetMailHttpClient();
        createMailBoxHttpClient();
        createDeleteMailHttpClient();
        return initFragmentUI();
    }

    /**
     * Builds the frame that stays for the page's life. That frame is the root sized bannerWidth by
     * bannerHeight, a vertical container centred at nine tenths of that width, the top bar with
     * the title and back controls, a grey divider, and the weighted loading area with a centred
     * spinner.
     */
    private View initFragmentUI() {

        //底層
        if (baseRelativeLayout == null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }

        RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
        baseRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));

        //基礎layout
        final LinearLayout container = new LinearLayout(mAct);
        // Container width is the banner width less a tenth, by integer division: 1920 - 1920 / 10
        // = 1728 px.
        final RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth / 10, bannerHeight);
        //置中
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(container);


        //頂部列
        RelativeLayout topRelativeLayout = new RelativeLayout(mAct);
        topRelativeLayout.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams topRelativeParam = null;
        // Both branches use the window width, because landscape bannerHeight and portrait
        // bannerWidth are both windowWidth. For 1080 the bar is 1080 * 2 / 11 = 196 px;
        // multiplying before dividing keeps the precision.
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            topRelativeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            topRelativeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
        }
        topRelativeLayout.setLayoutParams(topRelativeParam);
        // Children of the container stack in the order they are added: top bar, divider, then
        // loading area.
        container.addView(topRelativeLayout);

        //分隔線
        View firstsplitlineView = new View(mAct);
        // Divider thickness is a two-hundredth of the window width, e.g. 1080 / 200 = 5 px. A
        // width below 200 gives 0, and the line disappears.
        LinearLayout.LayoutParams firstlineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannershortside / 200);
        firstsplitlineView.setBackgroundColor(Color.parseColor("#9D9D9D"));
        firstsplitlineView.setLayoutParams(firstlineParams);
        container.addView(firstsplitlineView);

        //返回按鈕列
        LinearLayout leftbuttonLinearLayout = new LinearLayout(mAct);
        // Back group on the right edge of the top bar. Its top padding is a twentieth of
        // bannerHeight, which is 54 px for a landscape height of 1080.
        RelativeLayout.LayoutParams leftbuttonLinearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bannerHeight);
        //置於最右側
        leftbuttonLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //文字上下置中對齊
        leftbuttonLinearLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftbuttonLinearLayout.setLayoutParams(leftbuttonLinearLayoutParams);
        leftbuttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftbuttonLinearLayout.setPadding(0, bannerHeight / 20, 0, 0);
        // The group, its icon and its label all start the same read-data request, so a tap
        // anywhere on the back control leaves the page the same way.
        leftbuttonLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMailIsReadHttpClient();
            }
        });
        topRelativeLayout.addView(leftbuttonLinearLayout);



        ImageButton returnimagebutton = new ImageButton(mAct);
        returnimagebutton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_return"));
        RelativeLayout.LayoutParams returnimagebuttonparam = null;
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Square icon two twenty-thirds of the window width in either orientation, e.g. 1080 *
            // 2 / 23 = 93 px.
            returnimagebuttonparam = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            returnimagebuttonparam = new RelativeLayout.LayoutParams(bannerWidth * 2 / 23, bannerWidth * 2 / 23);
        }
        //置中
        returnimagebuttonparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        //設定容器邊距
        returnimagebuttonparam.setMargins(0, 0, bannerHeight / 40, 0);
        returnimagebutton.setLayoutParams(returnimagebuttonparam);
        returnimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMailIsReadHttpClient();
            }
        });
        leftbuttonLinearLayout.addView(returnimagebutton);

        TextView returnTv = new TextView(mAct);
        // This sp size seeds the paint that adjustTvTextHeightSize shrinks from. The pixel result
        // then replaces it through COMPLEX_UNIT_PX.
        returnTv.setTextSize(53.0f);
        float sizereturn = 0;
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Goal height is an eleventh of the window width in both orientations, 98 px for 1080.
            sizereturn = adjustTvTextHeightSize(returnTv, bannerHeight / 11, mailTitle);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            sizereturn = adjustTvTextHeightSize(returnTv, bannerWidth / 11, mailTitle);
        }
        returnTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizereturn);
        returnTv.setText(NPUtil.getStringFromXml(mAct, "back"));
        returnTv.setTextColor(Color.parseColor("#BEBEBE"));

        // Label height is an eighth of the window width, 135 px for 1080, centred in its parent.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bannershortside / 8);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        returnTv.setLayoutParams(p);
        returnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMailIsReadHttpClient();
            }
        });
        leftbuttonLinearLayout.addView(returnTv);

        //標題
        titleView = null;
        // A new title view is built every time the frame is built, and the field points at it so
        // MailView can retitle the page.
        titleView = new TextView(mAct);
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Width cap is two thirds of the banner width in landscape and five sixths in
            // portrait, e.g. 1280 px for a width of 1920 and 900 px for a width of 1080.
            titleView.setMaxWidth(bannerWidth * 2 / 3);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            titleView.setMaxWidth(bannerWidth * 5 / 6);
        }
        float sizeTitle = 0;
        titleView.setTextSize(45.0f);
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Landscape sizes to a thirteenth of the window width and stays on one ellipsized
            // line. Portrait sizes to a fourteenth and may wrap. For 1080 these goals are 83 and
            // 77 px.
            sizeTitle = adjustTvTextHeightSize(titleView, bannerHeight / 13, vipTitle);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            sizeTitle = adjustTvTextHeightSize(titleView, bannerWidth / 14, vipTitle);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTitle);
        titleView.setText(vipTitle);

        titleView.setTextColor(Color.parseColor("#BEBEBE"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            // Portrait keeps a right margin of an eightieth of the window width, 13 px for 1080.
            // Landscape only centres the title.
            params.setMargins(0, 0, bannershortside / 80, 0);//設定邊距
            params.addRule(RelativeLayout.LEFT_OF, returnimagebutton.getId());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        titleView.setLayoutParams(params);
        titleView.setMaxEms(11);//最多顯示11個字
        topRelativeLayout.addView(titleView);

        //載入中Layout
        if (baseLodingRelativeLayout == null) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        // Weight 1 with MATCH_PARENT lets the loading area take the container height left over
        // after the top bar and the divider.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearParams.weight = 1.0f;
        baseLodingRelativeLayout.setLayoutParams(linearParams);
        container.addView(baseLodingRelativeLayout);

        //progressBar
        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        // A fresh id on each build lets MailView find the spinner inside the loading area before
        // removing it.
        progressBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        // Replaces the default spinner graphic with the toollsit_progress_round drawable.
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        // The spinner shows until MailView removes it after the first successful GetMail parse.
        baseLodingRelativeLayout.addView(progressBar);

        return baseRelativeLayout;
    }

    /**
     * Runs after each successful GetMail parse and builds the mail screen inside the loading area.
     * The list panel and body panel sit side by side in landscape and stacked in portrait, and one
     * row per mail in npMailDataList goes into the scrolling column. It needs npMailDataList,
     * titleView and baseLodingRelativeLayout to be set, so it cannot run before createMailView and
     * a parse.
     */
    private void MailView() {

        //移除progressbar
        if (progressBar != null) {
            // The spinner is removed and nulled only if it is still in the loading area. After a
            // refresh has cleared that area, the spinner is left as it is, detached.
            if (baseLodingRelativeLayout.findViewById(progressBar.getId()) != null) {
                baseLodingRelativeLayout.removeView(progressBar);
                progressBar = null;
            }
        }

        // From here on the title shows the mailView_title string instead of the host title.
        titleView.setText(NPUtil.getStringFromXml(mAct, "mailView_title"));


        // Holder that fills the loading area; everything MailView adds hangs from it.
        LinearLayout linearLayoutTop = new LinearLayout(mAct);
        RelativeLayout.LayoutParams topLinearParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topLinearParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayoutTop.setLayoutParams(topLinearParam);
        linearLayoutTop.setOrientation(LinearLayout.VERTICAL);
        baseLodingRelativeLayout.addView(linearLayoutTop);

        LinearLayout linearLayoutBig = new LinearLayout(mAct);
        LinearLayout.LayoutParams linearLayoutBigParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //權重
        linearLayoutBigParam.weight = 1.0f;
        linearLayoutBig.setLayoutParams(linearLayoutBigParam);
        linearLayoutBig.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTop.addView(linearLayoutBig);

        // Landscape lays the list and body panels left to right, and portrait lays them top to
        // bottom.
        LinearLayout LinearLayoutIn = new LinearLayout(mAct);
        LinearLayout.LayoutParams LinearLayoutInParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            LinearLayoutIn.setOrientation(LinearLayout.HORIZONTAL);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            LinearLayoutIn.setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayoutIn.setLayoutParams(LinearLayoutInParam);
        linearLayoutBig.addView(LinearLayoutIn);

        //信件列表區
        LinearLayout mailListLinearLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams mailListParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weights 3 and 2 act on MATCH_PARENT sizes. When the parent size P is exact, each panel
        // first measures P, and the excess of -P is shared 3:2. With P = 1000 the list gets 1000 -
        // 600 = 400 px and the body gets 1000 - 400 = 600 px.
        mailListParam.weight = 3.0f;
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Landscape leaves a sixtieth of the window width between the panels (18 px for 1080)
            // and a hundredth below. Portrait leaves only the bottom gap.
            mailListParam.setMargins(0, 0, bannershortside / 60, bannershortside / 100);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            mailListParam.setMargins(0, 0, 0, bannershortside / 60);
        }
        mailListLinearLayout.setLayoutParams(mailListParam);
        mailListLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayoutIn.addView(mailListLinearLayout);

        //全選列
        LinearLayout clickTitleLinearLayout = new LinearLayout(mAct);
        // The select-all row is created but starts GONE, as does the category row below it.
        clickTitleLinearLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams clickTitleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerlongside / 20);
        clickTitleParam.setMargins(0, 0, 0, 0);
        clickTitleLinearLayout.setLayoutParams(clickTitleParam);
        clickTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Tapping anywhere on the row flips the select-all box, which then runs its own listener.
        clickTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mailAllCB.isChecked()) {
                    mailAllCB.setChecked(false);
                } else {
                    mailAllCB.setChecked(true);
                }
            }
        });
        mailListLinearLayout.addView(clickTitleLinearLayout);

        mailAllCB = new CheckBox(mAct);
        mailAllCB = null;
        mailAllCB = new CheckBox(mAct);
        LinearLayout.LayoutParams mailAllCBparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailAllCB.setLayoutParams(mailAllCBparams);
        mailAllCB.setScaleX(0.4f);
        mailAllCB.setScaleY(0.4f);
        mailAllCB.setTextColor(Color.BLACK);
        mailAllCB.setGravity(Gravity.CENTER_VERTICAL);
        // Only a check is passed down: checking all ticks the three boxes, while unchecking all
        // leaves them as they are. When a box below is unchecked it clears this one, and this
        // listener then does nothing more because b is false, so the two listeners do not loop.
        mailAllCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mailaCB.setChecked(true);
                    mailbCB.setChecked(true);
                    mailcCB.setChecked(true);
                }
            }
        });
        ((ViewGroup) clickTitleLinearLayout).addView(mailAllCB, mailAllCBparams);
        TextView TitleTypeCC = new TextView(mAct);

        LinearLayout.LayoutParams TitleTypeCCParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TitleTypeCC.setLayoutParams(TitleTypeCCParam);
        TitleTypeCC.setPadding(0, 0, 0, 0);
        TitleTypeCC.setTextSize(48.0f);
        TitleTypeCC.setGravity(Gravity.CENTER_VERTICAL);
        // Label sized to fit a seventeenth of the window width, 63 px for 1080.
        float sizesandboxTitle1 = adjustTvTextHeightSize(TitleTypeCC, bannershortside / 17, thirdLineRemind);
        TitleTypeCC.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizesandboxTitle1);
        TitleTypeCC.setText("ALL");
        TitleTypeCC.setTextColor(Color.parseColor("#BEBEBE"));

        ((ViewGroup) clickTitleLinearLayout).addView(TitleTypeCC, TitleTypeCCParam);


        LinearLayout checkLinearLayout = new LinearLayout(mAct);
        checkLinearLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams checkTitleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerlongside / 20);
        checkTitleParam.setMargins(0, 0, 0, 0);
        checkLinearLayout.setLayoutParams(checkTitleParam);
        checkLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mailListLinearLayout.addView(checkLinearLayout);

        mailaCB = null;
        mailaCB = new CheckBox(mAct);
        LinearLayout.LayoutParams mailaCBparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailaCB.setLayoutParams(mailaCBparams);
        mailaCB.setScaleX(0.4f);
        mailaCB.setScaleY(0.4f);
        mailaCB.setTextColor(Color.BLACK);
        mailaCB.setGravity(Gravity.CENTER_VERTICAL);
        mailaCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing any category box clears select-all, so select-all is never left checked
                // while this box is off.
                if (!b) {
                    mailAllCB.setChecked(false);
                }
            }
        });
        ((ViewGroup) checkLinearLayout).addView(mailaCB, mailaCBparams);

        TextView mailatype = new TextView(mAct);

        LinearLayout.LayoutParams mailatypeparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailatype.setLayoutParams(mailatypeparams);
        mailatype.setPadding(0, 0, 0, 0);
        mailatype.setTextSize(48.0f);
        mailatype.setGravity(Gravity.CENTER_VERTICAL);
        float mailatypesize = adjustTvTextHeightSize(mailatype, bannershortside / 17, thirdLineRemind);
        mailatype.setTextSize(TypedValue.COMPLEX_UNIT_PX, mailatypesize);
        mailatype.setText("活動");
        mailatype.setTextColor(Color.parseColor("#BEBEBE"));

        ((ViewGroup) checkLinearLayout).addView(mailatype, mailatypeparams);

        mailbCB = null;
        mailbCB = new CheckBox(mAct);
        LinearLayout.LayoutParams mailbCBparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailbCB.setLayoutParams(mailbCBparams);
        mailbCB.setScaleX(0.4f);
        mailbCB.setScaleY(0.4f);
        mailbCB.setTextColor(Color.BLACK);
        mailbCB.setGravity(Gravity.CENTER_VERTICAL);
        mailbCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    mailAllCB.setChecked(false);
                }
            }
        });
        ((ViewGroup) checkLinearLayout).addView(mailbCB, mailbCBparams);
        TextView mailbtype = new TextView(mAct);

        LinearLayout.LayoutParams mailbtypeparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailbtype.setLayoutParams(mailbtypeparams);
        mailbtype.setPadding(0, 0, 0, 0);
        mailbtype.setTextSize(48.0f);
        mailbtype.setGravity(Gravity.CENTER_VERTICAL);
        // Reuses the size computed for the first category label, which has the same goal height
        // and starting size.
        mailbtype.setTextSize(TypedValue.COMPLEX_UNIT_PX, mailatypesize);
        mailbtype.setText("特殊活動");
        mailbtype.setTextColor(Color.parseColor("#BEBEBE"));

        ((ViewGroup) checkLinearLayout).addView(mailbtype, mailbtypeparams);

        mailcCB = null;
        mailcCB = new CheckBox(mAct);
        LinearLayout.LayoutParams mailcCBparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailcCB.setLayoutParams(mailcCBparams);
        mailcCB.setScaleX(0.4f);
        mailcCB.setScaleY(0.4f);
        mailcCB.setTextColor(Color.BLACK);
        mailcCB.setGravity(Gravity.CENTER_VERTICAL);
        mailcCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    mailAllCB.setChecked(false);
                }
            }
        });
        ((ViewGroup) checkLinearLayout).addView(mailcCB, mailcCBparams);
        TextView mailctype = new TextView(mAct);

        LinearLayout.LayoutParams mailctypeparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailctype.setLayoutParams(mailctypeparams);
        mailctype.setPadding(0, 0, 0, 0);
        mailctype.setTextSize(48.0f);
        mailctype.setGravity(Gravity.CENTER_VERTICAL);
        float mailctypesize = adjustTvTextHeightSize(mailctype, bannershortside / 17, thirdLineRemind);
        mailctype.setTextSize(TypedValue.COMPLEX_UNIT_PX, mailctypesize);
        mailctype.setText("系統公告");
        mailctype.setTextColor(Color.parseColor("#BEBEBE"));

        ((ViewGroup) checkLinearLayout).addView(mailctype, mailctypeparams);

        String sampleHtml = "<h1>TEST</h1><p>我爪我驕傲</p>\\n";
        Base64.encodeToString(sampleHtml.getBytes(), Base64.NO_PADDING);

        LinearLayout linearLayoutmailcontent = new LinearLayout(mAct);
        LinearLayout.LayoutParams linearLayoutmailcontentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //權重
        linearLayoutmailcontentParam.weight = 2.0f;
        if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Body panel gaps: in landscape a sixtieth of the window width on its left, in
            // portrait on its top, and a ninetieth below in both. For 1080 these are 18 and 12 px.
            linearLayoutmailcontentParam.setMargins(bannershortside / 60, 0, 0, bannershortside / 90);
        } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
            linearLayoutmailcontentParam.setMargins(0, bannershortside / 60, 0, bannershortside / 90);
        }
        linearLayoutmailcontent.setLayoutParams(linearLayoutmailcontentParam);
        linearLayoutmailcontent.setOrientation(LinearLayout.VERTICAL);
        LinearLayoutIn.addView(linearLayoutmailcontent);

        mailWB = null;
        // Web view for the mail body. It stays INVISIBLE until a MailBox reply is loaded, and its
        // client turns every navigation into a dialog that asks before opening the link.
        mailWB = new WebView(mAct);
        LinearLayout.LayoutParams userrecoveryNoticeTvParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT heights with weights 12 and 1 split the column's leftover height between
        // the body and the end-date line, e.g. 130 spare px gives 120 and 10.
        userrecoveryNoticeTvParam.weight = 12.0f;
        mailWB.setLayoutParams(userrecoveryNoticeTvParam);
        mailWB.getSettings().setJavaScriptEnabled(true);
        mailWB.getSettings().setSupportZoom(true);//啟動網頁放大縮小
        mailWB.getSettings().setBuiltInZoomControls(true);  //顯示放大縮小控制項
        // Wide viewport with overview mode opens pages written for a wider layout zoomed out to
        // fit the panel width.
        mailWB.getSettings().setUseWideViewPort(true);
        mailWB.getSettings().setLoadWithOverviewMode(true);
        mailWB.requestFocus();
        mailWB.setVisibility(View.INVISIBLE);
        mailWB.setWebViewClient(webViewClient);
        linearLayoutmailcontent.addView(mailWB);

        mailendateTV = null;
        mailendateTV = new TextView(mAct);

        LinearLayout.LayoutParams LinearLayoutInmailendateParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mailendateTV.setLayoutParams(LinearLayoutInmailendateParam);
        // These fields change the params object the view already holds, so they still apply when
        // the view is laid out.
        LinearLayoutInmailendateParam.gravity = Gravity.CENTER;
        LinearLayoutInmailendateParam.weight = 1.0f;
        mailendateTV.setPadding(0, 0, 0, 0);
        mailendateTV.setTextSize(48.0f);
        mailendateTV.setGravity(Gravity.CENTER);
        // Measures against mailctype, whose paint already carries the fitted size, so the loop
        // does not run and the end-date line gets that same size.
        float mailendatesize = adjustTvTextHeightSize(mailctype, bannershortside / 17, thirdLineRemind);
        mailendateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, mailendatesize);
        mailendateTV.setText("");
        mailendateTV.setTextColor(Color.parseColor("#FF0000"));
        linearLayoutmailcontent.addView(mailendateTV);


        // The list scrolls vertically with its scroll bar hidden, and takes the list panel's space
        // under the two hidden rows.
        ScrollView scrollViewforsandbox = new ScrollView(mAct);
        scrollViewforsandbox.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewforsandbox.setLayoutParams(scrollViewParam);

        scrollViewforsandbox.setScrollbarFadingEnabled(false);
        mailListLinearLayout.addView(scrollViewforsandbox);
        firstMailContentLinearLayout = null;
        firstMailContentLinearLayout = new NPChildClickableLinearLayout(mAct);

        firstMailContentLinearLayout.setShowDividers(NPChildClickableLinearLayout.SHOW_DIVIDER_MIDDLE);
        firstMailContentLinearLayout.setDividerDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
        firstMailContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mailcontentparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        firstMailContentLinearLayout.setLayoutParams(mailcontentparam);
        scrollViewforsandbox.addView(firstMailContentLinearLayout);

        // Each mail increases count twice, so the row gets tag 2i and its title block gets 2i + 1:
        // the first mail gets 0 and 1, the second gets 2 and 3.
        int count = 0;
        for (NPMailData npMailData : npMailDataList) {


            LinearLayout mailLinearLayout = new LinearLayout(mAct);
            mailLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mailLinearLayout.setGravity(Gravity.CENTER_VERTICAL); //置中
            mailLinearLayout.setClickable(true);
            count++;
            mailLinearLayout.setTag(count - 1);
            mailLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Fixed 20 px right margin for every row, not scaled to the window.
            int orggapwidth = 20;

            LinearLayout.LayoutParams mailLinearLayoutParam = null;
            // Row padding is a forty-eighth of the window height in both orientations, since
            // landscape bannerWidth and portrait bannerHeight are both windowHeight. That is 40 px
            // for 1920.
            if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
                mailLinearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mailLinearLayout.setPadding(0, bannerWidth / 48, 0, bannerWidth / 48);
            } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
                mailLinearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mailLinearLayout.setPadding(0, bannerHeight / 48, 0, bannerHeight / 48);
            }
            mailLinearLayoutParam.setMargins(0, 0, orggapwidth, 0);
            mailLinearLayout.setLayoutParams(mailLinearLayoutParam);

            LinearLayout statusLinearLayout = new LinearLayout(mAct);
            LinearLayout.LayoutParams statusLinearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Red-dot column with side margins of an eightieth of the window width.
            statusLinearLayoutParam.setMargins(bannershortside / 80, 0, bannershortside / 80, 0);
            statusLinearLayout.setLayoutParams(statusLinearLayoutParam);
            statusLinearLayout.setOrientation(LinearLayout.VERTICAL);
            statusLinearLayout.setBackgroundColor(Color.parseColor("#00000000"));
            mailLinearLayout.addView(statusLinearLayout);

            ImageButton newmailImageButton = new ImageButton(mAct);
            LinearLayout.LayoutParams newmailImageParam = null;
            // Portrait keeps the dot at its own size, while landscape stretches it over the
            // column.
            if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
                newmailImageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
                newmailImageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            //判斷是否為已讀/未讀
            if(npMailData.getIsRead().equals("0")){
                //表未讀取，故顯示個紅點
                newmailImageButton.setVisibility(View.VISIBLE);
            }else if (npMailData.getIsRead().equals("1")){
                //表已讀取，故隱藏
                newmailImageButton.setVisibility(View.INVISIBLE);
            }else {
                //表資料出錯
                newmailImageButton.setVisibility(View.VISIBLE);
            }
            // In the branch above, the dot shows for "0" and for any value other than "1"; only
            // "1" hides it.
            newmailImageButton.setLayoutParams(newmailImageParam);

            newmailImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "redpoint"));

            newmailImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the dot only shows a toast; opening the mail happens through the
                    // title block.
                    Toast msgToast = Toast.makeText(mAct, "new mail", Toast.LENGTH_LONG);
                    msgToast.show();
                }
            });
            statusLinearLayout.addView(newmailImageButton);
            {
                LinearLayout titleTagLinearLayout = new LinearLayout(mAct);
                // Title block is six twenty-fifths of the window height wide and a fifteenth high,
                // 460 by 128 px for 1920.
                LinearLayout.LayoutParams titleTagLinearLayoutParam = new LinearLayout.LayoutParams(bannerlongside * 6 / 25, bannerlongside / 15);
                titleTagLinearLayoutParam.setMargins(0, 0, bannerlongside / 40, 0);
                titleTagLinearLayout.setLayoutParams(titleTagLinearLayoutParam);
                titleTagLinearLayout.setOrientation(LinearLayout.VERTICAL);
                count++;
                titleTagLinearLayout.setTag(count - 1);
                // Opening a mail saves this mail's id to LocalData and then sends MailBox, whose
                // listener loads the reply into the web view. The call passes no id of its own, so
                // the save has to come first. The red dot is hidden at once, before any reply
                // arrives.
                titleTagLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (toollistHttpclient == null) {
                            toollistHttpclient = new ToolListHttpClient(mAct);
                        }

                        Log.d(TAG, npMailData.getMailBoxID());
                        //存mailbox id
                        LocalData.savemailBoxId(mAct, npMailData.getMailBoxID());

                        toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.MailBox, -1, "");
                        newmailImageButton.setVisibility(View.INVISIBLE);
                    }
                });
                mailLinearLayout.addView(titleTagLinearLayout);
                {
                    //信件標題
                    TextView titleTV = new TextView(mAct);

                    float sizetraittv = 0;
                    if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
                        // Every row sizes its title through NPToolUtils.adjustTvTextHeightSize,
                        // not this class's method, passing the first mail's title and a fifteenth
                        // of the window width in both orientations (72 px for 1080). get(0) is
                        // reached only inside the loop, so the list is not empty there.
                        sizetraittv = NPToolUtils.adjustTvTextHeightSize(titleTV, bannerHeight / 15, npMailDataList.get(0).getMailTitle());
                    } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
                        sizetraittv = NPToolUtils.adjustTvTextHeightSize(titleTV, bannerWidth / 15, npMailDataList.get(0).getMailTitle());
                    }
                    titleTV.setSingleLine(true);
                    titleTV.setEllipsize(TextUtils.TruncateAt.END);
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizetraittv);

                    LinearLayout.LayoutParams titleTVParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleTVParam.setMargins(0, 0, 0, 0);
                    titleTV.setLayoutParams(titleTVParam);
                    titleTV.setText(npMailData.getMailTitle());
                    titleTV.setTextColor(Color.parseColor("#BEBEBE"));
                    titleTagLinearLayout.addView(titleTV);
                }
                {
                    //寄送日期
                    TextView tagTV = new TextView(mAct);
                    float sizetagtv = 0;
                    if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
                        // Date line goal is a seventeenth of the window width, 63 px for 1080. It
                        // is also sized from the first mail's title and drawn in blue.
                        sizetagtv = NPToolUtils.adjustTvTextHeightSize(tagTV, bannerHeight / 17, npMailDataList.get(0).getMailTitle());
                    } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
                        sizetagtv = NPToolUtils.adjustTvTextHeightSize(tagTV, bannerWidth / 17, npMailDataList.get(0).getMailTitle());
                    }
                    tagTV.setSingleLine(true);
                    tagTV.setEllipsize(TextUtils.TruncateAt.END);
                    tagTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizetagtv);

                    LinearLayout.LayoutParams tagTVParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tagTVParam.setMargins(0, 0, 0, 0);
                    tagTV.setLayoutParams(tagTVParam);
                    tagTV.setText(npMailData.getSendDate());
                    tagTV.setTextColor(Color.parseColor("#25b7e8"));
                    titleTagLinearLayout.addView(tagTV);
                }
            }
            {
                LinearLayout removeLinearLayout = new LinearLayout(mAct);
                // Delete column height is a twenty-second of the window height, 87 px for 1920,
                // and the icon fills it.
                LinearLayout.LayoutParams removeLinearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerlongside / 22);
                removeLinearLayoutParam.setMargins(0, 0, 0, 0);
                removeLinearLayout.setLayoutParams(removeLinearLayoutParam);
                removeLinearLayout.setOrientation(LinearLayout.VERTICAL);
                mailLinearLayout.addView(removeLinearLayout);
                {
                    ImageButton xImageButton = new ImageButton(mAct);
                    LinearLayout.LayoutParams xImageParam = null;
                    if (mailOrientation == NP_LANDSCAPE_ORIENTATION) {
                        xImageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else if (mailOrientation == NP_PORTRAIT_ORIENTATION) {
                        xImageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    xImageButton.setLayoutParams(xImageParam);
                    //刪除
                    xImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "mail_icon_delete"));
                    // Delete flow: a non-cancelable confirm dialog. Cancel only dismisses it.
                    // Confirm shows the spinner, saves this mail's id, and sends MailDelete.
                    xImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //顯示對話框
                            final NPDialogFragment npDialogFragment = new NPDialogFragment();
                            //利用bundle存string
                            Bundle bundle = new Bundle();
                            bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "np_mail_dialog_title"));
                            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "np_mail_dialog_Positive"));
                            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "np_mail_dialog_Negative"));
                            //將bundle傳至npDialogFragment
                            npDialogFragment.setArguments(bundle);
                            npDialogFragment.setCancelable(false);
                            //npDialogFragment取消被按
                            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //npDialogFragment消失
                                    npDialogFragment.dismiss();
                                }
                            });
                            //npDialogFragment確認被按
                            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (toollistHttpclient == null) {
                                        toollistHttpclient = new ToolListHttpClient(mAct);
                                    }

                                    // npMailData is the loop variable captured by this handler, so
                                    // each row's dialog deletes its own mail.
                                    Log.d(TAG, npMailData.getMailBoxID());
                                    // Marks the coming GetMail reply as a refresh. Without it,
                                    // processGetMailJsonData would add a second list beside the
                                    // old one in the loading area.
                                    isRefresh = true;
                                    //progressbar

                                    if (progressBar == null) {
                                        progressBar = new ProgressBar(mAct);
                                    }
                                    // A new id each time keeps MailView's later lookup tied to
                                    // this spinner instance.
                                    progressBar.setId(View.generateViewId());
                                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    progressBar.setLayoutParams(progressParams);
                                    progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));

                                    // addView throws IllegalStateException if the view already has
                                    // a parent, so progressBar is added only when detached. MailView
                                    // nulls it after removal, and a refresh detaches it through
                                    // removeAllViews.
                                    if (progressBar.getParent() == null) {
                                        baseLodingRelativeLayout.addView(progressBar);
                                    }


                                    //存mailbox id
                                    LocalData.savemailBoxId(mAct, npMailData.getMailBoxID());

                                    // The delete listener asks for the list on success.
                                    toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.MailDelete, -1, "");
                                }
                            });
                            //顯示npDialogFragment
                            npDialogFragment.show(mAct.getFragmentManager(), "TAG");
                        }
                    });
                    removeLinearLayout.addView(xImageButton);
                }

            }


            // Rows are appended in list order, so the screen matches npMailDataList.
            firstMailContentLinearLayout.addView(mailLinearLayout);

        }
    }

    /**
     * Handles navigation from the mail body. Each overload shows a non-cancelable dialog and
     * returns true, so the web view itself never leaves the loaded mail. Confirming hands the URL
     * to an ACTION_VIEW intent, and the other button only closes the dialog.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            final NPDialogFragment npDialogFragment = new NPDialogFragment();
            //利用bundle存string
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
            //將bundle傳至npDialogFragment
            npDialogFragment.setArguments(bundle);
            npDialogFragment.setCancelable(false);
            //npDialogFragment取消被按
            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //npDialogFragment消失
                    npDialogFragment.dismiss();
                }
            });
            //npDialogFragment確認被按，以外部瀏覽器開啟
            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String gourl = url;
                    if (!url.contains("http")) {
                        gourl = "http://" + url;
                    }
                    // The system picks the app that handles ACTION_VIEW for this URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gourl));
                    mAct.startActivity(intent);

                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.show(mAct.getFragmentManager(), "TAG");
            return true;
        }

        // From Android N the platform calls this overload with a request object; its body matches
        // the string overload.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            //Show AlertDialog to let user decide whether to load.

            final NPDialogFragment npDialogFragment = new NPDialogFragment();
            //利用bundle存string
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
            //將bundle傳至npDialogFragment
            npDialogFragment.setArguments(bundle);
            npDialogFragment.setCancelable(false);
            //npDialogFragment取消被按
            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //npDialogFragment消失
                    npDialogFragment.dismiss();
                }
            });
            //npDialogFragment確認被按，以外部瀏覽器開啟
            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Same prefix rule as the string overload, applied to the request's URL.
                    String gourl = request.getUrl().toString();
                    if (!(request.getUrl().toString().contains("http"))) {
                        gourl = "http://" + request.getUrl().toString();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gourl));
                    mAct.startActivity(intent);

                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.show(mAct.getFragmentManager(), "TAG");
            return true;
        }

        //ssl連接失敗時
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Delegates to the base WebViewClient, which cancels the load when the certificate
            // check fails, so nothing from that connection is shown.
            super.onReceivedSslError(view, handler, error);//使用預設處理方式
        }
    };

    //用於處理GetMail的json資料
    private void processGetMailJsonData(String text) {
        // Parses a GetMail reply and rebuilds the list. The list is replaced first, so a parse
        // that fails midway leaves a partial list and skips MailView, and the screen keeps
        // whatever it showed before.
        npMailDataList = null;
        npMailDataList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(text);
            // ResultObj is read with getString and parsed again. This accepts either an array
            // value or a string holding array text, because getString turns an array into its JSON
            // text.
            JSONArray traitInfoJsonArray = new JSONArray(jsonObject.getString("ResultObj"));

            for (int i = 0; i < traitInfoJsonArray.length(); i++) {
                // Each element needs mailBoxID, mailTitle, isRead and sendDate. A missing key
                // throws JSONException and ends the whole parse in the catch.
                String mailBoxId = traitInfoJsonArray.getJSONObject(i).getString("mailBoxID");
                Log.i(TAG, mailBoxId);
                NPMailData npMailData = new NPMailData();
                npMailData.setMailBoxID(traitInfoJsonArray.getJSONObject(i).getString("mailBoxID"));
                npMailData.setMailTitle(traitInfoJsonArray.getJSONObject(i).getString("mailTitle"));
                npMailData.setIsRead(traitInfoJsonArray.getJSONObject(i).getString("isRead"));
                npMailData.setSendDate(traitInfoJsonArray.getJSONObject(i).getString("sendDate"));
                npMailDataList.add(npMailData);
            }
            // Every comparison returns 0, and Collections.sort is stable, so the order stays as
            // the server sent it.
            Collections.sort(npMailDataList, new Comparator<NPMailData>() {
                @Override
                public int compare(NPMailData r1, NPMailData r2) {
                    return 0;
                }
            });
            //刷新時先移除舊畫面
            if (isRefresh) {
                // Only a refresh empties the loading area. On the first load the area still holds
                // the spinner, which MailView removes itself.
                Log.d("NPGameLog", "setRefreshing(false)");
                isRefresh = false;
                baseLodingRelativeLayout.removeAllViews();
            }
            //建立信件畫面
            MailView();
        } catch (Exception ex) {
            // Parse and layout errors are only logged; no toast or host event follows, so a
            // spinner already on screen stays there.
            Log.d("NPmail", "Exception");
            Log.i("NPmail", ex.toString());
        }
    }

    //用於處理MailBox的json資料
    private void processMailBoxJsonData(String text) {
        // Parses a MailBox reply. Only the first element of ResultObj is used, and an empty array
        // throws before any field changes.
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONArray traitInfoJsonArray = new JSONArray(jsonObject.getString("ResultObj"));

            mailContent = traitInfoJsonArray.getJSONObject(0).getString("mailContent");
            endDate = traitInfoJsonArray.getJSONObject(0).getString("endDate");

            // Before MailView has run there is no web view; the parsed fields are then kept but
            // not shown.
            if (mailWB != null) {
                //信件內容轉base64
                mailencodedHtml = Base64.encodeToString(mailContent.getBytes(), Base64.NO_PADDING);
                Log.i(TAG, "encodedHtml" + "finish" + mailencodedHtml);

                mailWB.setVisibility(View.VISIBLE);
                mailWB.loadData(mailencodedHtml, "text/html; charset=utf-8", "base64");
                // The language setting is parsed as an int. A non-number throws after the body is
                // already shown, so the end-date line keeps its old text. With first string A,
                // second string B and date D, case 0 and the default give "A B D", while cases 1
                // to 4 give "A D B".
                switch (Integer.parseInt(LocalData.getNPLanuage(mAct, true))) {
                    case 0:
                        mailendateTV.setText(NPUtil.getStringFromXml(mAct, "mailendateTV_1") + " " + NPUtil.getStringFromXml(mAct, "mailendateTV_2")+ " " + endDate);
                        break;
                    case 1:
                        mailendateTV.setText(NPUtil.getStringFromXml(mAct, "mailendateTV_1") + " " + endDate+ " " + NPUtil.getStringFromXml(mAct, "mailendateTV_2") );
                        break;
                    case 2:
                        mailendateTV.setText(NPUtil.getStringFromXml(mAct, "mailendateTV_1") + " " + endDate + " " + NPUtil.getStringFromXml(mAct, "mailendateTV_2"));
                        break;
                    case 3:
                        mailendateTV.setText(NPUtil.getStringFromXml(mAct, "mailendateTV_1") + " " + endDate + " " + NPUtil.getStringFromXml(mAct, "mailendateTV_2"));
                        break;
                    case 4:
                        mailendateTV.setText(NPUtil.getStringFromXml(mAct, "mailendateTV_1") + " " + endDate + " " + NPUtil.getStringFromXml(mAct, "mailendateTV_2"));
                        break;
                    default:
                        mailendateTV.setText(NPUtil.getStringFromXml(mAct, "mailendateTV_1") + " " + NPUtil.getStringFromXml(mAct, "mailendateTV_2")+ " " + endDate);
                        break;
                }
            }
        } catch (Exception ex) {
            Log.d("NPmail", "Exception");
            Log.i("NPmail", ex.toString());
        }
    }

    /**
     * Returns a pixel text size whose font height fits the goal. The available height is the goal
     * minus the view's top and bottom padding minus 10. The size then drops 2 px at a time from
     * the view's current paint size until descent minus ascent fits. An available height of 0 or
     * less returns 20.
     */
    public static float adjustTvTextHeightSize(TextView tv,
                                               int goalHeightPixels, String text) {
        // Example: a goal of 98 with no padding leaves 98 - 0 - 0 - 10 = 88 px. A goal of 10 or
        // less with no padding hits the 20.0f fallback.
        int avaibleHeightPixels = goalHeightPixels - tv.getPaddingTop()
                - tv.getPaddingBottom() - 10;
        Log.d("abc", "avaiHeight = " + avaibleHeightPixels);
        if (avaibleHeightPixels <= 0) {
            return 20.0f;
        }
        // Works on a copy of the view's paint, so the view keeps its size until the caller applies
        // the result.
        TextPaint tp = new TextPaint(tv.getPaint());
        float orgTextSize = tp.getTextSize();
        float currentTextSize = orgTextSize;
        {
            //逐步縮小字體直到高度符合
            while ((tp.getFontMetrics().descent - tp.getFontMetrics().ascent) > avaibleHeightPixels) {
                Log.d("abc", "height12 = " + (tp.getFontMetrics().descent - tp.getFontMetrics().ascent));
                // If the font height were 1.2 times the size, a start of 139 px would step 139,
                // 137, and so on down to 75, then stop at 73, the first size whose height of 87.6
                // fits 88.
                currentTextSize -= 2.0f;
                tp.setTextSize(currentTextSize);
            }
            return currentTextSize;
        }
    }

    /**
     * http client
     */
    private void createGetMailHttpClient() {
        // Creates the shared client on first use, registers the GetMail listener and then sends
        // the request, so the listener is in place before any reply.
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setGetMailHttpListener(new ToolListHttpClient.OnGetMailListener() {
            @Override
            public void onEvent(int httpCode, String httpMessage, String unityMessage, int extras) {
                // Code 1 parses the reply and builds the list. Code -2 shows the np_mail_none
                // toast and reports code 2 to the host, code -99 reports code 1, and any other
                // code is only logged.
                switch (httpCode) {
                    case 1:
                        processGetMailJsonData(unityMessage);
                        break;
                    case -2:
                        Toast msgh = Toast.makeText(mAct, NPToolUtils.getStringFromXml(mAct, "np_mail_none"), Toast.LENGTH_LONG);
                        msgh.show();
                        mWindowslistener.onEvent(2, "back to userinfo");
                        Log.e(TAG, "Data wrong");
                        break;
                    case -99:
                        mWindowslistener.onEvent(1, "back to userinfo");
                        Log.e(TAG, "error");
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                        break;
                }
            }
        });
        toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetMail, -1, "");
    }

    /**
     * http client
     */
    private void createMailBoxHttpClient() {
        // Registers only the MailBox listener; the request itself is sent when a title block is
        // tapped.
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setMailBoxHttpListener(new ToolListHttpClient.OnMailBoxListener() {
            @Override
            public void onEvent(int httpCode, String httpMessage, String unityMessage, int extras) {
                // Only code 1 changes the screen. Codes -2, -99 and any others are logged, and the
                // web view keeps its previous content.
                switch (httpCode) {
                    case 1:
                        processMailBoxJsonData(unityMessage);
                        break;
                    case -2:
                        Log.e(TAG, "Data not found");
                        break;
                    case -99:
                        Log.e(TAG, "error");
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                        break;
                }
            }
        });
    }

    /**
     * http client
     */
    private void createDeleteMailHttpClient() {
        // On a successful delete the spinner stays up, and both the read count and the mail list
        // are fetched again. The -2 and -99 codes are only logged, so a failed delete leaves
        // the spinner from the confirm handler on screen.
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setMailDeleteHttpListener(new ToolListHttpClient.OnMailDeleteListener() {
            @Override
            public void onEvent(int httpCode, String httpMessage, String unityMessage, int extras) {
                switch (httpCode) {
                    case 1:
                        Log.i(TAG, "Delete mail success");

                        //progressbar
                        if (progressBar == null) {
                            progressBar = new ProgressBar(mAct);
                        }
                        // A new id so that a later MailView can still find and remove this
                        // spinner.
                        progressBar.setId(View.generateViewId());
                        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        progressBar.setLayoutParams(progressParams);
                        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));

                        // The confirm handler's spinner is still up; it is kept.
                        if (progressBar.getParent() == null) {
                            baseLodingRelativeLayout.addView(progressBar);
                        }

                        //重新撈取IsRead與信件列表
                        toollistHttpclient.getMailIsCheckData();
                        toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetMail, -1, "");
                        break;
                    case -2:
                        Log.e(TAG, "Data not found");
                        break;
                    case -99:
                        Log.e(TAG, "error");
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                        break;
                }
            }
        });
    }

    /**
     * Leaves the page: registers a MailIsCheck listener and requests the read data. On code 1 the
     * reply is parsed, which stores the value and notifies the host with code 1 if parsing
     * succeeds, and then the views are cleared. On -99 or any other code the views are cleared and
     * the host gets code 1 directly.
     */
    private void createMailIsReadHttpClient() {
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }

        toollistHttpclient.setMailIsCheckHttpListener(new ToolListHttpClient.OnMailIsCheckListener() {
            @Override
            public void onEvent(int httpCode, String httpMessage, String unityMessage, int extras) {
                // Every code clears the root layout, so the page is empty after any reply. Only a
                // failed parse under code 1 ends without a host event.
                switch (httpCode) {
                    case 1:
                        processMailIsCheckJsonData(unityMessage, extras);
                        // mailWB exists only after MailView has run, so it is checked before
                        // use.
                        if (mailWB != null) {
                            mailWB.removeAllViews();
                        }
                        // Clearing the root leaves the returned view empty; createMailView must be
                        // called again to show the page again.
                        baseRelativeLayout.removeAllViews();
                        break;
                    case -99:
                        if (mailWB != null) {
                            mailWB.removeAllViews();
                        }
                        baseRelativeLayout.removeAllViews();
                        mWindowslistener.onEvent(1, "back to userinfo");
                        break;
                    default:
                        if (mailWB != null) {
                            mailWB.removeAllViews();
                        }
                        baseRelativeLayout.removeAllViews();
                        mWindowslistener.onEvent(1, "back to userinfo");
                        Log.d(TAG, "callback code default");
                        break;
                }
            }
        });

        // The request goes out after the listener is set, so the reply finds it.
        toollistHttpclient.getMailIsCheckData();
    }

    //用於處理MailIsCheck的json資料
    private void processMailIsCheckJsonData(String text, int extras) {
        // Here ResultObj must be a real array, because getJSONArray does not parse a string the
        // way the other parsers do. The first element's isRead is stored in the static
        // NPToolListActivity.isRead.
        try {
            JSONObject jsonObject = new JSONObject(text);
            JSONArray traitInfoJsonArray = jsonObject.getJSONArray("ResultObj");
            NPToolListActivity.isRead = traitInfoJsonArray.getJSONObject(0).getString("isRead");
            // The host is told only after the value is stored; any exception above skips both
            // steps.
            mWindowslistener.onEvent(1, "back to userinfo");
            Log.i("ToolClient", "isRead num = " + NPToolListActivity.isRead);
        } catch (Exception ex) {
            Log.d("ToolClient", ex.toString());
        }
    }

    private void copyToClipboard(final String label, final String str) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(str);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, str);
            clipboard.setPrimaryClip(clip);
        }

        String temp = copyFromClipboard();
        if (temp.length() == 0) {
            //"copy failed"
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "copy_err"), Toast.LENGTH_LONG).show();

                }
            });
        } else {
            //"copy success"
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "copy_success"), Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    private String copyFromClipboard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < clipboard.getPrimaryClip().getItemCount(); i++) {
                sb.append(clipboard.getPrimaryClip().getItemAt(i).getText());
            }
            return sb.toString();
        } else {
            ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
            String pasteData = clipboard.getText().toString();
            return pasteData;
        }
    }

    /**
     * 組合區間字串並加入list
     *
     * @param ageFrom 起始值
     * @param ageTo 終止值
     * @return 累加後的list
     */
    private ArrayList<String> getData(String ageFrom, String ageTo) {
        //起始值為0時，加入以下的字串
        if (ageFrom.equals("0")) {
            list.add(ageTo + fifthAgeBelowSpnTxt);
        }
        //終止值為255時，加入以上的字串
        if (ageTo.equals("255")) {
            list.add(ageFrom + fifthAgeAboveSpnTxt);
        }

        if (!ageFrom.equals("0") && !ageTo.equals("255")) {
            list.add(ageFrom + " - " + ageTo);
        }
        return list;
    }

    /**
     * Host-side callback for leaving the page. This class sends 2 when GetMail answers -2 and 1 on
     * every other exit, always with the text "back to userinfo".
     */
    public interface OnMailWindowsStateListener {
        /**
         * 信件視窗狀態通知
         *
         * @param unityCode    狀態碼
         * @param unityMessage 訊息
         */
        void onEvent(int unityCode, String unityMessage);
    }
}
