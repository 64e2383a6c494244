/*
 * Shows a three-layer announcement board built entirely in code: layer 1 lists the boards from the
 * main-page request, layer 2 lists one board's entries from the second-page request, and layer 3
 * shows an entry in an embedded WebView. onCreateView registers the HTTP listeners, sends the
 * main-page request and returns a frame holding a loading spinner; when the reply arrives, the
 * board listener parses and sorts it, and refreshView swaps the spinner for a pull-to-refresh
 * list. A row tap opens an external browser after a confirm dialog, stacks a WebView layer, or
 * stacks another list layer, and the back button in the title bar pops the top layer. The layers
 * share currentBoardLayer, prevBoardLayer, the index fields and npBoardContentData, and every size
 * comes from bannerWidth, bannerHeight and npToolListOrientation.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBoardData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPBoardFragment extends Fragment {

    private String TAG = "ToollistBoard";

    /**
     * Host activity. Every view, the HTTP client and the dialogs are built with it, so it must be
     * set by onAttach before onCreateView runs.
     */
    private Activity mAct;

    /**
     * Root frame returned from onCreateView. Each layer's RelativeLayout is added to it in turn,
     * and a FrameLayout draws later children on top, so the newest layer covers the ones below it.
     */
    private FrameLayout baseFragmentLayout = null;
    /**
     * Loading area of layer 1. It holds the spinner until the first reply, then the swipe-refresh
     * list.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    /**
     * Loading area of layer 2, used the same way as the layer 1 area.
     */
    private RelativeLayout baseLodingContentRelativeLayout = null;
    /**
     * Loading area of layer 3, which holds the WebView.
     */
    private RelativeLayout baseLodingWebviewRelativeLayout = null;

    /**
     * Boards parsed from the main-page reply, in ascending Sort order.
     */
    private List<NPBoardData> npBoardDataList = null;
    /**
     * Entries parsed from the latest second-page reply.
     */
    private List<NPBoardData> npBoardContentDataList = null;

    /**
     * One client shared by the mail-check and board listeners; whichever create method runs first
     * builds it.
     */
    private ToolListHttpClient toollistHttpclient;

    /**
     * Spinner shared by layers 1 and 2. refreshView nulls it after removing it, so the next
     * initFragmentUI call creates a new one.
     */
    private ProgressBar progressBar = null;

    private WebView mWebView = null;

    private NPToolCustomDialog npToolCustomDialog = null;

    /**
     * Taken from the fragment arguments; they stay 0 if no arguments were given.
     */
    private int bannerWidth, bannerHeight;
    /**
     * Value 2 derives most sizes from bannerHeight and value 1 from bannerWidth; any other value
     * leaves several layout params null.
     */
    private int npToolListOrientation;

    private String contentTitle = "";
    private String boardTitle = "";

    /**
     * Layer now on top: 1, 2 or 3, and -1 until the UI is first built. The back button and the
     * swipe listeners read it when they fire.
     */
    private int currentBoardLayer = -1;
    /**
     * List layer (1 or 2) that opened the current WebView. Back returns to it, and it picks which
     * index the WebView URL is read with.
     */
    private int prevBoardLayer = -1;

    /**
     * Set by a swipe gesture. It tells the parse handlers to tear down the old list rather than
     * remove a spinner, and refreshView clears it.
     */
    private boolean isRefresh = false;

    //一般
    private RelativeLayout baseRelativeLayout = null;
    //第二層
    private RelativeLayout baseContentRelativeLayout = null;
    //第三層
    private RelativeLayout baseWebViewRelativeLayout = null;

    /**
     * Row container of layer 1. setChildClickable(false) blocks further row taps while a dialog or
     * a higher layer is open, and true re-enables them.
     */
    private NPChildClickableLinearLayout firstBoardContentLinearLayout = null;
    /**
     * Row container of layer 2, blocked and re-enabled the same way.
     */
    private NPChildClickableLinearLayout secondBoardContentLinearLayout = null;

    /**
     * Position of the last row tapped in layer 1, used as an index into that list.
     */
    private int boardIndex = -1;
    /**
     * Position of the last row tapped in layer 2.
     */
    private int boardIndexSecond = -1;
    /**
     * Server board index of the page shown in layer 2, sent again when that layer is refreshed.
     */
    private int contentPageIndex = -1;

    /**
     * List currently shown. Row clicks and the WebView URL lookup index it by position, so it is
     * reassigned each time a list layer is drawn and when back returns to layer 1.
     */
    private List<NPBoardData> npBoardContentData = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    private SwipeRefreshLayout swipeRefreshContentLayout = null;

    /**
     * From API 23 the framework delivers the Context form, and only an Activity context is kept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            mAct = (Activity) context;
        }
    }

    /**
     * Below API 23 only this form exists, so it sets mAct there; the version check avoids a second
     * assignment on newer levels, where both callbacks run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAct = activity;
        }
    }

    /**
     * Reads the banner size, the orientation mode and the title under the key 9sGroup. With no
     * arguments the sizes stay 0 and boardTitle stays "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            bannerWidth = getArguments().getInt("bannerWidth");
            bannerHeight = getArguments().getInt("bannerHeight");

            npToolListOrientation = getArguments().getInt("npToolListOrientation");

            boardTitle = getArguments().getString("9sGroup");
        }
    }

    /**
     * The listeners are registered before the request is sent so that the reply has a handler. The
     * returned frame shows a spinner, and the list is drawn once the reply is parsed. A reply
     * handled before initFragmentUI has built the layer 1 loading area is parsed but not drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createMailIsReadHttpClient();
        createBoardHttpClient();
        aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
        return initFragmentUI(1);
    }

    /**
     * Index is -1 for the main page and the server board index for a second page; the last
     * argument is always empty.
     */
    private void aldaTiaToollistApiConnection(ToolListCommandType type, int index) {
        toollistHttpclient.toolListHttpConnection(mAct, type, index, "");
    }

    /**
     * Creates the shared client if needed, attaches the mail-check listener, then requests the
     * data. Result code 1 stores the read count; -99 is ignored, and any other code is only
     * logged.
     */
    public void createMailIsReadHttpClient()
    {
        if(toollistHttpclient == null)
        {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setMailIsCheckHttpListener(new ToolListHttpClient.OnMailIsCheckListener(){
            public void onEvent(int resultCode, String msg, String jsonData, int commandCode)
            {
                switch (resultCode) {
                    case -99:
                        break;
                    case 1:
                        processMailIsCheckJsonData(jsonData, commandCode);
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                        break;
                }

            }
        });

        toollistHttpclient.getMailIsCheckData();
    }

    /**
     * Takes isRead from the first element of the ResultObj array and writes it to the static
     * NPToolListActivity.isRead. For example, a reply whose ResultObj is [{"isRead":"3"}] stores
     * "3". Malformed JSON or an empty array is logged and leaves the old value in place.
     */
    private static void processMailIsCheckJsonData(String jsonData, int commandCode)
    {
        try{
            JSONObject jsonObject = new JSONObject(jsonData);

            JSONArray resultOBJ = jsonObject.getJSONArray("ResultObj");

            String isRead = resultOBJ.getJSONObject(0).getString("isRead");

            NPToolListActivity.isRead = isRead;

            Log.i("ToolClient", "isRead num = " + NPToolListActivity.isRead);
        }
        catch(Exception e)
        {
            Log.d("ToolClient", e.toString());
        }

    }

    /**
     * Attaches the board listener and routes code-1 replies by command code: main-page data goes
     * to layer 1 and second-page data to layer 2. It does not send a request itself.
     */
    private void createBoardHttpClient()
    {
        if(toollistHttpclient == null)
        {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setBoardHttpListener(new ToolListHttpClient.OnBoardHttpListener(){
            public void onEvent(int resultCode, String msg, String jsonData, int commandCode)
            {
                switch (resultCode) {
                    case 1:
                        if(commandCode == ToolListCommandType.GetAnnouncementListMainPage.getIntValue())
                        {
                            // The raw main-page reply is also stored locally before it is parsed.
                            LocalData.savetestjson(mAct, jsonData);
                            processBoardJsonData(jsonData, commandCode);
                        }
                        else if(commandCode == ToolListCommandType.GetAnnouncementListSecondPage.getIntValue())
                        {
                            processBoardContentJsonData(jsonData, commandCode);
                        }
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                        // A failed reply during a pull-to-refresh stops both refresh spinners and
                        // clears the flag, so the existing list stays as it was.
                        if(isRefresh)
                        {
                            isRefresh = false;
                            if(swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if(swipeRefreshContentLayout != null) {
                                swipeRefreshContentLayout.setRefreshing(false);
                            }
                        }
                        break;
                }

            }
        });
    }

    /**
     * Rebuilds the board list from scratch. The numeric fields arrive as strings and go through
     * Integer.parseInt, and LogDate is checked before Data is read. A parse failure is logged, and
     * any boards added before it are still drawn, unsorted; if LogDate itself fails, the list is
     * empty.
     */
    private void processBoardJsonData(String jsonData, int commandCode)
    {
        npBoardDataList = null;
        npBoardDataList = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(jsonData);

            checkUpdateLogdate(Integer.parseInt(jsonObject.getString("LogDate")));

            JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));

            for(int i = 0; i < jsonArray.length(); i++)
            {
                NPBoardData npBoardData =  new NPBoardData();
                npBoardData.setBoardIndex(Integer.parseInt(jsonArray.getJSONObject(i).getString("Index")));
                npBoardData.setBoardTitle(jsonArray.getJSONObject(i).getString("Title"));
                npBoardData.setBoardType(jsonArray.getJSONObject(i).getString("Type"));
                npBoardData.setBoardNewPost(Integer.parseInt(jsonArray.getJSONObject(i).getString("NewPost")));
                npBoardData.setBoardUrl(jsonArray.getJSONObject(i).getString("Url"));
                npBoardData.setBoardSort(Integer.parseInt(jsonArray.getJSONObject(i).getString("Sort")));

                npBoardDataList.add(npBoardData);
            }

            // Ascending by Sort: rows with Sort 3, 1, 2 are shown in the order 1, 2, 3.
            Collections.sort(npBoardDataList, new Comparator<NPBoardData>() {
                @Override
                public int compare(NPBoardData first, NPBoardData second) {
                    return first.getBoardSort() - second.getBoardSort();
                }
            });

        }
        catch(Exception e)
        {
            Log.d(TAG, "Exception");
            Log.i(TAG, e.toString());
        }

        // No layer 1 loading area means the view is not built or was destroyed. The parsed list is
        // kept, but nothing is drawn.
        if(baseLodingRelativeLayout == null)
        {
            return;
        }

        // On a refresh, the old swipe layout and its rows are dropped so that refreshView builds
        // new ones. On a first load, refreshView removes the spinner instead.
        if(isRefresh)
        {
            Log.d(TAG, "setRefreshing(false)");
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.removeAllViews();
            swipeRefreshLayout = null;
            baseLodingRelativeLayout.removeAllViews();
        }

        refreshView(1);
    }

    /**
     * Same flow as the layer 1 parser, but it reads the numbers with getInt, reads no Sort field
     * and stores to the layer 2 list. The reply is drawn into layer 2.
     */
    private void processBoardContentJsonData(String jsonData, int commandCode)
    {
        npBoardContentDataList = null;
        npBoardContentDataList = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(jsonData);

            checkUpdateLogdate(jsonObject.getInt("LogDate"));

            JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));

            for(int i = 0; i < jsonArray.length(); i++)
            {
                NPBoardData npBoardData =  new NPBoardData();
                npBoardData.setBoardIndex(jsonArray.getJSONObject(i).getInt("Index"));
                npBoardData.setBoardTitle(jsonArray.getJSONObject(i).getString("Title"));
                npBoardData.setBoardType(jsonArray.getJSONObject(i).getString("Type"));
                npBoardData.setBoardNewPost(jsonArray.getJSONObject(i).getInt("NewPost"));
                npBoardData.setBoardUrl(jsonArray.getJSONObject(i).getString("Url"));

                npBoardContentDataList.add(npBoardData);
            }

            Collections.sort(npBoardContentDataList, new Comparator<NPBoardData>() {
                @Override
                public int compare(NPBoardData first, NPBoardData second) {
                    return first.getBoardSort() - second.getBoardSort();
                }
            });
        }
        catch(Exception e)
        {
            Log.d(TAG, "Exception");
            Log.i(TAG, e.toString());
        }

        // Layer 2 is not on screen, for example after back was pressed before the reply came, so
        // nothing is drawn.
        if(baseLodingContentRelativeLayout == null)
        {
            return;
        }

        // A refresh of layer 2 drops its old swipe layout and rows before refreshView rebuilds
        // them.
        if(isRefresh)
        {
            swipeRefreshContentLayout.setRefreshing(false);
            swipeRefreshContentLayout.removeAllViews();
            swipeRefreshContentLayout = null;
            baseLodingContentRelativeLayout.removeAllViews();
        }

        refreshView(2);
    }


    /**
     * Stacks the frame for one layer onto baseFragmentLayout. The frame has a centred vertical
     * column, a title bar (with a back button on layers 2 and 3), a divider line and a weighted
     * loading area. Layer 3 also creates the WebView and loads the entry URL, while layers 1 and 2
     * get the spinner. It returns the root frame, which only onCreateView uses.
     */
    private View initFragmentUI(int boardLayer) {

        Log.d(TAG, "currentBoardLayer = " + boardLayer);
        currentBoardLayer = boardLayer;

        // The root frame is sized to the banner only when layer 1 is built; the later layers reuse
        // it as it is.
        if(currentBoardLayer == 1) {
            if(baseFragmentLayout == null)
            {
                baseFragmentLayout = new FrameLayout(mAct);
            }
            FrameLayout.LayoutParams fragmentLayoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
            baseFragmentLayout.setLayoutParams(fragmentLayoutParams);
        }

        if(boardLayer == 1) {
            if(baseRelativeLayout == null)
            {
                baseRelativeLayout = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            baseRelativeLayout.setLayoutParams(baseLayoutParams);
            baseRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));
            baseFragmentLayout.addView(baseRelativeLayout);
        }
        else if(boardLayer == 2)
        {
            if(baseContentRelativeLayout == null)
            {
                baseContentRelativeLayout = new RelativeLayout(mAct);
            }
            // A new id is generated each time this layer is stacked.
            baseContentRelativeLayout.setId(View.generateViewId());
            RelativeLayout.LayoutParams baseContentLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            baseContentRelativeLayout.setLayoutParams(baseContentLayoutParams);
            baseContentRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));

            baseFragmentLayout.addView(baseContentRelativeLayout);
        }
        else if(boardLayer == 3)
        {
            if(baseWebViewRelativeLayout == null)
            {
                baseWebViewRelativeLayout = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseWebViewLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            baseWebViewRelativeLayout.setLayoutParams(baseWebViewLayoutParams);
            baseWebViewRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));

            baseFragmentLayout.addView(baseWebViewRelativeLayout);
        }

        LinearLayout linearLayout = new LinearLayout(mAct);
        // The column is nine tenths of the banner width and centred. For example, a bannerWidth of
        // 1000 gives 1000 - 100 = 900 px.
        RelativeLayout.LayoutParams llLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth /10, bannerHeight);
        llLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(llLayoutParams);
        linearLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        if (boardLayer == 1)
        {
            baseRelativeLayout.addView(linearLayout);
        }
        else if(boardLayer == 2)
        {
            baseContentRelativeLayout.addView(linearLayout);
        }
        else if(boardLayer == 3)
        {
            baseWebViewRelativeLayout.addView(linearLayout);
        }

        RelativeLayout titleLayout = new RelativeLayout(mAct);
        titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));
        RelativeLayout.LayoutParams titleLayoutParams = null;
        // The title bar is 2/11 of the dimension chosen by orientation. For example, bannerHeight
        // 700 in mode 2 gives 1400 / 11 = 127 px.
        if(npToolListOrientation == 2)
        {
            titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
        }
        else if(npToolListOrientation == 1)
        {
            titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
        }
        titleLayout.setLayoutParams(titleLayoutParams);

        linearLayout.addView(titleLayout);

        // The back button is added only on layers 2 and 3; layer 1 has no way back inside this
        // fragment.
        if(boardLayer == 2 || boardLayer == 3)
        {
            ImageButton imgBtn = new ImageButton(mAct);
            imgBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
            RelativeLayout.LayoutParams imgBtnLayoutParams = null;
            if(npToolListOrientation == 2)
            {
                // The button is a square of 2/23 of the chosen dimension, for example 1400 / 23 =
                // 60 px when bannerHeight is 700.
                imgBtnLayoutParams = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
            }
            else if(npToolListOrientation == 1)
            {
                imgBtnLayoutParams = new RelativeLayout.LayoutParams(bannerWidth * 2 / 23, bannerWidth * 2 / 23);
            }

            imgBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgBtnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imgBtn.setLayoutParams(imgBtnLayoutParams);
            // Acts on the layer on top when tapped, not on the layer the button was built for.
            // From layer 2 it re-enables the layer 1 rows, pops the content frame and points
            // npBoardContentData back at the board list. A next page opened from layer 2 replaces
            // that frame, so leaving layer 2 always lands on layer 1. From layer 3 it re-enables
            // the opener's rows, pops the WebView frame and destroys the WebView.
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentBoardLayer == 2)
                    {
                        firstBoardContentLinearLayout.setChildClickable(true);
                        if(baseContentRelativeLayout != null)
                        {
                            baseFragmentLayout.removeView(baseContentRelativeLayout);
                            if(baseContentRelativeLayout != null) {
                                // 將目前介面上的物件 remove 清空。
                                baseContentRelativeLayout.removeAllViews();
                                baseContentRelativeLayout = null;
                            }
                            if(baseLodingContentRelativeLayout != null) {
                                baseLodingContentRelativeLayout.removeAllViews();
                                baseLodingContentRelativeLayout = null;
                            }
                            if(swipeRefreshContentLayout != null) {
                                swipeRefreshContentLayout.removeAllViews();
                                swipeRefreshContentLayout = null;
                            }
                        }
                        npBoardContentData = npBoardDataList;
                        currentBoardLayer = 1;
                    }
                    else if(currentBoardLayer == 3)
                    {
                        if(prevBoardLayer == 1)
                        {
                            firstBoardContentLinearLayout.setChildClickable(true);
                        }
                        else if(prevBoardLayer == 2)
                        {
                            secondBoardContentLinearLayout.setChildClickable(true);
                        }

                        if(baseWebViewRelativeLayout != null)
                        {
                            baseFragmentLayout.removeView(baseWebViewRelativeLayout);
                            if(baseWebViewRelativeLayout != null) {
                                // 將目前介面上的物件 remove 清空。
                                baseWebViewRelativeLayout.removeAllViews();
                                baseWebViewRelativeLayout = null;
                            }

                            if(baseLodingWebviewRelativeLayout != null) {
                                // 將目前介面上的物件 remove 清空。
                                baseLodingWebviewRelativeLayout.removeAllViews();
                                baseLodingWebviewRelativeLayout = null;
                            }

                            if(mWebView != null) {
                                try {
                                    // onPause is invoked through reflection. Any exception is only
                                    // logged, and the teardown goes on.
                                    Class.forName("android.webkit.WebView")
                                            .getMethod("onPause", (Class[]) null)
                                            .invoke(mWebView, (Object[]) null);

                                } catch (Exception e) {
                                    Log.i(TAG, e.toString());
                                }

                                // removeAllViews above has already detached the WebView, so
                                // destroy runs on a view outside the hierarchy, and mWebView is
                                // nulled so the next layer 3 creates a new one.
                                mWebView.destroy();
                                mWebView = null;
                            }
                        }
                        currentBoardLayer = prevBoardLayer;
                    }
                }
            });

            titleLayout.addView(imgBtn);
        }

        // Single line, cut with an ellipsis at two thirds of bannerWidth; both orientations use
        // the width.
        TextView titleTextView = new TextView(mAct);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        if(npToolListOrientation == 2)
        {
            titleTextView.setMaxWidth((bannerWidth) * 2 / 3);
        }
        else if(npToolListOrientation == 1)
        {
            titleTextView.setMaxWidth((bannerWidth) * 2 / 3);
        }
        // The initial size of 53 is replaced below by the pixel size that adjustTvTextHeightSize
        // returns. It is given the boardTitle text and a target height of one eleventh of the
        // chosen dimension, for example 700 / 11 = 63 px.
        titleTextView.setTextSize(53);

        float titleTextViewTextSize = 0;
        if(npToolListOrientation == 2)
        {
            titleTextViewTextSize = NPToolUtils.adjustTvTextHeightSize(titleTextView, bannerHeight / 11, boardTitle);
        }
        else if(npToolListOrientation == 1)
        {
            titleTextViewTextSize = NPToolUtils.adjustTvTextHeightSize(titleTextView, bannerWidth / 11, boardTitle);
        }

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextViewTextSize);

        // Layer 1 shows the group title from the arguments; deeper layers show the title of the
        // row that opened them.
        if(boardLayer == 1)
            titleTextView.setText(boardTitle);
        else if(boardLayer == 2 || boardLayer == 3)
            titleTextView.setText(contentTitle);

        titleTextView.setTextColor(Color.parseColor("#BEBEBE"));
        RelativeLayout.LayoutParams titleTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextView.setLayoutParams(titleTextViewLayoutParams);

        titleLayout.addView(titleTextView);

        View titleViewLine = new View(mAct);
        // Line thickness is bannerHeight / 200 in both modes, for example 3 px at 700. Below a
        // height of 200 it rounds down to 0.
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight / 200);
        titleViewLine.setBackgroundColor(Color.parseColor("#9D9D9D"));
        titleViewLine.setLayoutParams(titleViewParams);
        linearLayout.addView(titleViewLine);

        // Weight 1 makes the loading area fill the height left under the title bar and the line.
        if(boardLayer == 1)
        {
            if(baseLodingRelativeLayout == null)
            {
                baseLodingRelativeLayout = new RelativeLayout(mAct);
            }
            LinearLayout.LayoutParams lodingRelativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lodingRelativeLayoutParams.weight = 1;
            baseLodingRelativeLayout.setLayoutParams(lodingRelativeLayoutParams);
            linearLayout.addView(baseLodingRelativeLayout);
        }
        else if(boardLayer == 2)
        {
            if(baseLodingContentRelativeLayout == null)
            {
                baseLodingContentRelativeLayout = new RelativeLayout(mAct);
            }
            LinearLayout.LayoutParams lodingContentRelativeLayoutsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lodingContentRelativeLayoutsParams.weight = 1;
            baseLodingContentRelativeLayout.setLayoutParams(lodingContentRelativeLayoutsParams);
            linearLayout.addView(baseLodingContentRelativeLayout);
        }
        else if(boardLayer == 3)
        {
            if(baseLodingWebviewRelativeLayout == null)
            {
                baseLodingWebviewRelativeLayout = new RelativeLayout(mAct);
            }
            LinearLayout.LayoutParams lodingWebviewRelativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lodingWebviewRelativeLayoutParams.weight = 1;
            baseLodingWebviewRelativeLayout.setLayoutParams(lodingWebviewRelativeLayoutParams);
            linearLayout.addView(baseLodingWebviewRelativeLayout);

            // An existing WebView is reused; the back button and onDestroyView null it after
            // destroy.
            if(mWebView == null)
            {
                mWebView = new WebView(mAct);
            }

            // On API 24 and above the language setting is applied before the WebView loads its
            // page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NPToolUtils.settingToolListLanguage(mAct);
            }

            mWebView.setId(View.generateViewId());
            RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(webViewLayoutParams);

            // 啟用支援 Javascript
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            // A wide viewport lets the page's viewport meta tag set the layout width.
            webSettings.setUseWideViewPort(true);

            mWebView.requestFocus();  //取得焦點

            // Link handling is routed through the shared client below.
            mWebView.setWebViewClient(webViewClient);

            Log.d(TAG, "boardIndex = " + boardIndex);
            Log.d(TAG, "npBoardContentData.size = " + npBoardContentData.size());

            // The URL is read from npBoardContentData, which still holds the opener's list.
            // boardIndex is the position within it for layer 1 and boardIndexSecond for layer 2.
            if(prevBoardLayer == 1) {
                mWebView.loadUrl(npBoardContentData.get(boardIndex).getBoardUrl());
            }
            else if(prevBoardLayer == 2) {
                mWebView.loadUrl(npBoardContentData.get(boardIndexSecond).getBoardUrl());
            }
            baseLodingWebviewRelativeLayout.addView(mWebView);
        }

        // The WebView layer gets no spinner. The spinner gets a fresh id so that refreshView can
        // find it with findViewById in the loading area.
        if (currentBoardLayer != 3) {
            if (progressBar == null) {
                progressBar = new ProgressBar(mAct);
                Log.d(TAG, "new ProgressBar(mAct)");

            }
            progressBar.setId(View.generateViewId());
            RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(progressBarLayoutParams);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));


            if (currentBoardLayer == 1)
                baseLodingRelativeLayout.addView(progressBar);
            else if (currentBoardLayer == 2)
                baseLodingContentRelativeLayout.addView(progressBar);
        }
        return baseFragmentLayout;
    }

    /**
     * Turns a list layer's loading area into a pull-to-refresh list. It removes the spinner on a
     * first load, attaches a SwipeRefreshLayout whose gesture re-requests the data, and adds one
     * row per entry of npBoardContentData. Each row is tagged with its position, and its click
     * handler reads that tag back.
     */
    private void refreshView(final int boardLayer)
    {
        currentBoardLayer = boardLayer;
        Log.d(TAG, "boardLayer = " + boardLayer);
        if(boardLayer == 1)
        {
            // isRefresh is tested first, so during a refresh the spinner, nulled after the first
            // load, is never dereferenced.
            if(!isRefresh && (baseLodingRelativeLayout.findViewById(progressBar.getId()) != null))
            {
                baseLodingRelativeLayout.removeView(progressBar);
                progressBar = null;
            }
            // The parse handler has already removed the old views for a refresh, so the flag can
            // be reset here.
            isRefresh = false;

            if(swipeRefreshLayout == null) {
                swipeRefreshLayout = new SwipeRefreshLayout(mAct);
            }
            LinearLayout.LayoutParams swipeRefreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            swipeRefreshLayoutParams.weight = 1;
            swipeRefreshLayout.setLayoutParams(swipeRefreshLayoutParams);
            // The listener checks currentBoardLayer when the gesture fires. Layer 1 refreshes the
            // main page, and layer 2 requests the server index of the board tapped in layer 1.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefresh = true;
                    if(currentBoardLayer == 1) {
                        aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
                    }
                    else if(currentBoardLayer == 2)
                    {
                        aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardDataList.get(boardIndex).getBoardIndex());
                    }
                }
            });
            baseLodingRelativeLayout.addView(swipeRefreshLayout);
        }
        else if(boardLayer == 2) {
            if(!isRefresh && (baseLodingContentRelativeLayout.findViewById(progressBar.getId()) != null))
            {
                baseLodingContentRelativeLayout.removeView(progressBar);
                progressBar = null;
            }
            isRefresh = false;

            if(swipeRefreshContentLayout == null)
            {
                swipeRefreshContentLayout = new SwipeRefreshLayout(mAct);
            }
            LinearLayout.LayoutParams swipeRefreshContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            swipeRefreshContentLayoutParams.weight = 1;
            swipeRefreshContentLayout.setLayoutParams(swipeRefreshContentLayoutParams);
            // The layer 2 branch re-requests contentPageIndex. After a next page opened from layer
            // 2, this is the page actually shown rather than the board tapped in layer 1.
            swipeRefreshContentLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefresh = true;
                    if (currentBoardLayer == 1) {
                        aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
                    } else if (currentBoardLayer == 2) {
                        Log.d(TAG, "npBoardDataList = " + npBoardDataList.size());
                        Log.d(TAG, "boardIndex = " + boardIndex);
                        aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, contentPageIndex);
                    }
                }
            });
            baseLodingContentRelativeLayout.addView(swipeRefreshContentLayout);
        }

        // The scroll view is the single child of the swipe layout, which the pull gesture needs to
        // detect scrolling.
        ScrollView sv = new ScrollView(mAct);
        sv.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(scrollViewParams);

        Log.d(TAG, "boardLayer = " + boardLayer);

        if(boardLayer == 1) {
            swipeRefreshLayout.addView(sv);
        }
        else if(boardLayer == 2) {
            swipeRefreshContentLayout.addView(sv);
        }

        if(boardLayer == 1) {
            // A new row container is built on each draw; the old one went away with the old swipe
            // layout.
            firstBoardContentLinearLayout = null;
            firstBoardContentLinearLayout = new NPChildClickableLinearLayout(mAct);
            firstBoardContentLinearLayout.setShowDividers(NPChildClickableLinearLayout.SHOW_DIVIDER_MIDDLE);
            firstBoardContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
            firstBoardContentLinearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            firstBoardContentLinearLayout.setLayoutParams(baseLayoutParams);
            sv.addView(firstBoardContentLinearLayout);
        }
        else if(boardLayer == 2)
        {
            secondBoardContentLinearLayout = null;
            secondBoardContentLinearLayout = new NPChildClickableLinearLayout(mAct);
            secondBoardContentLinearLayout.setShowDividers(NPChildClickableLinearLayout.SHOW_DIVIDER_MIDDLE);
            secondBoardContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
            secondBoardContentLinearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            secondBoardContentLinearLayout.setLayoutParams(baseLayoutParams);
            sv.addView(secondBoardContentLinearLayout);
        }

        // This TextView is only measured, never added to the screen. Only its font height is
        // measured, so every row shares one font size and an empty list needs no entry 0, for
        // example a row text height of bannerHeight / 14 = 50 px when bannerHeight is 700.
        TextView testTv = new TextView(mAct);
        testTv.setTextSize(50);
        float testTvTextSize = 0;

        if(npToolListOrientation == 2)
        {
            testTvTextSize = NPToolUtils.adjustTvTextHeightSize(testTv, bannerHeight / 14, "");
        }
        else if(npToolListOrientation == 1)
        {
            testTvTextSize = NPToolUtils.adjustTvTextHeightSize(testTv, bannerWidth / 14, "");
        }

        // Selects the list drawn by this layer. The row tags are positions in this list, and later
        // clicks read it through the field.
        npBoardContentData = null;
        if(boardLayer == 1)
        {
            npBoardContentData = npBoardDataList;
        }
        else if(boardLayer == 2)
        {
            npBoardContentData = npBoardContentDataList;
        }

        // Tags run 0, 1, 2 in list order, so the third row carries tag 2 and a click on it reads
        // npBoardContentData.get(2).
        int count = 0;
        for(final NPBoardData npBoardData : npBoardContentData)
        {
            LinearLayout llBoardContentLayout = new LinearLayout(mAct);

            llBoardContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            llBoardContentLayout.setGravity(Gravity.CENTER_VERTICAL);
            llBoardContentLayout.setClickable(true);
            //Normal Click
            llBoardContentLayout.setTag(count++);
            // Blocks further taps on this layer and records the position, then branches on the
            // entry's Type, compared case-insensitively: Browser opens a confirm dialog, Webview
            // stacks layer 3 and Nextpage stacks a new layer 2.
            llBoardContentLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "boardLayer = " + boardLayer);
                            if(boardLayer == 1)
                            {
                                firstBoardContentLinearLayout.setChildClickable(false);
                            }
                            else if(boardLayer == 2)
                            {
                                secondBoardContentLinearLayout.setChildClickable(false);
                            }
                            final int index = (Integer)v.getTag();

                            if(boardLayer == 1) {

                                Log.d(TAG, "1--boardIndex = " + boardIndex);
                                boardIndex = index;
                                // Only layer 1 taps are logged as an event, with the board's
                                // title.
                                eventTrackBoard(npBoardContentData.get(index).getBoardTitle(), "Board");
                            }
                            if(boardLayer == 2)
                            {
                                Log.d(TAG, "2--boardIndex = " + boardIndex);
                                boardIndexSecond = index;
                            }

                            Log.d(TAG, "Type : " + npBoardContentData.get(index).getBoardType());
                            // The dialog cannot be cancelled, so its two buttons are the only way
                            // out, and both re-enable this layer's rows.
                            if (npBoardContentData.get(index).getBoardType().compareToIgnoreCase("Browser") == 0) {

                                final NPDialogFragment npDialogFragment = new NPDialogFragment();
                                Bundle b = new Bundle();
                                b.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
                                b.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
                                b.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
                                final String finalUrl = npBoardContentData.get(index).getBoardUrl();
                                b.putString("url", finalUrl);
                                npDialogFragment.setArguments(b);
                                npDialogFragment.setCancelable(false);

                                npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        npDialogFragment.dismiss();
                                        if(boardLayer == 1)
                                        {
                                            if(firstBoardContentLinearLayout != null) {
                                                firstBoardContentLinearLayout.setChildClickable(true);
                                            }
                                        }
                                        else if(boardLayer == 2)
                                        {
                                            if(secondBoardContentLinearLayout != null) {
                                                secondBoardContentLinearLayout.setChildClickable(true);
                                            }
                                        }
                                    }
                                });

                                npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = npBoardContentData.get(index).getBoardUrl();
                                        if(!npBoardContentData.get(index).getBoardUrl().contains("http"))
                                        {
                                            url = "http://" + npBoardContentData.get(index).getBoardUrl();
                                        }
                                        else
                                        {
                                            url = npBoardContentData.get(index).getBoardUrl();
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(intent);
                                        npDialogFragment.dismiss();
                                        if(boardLayer == 1)
                                        {
                                            firstBoardContentLinearLayout.setChildClickable(true);
                                        }
                                        else if(boardLayer == 2)
                                        {
                                            secondBoardContentLinearLayout.setChildClickable(true);
                                        }
                                    }
                                });

                                // Shown through the activity's fragment manager with the tag
                                // "TAG".
                                npDialogFragment.show(mAct.getFragmentManager(), "TAG");
                            }
                            else if (npBoardContentData.get(index).getBoardType().compareToIgnoreCase("Webview") == 0) {
                                // Records the opening layer and the title, then stacks layer 3.
                                // The rows stay blocked until back is pressed.
                                if(boardLayer == 1 || boardLayer == 2) {
                                    prevBoardLayer = boardLayer;
                                    contentTitle = npBoardContentData.get(index).getBoardTitle();

                                    Log.d(TAG, "Url : " + npBoardContentData.get(index).getBoardUrl());
                                    initFragmentUI(3);
                                }
                            }
                            else if (npBoardContentData.get(index).getBoardType().compareToIgnoreCase("Nextpage") == 0) {

                                // Stacks a layer 2 frame with a spinner and then requests the
                                // page; processBoardContentJsonData draws the reply into that
                                // frame.
                                if(boardLayer == 1 || boardLayer == 2)
                                {
                                    contentTitle = npBoardContentData.get(index).getBoardTitle();
                                    // A next page opened from the second layer takes that layer's
                                    // place, so its frame is dropped first and built anew.
                                    if(boardLayer == 2)
                                    {
                                        baseFragmentLayout.removeView(baseContentRelativeLayout);
                                        baseContentRelativeLayout = null;
                                        baseLodingContentRelativeLayout = null;
                                        swipeRefreshContentLayout = null;
                                    }
                                    initFragmentUI(2);
                                    // Stored before the request so that a later pull-to-refresh on
                                    // this page asks for the same server index.
                                    contentPageIndex = npBoardContentData.get(index).getBoardIndex();
                                    aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardContentData.get(index).getBoardIndex());
                                }
                            }
                        }
                    }
            );

            // Rows take 20 px side margins and vertical padding of 1/48 of the dimension opposite
            // to the one used elsewhere. For example, bannerWidth 1200 in mode 2 gives 25 px.
            LinearLayout.LayoutParams mLayoutParams = null;

            if(npToolListOrientation == 2)
            {
                mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llBoardContentLayout.setPadding(0, bannerWidth/48, 0, bannerWidth/48);
            }
            else if(npToolListOrientation == 1)
            {
                mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llBoardContentLayout.setPadding(0, bannerHeight/48, 0, bannerHeight/48);
            }
            mLayoutParams.setMargins(20, 0, 20, 0);

            llBoardContentLayout.setLayoutParams(mLayoutParams);

            // A NewPost value of 1 adds a square badge of 1/17 of the chosen dimension, for
            // example 700 / 17 = 41 px, before the title.
            if(npBoardData.getBoardNewPost() == 1)
            {
                ImageView newImageView = new ImageView(mAct);
                LinearLayout.LayoutParams newImageLayoutParams = null;

                if(npToolListOrientation == 2)
                {
                    newImageLayoutParams = new LinearLayout.LayoutParams(bannerHeight / 17, bannerHeight / 17);
                }
                else if(npToolListOrientation == 1)
                {
                    newImageLayoutParams = new LinearLayout.LayoutParams(bannerWidth / 17, bannerWidth / 17);
                }
                newImageLayoutParams.setMargins(0, 0, 15, 0);
                newImageView.setLayoutParams(newImageLayoutParams);

                newImageView.setImageBitmap(BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "new_bg")));
                llBoardContentLayout.addView(newImageView);
            }

            // Every row title uses the one size measured above and is cut at two thirds of
            // bannerWidth.
            TextView btnTv = new TextView(mAct);
            btnTv.setSingleLine(true);
            btnTv.setEllipsize(TextUtils.TruncateAt.END);
            btnTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, testTvTextSize);
            if(npToolListOrientation == 2)
            {
                btnTv.setMaxWidth((bannerWidth) * 2 / 3);
            }
            else if(npToolListOrientation == 1)
            {
                btnTv.setMaxWidth((bannerWidth) * 2 / 3);
            }
            LinearLayout.LayoutParams btnTvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnTvLayoutParams.setMargins(0, 0, 20, 0);
            btnTv.setLayoutParams(btnTvLayoutParams);
            btnTv.setText(npBoardData.getBoardTitle());
            btnTv.setTextColor(Color.parseColor("#BEBEBE"));
            llBoardContentLayout.addView(btnTv);

            // Browser rows also get a door icon of 1/28 of the chosen dimension, for example 700 /
            // 28 = 25 px. The comparison ignores case, as the click handler's does.
            if(npBoardData.getBoardType().compareToIgnoreCase("browser") == 0)
            {
                Button btnDoor = new Button(mAct);

                btnDoor.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "door_open_out"));

                LinearLayout.LayoutParams btnDoorParams = null;

                if(npToolListOrientation == 2)
                {
                    btnDoorParams = new LinearLayout.LayoutParams(bannerHeight / 28, bannerHeight / 28);
                }
                else if(npToolListOrientation == 1)
                {
                    btnDoorParams = new LinearLayout.LayoutParams(bannerWidth / 28, bannerWidth / 28);
                }

                btnDoor.setLayoutParams(btnDoorParams);
                llBoardContentLayout.addView(btnDoor);
            }

            if(boardLayer == 1)
            {
                firstBoardContentLinearLayout.addView(llBoardContentLayout);
            }
            else if(boardLayer == 2)
            {
                secondBoardContentLinearLayout.addView(llBoardContentLayout);
            }
        }
    }

    /**
     * Shared by the WebView that initFragmentUI builds. Both URL overloads load the target in the
     * same view and return true, so links do not open another app. The page start and finish hooks
     * only call super.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在目前的 WebView 開啟連結。
            view.loadUrl(url);
            return true;
        }

        // API 24 and above call this request-based overload; older levels call the string form
        // above.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Pauses the WebView through reflection and drops the reference without destroying it or
     * removing it from the layout. The next layer 3 build then creates a new WebView.
     */
    public void refreshPage()
    {
        if(mWebView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(mWebView, (Object[]) null);

            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }

            mWebView = null;
        }
    }

    /**
     * Clears every view reference and both lists so that a later onCreateView rebuilds the whole
     * UI and requests the data again. The WebView, if any, is destroyed before its reference is
     * cleared.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        baseFragmentLayout.removeAllViews();
        baseLodingRelativeLayout.removeAllViews();

        baseFragmentLayout = null;
        baseRelativeLayout = null;
        baseContentRelativeLayout = null;
        baseWebViewRelativeLayout = null;
        baseLodingRelativeLayout = null;
        baseLodingContentRelativeLayout = null;
        baseLodingWebviewRelativeLayout = null;

        npBoardDataList = null;
        npBoardContentDataList= null;
        progressBar = null;
        npToolCustomDialog = null;
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView= null;
        swipeRefreshLayout = null;
        swipeRefreshContentLayout = null;

        firstBoardContentLinearLayout = null;
        secondBoardContentLinearLayout = null;
    }

    /**
     * Keeps the largest LogDate seen under NP9SGROUPLOGDATE in the stored JSON. For example, a
     * stored 105 becomes 110 after a reply of 110 but stays 105 after a reply of 100. It does
     * nothing while the stored value read with false is empty, and any parse or storage error is
     * only logged.
     */
    private void checkUpdateLogdate(int logdate)
    {

        if(!(LocalData.getToollistLogdate(mAct, false).equalsIgnoreCase("")))
        {
            try
            {
                JSONObject newlogDateJsonObj = new JSONObject(LocalData.getToollistLogdate(mAct, true));
                int newlogDate = Integer.valueOf(newlogDateJsonObj.getString("NP9SGROUPLOGDATE"));

                if(newlogDate < logdate)
                {
                    newlogDateJsonObj.put("NP9SGROUPLOGDATE", logdate);
                    LocalData.saveToollistLogdate(mAct, newlogDateJsonObj.toString());
                }
            }
            catch(Exception e)
            {
                Log.d(TAG, "Exception = " + e.toString());
            }
        }
    }

    /**
     * Sends the event EventFiveStarTrackBoard with the game uid, the app id, the tapped item and
     * its type; it is called for layer 1 row taps with the type "Board".
     */
    private void eventTrackBoard(String item, String type){

        Log.d(TAG, "eventTrackBoard start");

        AldaTiaEvent mAldaTiaEvent = new AldaTiaEvent(mAct);

        Bundle params = new Bundle();
        params.putString("gameuid",LocalData.getNPGameUid(mAct, true));
        params.putString("NPAPPID",AuthHttpClient.AppID);
        params.putString("Item",item);
        params.putString("Type",type);

        mAldaTiaEvent.logEvent("EventFiveStarTrackBoard", params);

        Log.d(TAG, "eventTrackBoard end");
    }
}
