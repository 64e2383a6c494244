/*
 * Shows a full-screen translucent rating dialog whose pages are built in code once rating content
 * arrives from NPFiveStarHttpClient. The constructor takes pixel sizes from a landscape or
 * portrait counter. setDialogContentView then starts the query, and a successful JSON reply fills
 * the text fields and installs the option page. Picking one of three options and submitting leads
 * either to a suggestion page and then a reply page, or straight to a reply page with a store
 * link. Each submit or close appends to actionrecord, which is sent as a log when the flow ends,
 * and the registered listener hears each outcome as a numeric code.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.niceplayfivestarrate.util.DpPxConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance moves through its pages by replacing its own content view. The chosen option, the
 * action trail and the sizes live in fields that all three page builders and their click handlers
 * share.
 */
public class NPFiveStarRateDialog extends Dialog {

    private String dialogBg = "np_fivestar_bg";

    private float textSizeRatio;

    private String titlebar = "np_fivestar_titlebar";
    /**
     * Drawable resource names, looked up by name at runtime through getIDFromDrawable in the host
     * app's package rather than through generated R ids.
     */
    private String cancelBtn = "np_fivestar_cancel";
    private String et = "np_fivestar_et";
    private String fivestarSubmit = "np_fivestar_submit";
    private String fivestarUnsubmit = "np_fivestar_unsubmit";
    private String fivestarRadio = "np_fivestar_radiobtn";
    private String fivestarRadioPress = "np_fivestar_radiobtn_press";
    /**
     * Placeholder colour strings. processFiveStarJsonData replaces both with "#ffffff" before any
     * page is built, because every page passes them to Color.parseColor.
     */
    private String titleTextColor = "#";
    private String contentTextColor = "#";
    private String fivestarSubmitBg = "five_star_submit_button_bg";

    /**
     * Pixel sizes reported by the orientation counter. They stay -1 if counting fails. Since -1 is
     * the value of LayoutParams.MATCH_PARENT, views sized from them then fill their parent.
     */
    private int dialogHeight = -1;

    private int dialogWidth = -1;

    private int titlebar_Height = -1;
    private int titlebar_Width = -1;
    private int bannerPic_Height = -1;
    private int bannerPic_Width = -1;
    private int submit_Height = -1;
    private int submit_Width = -1;
    private int cancel_Height = -1;
    private int cancel_Width = -1;
    private int edittext_Height = -1;
    private int edittext_Width = -1;

    private Activity mAct;

    /**
     * Submit button of the option page. It is kept as a field because the option-row click
     * handlers, created before it, enable it later.
     */
    private ImageButton imageButton = null;

    /**
     * Compared against the ActivityInfo screen orientation constants in the constructor to choose
     * which counter supplies the sizes.
     */
    private int orientation = 0;
    /**
     * Index of the chosen option row, 0 to 2, or -1 before any pick. It drives the submit button
     * state, the rating sent on submit and the result value reported on later closes.
     */
    private int np_select_item = -1;

    /**
     * Created by createFiveStarHttpClient. The click handlers call it directly, so they rely on
     * setDialogContentView having run first.
     */
    private NPFiveStarHttpClient npFiveStarHttpClient = null;

    /**
     * Content fields filled from the first FiveStarRating element of the server reply; they stay
     * empty until then.
     */
    private String id = "";
    private String title = "";
    private String question = "";
    private String imageURL = "";
    private String proposal = "";
    private String answerGood = "";
    private String answerBad = "";
    private String button1 = "";
    private String buttonGood = "";
    private String buttonBad = "";
    private String memo = "";
    private String colorType = "B";
    private String serverid = "";
    private String roleid = "";
    private String gameUID = "";
    /**
     * Action trail sent with every rating log, and each page appends its result. For example,
     * picking option 0, submitting a proposal and pressing the reply button builds
     * "P1_1|P2_1|P3_1", while closing the first page gives "P1_0".
     */
    private String actionrecord = "P1_";
    /**
     * Latest text of the proposal box, copied on every edit and sent as the proposal on submit. It
     * stays empty if nothing is typed.
     */
    private String userProposalStr = "";

    /**
     * Text sizes in pixels. They are computed from the title-bar height in mainDialogUI and reused
     * by the later pages, which can only be built after it.
     */
    private float titleTextHeight = 0;
    private float qTextHeight = 0;
    private float aTextHeight = 0;
    private float btnTextHeight = 0;

    private static final String TAG = "NPFiveStarRate";
    private OnNPFiveStarCustomDialogListener mlistener = null;

    /**
     * Never assigned in this class, so it keeps its default 0, which is the value of
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE. The one-argument constructor therefore takes the
     * landscape sizes.
     */
    private static int ScreenOrientation;

    /**
     * Passed to the HTTP client when it is created.
     */
    private boolean isTestState = false;

    /**
     * Radio images of the option rows in row order, so a row's tag index selects its image. The
     * list is rebuilt on every mainDialogUI call.
     */
    private List<ImageView> imageViewList = null;

    /**
     * Sends empty server, role and game ids, and uses the framework's translucent full-screen
     * theme without a title bar.
     */
    public NPFiveStarRateDialog(Activity activity) {
        this(activity, false, "", "", "", NPFiveStarRateDialog.ScreenOrientation, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    /**
     * Stores the ids sent with every log and request, then asks the counter for this orientation
     * to size the dialog and its parts.
     */
    public NPFiveStarRateDialog(Activity activity, boolean testState, String server_id, String role_id, String game_uid, int orientation, int theme) {
        super(activity, theme);

        mAct = activity;
        serverid = server_id;
        roleid = role_id;
        gameUID = game_uid;
        this.orientation = orientation;
        isTestState = testState;

        // Only the exact landscape and portrait constants are handled; any other orientation value
        // leaves every size at -1.
        if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AldaTiaDialogCounter_LandScape npDialogCounter = new AldaTiaDialogCounter_LandScape();

            // A result of 0 means the counter has its sizes and they are copied. Any other result
            // only logs, and the sizes stay -1.
            if (npDialogCounter.StartCount(activity) == 0) {
                dialogWidth = npDialogCounter.getDialogWidth();
                dialogHeight = npDialogCounter.getDialogHeight();
                titlebar_Width = npDialogCounter.getTitleBar_Width();
                titlebar_Height = npDialogCounter.getTitleBar_Height();
                bannerPic_Width = npDialogCounter.getBannerPic_Width();
                bannerPic_Height = npDialogCounter.getBannerPic_Height();
                submit_Width = npDialogCounter.getSubmitBtn_Width();
                submit_Height = npDialogCounter.getSubmitBtn_Height();
                cancel_Width = npDialogCounter.getCancelBtn_Width();
                cancel_Height = npDialogCounter.getCancelBtn_Height();
                edittext_Width = npDialogCounter.getEdittext_Width();
                edittext_Height = npDialogCounter.getEdittext_Height();
            } else {
                if (npDialogCounter.StartCount(activity) == -1) {
                    Log.d(TAG, "NPFiveStarRateDialog fail");
                } else {
                    Log.d(TAG, "NPFiveStarRateDialog fail");
                }
            }
        } else if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            AldaTiaDialogCounter_Portrait npDialogCounter = new AldaTiaDialogCounter_Portrait();

            if (npDialogCounter.StartCount(activity) == 0) {
                dialogWidth = npDialogCounter.getDialogWidth();
                dialogHeight = npDialogCounter.getDialogHeight();
                titlebar_Width = npDialogCounter.getTitleBar_Width();
                titlebar_Height = npDialogCounter.getTitleBar_Height();
                bannerPic_Width = npDialogCounter.getBannerPic_Width();
                bannerPic_Height = npDialogCounter.getBannerPic_Height();
                submit_Width = npDialogCounter.getSubmitBtn_Width();
                submit_Height = npDialogCounter.getSubmitBtn_Height();
                cancel_Width = npDialogCounter.getCancelBtn_Width();
                cancel_Height = npDialogCounter.getCancelBtn_Height();
                edittext_Width = npDialogCounter.getEdittext_Width();
                edittext_Height = npDialogCounter.getEdittext_Height();
            } else {
                if (npDialogCounter.StartCount(activity) == -1) {
                    Log.d(TAG, "NPFiveStarRateDialog fail");
                } else {
                    Log.d(TAG, "NPFiveStarRateDialog fail");
                }
            }
        }

        Log.d(TAG, "dialogWidth = " + dialogWidth + " , dialogHeight = " + dialogHeight);
        Log.d(TAG, "bannerPic_Width = " + bannerPic_Width + " , bannerPic_Height = " + bannerPic_Height);
        Log.d(TAG, "titlebar_Width = " + titlebar_Width + " , titlebar_Height = " + titlebar_Height);
        Log.d(TAG, "cancel_Width = " + cancel_Width + " , cancel_Height = " + cancel_Height);
        Log.d(TAG, "edittext_Width = " + edittext_Width + " , edittext_Height = " + edittext_Height);
        Log.d(TAG, "submit_Width = " + submit_Width + " , submit_Height = " + submit_Height);

        // Requested before any content view is set, as the framework requires for window features.
        // Content is set only later, when the reply arrives.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog are ignored, which leaves the page buttons as the on-screen ways
        // to close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Starts the content query and returns at once. The first page appears only when
     * processFiveStarJsonData handles a successful reply, so the dialog has no content until this
     * is called.
     */
    public void setDialogContentView() {
        createFiveStarHttpClient();
        if (npFiveStarHttpClient != null)
            npFiveStarHttpClient.queryFiveStarRatingContent();
    }

    /**
     * Stores a single listener, so a later call replaces it. Passing null turns off notifications,
     * since each call site checks for null.
     */
    public void setNPFiveStarCustomDialogListener(
            OnNPFiveStarCustomDialogListener listener) {
        mlistener = listener;
    }

    /**
     * Callback for dialog outcomes. The codes are: -1 when the first page is closed (result 0); 1
     * on submit, with the rating 1, 2 or 5; -100 when a later page is closed or finished (result
     * np_select_item + 1); and -9999 when the reply's code is not "1".
     */
    public interface OnNPFiveStarCustomDialogListener {
        public void onEvent(int code, int nResult, String message);
    }

    /**
     * Builds the first page: a cancel button, the question, three selectable option rows in a
     * scroll view, and a submit button that stays disabled until a row is picked. Text sizes for
     * all pages are computed here.
     */
    private ViewGroup mainDialogUI(final Activity act) {
        textSizeRatio = 0F;

        // Integer division runs first, so a 90 px title bar gives 90 / 3 * 2 = 60 px for the title
        // and 90 / 12 * 6 = 42 px for the other texts. With the size still -1, both expressions
        // give 0 and the fitting falls back to 20.
        titleTextHeight = adjustmentTextSize(titlebar_Height / 3 * 2);
        Log.d(TAG, "titleTextHeight = " + titleTextHeight);
        qTextHeight = adjustmentTextSize(titlebar_Height / 12 * 6);
        aTextHeight = adjustmentTextSize(titlebar_Height / 12 * 6);
        Log.d(TAG, "aTextHeight = " + aTextHeight);
        btnTextHeight = adjustmentTextSize(titlebar_Height / 12 * 6);
        Log.d(TAG, "btnTextHeight = " + btnTextHeight);

        // Root that stacks, in this order, the bundled background, the downloaded picture and the
        // page column.
        FrameLayout frameLayout = new FrameLayout(act);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameLayoutParams);
        frameLayout.setMinimumHeight(100);

        ImageView bg = new ImageView(act);
        bg.setLayoutParams(frameLayoutParams);
        bg.setScaleType(ScaleType.CENTER_CROP);
        bg.setImageResource(R.drawable.main_bg);


        frameLayout.addView(bg);

        // The image from imageURL is fetched into this view by NPFiveStarDownLoadImageTask and
        // drawn over the bundled background across the whole page.
        ImageView downloadIcon = new ImageView(act);
        downloadIcon.setLayoutParams(frameLayoutParams);
        downloadIcon.setScaleType(ScaleType.CENTER_CROP);
        NPFiveStarDownLoadImageTask downTask = new NPFiveStarDownLoadImageTask(downloadIcon);
        downTask.execute(imageURL);
        frameLayout.addView(downloadIcon);

        LinearLayout mainlayout = new LinearLayout(act);
        LinearLayout.LayoutParams mainlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainlayoutparams.gravity = Gravity.CENTER;
        mainlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainlayout.setLayoutParams(mainlayoutparams);
        mainlayout.setOrientation(LinearLayout.VERTICAL);

        frameLayout.addView(mainlayout);

        /*
            Add cancel button
         */
        Button cancel = new Button(act);
        // The cancel button sits at the end side, with top and end margins of a third of its
        // width, e.g. 20 px for a 60 px button.
        LinearLayout.LayoutParams cancelparams = new LinearLayout.LayoutParams(cancel_Width, cancel_Height);
        cancelparams.gravity = Gravity.END;
        cancelparams.setMargins(0, cancel_Width / 3, cancel_Width / 3, 0);
        cancel.setLayoutParams(cancelparams);
        cancel.setBackgroundResource(NPFiveStarRateDialog.getIDFromDrawable(act, cancelBtn));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, records "0" and sends the log with the trail so far. This
                // page reports code -1 with result 0, unlike the later pages.
                dismiss();
                actionrecord += "0";
                npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord, memo);
                Log.d(TAG, "actionrecord = " + actionrecord);
                if (mlistener != null)
                    mlistener.onEvent(-1, 0, "Close");
            }
        });

        mainlayout.addView(cancel);

        LinearLayout acntentLayout = new LinearLayout(act);
        // Row as wide as the dialog and as tall as the banner picture. The description column is
        // the only child added to it.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(dialogWidth, bannerPic_Height);
        acntentLayout.setOrientation(LinearLayout.HORIZONTAL);
        acntentLayout.setLayoutParams(contentParams);

        mainlayout.addView(acntentLayout);

        ImageView ImageV = new ImageView(act);
        LinearLayout.LayoutParams ImageVParams = new LinearLayout.LayoutParams(bannerPic_Width, bannerPic_Height);
        ImageV.setLayoutParams(ImageVParams);
        NPFiveStarDownLoadImageTask NPFiveStarDownLoadTask = new NPFiveStarDownLoadImageTask(ImageV);

        NPFiveStarDownLoadTask.execute(imageURL);

        LinearLayout descLayout = new LinearLayout(act);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        descLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A top margin of 40% of the dialog height pushes the question and options down, e.g. 200
        // px for a 500 px dialog.
        descLayoutParams.setMargins(15, (int) (dialogHeight * 0.4), 15, 0);
        descLayout.setLayoutParams(descLayoutParams);

        acntentLayout.addView(descLayout);

        //question
        TextView questionText = new TextView(act);
        questionText.setText(question);
        questionText.setTextColor(Color.parseColor(contentTextColor));

        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        questionParams.setMargins(0, 0, 0, 8);
        questionText.setLayoutParams(questionParams);
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
        descLayout.addView(questionText);

        // The options sit in a scroll view with a hidden scroll bar, so rows that do not fit the
        // column's height can still be reached.
        ScrollView fivestar_layout = new ScrollView(act);
        fivestar_layout.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fivestar_layout.setLayoutParams(scrollParams);

        descLayout.addView(fivestar_layout);

        LinearLayout optionsLayout = new LinearLayout(act);
        LinearLayout.LayoutParams optionsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        optionsLayout.setLayoutParams(optionsLayoutParams);

        fivestar_layout.addView(optionsLayout);

        // Option labels come from host string resources looked up by name. Their order fixes the
        // meaning of indexes 0 to 2 that the submit handler maps to ratings.
        String[] array = new String[3];
        array[0] = getStringFromXml(mAct, "fivestar_option_one");
        array[1] = getStringFromXml(mAct, "fivestar_option_two");
        array[2] = getStringFromXml(mAct, "fivestar_option_five");

        // Resource ids for the unselected image (index 0) and the selected image (index 1).
        final int[] state = new int[2];
        state[0] = NPFiveStarRateDialog.getIDFromDrawable(mAct, fivestarRadio);
        state[1] = NPFiveStarRateDialog.getIDFromDrawable(mAct, fivestarRadioPress);

        // Replaced on each build so the list only holds the rows of the page now shown.
        imageViewList = null;
        imageViewList = new ArrayList<ImageView>();

        for (int i = 0; i < array.length; i++) {
            LinearLayout fiveStar_final = new LinearLayout(act);
            LinearLayout.LayoutParams fivestar_final_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The loop index is stored as the row tag so the shared click logic can tell which row
            // was tapped.
            fiveStar_final.setTag(i);
            fiveStar_final.setLayoutParams(fivestar_final_params);
            // The vertical padding, icon size and label gap scale with dialog width. For 800 px
            // that gives 8 px of padding, a 26 px square icon and a 9 px gap.
            fiveStar_final.setPadding(0, dialogWidth / 100, 0, dialogWidth / 100);
            fiveStar_final.setOrientation(LinearLayout.HORIZONTAL);
            fiveStar_final.setGravity(Gravity.CENTER_VERTICAL);
            fiveStar_final.setClickable(true);
            fiveStar_final.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the tapped row's image as selected and every other as unselected,
                    // stores the index and enables submit. imageButton already exists by the time
                    // any row can be tapped.
                    int index = (int) v.getTag();
                    Log.d(TAG, "index = " + index);
                    for (int i = 0; i < imageViewList.size(); i++) {

                        if (i == index) {
                            Log.d(TAG, "i = " + i);
                            imageViewList.get(i).setImageDrawable(act.getResources().getDrawable(state[1]));
                            np_select_item = i;

                            if (np_select_item != -1) {
                                imageButton.setEnabled(true);

                                imageButton.setBackgroundResource(R.drawable.five_star_submit_button_bg);
                            }
                        } else {
                            Log.d(TAG, "i = " + i);
                            imageViewList.get(i).setImageDrawable(act.getResources().getDrawable(state[0]));
                        }
                    }


                }
            });

            optionsLayout.addView(fiveStar_final);

            ImageView star = new ImageView(act);
            star.setImageDrawable(act.getResources().getDrawable(
                    state[0]));
            star.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth / 30, dialogWidth / 30));

            fiveStar_final.addView(star);
            imageViewList.add(star);

            TextView descText = new TextView(act);
            LinearLayout.LayoutParams descTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descTextParams.setMargins(dialogWidth / 85, 0, 0, 0);
            descText.setLayoutParams(descTextParams);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aTextHeight);
            descText.setTextColor(Color.parseColor(contentTextColor));
            descText.setText(array[i]);
            fiveStar_final.addView(descText);
        }

        // Bottom strip as wide as the dialog, filling the remaining height, with the submit
        // control centred in it.
        RelativeLayout bottomLayout = new RelativeLayout(act);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        mainlayout.addView(bottomLayout);

        FrameLayout submitLayout = new FrameLayout(act);

        // The submit frame has the counted submit size and is centred in the strip. The button
        // fills the frame and the label is layered on top.
        RelativeLayout.LayoutParams submitLayoutparams = new RelativeLayout.LayoutParams(submit_Width, submit_Height);
        submitLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        submitLayout.setLayoutParams(submitLayoutparams);
        bottomLayout.addView(submitLayout);

        // Starts disabled when nothing is picked, so submit cannot run with np_select_item at -1.
        // Both branches use the same background.
        imageButton = new ImageButton(act);
        Log.d(TAG, "np_select_item = " + np_select_item);
        if(np_select_item==-1){
            imageButton.setEnabled(false);
            imageButton.setBackgroundResource(R.drawable.five_star_submit_button_bg);
            Log.d(TAG,"imageButton.setEnabled(false);");
        }else{
            imageButton.setEnabled(true);
            imageButton.setBackgroundResource(R.drawable.five_star_submit_button_bg);
        }
        FrameLayout.LayoutParams ImageButton_params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ImageButton_params.gravity = Gravity.CENTER;
        imageButton.setLayoutParams(ImageButton_params);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the selection to a rating. Options 0 and 1 become ratings 1 and 2 and go to
                // the suggestion page. Option 2 becomes rating 5 and goes to the rate page in
                // mode 1. The page is swapped before the listener is told.
                int rate = np_select_item;
                if (np_select_item < 2) {
                    NPFiveStarRateDialog.this.setContentView(NPFiveStarRateDialog.this.suggestionUI(act));
                    rate++;
                } else {
                    rate = 5;
                    NPFiveStarRateDialog.this.setContentView(NPFiveStarRateDialog.this.rateDialogUI(act, 1));
                }
                // The rating is recorded, not the index, so picking option 2 appends "5|P2_".
                actionrecord += rate + "|P2_";
                Log.d(TAG, "actionrecord = " + rate);
                if (mlistener != null)
                    mlistener.onEvent(1, rate, "Submit");
            }
        });
        submitLayout.addView(imageButton);

        // Label layered over the button in the same frame, since an ImageButton draws no text of
        // its own.
        TextView submitTextView = new TextView(act);
        FrameLayout.LayoutParams submitTextViewParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        submitTextViewParams.gravity = Gravity.CENTER;
        submitTextView.setLayoutParams(submitTextViewParams);
        submitTextView.setText(button1);
        submitTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        submitTextView.setTextColor(Color.parseColor("#211F1C"));
        submitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextHeight);
        submitLayout.addView(submitTextView);

        return frameLayout;
    }

    /**
     * Builds the reply page. With rate 1 it shows answerGood and a button that opens the store
     * listing. With rate 2 it shows answerBad and a button that only closes. Any other rate leaves
     * both texts empty.
     */
    private View rateDialogUI(final Activity act, final int rate) {

        FrameLayout frameLayout = new FrameLayout(act);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameLayoutParams);
        frameLayout.setMinimumHeight(100);

        ImageView bg = new ImageView(act);
        bg.setLayoutParams(frameLayoutParams);
        bg.setScaleType(ScaleType.CENTER_CROP);
        bg.setImageResource(R.drawable.main_bg);
        frameLayout.addView(bg);


        LinearLayout mainlayout = new LinearLayout(act);
        LinearLayout.LayoutParams mainlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainlayoutparams.gravity = Gravity.CENTER;
        mainlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainlayout.setLayoutParams(mainlayoutparams);
        mainlayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(mainlayout);

        //titleBar
        RelativeLayout titleBar = new RelativeLayout(act);
        // Title bar with the counted size, holding the centred bold title, the cancel button on
        // the right and a divider along its bottom.
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(titlebar_Width, titlebar_Height);
        titleBar.setLayoutParams(titleBarParams);
        mainlayout.addView(titleBar);

        TextView titleName = new TextView(act);
        titleName.setTextColor(Color.parseColor(titleTextColor));
        titleName.setText(title);
        titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextHeight);

        RelativeLayout.LayoutParams titleNameParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleName.setLayoutParams(titleNameParams);
        titleName.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleBar.addView(titleName);

        /*
            Add cancel button
         */
        Button cancel = new Button(act);
        RelativeLayout.LayoutParams cancelparams = new RelativeLayout.LayoutParams(cancel_Width, cancel_Height);
        cancelparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelparams.setMargins(0, cancel_Width / 3, cancel_Width / 3, 0);
        cancel.setLayoutParams(cancelparams);
        cancel.setBackgroundResource(NPFiveStarRateDialog.getIDFromDrawable(mAct, cancelBtn));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records "0" after the trail built so far and reports -100 with np_select_item +
                // 1, so options 0, 1 and 2 give results 1, 2 and 3 here.
                dismiss();
                actionrecord += "0";
                npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord, memo);
                Log.d(TAG, "actionrecord = " + actionrecord);
                if (mlistener != null)
                    mlistener.onEvent(-100, np_select_item + 1, "Close");
            }
        });



        titleBar.addView(cancel);

        // Divider along the bottom of the title bar. Its height is the value
        // DpPxConvertUtil.convertDpToPixel returns for 1, truncated to an int.
        View borderView = new View(mAct);
        borderView.setBackgroundColor(Color.parseColor("#888888"));
        int borderWidth = 1;
        int borderHeight = (int) DpPxConvertUtil.convertDpToPixel(borderWidth, mAct);
        RelativeLayout.LayoutParams borderViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderHeight);
        borderViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        borderView.setLayoutParams(borderViewParams);
        titleBar.addView(borderView);

        RelativeLayout acntentLayout = new RelativeLayout(act);
        // Content box as wide as the dialog and 90% of the banner height, padded by a twentieth of
        // the width at the sides and a fortieth at top and bottom. For 800 px by 300 px, that is
        // 270 px high with 40 px and 20 px padding.
        acntentLayout.setPadding(dialogWidth / 20, dialogWidth / 40, dialogWidth / 20, dialogWidth / 40);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(dialogWidth, (int) ((double) bannerPic_Height * 0.9) );
        acntentLayout.setLayoutParams(contentParams);

        mainlayout.addView(acntentLayout);

        TextView descText = new TextView(act);

        descText.setTextColor(Color.parseColor(contentTextColor));
        descText.setGravity(Gravity.CENTER_VERTICAL);
        descText.setLineSpacing(20.5f, 1.0f);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
        descText.setPadding(dialogWidth / 20, 0, dialogWidth / 20, 0);

        // Only the two modes have reply text; each mode's answer string is shown centred
        // vertically in the padded box.
        if (rate == 1) {
            descText.setText(answerGood);
        } else if (rate == 2) {
            descText.setText(answerBad);
        }
        RelativeLayout.LayoutParams LayoutParamsDESC = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        descText.setLayoutParams(LayoutParamsDESC);


        acntentLayout.addView(descText);

        RelativeLayout bottomLayout = new RelativeLayout(act);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        mainlayout.addView(bottomLayout);

        FrameLayout submitLayout = new FrameLayout(mAct);
        // The button frame is 1.3 times the counted submit width, truncated, e.g. 260 px from 200
        // px.
        int base = (int) (submit_Width * 1.3);
        RelativeLayout.LayoutParams submitLayoutparams = new RelativeLayout.LayoutParams(base, submit_Height);
        submitLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        submitLayout.setLayoutParams(submitLayoutparams);
        bottomLayout.addView(submitLayout);

        ImageButton imageButton = new ImageButton(mAct);
        FrameLayout.LayoutParams ImageButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ImageButtonParams.gravity = Gravity.CENTER;
        imageButton.setLayoutParams(ImageButtonParams);
        imageButton.setBackgroundResource(NPFiveStarRateDialog.getIDFromDrawable(mAct, fivestarSubmitBg));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For rate 1, tries the store app's market URI first, then the web listing, and
                // shows a toast if neither resolves. resolveActivity returns null when no
                // installed app can handle the intent.
                if (rate == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAct.getPackageName()));
                    if (intent.resolveActivity(mAct.getPackageManager()) != null) {
                        mAct.startActivity(intent);
                    } else {
                        //google play app is not installed,showing the app link by browser
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mAct.getPackageName()));
                        if (intent.resolveActivity(mAct.getPackageManager()) != null) {
                            mAct.startActivity(intent);
                        } else {//no browser
                            Toast.makeText(mAct, "The browser is not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Both modes then record "1", send the log and dismiss, so a press here always
                // ends the flow.
                actionrecord += "1";
                npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord, memo);
                Log.d(TAG, "actionrecord = " + actionrecord);
                NPFiveStarRateDialog.this.dismiss();
                if (mlistener != null)
                    mlistener.onEvent(-100, np_select_item + 1, "Close");
            }
        });

        submitLayout.addView(imageButton);

        TextView submitTextView = new TextView(mAct);
        FrameLayout.LayoutParams submitTextViewParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        submitTextViewParams.gravity = Gravity.CENTER;
        submitTextView.setLayoutParams(submitTextViewParams);
        // The button label follows the same mode as the reply text.
        if (rate == 1) {
            submitTextView.setText(buttonGood);
        } else if (rate == 2) {
            submitTextView.setText(buttonBad);
        }
        submitTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        submitTextView.setTextColor(Color.parseColor("#211F1C"));
        submitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextHeight);
        submitLayout.addView(submitTextView);

        return frameLayout;
    }

    /**
     * Builds the suggestion page shown after the two lower options. The player can type a proposal of up
     * to 100 characters, which is sent when they submit.
     */
    private View suggestionUI(final Activity act) {

        // Shares its background, title bar, cancel button and padded content box with the reply
        // page, but fills the box with the prompt and an input field.
        FrameLayout frameLayout = new FrameLayout(act);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameLayoutParams);
        frameLayout.setMinimumHeight(100);

        ImageView bg = new ImageView(act);
        bg.setLayoutParams(frameLayoutParams);
        bg.setScaleType(ScaleType.CENTER_CROP);

        bg.setImageResource(R.drawable.main_bg);
        frameLayout.addView(bg);

        LinearLayout mainlayout = new LinearLayout(act);
        LinearLayout.LayoutParams mainlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainlayoutparams.gravity = Gravity.CENTER;
        mainlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainlayout.setLayoutParams(mainlayoutparams);
        mainlayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(mainlayout);

        //titleBar
        RelativeLayout titleBar = new RelativeLayout(act);
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(titlebar_Width, titlebar_Height);
        titleBar.setLayoutParams(titleBarParams);
        mainlayout.addView(titleBar);

        TextView titleName = new TextView(act);
        titleName.setTextColor(Color.parseColor(titleTextColor));
        titleName.setText(title);
        titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleTextHeight);

        RelativeLayout.LayoutParams titleNameParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleName.setLayoutParams(titleNameParams);
        titleName.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleBar.addView(titleName);

        /*
            Add cancel button
         */
        Button cancel = new Button(act);
        RelativeLayout.LayoutParams cancelparams = new RelativeLayout.LayoutParams(cancel_Width, cancel_Height);
        cancelparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelparams.setMargins(0, cancel_Width / 3, cancel_Width / 3, 0);
        cancel.setLayoutParams(cancelparams);
        cancel.setBackgroundResource(NPFiveStarRateDialog.getIDFromDrawable(mAct, cancelBtn));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                actionrecord += "0";
                npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord, memo);
                Log.d(TAG, "actionrecord = " + actionrecord);
                // Reports the same -100 close as the reply page. A close right after option 1 was
                // submitted sends the trail "P1_2|P2_0".
                if (mlistener != null)
                    mlistener.onEvent(-100, np_select_item + 1, "Close");
            }
        });

        titleBar.addView(cancel);

        View borderView = new View(mAct);
        borderView.setBackgroundColor(Color.parseColor("#888888"));
        int borderWidth = 1;
        int borderHeight = (int) DpPxConvertUtil.convertDpToPixel(borderWidth, mAct);
        RelativeLayout.LayoutParams borderViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderHeight);
        borderViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        borderView.setLayoutParams(borderViewParams);
        titleBar.addView(borderView);

        RelativeLayout acntentLayout = new RelativeLayout(act);
        acntentLayout.setPadding(dialogWidth / 20, dialogWidth / 40, dialogWidth / 20, dialogWidth / 40);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(dialogWidth, (int) ((double) bannerPic_Height * 0.9) );
        acntentLayout.setLayoutParams(contentParams);

        mainlayout.addView(acntentLayout);

        // Vertical column inside the padded box: the bold proposal prompt, then the input box
        // filling what is left.
        LinearLayout contentForInside = new LinearLayout(act);
        contentForInside.setOrientation(LinearLayout.VERTICAL);
        contentForInside.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        acntentLayout.addView(contentForInside);
        TextView descText = new TextView(act);
        descText.setTextColor(Color.parseColor(contentTextColor));
        descText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
        descText.setLineSpacing(20, 1.0f);
        descText.setText(proposal);
        contentForInside.addView(descText, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Multi-line input box. The inner listener reads it through the final copy editText2.
        EditText editText = new EditText(act);
        editText.setMaxLines(10);
        final EditText editText2 = editText;

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, qTextHeight);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setTextColor(Color.BLACK);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);
        editText.setBackgroundResource(NPFiveStarRateDialog.getIDFromDrawable(mAct, et));
        editText.setGravity(Gravity.TOP);
        editText.setScrollbarFadingEnabled(true);
        editText.setPadding(20, 10, 20, 10);
        editText.setHint(getStringFromXml(mAct, "fivestar_edittext_hint"));
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        editTextParams.setMargins(0, dialogWidth / 40, 0, 0);
        editText.setLayoutParams(editTextParams);

        // Only afterTextChanged does work. It keeps userProposalStr equal to the box's full text
        // after every change, so the submit handler needs no reference to the view.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userProposalStr = editText2.getText().toString();
            }
        });

        contentForInside.addView(editText);


        RelativeLayout bottomLayout = new RelativeLayout(act);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        mainlayout.addView(bottomLayout);

        FrameLayout submitLayout = new FrameLayout(mAct);
        RelativeLayout.LayoutParams submitLayoutparams = new RelativeLayout.LayoutParams(submit_Width, submit_Height);
        submitLayoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        submitLayout.setLayoutParams(submitLayoutparams);
        bottomLayout.addView(submitLayout);

        ImageButton submit = new ImageButton(mAct);
        FrameLayout.LayoutParams submitParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        submitParams.gravity = Gravity.CENTER;
        submit.setLayoutParams(submitParams);
        submit.setBackgroundResource(NPFiveStarRateDialog.getIDFromDrawable(mAct, fivestarSubmitBg));
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps to the reply page in mode 2 first, then sends the proposal with the same
                // ids and memo as the logs. It then extends the trail, e.g. to "P1_2|P2_1|P3_".
                // The log itself is sent later by the reply page.
                NPFiveStarRateDialog.this.setContentView(NPFiveStarRateDialog.this.rateDialogUI(mAct, 2));
                npFiveStarHttpClient.sendFiveStarRatingProposal(serverid, roleid, gameUID, id, userProposalStr, memo);
                actionrecord += "1|P3_";
                Log.d(TAG, "actionrecord = " + actionrecord);
            }
        });
        submitLayout.addView(submit);

        TextView submitTextView = new TextView(mAct);
        FrameLayout.LayoutParams submitTextViewParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        submitTextViewParams.gravity = Gravity.CENTER;
        submitTextView.setLayoutParams(submitTextViewParams);
        submitTextView.setText(this.button1);
        submitTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        submitTextView.setTextColor(Color.parseColor("#211F1C"));
        submitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.btnTextHeight);

        submitLayout.addView(submitTextView);

        return frameLayout;
    }

    /**
     * If the bytes are not a decodable image, the result is null.
     */
    private Bitmap decodeBase64(String encoded) {
        // Base64.DEFAULT expects standard Base64 text. Input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException before any image decoding starts.
        final byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * getIdentifier looks the name up among the host package's resources of the given type and
     * returns 0 when nothing matches.
     */
    private static int resourcesID(Context con, String key_name, String defType) {
        Log.d(TAG, "value_name = " + key_name);
        return con.getResources()
                .getIdentifier(key_name, defType, con.getPackageName());
    }

    public static int getIDFromDrawable(Context con, String key_name) {
        return resourcesID(con, key_name, "drawable");
    }

    public static String getStringFromXml(Context con, String key_name) {
        // A missing string name yields id 0, and getString then throws
        // Resources.NotFoundException.
        return con.getString(resourcesID(con, key_name, "string"));
    }

    /**
     * 建立五星評價 Http Client
     */
    private void createFiveStarHttpClient() {
        // The client is created once and reused, but the listener is set on every call, so
        // repeated setDialogContentView calls leave exactly one handler.
        if (npFiveStarHttpClient == null)
            npFiveStarHttpClient = new NPFiveStarHttpClient(mAct,isTestState);

        npFiveStarHttpClient.setFiveStarRatingHttpListener(new NPFiveStarHttpClient.OnFiveStarRatingHttpListener() {
            @Override
            public void onEvent(int code, String message, String jsonData, int statusCode) {
                // Only code 1 carries content to parse. Code 2000 and every other code are only
                // logged, and the dialog stays without content.
                switch (code) {
                    case 1:
                        Log.d(TAG, "Message = " + message + " , jsonData = " + jsonData);
                        processFiveStarJsonData(jsonData, statusCode);
                        break;
                    case 2000:
                        Log.d(TAG, "Code = " + code + "Message = " + message + " , jsonData = " + jsonData);
                        break;

                    default:
                        Log.d(TAG, "Code = " + code + "Message = " + message + " , jsonData = " + jsonData);
                        break;
                }
            }
        });
    }

    /**
     * 處理五星評價 jsonData 商務邏輯
     */
    private void processFiveStarJsonData(String jsonData, int statusCode) {

        try {
            JSONObject root = new JSONObject(jsonData);
            Log.d(TAG, "code = " + root.getString("code"));
            // The reply's own "code" field, compared as a string, decides success; only "1" builds
            // the page.
            if (root.getString("code").compareTo("1") == 0)//成功
            {
                JSONObject ResultObj = root.getJSONObject("ResultObj");
                JSONObject obj = ResultObj.getJSONObject("Obj");
                JSONArray FiveStarRating = obj.getJSONArray("FiveStarRating");
                // Only the first element is read. An empty array or any missing key throws a
                // JSONException, which the catch below only logs, so no page appears and the
                // listener is not called.
                JSONObject element = FiveStarRating.getJSONObject(0);

                id = element.getString("ID");
                title = element.getString("Title");
                question = element.getString("Question");
                imageURL = element.getString("ImageURL");
                proposal = element.getString("Proposal");
                answerGood = element.getString("AnswerGood");
                answerBad = element.getString("AnswerBad");
                button1 = element.getString("Button1");
                buttonGood = element.getString("ButtonGood");
                buttonBad = element.getString("ButtonBad");
                memo = element.getString("Memo");
                colorType = element.getString("ColorType");
                // Fixed white text for titles and content, set before mainDialogUI because every
                // page builder parses these strings.
                titleTextColor = "#ffffff";
                contentTextColor = "#ffffff";
                // The window is resized only when both counted sizes are positive; otherwise it
                // keeps the size the theme gives.
                setContentView(mainDialogUI(mAct));
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                if (dialogWidth > 0 && dialogHeight > 0) {
                    lp.width = dialogWidth;
                    lp.height = dialogHeight;
                }
                lp.gravity = Gravity.CENTER; // 设置 Dialog 出现在中央
                window.setAttributes(lp);
                // Pan mode shifts the window so the proposal box on the suggestion page stays
                // visible when the keyboard opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            }else{
                // A reply with any other code closes the dialog if it is showing and reports -9999
                // with result 0.
                if(this.isShowing())
                    dismiss();
                if(mlistener!=null){
                    mlistener.onEvent(-9999, 0, "error");
                }

            }
        } catch (Exception e) {
            // Any parse or lookup failure ends here and is only logged.
            Log.i(TAG, e.toString());
        }

    }

    /**
     * Fits a pixel text size to a given height. It starts from a throwaway TextView set to 30 sp,
     * so the starting size in pixels depends on the screen's scaled density, and
     * adjustTvTextHeightSize does the shrinking.
     */
    private float adjustmentTextSize(int height) {

        TextView view = new TextView(mAct);

        view.setTextSize(30F);

        return adjustTvTextHeightSize(view, height);
    }

    /**
     * Subtracts the view's vertical padding and a further 10 px, returns 20 when no room is left,
     * and otherwise lowers the size in 2 px steps until descent minus ascent fits. For a height of
     * 60 and a 90 px start, the size drops until the font height is at most 50.
     */
    private float adjustTvTextHeightSize(TextView textView, int height) {
        int avaiHeight = height - textView.getPaddingTop() - textView.getPaddingBottom() - 10;
        Log.d(TAG, "avaiHeight = " + avaiHeight);
        if (avaiHeight <= 0)
            return 20F;
        TextPaint tp = new TextPaint(textView.getPaint());
        float textSize = tp.getTextSize();
        while ((tp.getFontMetrics().descent - tp.getFontMetrics().ascent) > avaiHeight) {
            textSize -= 2F;
            tp.setTextSize(textSize);
        }

        return textSize;
    }
}
