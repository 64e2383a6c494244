/*
 * Shows a banner area for a tool list, fetched over one shared ToolListHttpClient and parsed into
 * NPBannerData entries. The entries are shown either as a swipeable pager with dot indicators
 * (layout type 2) or as a split layout with one large first image, an optional fast-login image
 * and a list (types 1, 3 and 4). onCreate reads the layout type from NPPlayGameSDK.memo and the
 * sizes from the arguments, then registers the HTTP listeners. onCreateView starts the banner
 * request and builds the views that processBannerJsonData fills. A tap opens a browser
 * confirmation, an in-fragment WebView or a pre-registration query, depending on its link type;
 * the static clickable gate and a loading overlay cover the pending state, and refreshPage and
 * onDestroyView tear these down.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPImgListAdapter;
import com.aldatia.toollist_three.tool.NPPagerAdapter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.view.NPPreRegistrationPage;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPBannerFragment extends Fragment {
    /**
     * Log tag shared by the fragment's own messages; other log calls use fixed tags of their own.
     */
    private static final String TAG = "ToollistBannerPage";
    /**
     * Host activity, set in onAttach. Every view, dialog, tracker and the HTTP client is built
     * with it, so nothing here may run before attachment.
     */
    private Activity mAct;
    private ViewPager viewPager = null;
    private NPPagerAdapter npPagerAdapter;
    private NPImgListAdapter npImgListAdapter;
    /**
     * Full-size overlay that holds progressBar. progressbar() adds it, and every place that clears
     * a non-null progressBar also removes this overlay.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    /**
     * The single in-fragment WebView used for link type 3. webviewcheck creates it lazily;
     * refreshPage and onDestroyView destroy it and set it back to null.
     */
    private WebView mWebView = null;
    /**
     * Extra windows that pages open through onCreateWindow, kept so removePopupWebViews can detach
     * and destroy each one.
     */
    private final List<WebView> popupWebViews = new ArrayList<WebView>();
    /**
     * Non-null exactly while the loading overlay is up, so every teardown path tests this field
     * before removing both the spinner and its overlay.
     */
    private ProgressBar progressBar = null;
    /**
     * Pager page now shown, updated by onPageSelected and read by the handler and by webviewcheck
     * in layout type 2. The split layouts never change it, so it stays 0 there.
     */
    private int currentItem = 0;
    private LinearLayout dotLinearLayout = null;
    private LinearLayout divideLinearLayout = null;
    private RelativeLayout firstpartPicsv = null;
    private LinearLayout secondpartPicsv = null;
    private ImageView firstpartPiciv = null;
    private ImageView secondpartPiciv = null;
    private ListView secondpartPiclv = null;
    /**
     * All banner sizes are derived from these two argument values. For example, a portrait 1080 by
     * 1920 area in type 1 gives each list image 1080 by 240, because 1920 * 0.125 = 240.
     */
    private int bannerWidth, bannerHeight;
    /**
     * Per the code's own comments, 2 is the landscape branch and 1 the portrait branch; for any
     * other value most size branches set nothing.
     */
    private int npToolListOrientation;
    /**
     * Filled by processBannerJsonData and sorted by index; this same list object is handed to the
     * pager or list adapter constructor and is read again by onPageSelected and webviewcheck.
     */
    private List<NPBannerData> npBannerDataList = null;
    /**
     * One client per fragment, created by whichever create method runs first; every listener below
     * is set on this one object.
     */
    private ToolListHttpClient toollistHttpclient;
    private RelativeLayout bannerFragmentLayout = null;
    private NPDialogFragment npDialogFragment = null;
    /**
     * Both stay -1 until the arguments arrive; they are passed to NPPreRegistrationPage as the
     * short and long sides of the banner.
     */
    private int bannershortside=-1;
    private int bannerlongside=-1;
    /**
     * Starts at 100. The pre-registration reply sets it to 1 on code 1 and to 0 on code -103, and
     * createBindingView receives the value.
     */
    private int bindsuccess = 100;
    private NPPreRegistrationPage npPreRegistrationPage = null;
    private View preRegistrationView = null;
    /**
     * 0 by default. 2 selects the pager layout; 1, 3 and 4 select the split layout, and 4 also
     * adds the fast-login image. Any other value builds only the background.
     */
    private int BanPicUItype = 0;
    private String weburl = "";
    private String listweburl = "";
    /**
     * Static, so the click gate is shared by every instance. It is set false when the first-part
     * image is tapped, and set back to true by the dialog buttons, by link type 2, by refreshPage,
     * by the pre-registration reply and at the end of initFragmentUI.
     */
    public static Boolean clickable = true;
    /**
     * Last pre-registration reply JSON. Because it is static, a later fragment instance still sees
     * the previous reply until a new one arrives.
     */
    private static String binddata = "";
    /**
     * These three first-part values are copied from entry 0 in server order, before the sort, and
     * are read by the first-part image's click handler.
     */
    private String firstparturl = null;
    private String firstpartPreAppID = "";
    public static String PreAppID = "";
    /**
     * PreAppID of the most recent pre-registration tap, handed to createBindingView when the reply
     * arrives.
     */
    private String mPreAppID = "";
    /**
     * Defaults to 2 so that a tap on the first image before any banner data arrives only re-opens
     * the click gate.
     */
    private int firstpartlinktype = 2;


    /**
     * Platform releases from API 23 call this overload; the cast is guarded because a non-Activity
     * context must leave mAct unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mAct = (Activity) context;
        }
    }
    /**
     * Older platforms call only this overload, while newer ones call both, so the version check
     * keeps mAct from being assigned twice on API 23 and above.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            mAct = activity;
        }
    }
    //切換viewPager到目前的頁面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message that reaches this handler moves the pager to currentItem. It is bound to
            // the looper of the thread that built the fragment.
            viewPager.setCurrentItem(currentItem);
        }
    };
    //viewpager的監聽
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            //被呼叫的時機是在搖晃viewpager圖片時會被呼叫，若是使用者有觸碰，state = 1，使用者鬆開手，state = 2，當viewpager圖片自動被移動，state = 0
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //被呼叫的時機是在搖晃viewpager圖片時會被呼叫，傳入目前所在的position
        }

        // Records the new page and redraws every dot, so exactly one dot is black. The loop reads
        // a dot view from each entry, which processBannerJsonData creates for every entry.
        @Override
        public void onPageSelected(int position) {
            //當viewpager圖片有被移動，換頁時會被呼叫，position為當下所在的位置
            currentItem = position;
            //當viewPager圖片換頁時，改變dot的狀態(顏色白變深，深變白)
            for (int i = 0; i < npBannerDataList.size(); i++) {
                // The index used in the black branch equals i, so this reads the same entry as the
                // white branch would.
                if (i == position) {
                    npBannerDataList.get(position).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_black"));
                } else {
                    npBannerDataList.get(i).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_white"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // memo is parsed only when it is non-null, non-empty and has no space. Every other case
        // falls back to type 0, which shows only the background.
        if (NPPlayGameSDK.memo != null && NPPlayGameSDK.memo.compareTo("") != 0 &&!(NPPlayGameSDK.memo.contains(" "))) {
            BanPicUItype = Integer.parseInt(NPPlayGameSDK.memo);
        } else {
            BanPicUItype = 0;
        }


        Log.d("memotest ", "memo = " + NPPlayGameSDK.memo);


        // Without arguments the sizes stay 0, the sides stay -1, and the orientation stays 0, so
        // the orientation-specific size branches do nothing.
        if (getArguments() != null) {
            bannerWidth = getArguments().getInt("bannerWidth");
            bannerHeight = getArguments().getInt("bannerHeight");
            npToolListOrientation = getArguments().getInt("npToolListOrientation");
            // In orientation 1 the width is the short side. For example, 1080 by 1920 gives short
            // 1080 and long 1920; any other orientation swaps the two.
            if (npToolListOrientation == 1) {
                bannershortside = bannerWidth;
                bannerlongside = bannerHeight;
            } else {
                bannershortside = bannerHeight;
                bannerlongside = bannerWidth;
            }

        }

        // Only the mail check sends a request here. The banner, member and pre-registration
        // methods just register listeners, and their requests are sent later by onCreateView and
        // by taps.
        createMailIsReadHttpClient();
        createBannerHttpClient();//需要新增資料在處理json
        createMemberHttpClient();//需要新增資料在處理json

        PreBind();//預註冊接口

    }

    /**
     * The banner request is sent before the views exist. processBannerJsonData returns early if
     * the view it fills is still null, so its reply needs the UI built by initFragmentUI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //進入toolListPage就呼叫banner去取資料
        aldaTiaToollistApiConnection(ToolListCommandType.GetToollistBanner);
        //回應UI inflater that inflates the view to display.
        return initFragmentUI();
    }

    //========================//newMailIsRead============================
    public void createMailIsReadHttpClient() {
        // Lazy creation repeats in each create method because any of them may run first.
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setMailIsCheckHttpListener(new ToolListHttpClient.OnMailIsCheckListener() {
            @Override
            public void onEvent(int resultCode, String resultKey, String jsonData, int commandType) {
                // Only code 1 is parsed. -99 is dropped silently and any other code is only
                // logged, so the stored read state stays unchanged on failure.
                switch (resultCode) {
                    case 1:
                        processMailIsCheckJsonData(jsonData, commandType);
                        break;
                    case -99:
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                }
            }
        });

        // The mail state request is sent at once, unlike the banner and member setups, which wait
        // for a later call.
        toollistHttpclient.getMailIsCheckData();
    }



    /**
     * Stores the isRead text of the first ResultObj element in the static
     * NPToolListActivity.isRead. A missing key or malformed JSON is logged and leaves the old
     * value.
     */
    private static void processMailIsCheckJsonData(String jsonData, int commandType) {

        try {
            JSONObject MailIsReadJson = new JSONObject(jsonData);
            NPToolListActivity.isRead = MailIsReadJson.getJSONArray("ResultObj").getJSONObject(0).getString("isRead");
            Log.i("ToolClient", "isRead num = " + NPToolListActivity.isRead);
        } catch (Exception e) {
            Log.d("ToolClient", e.toString());
        }

    }
    //====================//banner===================
    private void createBannerHttpClient() {
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setBannerHttpListener(new ToolListHttpClient.OnBannerHttpListener() {
            @Override
            public void onEvent(int resultCode, String resultKey, String jsonData, int commandType) {
                // Only code 1 fills the banner; every failure is just logged, so the layout keeps
                // its empty images and list.
                switch (resultCode) {
                    case 1://banner資訊取得成功
                        processBannerJsonData(jsonData, commandType);
                        break;
                    default:
                        Log.d(TAG, "callback code default");
                }
            }
        });
    }
    //====================//會員資料相關api===================
    private void createMemberHttpClient() {
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }
        toollistHttpclient.setMemberHttpListener(new ToolListHttpClient.OnMemberHttpListener() {
            @Override
            public void onEvent(final int resultCode, String resultKey, String jsonData, final int commandType) {
                // Success is acted on only for the FastLogin command. A failure shows a toast that
                // includes the result code, again only for FastLogin; every failure is logged.
                switch (resultCode) {
                    case 1:
                        if (commandType == ToolListCommandType.FastLogin.getIntValue()) {
                            processFastLoginJsonData(jsonData, commandType);
                        }
                        break;
                    default:
                        // Posted to the UI thread so the toast is shown there whatever thread
                        // delivers the callback.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (commandType == ToolListCommandType.FastLogin.getIntValue()) {
                                    Toast.makeText(mAct, "fast login err"+resultCode, Toast.LENGTH_LONG).show();
                                    }
                                }
                        });
                        Log.d(TAG, "callback code default");
                }
            }
        });
    }

    /**
     * Treats the Msg field of the reply as a URL and opens it with ACTION_VIEW. A missing field or
     * an activity-start failure is caught and only logged.
     */
    private void processFastLoginJsonData(String jsonData, int commandType) {
        try {

            String urlstring = "";
            NPGameLog.d(TAG, "MemberJson = " + jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);

            urlstring = jsonObject.getString("Msg");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstring));
            startActivity(intent);
        } catch (Exception e) {
            Log.i("ToolClient", e.toString());
        }

    }


    //====================//PreRegistration===================
    public void PreBind() {

        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }

        // Receives the replies to queryPREDialogData, which a tap of link type 4 sends after
        // showing the loading overlay.
        toollistHttpclient.setPreLoginListener(new ToolListHttpClient.OnPreLoginListener() {
            @Override
            public void onEvent(int resultCode, String resultKey, String jsonData, int commandType) {
                // Removes the overlay shown before the query, whatever the result code.
                if (progressBar != null) {
                    bannerFragmentLayout.removeView(progressBar);
                    bannerFragmentLayout.removeView(baseLodingRelativeLayout);
                    progressBar = null;
                }
                // The reply re-opens the click gate that a first-part tap closed.
                clickable = true;
                // Codes 1 and -103 store the result and the JSON, then swap in the
                // pre-registration page for the current layout type. -1 and -2 show resultKey as a
                // toast. Any other code only hides the overlay.
                switch (resultCode) {
                    case 1://成功連上server
                        bindsuccess = 1;
                        binddata = jsonData;
                            // Type 2 uses BanUione, which hides the pager; the split types use
                            // BanUitwothr, which hides the split container.
                            if (BanPicUItype == 2){
                                BanUione();
                            }
                        if (BanPicUItype == 1||BanPicUItype == 3||BanPicUItype == 4){
                            BanUitwothr();
                        }
                        break;
                    case -2:
                        Toast.makeText(mAct, resultKey, Toast.LENGTH_LONG).show();
                        break;
                    case -1:
                        Toast.makeText(mAct, resultKey, Toast.LENGTH_LONG).show();
                        break;
                    case -103:
                        bindsuccess =0;
                        binddata = jsonData;
                        if (BanPicUItype == 2){
                            BanUione();
                        }
                        if (BanPicUItype == 1|| BanPicUItype == 3 || BanPicUItype == 4 ){
                            BanUitwothr();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns early when the view for the layout type is missing, for example after onDestroyView
     * has set it to null. Layout types other than 1 to 4 pass this check and only parse.
     */
    private void processBannerJsonData(String jsonData, int commandType) {

        if ((BanPicUItype == 2 && viewPager == null)
                || ((BanPicUItype == 1 || BanPicUItype == 3 || BanPicUItype == 4) && secondpartPiclv == null)) {
            return;
        }

        // The list is created only once per view, so entries from a later reply are appended to
        // those already held.
        if (npBannerDataList == null) {
            npBannerDataList = new ArrayList<NPBannerData>();
        }

        try {//解析json
            NPGameLog.d(TAG, "BannerJson = " + jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);

            // Data is read as text and then parsed again as an array, and each element below is
            // re-parsed from its own text.
            String dataString = jsonObject.getString("Data");

            JSONArray dataArray = new JSONArray(dataString);

            for (int i = 0; i < dataArray.length(); ++i) {
                NPBannerData npBannerData;
                JSONObject data = new JSONObject(dataArray.get(i).toString());
                npBannerData = new NPBannerData();
                // Link type 5 gets index 255, so after the ascending sort it lands after entries
                // with smaller indexes. For example, indexes 1 and 2 plus a type 5 entry end up
                // ordered 1, 2, 255.
                if (data.getInt("LinkType") == 5) {
                    npBannerData.setIndex(255);
                } else {
                    npBannerData.setIndex(data.getInt("Index"));
                }

                // Any missing key throws and ends the loop at the outer catch. Entries added
                // before that stay in the list, while the first-part setup and the sort below are
                // skipped.
                npBannerData.setBannerUrl(data.getString("PicUrl"));//網址
                npBannerData.setWebViewUrl(data.getString("Url"));//網址
                npBannerData.setLinkType(data.getInt("LinkType"));//網址型態
                npBannerData.setPreAppID(data.getString("PreAppID"));

                ImageView npImageview = new ImageView(mAct);//banner圖片
                // Image sizes depend on layout type and orientation. For example, a landscape 1920
                // by 1080 area gives 960 by 270 in type 1 and 960 by 540 in type 3; portrait type
                // 3 at 1080 by 1920 gives 1080 by 480.
                if(BanPicUItype == 2){
                    npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));
                } else{
                    if ( BanPicUItype == 1){
                        if (npToolListOrientation == 2) { // 橫式
                            npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/2,bannerHeight/4));
                        } else if (npToolListOrientation == 1) { // 直式
                            npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth,(int)(bannerHeight*0.125)));
                        }
                    }
                    if ( BanPicUItype == 3){
                        if (npToolListOrientation == 2) { // 橫式
                            npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/2,bannerHeight/2));
                        } else if (npToolListOrientation == 1) { // 直式
                            npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth,bannerHeight/4));
                        }
                    }
                    if ( BanPicUItype == 4){
                        if (npToolListOrientation == 2) { // 橫式 7份
                            // The division is done first and truncates: a height of 1080 gives
                            // 1080 / 7 = 154, then 154 * 2 = 308.
                            npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth/2,bannerHeight/7*2));
                        } else if (npToolListOrientation == 1) { // 直式
                            npImageview.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth,(int)(bannerHeight*0.125)));
                        }
                    }

                }

                npBannerData.setImageView(npImageview);

                // Every entry gets a dot view, even in the split layouts where no dot is placed,
                // because onPageSelected reads one from each entry.
                npBannerData.setDotView(new View(mAct));//dot點
                npBannerDataList.add(npBannerData);

                Log.d("abc", "npBannerDataList size = " + npBannerDataList.size());
                Log.d("abc", "npBannerDataList BannerUrl = " + npBannerDataList.get(i).getBannerUrl());

            }

            // In the split layouts the first image and its link fields come from entry 0 in server
            // order. An empty Data array makes get(0) throw; the outer catch takes it, so the sort
            // is skipped.
            if ((BanPicUItype ==1)||(BanPicUItype ==3)||(BanPicUItype ==4)){
                NPToolListActivity.npBitmapUtils.disPlay(firstpartPiciv, npBannerDataList.get(0).getBannerUrl());//網址
                firstpartlinktype = npBannerDataList.get(0).getLinkType();
                firstparturl = npBannerDataList.get(0).getWebViewUrl();
                firstpartPreAppID = npBannerDataList.get(0).getPreAppID();

                // The first link type 5 entry in server order supplies the second image; when no
                // entry has that type, the image stays empty.
                for (int i = 0; i < npBannerDataList.size(); ++i) {
                    if (npBannerDataList.get(i).getLinkType() == 5) {
                        NPToolListActivity.npBitmapUtils.disPlay(secondpartPiciv, npBannerDataList.get(i).getBannerUrl());//網址
                        break;
                    }
                }

            }

            // The sort has its own catch, so a comparison failure is logged and the adapter setup
            // below still runs.
            try {
                /*
                   供Banner 依照index排列
                 */
                Collections.sort(npBannerDataList, new Comparator<NPBannerData>() {
                    /*
                     *依 index 由小到大排序
                     */
                    @Override
                    public int compare(NPBannerData data_1, NPBannerData data_2) {
                        // Ascending by index. For example, indexes 3 and 1 give 3 - 1 = 2, which
                        // is positive, so the entry with index 1 is placed first.
                        return data_1.getIndex() - data_2.getIndex();
                    }
                });
            } catch (Exception epp) {
                Log.i("ToolClient", epp.toString());
            }
        } catch (Exception ex) {
            Log.i("ToolClient", ex.toString());
        }

        // The adapter and its listener are created once per view; the adapter is then handed to
        // the pager on every reply.
        if (BanPicUItype == 2) {//banner模板型態
            //設定viewpager
            if (npPagerAdapter == null) {
                npPagerAdapter = new NPPagerAdapter(mAct, npBannerDataList);
                npPagerAdapter.setPreEventListener(new NPPagerAdapter.OnPreEventListener() {
                    @Override
                    public void onProcessDoneEvent(int resultCode, String resultKey, int bantype, final String PreAppID, String listimgUrl,  long sdktime) {
                        Log.d("listimgUrl","PreAppID = " + PreAppID);
                        // bantype 1 asks before opening a browser, 2 only re-opens the gate, 3
                        // opens the in-fragment WebView, and 4 sends the pre-registration query
                        // and logs a click event.
                        switch (bantype) {
                            case 1://外部瀏覽器
                                progressbar();
                                webcheck(listimgUrl);
                                break;
                            case 2://link
                                clickable = true;
                                break;
                            case 3://webview
                                progressbar();
                                webviewcheck(listimgUrl);
                                break;
                            case 4://prereg
                                mPreAppID = PreAppID;
                                progressbar();
                                // The reply arrives at the listener registered in PreBind, which
                                // removes the overlay and shows the page.
                                toollistHttpclient.queryPREDialogData(PreAppID);
                                String bantypeS1 = Integer.toString(BanPicUItype);
                                eventTrackBannerPre(bantypeS1);
                                break;
                        }

                    }
                });

            }
            // The page-change listener keeps currentItem and the dot colours in step with swipes.
            viewPager.setAdapter(npPagerAdapter);
            viewPager.addOnPageChangeListener(onPageChangeListener);
            //設定dot點
            for (int i = 0; i < npBannerDataList.size(); i++) {
                //生成dot點
                RelativeLayout relativeLayout = new RelativeLayout(mAct);
                relativeLayout.setGravity(Gravity.CENTER);
                // Each dot sits in a cell whose width is 1/40 of the long side, and the dot itself
                // is 1/65 of that side. For example, a landscape width of 1920 gives a 48 px cell
                // and a 29 px dot.
                if (npToolListOrientation == 2) { // 橫式
                    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((bannerWidth / 40), RelativeLayout.LayoutParams.FILL_PARENT));
                } else if (npToolListOrientation == 1) { // 直式
                    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((bannerHeight / 40), RelativeLayout.LayoutParams.FILL_PARENT));
                }
                dotLinearLayout.addView(relativeLayout);
                //新增dot點到dotListView
                View dotView = npBannerDataList.get(i).getDotView();//dot點
                if (npToolListOrientation == 2) { // 橫式
                    dotView.setLayoutParams(new RelativeLayout.LayoutParams((bannerWidth / 65), (bannerWidth / 65)));
                } else if (npToolListOrientation == 1) { // 直式
                    dotView.setLayoutParams(new RelativeLayout.LayoutParams((bannerHeight / 65), (bannerHeight / 65)));
                }

                // The first dot starts black to match the pager's initial page; onPageSelected
                // redraws all dots on each change.
                if (i == 0) {
                    dotView.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_black"));//dot點黑色
                } else {
                    dotView.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "dot_white"));//dot點白色
                }
                relativeLayout.addView(dotView);
            }
        }else if ((BanPicUItype == 1)||(BanPicUItype == 3)||(BanPicUItype == 4)){
            // The split layouts use the list adapter, whose listener routes bantype the same way
            // as the pager's listener.
            if (npImgListAdapter == null) {

                npImgListAdapter = new NPImgListAdapter(mAct, npBannerDataList);

                npImgListAdapter.setPreEventListListener(new NPImgListAdapter.OnPreEventListListener() {
                    @Override
                    public void onProcessListDoneEvent(int resultCode, String resultKey, int bantype, final String PreAppID, String listimgUrl, long sdktime) {
                        Log.d("listimgUrl","BanPicUItype = " + BanPicUItype);
                        Log.d("listimgUrl","bantype = " + bantype);
                        Log.d("listimgUrl","listimgUrl = " + listimgUrl);
                        switch (bantype) {
                            case 1://外部瀏覽器
                                progressbar();
                                webcheck(listimgUrl);
                                break;
                            case 2://link
                                clickable = true;

                                break;
                            case 3://webview
                                // These two checks only log the gate state; neither changes how
                                // the WebView is opened.
                                if (clickable){
                                    Log.d("clickable","true");
                                }

                                if (!clickable){
                                    Log.d("clickable","false");
                                }

                                progressbar();
                                webviewcheck(listimgUrl);
                                break;
                            case 4://prereg
                                mPreAppID = PreAppID;
                                progressbar();
                                toollistHttpclient.queryPREDialogData(PreAppID);
                                String bantypeS1 = Integer.toString(BanPicUItype);
                                eventTrackBannerPre(bantypeS1);
                                break;
                        }

                    }
                });

            }

            // The list shows every entry in sorted order, including entry 0 and any link type 5
            // entry that also fill the two images.
            secondpartPiclv.setAdapter(npImgListAdapter);

        }


        // Removes any overlay still showing once the reply is handled, whether or not parsing
        // succeeded.
        if (progressBar != null) {
            bannerFragmentLayout.removeView(progressBar);
            bannerFragmentLayout.removeView(baseLodingRelativeLayout);
            progressBar = null;
        }
    }

    /**
     * Shared by the banner request and the fast-login request; both pass -1 and an empty string as
     * the extra arguments.
     */
    private void aldaTiaToollistApiConnection(ToolListCommandType commandType) {
        toollistHttpclient.toolListHttpConnection(mAct, commandType, -1, "");
    }

    //初始化fragment畫面UI
    private View initFragmentUI() {
        // The root layout survives onDestroyView, which only empties it, so a recreated view
        // reuses the same root and fills it again.
        if (bannerFragmentLayout == null) {
            bannerFragmentLayout = new RelativeLayout(mAct);
        }

        // The background drawable and full size are applied to the root in every layout type,
        // including type 0.
        bannerFragmentLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "bg"));
        bannerFragmentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        /*
        banner界面layout
         */

        if (BanPicUItype == 2) {
            /*
            用viewPager來放置banner切換圖片
            */
            if (viewPager == null) {
                // A new pager is built after onDestroyView has set the old one to null.
                viewPager = new ViewPager(mAct);
            }
            viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            viewPager.setFocusable(true);
            bannerFragmentLayout.addView(viewPager);
            /*
            設定dotlayout放置banner上的dot圓點
            */
            dotLinearLayout = new LinearLayout(mAct);
            // The dot row is pinned to the bottom of the root and overlays the pager; padding
            // values are in pixels.
            RelativeLayout.LayoutParams bannerPageDotLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerPageDotLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dotLinearLayout.setLayoutParams(bannerPageDotLayoutParams);
            dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            dotLinearLayout.setGravity(Gravity.CENTER);
            dotLinearLayout.setPadding(5, 5, 5, 25);

            bannerFragmentLayout.addView(dotLinearLayout);

        }else if ((BanPicUItype == 1)||(BanPicUItype == 3)||(BanPicUItype == 4)){
            // Landscape lays the two parts side by side and portrait stacks them. In both cases
            // the container fills the root and is centred in it.
            divideLinearLayout = new LinearLayout(mAct);
            RelativeLayout.LayoutParams divideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            divideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            divideLinearLayout.setLayoutParams(divideLayoutParams);

            if (npToolListOrientation == 2) { // 橫式
                divideLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                divideLinearLayout.setGravity(Gravity.CENTER);
            } else if (npToolListOrientation == 1) { // 直式
                divideLinearLayout.setOrientation(LinearLayout.VERTICAL);
                divideLinearLayout.setGravity(Gravity.CENTER);
            }

            bannerFragmentLayout.addView(divideLinearLayout);

            if (firstpartPicsv == null) {
                firstpartPicsv = new RelativeLayout(mAct);
            }
            // Landscape gives the first part half the width at full height. Portrait gives it the
            // full width and, for types 1 and 3, half the height; portrait type 4 keeps
            // FILL_PARENT. For example, portrait 1080 by 1920 in type 1 gives 1080 by 960.
            LinearLayout.LayoutParams firstpartPicsvlayout = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            if (npToolListOrientation == 2) { // 橫式
                firstpartPicsvlayout.width = bannerWidth/2;
                firstpartPicsvlayout.height = bannerHeight;
            } else if (npToolListOrientation == 1) { // 直式
                firstpartPicsvlayout.width = bannerWidth;
                if (BanPicUItype == 1){
                    firstpartPicsvlayout.height = bannerHeight/2;
                }else if (BanPicUItype == 3){
                    firstpartPicsvlayout.height = bannerHeight/2;
                }
            }
            firstpartPicsv.setLayoutParams(firstpartPicsvlayout);

            divideLinearLayout.addView(firstpartPicsv);


            if (firstpartPiciv == null) {
                firstpartPiciv = new ImageView(mAct);
            }

            // A set imglistclick flag from the list adapter re-opens the gate and is consumed
            // here; clickable is also set to true at the end of this method.
            if (NPImgListAdapter.imglistclick){
                clickable = true;
                NPImgListAdapter.imglistclick = false;
            }

            firstpartPiciv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // These two checks only log the gate state before the tap is handled.
                    if (clickable){
                        Log.d("clickable","true");
                    }

                    if (!clickable){
                        Log.d("clickable","false");
                    }

                    // The gate is closed on the first tap so repeated taps cannot stack dialogs or
                    // WebViews. Every branch relies on a later dialog button, refreshPage or link
                    // type 2 to re-open it. Link type 4 re-opens it when the pre-registration
                    // reply arrives.
                    if (clickable) {
                        clickable = false;
                        // Link types 1 and 3 need the URL, which stays null until a banner reply
                        // fills it, so before that these taps only close the gate.
                        if (!(firstparturl == null)){
                            if (firstpartlinktype == 1){
                                progressbar();
                                webcheck(firstparturl);
                            }
                            if (firstpartlinktype == 3){
                                progressbar();
                                webviewcheck(firstparturl);
                            }
                        }
                        if (firstpartlinktype == 2){
                            clickable = true;
                        }
                        if (firstpartlinktype == 4){
                            // Uses the PreAppID taken with firstparturl and
                            // firstpartlinktype from entry 0 before the sort.
                            mPreAppID = firstpartPreAppID;
                            progressbar();
                            toollistHttpclient.queryPREDialogData(firstpartPreAppID);
                            String bantypeS1 = Integer.toString(BanPicUItype);
                            eventTrackBannerPre(bantypeS1);
                        }
                    }
                }
            });

            // The image shares the container's layout params object, so both take the same size.
            firstpartPiciv.setLayoutParams(firstpartPicsvlayout);
            firstpartPicsv.setGravity(Gravity.CENTER);

            firstpartPicsv.addView(firstpartPiciv);

            // Clears any overlay, popup windows and WebView left from earlier use, and re-opens
            // the gate when a WebView is torn down.
            refreshPage();

            if (secondpartPicsv == null) {
                secondpartPicsv = new LinearLayout(mAct);
            }
            // The second part is a vertical column: the optional fast-login image on top, the list
            // under it.
            secondpartPicsv.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams secondpartsvlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            if (npToolListOrientation == 2) { // 橫式
                firstpartPicsvlayout.width = bannerWidth/2;
                firstpartPicsvlayout.height = bannerHeight;
            } else if (npToolListOrientation == 1) { // 直式
                firstpartPicsvlayout.width = bannerWidth;
                if (BanPicUItype == 1){
                    firstpartPicsvlayout.height = bannerHeight/2;
                }else if (BanPicUItype == 3){
                    firstpartPicsvlayout.height = bannerHeight/2;
                }else if ( BanPicUItype == 4){
                    firstpartPicsvlayout.height = bannerHeight/2;
                }

            }
            secondpartPicsv.setLayoutParams(secondpartsvlayout);

            // Only type 4 gets the fast-login image. Its height matches the list image height: a
            // landscape height of 1080 gives 1080 / 7 * 2 = 308, and a portrait height of 1920
            // gives 1920 / 8 = 240.
            if (BanPicUItype ==  4){
                if (secondpartPiciv == null) {
                    secondpartPiciv = new ImageView(mAct);
                }
                RelativeLayout.LayoutParams fastbtnLoginLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight/8);

                if (npToolListOrientation == 2) { // 橫式
                    fastbtnLoginLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight/7*2);
                } else if (npToolListOrientation == 1) { // 直式
                    fastbtnLoginLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight/8);
                }

                secondpartPiciv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "one click login in banner");
                        // isChannelBinding returns 1 only when the channel is bound; 0 and -1 both
                        // count as not bound. With neither channel bound, a one-button notice is
                        // shown whose button does nothing else.
                        if (isChannelBinding("GooglePlay") != 1
                                && isChannelBinding("FB") != 1) {
                            NPDialogFragment npSingleDialogFragment = new NPDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
                            bundle.putString("canterbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
                            npSingleDialogFragment.setArguments(bundle);
                            npSingleDialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            npSingleDialogFragment.show(mAct.getFragmentManager(), "TAG");
                        } else {
                            final NPDialogFragment npDialogFragment = new NPDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));//確定是否跳轉至第三方應用程式
                            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));//確認
                            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
                            npDialogFragment.setArguments(bundle);
                            // Not cancellable, so the dialog closes only through one of its two
                            // buttons.
                            npDialogFragment.setCancelable(false);
                            npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    npDialogFragment.dismiss();
                                }
                            });
                            npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Logs the fast-login click and sends the request. Its reply
                                    // reaches the member listener, and processFastLoginJsonData
                                    // opens the returned URL.
                                    eventTrackBannerFastLogin();
                                    aldaTiaToollistApiConnection(ToolListCommandType.FastLogin);
                                    npDialogFragment.dismiss();
                                }
                            });
                            npDialogFragment.show(mAct.getFragmentManager(), "TAG");
                        }
                    }
                });
                secondpartPiciv.setLayoutParams(fastbtnLoginLayout);
                secondpartPicsv.addView(secondpartPiciv);
            }

            if (secondpartPiclv == null) {
                secondpartPiclv = new ListView(mAct);
            }

            // The three-quarters height is used only when the orientation is neither 1 nor 2.
            // Landscape type 4 gives 1080 / 7 * 5 = 770, which with the 308 image fills 1078 of
            // 1080; portrait type 4 gives 1920 * 3 / 8 = 720.
            RelativeLayout.LayoutParams secondpartPicslayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight*3/4);
            if (npToolListOrientation == 2) { // 橫式
                if ( BanPicUItype == 4){
                    secondpartPicslayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight/7*5);
                }else {
                    secondpartPicslayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                }
            } else if (npToolListOrientation == 1) { // 直式
                if ( BanPicUItype == 4){
                    secondpartPicslayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight*3/8);
                }else {
                    secondpartPicslayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight/2);
                }
            }

            // A zero divider height lets the list images sit flush against each other.
            secondpartPiclv.setDividerHeight(0);
            secondpartPiclv.setLayoutParams(secondpartPicslayout);

            secondpartPicsv.addView(secondpartPiclv);
            divideLinearLayout.addView(secondpartPicsv);

        }

        // The gate is static and a previous instance may have left it closed, so each newly built
        // view re-opens it.
        clickable = true;

        return bannerFragmentLayout;
    }

    /**
     * Builds the pre-registration view over the pager layout. A type 0 event from that page
     * removes it and puts back the pager and its dots.
     */
    public void BanUione() {
       // The listener from NPGameInfo is passed through unchanged; the inline listener handles
       // only the close event.
       npPreRegistrationPage = new NPPreRegistrationPage(mAct, npToolListOrientation, bannershortside, bannerlongside,
                NPGameInfo.toollistPreListener, new NPPreRegistrationPage.OnPreRegListener() {
            @Override
            public void onEvent(int type, String txData) {
                if (type == 0) {
                    bannerFragmentLayout.removeView(preRegistrationView);
                    bannerFragmentLayout.addView(viewPager);
                    bannerFragmentLayout.addView(dotLinearLayout);
                }
            }
        });//預註冊
        // The page is built from state gathered earlier: bindsuccess and binddata from the reply,
        // and mPreAppID from the tap.
        preRegistrationView=  npPreRegistrationPage.createBindingView(bindsuccess,binddata,mPreAppID);
        bannerFragmentLayout.removeView(viewPager);
        bannerFragmentLayout.removeView(dotLinearLayout);
        // All three views are removed regardless of layout type; removing a view that is not a
        // child of the root has no effect.
        bannerFragmentLayout.removeView(divideLinearLayout);
        bannerFragmentLayout.addView(preRegistrationView);
    }

    /**
     * Same as BanUione, for the split layouts. It removes the split container (which holds the
     * list) instead of the pager, and puts it back on close.
     */
    public void BanUitwothr(){
        // Built the same way as in BanUione, with the same short and long sides and the same
        // stored reply state.
        npPreRegistrationPage = new NPPreRegistrationPage(mAct, npToolListOrientation, bannershortside, bannerlongside,
                NPGameInfo.toollistPreListener, new NPPreRegistrationPage.OnPreRegListener() {
            @Override
            public void onEvent(int type, String txData) {
                if (type == 0) {
                    bannerFragmentLayout.removeView(preRegistrationView);
                    bannerFragmentLayout.addView(divideLinearLayout);
                }
            }
        });//預註冊
        preRegistrationView=  npPreRegistrationPage.createBindingView(bindsuccess,binddata,mPreAppID);
        bannerFragmentLayout.removeView(secondpartPiclv);
        bannerFragmentLayout.removeView(divideLinearLayout);
        bannerFragmentLayout.addView(preRegistrationView);
    }

    /**
     * Shows a confirmation dialog before leaving the app for the browser. The overlay the caller
     * just showed is removed first, so only the dialog remains.
     */
    private void webcheck(final String weburl) {


        if (progressBar != null) {
            bannerFragmentLayout.removeView(progressBar);
            bannerFragmentLayout.removeView(baseLodingRelativeLayout);
            progressBar = null;
        }
        // A local dialog is used here; the field of the same name is not touched.
        final NPDialogFragment npDialogFragment = new NPDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));//確定是否跳轉至第三方應用程式
        bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));//確認
        bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));//取消
        npDialogFragment.setArguments(bundle);
        npDialogFragment.setCancelable(false);
        npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling re-opens the gate so the banner can be tapped again.
                clickable = true;

                npDialogFragment.dismiss();
            }
        });
        npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String bantypeS = Integer.toString(BanPicUItype);
                eventTrackBannerLink("2",weburl,bantypeS);
                String browserUrl = weburl;

                if (!(weburl.contains("http"))){
                    browserUrl = "http://" + weburl;
                }

                clickable = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));

                startActivity(intent);
                npDialogFragment.dismiss();
            }
        });
        npDialogFragment.show(mAct.getFragmentManager(), "TAG");

        String bantypeS = Integer.toString(BanPicUItype);

    }

    /**
     * Opens a page inside the fragment, on top of the banner, in the one shared WebView.
     */
    private void webviewcheck(String webviewurl) {
        /*
        webview 配置
         */
        if (mWebView == null) {
            mWebView = new WebView(mAct);
        }

        // The tool-list language is applied on API 24 and above before the page loads.
        if (Build.VERSION.SDK_INT >= 24) {
            NPToolUtils.settingToolListLanguage(mAct);
        }

        // A fresh id is set on each call so refreshPage can find the view in the root by that id.
        mWebView.setId(WebView.generateViewId());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Multiple-window support makes pages open new windows through onCreateWindow, which are
        // tracked in popupWebViews.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.requestFocus();
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        // The pager layout ignores the argument and loads the URL of the entry at currentItem; the
        // split layouts load the argument.
        if (BanPicUItype == 2){
            mWebView.loadUrl(npBannerDataList.get(currentItem).getWebViewUrl());
        }
        if ((BanPicUItype == 1)||(BanPicUItype == 3)||(BanPicUItype == 4)){
            mWebView.loadUrl(webviewurl);
        }
        // Added last, so it is drawn above the banner views and the overlay.
        bannerFragmentLayout.addView(mWebView);

        // The overlay is dropped once the WebView is in place, because the page shows its own
        // content.
        if (progressBar != null) {
            bannerFragmentLayout.removeView(progressBar);
            bannerFragmentLayout.removeView(baseLodingRelativeLayout);
            progressBar = null;
        }

        // The pager layout logs the URL of the entry at currentItem. The split layouts log the
        // URL that was opened, since currentItem stays 0 there.
        eventTrackBanner(BanPicUItype == 2 ? npBannerDataList.get(currentItem).getWebViewUrl() : webviewurl,"Banner");
        String bantypeS1 = Integer.toString(BanPicUItype);
        // SubType 1 marks an in-fragment page; webcheck logs SubType 2 for the browser path.
        eventTrackBannerLink("1",webviewurl,bantypeS1);
    }

    /**
     * Shows the loading spinner centred in a full-size overlay on the root. Both views are reused
     * when they already exist, and each is added only when it has no parent.
     */
    public void progressbar(){
        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }


        if (baseLodingRelativeLayout == null){
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        baseLodingRelativeLayout.setLayoutParams( new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, 1));
        // A tap made while the overlay is still up (waiting for a reply) keeps the one overlay.
        if (baseLodingRelativeLayout.getParent() == null) {
            bannerFragmentLayout.addView(baseLodingRelativeLayout);
        }

        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        // A fresh id is assigned each time the overlay is shown.
        progressBar.setId(ProgressBar.generateViewId());

        RelativeLayout.LayoutParams idsProgressbarlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        idsProgressbarlayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(idsProgressbarlayout);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        // The spinner is added only when it has no parent, so repeated calls keep one spinner in
        // the overlay.
        if (progressBar.getParent() == null) {
            baseLodingRelativeLayout.addView(progressBar);
        }
    }

    /**
     * Returns true when the URL has been handed to another app or to the store, and false when the
     * WebView should load it.
     */
    private boolean isNeedToOpenApp(String url) {
        //Receives a URL to be loaded in a WebView. Return true if WebView should not load your URL.
        NPGameLog.d(TAG, "DraftWebViewClient : shouldOverrideUrlLoading  url = " + url);
        try {
            Intent intent;
            try {
                // This first parse only validates the URL: a malformed one returns false and the
                // WebView loads it as it is.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                NPGameLog.d(TAG, "intent.getScheme = " + intent.getScheme());
                NPGameLog.d(TAG, "intent.getDataString = " + intent.getDataString());
            } catch (URISyntaxException ex) {
                NPGameLog.d(TAG, "Bad URI " + url + ":" + ex.getMessage());
                return false;
            }

            // For intent: URLs the intent is re-parsed, limited to browsable targets, and its
            // component and selector are cleared, so the system resolves it only by action and
            // data.
            if(url.startsWith("intent")) {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mAct.startActivity(intent);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    //找不到對應的App時改開啟商店頁面
                    String packageName = intent.getPackage();
                    NPGameLog.d(TAG, "intent.getPackage = " + packageName);
                    if (packageName != null && !packageName.equals("")) {
                        String MarketUrl = "market://details?id=" + packageName;
                        mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUrl)));
                    }
                }
                return true;

            } else if (url.startsWith("https://play.google.com/store/apps/details?id=")
                    || url.startsWith("market://details?id=")) {
                // Store links are reduced to their id query parameter and reopened as a market
                // URL; an empty or missing id opens nothing, but still returns true.
                Uri uri = Uri.parse(url);
                String action = uri.getQueryParameter("id");
                if (action != null && !action.equals("")) {
                    String MarketUrl = "market://details?id=" + action;
                    mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUrl)));
                }
                return true;
            } else {
                return false;
            }
        } catch (ActivityNotFoundException e) {
            // A store launch that finds no app returns false, so the caller then loads the
            // original URL in the WebView.
            NPGameLog.d(TAG, "error ====> " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    //for 隱藏網頁用的
    public void refreshPage() {
        //Webview Refresh 回來移除 webview 掉 viewpager index
        if (progressBar != null) {
            bannerFragmentLayout.removeView(progressBar);
            bannerFragmentLayout.removeView(baseLodingRelativeLayout);
            progressBar = null;
        }

        // Popup windows are removed before the null check, so they go even when no main WebView
        // exists.
        removePopupWebViews();

        if (mWebView == null) {
            return;
        }

        // The id lookup finds the WebView only while it is attached to the root.
        if (bannerFragmentLayout.findViewById(mWebView.getId()) != null) {
            bannerFragmentLayout.removeView(mWebView);
        }
        try {//暫停WebView
            // onPause is called through reflection before destroy; any failure is logged and the
            // teardown continues.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);

        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        mWebView.destroy();
        mWebView = null;
        // Reached only when a WebView existed; with no WebView, the early return leaves the gate
        // as it was.
        clickable = true;

    }

    /**
     * Each popup is detached and destroyed, then the list is cleared so later calls start empty.
     */
    private void removePopupWebViews() {
        for (WebView popup : popupWebViews) {
            bannerFragmentLayout.removeView(popup);
            popup.destroy();
        }
        popupWebViews.clear();
    }

    /**
     * Returns 1 when the stored binding list contains the channel name, 0 when it does not or
     * nothing is stored, and -1 when the stored text is not a JSON array.
     */
    private int isChannelBinding(String oursdkChannelName) {
        if ("".compareTo(LocalData.getBindingChannel(mAct, false)) != 0 && LocalData.getBindingChannel(mAct, false).length() != 0) {
            String temp = LocalData.getBindingChannel(mAct, true);
            JSONArray channelArray = null;
            try {
                channelArray = new JSONArray(temp);
                for (int i = 0; i < channelArray.length(); i++) {
                    if (channelArray.getString(i).compareTo(oursdkChannelName) == 0) {
                        return 1;
                    }
                }
                return 0;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Releases every view and WebView so a recreated view starts from scratch. The static gate and
     * binddata, the first-part link type and PreAppID, and the HTTP client are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root itself is kept, only emptied, and initFragmentUI reuses it.
        bannerFragmentLayout.removeAllViews();
        // Pager position and first-part URL are reset so a rebuilt view starts at page 0 with no
        // link.
        currentItem = 0;
        firstparturl = null;
        npPreRegistrationPage = null;
        baseLodingRelativeLayout = null;
        removePopupWebViews();
        if (mWebView != null) {
            // Destroyed while still held; the field is set to null right after, in either case.
            mWebView.destroy();
        }
        mWebView = null;
        viewPager = null;
        weburl = null;
        listweburl = null;
        npPagerAdapter = null;
        npImgListAdapter = null;
        progressBar = null;
        npBannerDataList = null;
        dotLinearLayout = null;
        divideLinearLayout = null;
        secondpartPiciv = null;
        secondpartPicsv = null;
        firstpartPiciv = null;
        firstpartPicsv = null;
        secondpartPiclv = null;
        preRegistrationView = null;
    }

    /**
     * Both overloads keep navigation inside the WebView: a URL is handed to another app when
     * isNeedToOpenApp accepts it, and is otherwise loaded in the same view.
     */
    private class InsideWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in both branches means the WebView never navigates by itself; this
            // method chooses every destination.
            if (isNeedToOpenApp(url)) {
                return true;
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = "";

            // WebResourceRequest.getUrl exists from API 21; the other branch falls back to the
            // request's text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                url = request.toString();
            }

            if (isNeedToOpenApp(url)) {
                return true;
            } else {
                view.loadUrl(url);
            }

            return true;
        }


    }

    /**
     * Handles script alerts and new-window requests from pages in the fragment's WebViews.
     */
    private class InsideWebChromeClient extends WebChromeClient {

        /**
         * Shows the alert text in a cancellable dialog and confirms at once, so the script resumes
         * without waiting for the user.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.d(TAG, message);
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setCancelable(true)
                    .show();
            // Confirming right away returns control to the page before the dialog is dismissed.
            result.confirm();
            return true;
        }

        /**
         * Gives each new window a WebView of its own, added to the root and tracked for teardown;
         * returning true tells the page the window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Built with getActivity() rather than mAct, and added without layout params.
            WebView newWebView = new WebView(getActivity());
            bannerFragmentLayout.addView(newWebView);
            popupWebViews.add(newWebView);
            // The transport in the message carries the new WebView back to the page; sending the
            // message completes the window creation.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }


    /**
     * Both clients are created with the fragment and reused for every WebView setup.
     */
    private WebViewClient webViewClient = new InsideWebViewClient();
    private WebChromeClient webChromeClient = new InsideWebChromeClient();

    //====================//event tracking===================
    private void eventTrackBanner(String Itemurl, String typeeventstr) {
        // Logs an opened item with the game uid, app id, item URL and a type label, as
        // EventFiveStarTrackBanner.
        AldaTiaEvent eventclicktrack = new AldaTiaEvent(mAct);
        Bundle paramsclick = new Bundle();
        paramsclick.putString("gameuid", LocalData.getNPGameUid(mAct, true));
        paramsclick.putString("NPAPPID", AuthHttpClient.AppID);
        paramsclick.putString("Item", Itemurl);
        paramsclick.putString("Type", typeeventstr);
        eventclicktrack.logEvent("EventFiveStarTrackBanner", paramsclick);
    }

    /**
     * SubType tells the path apart: 1 for an in-fragment page, 2 for the browser. PageType is the
     * layout type as text.
     */
    private void eventTrackBannerLink(String subtypestr, String LinkUrl1, String PageTypestr) {
        AldaTiaEvent eventclicktrack = new AldaTiaEvent(mAct);
        Bundle paramsclick = new Bundle();
        paramsclick.putString("Appid", AuthHttpClient.AppID);
        paramsclick.putString("Type", "1");
        paramsclick.putString("SubType", subtypestr);
        paramsclick.putString("LinkUrl", LinkUrl1);
        paramsclick.putString("PageType", PageTypestr);
        eventclicktrack.logEvent("EventToollistTrackClick", paramsclick);
    }

    /**
     * SubType 3 marks a pre-registration tap; PageType is the layout type as text.
     */
    private void eventTrackBannerPre(String PageTypestr) {
        AldaTiaEvent eventclicktrack = new AldaTiaEvent(mAct);
        Bundle paramsclick = new Bundle();
        paramsclick.putString("Appid", AuthHttpClient.AppID);
        paramsclick.putString("Type", "1");
        paramsclick.putString("SubType", "3");
        paramsclick.putString("PageType", PageTypestr);
        eventclicktrack.logEvent("EventToollistTrackClick", paramsclick);
    }

    /**
     * SubType 4 and PageType 4 mark the fast-login button, which exists only in layout type 4.
     */
    private void eventTrackBannerFastLogin() {
        AldaTiaEvent eventclicktrack = new AldaTiaEvent(mAct);
        Bundle paramsclick = new Bundle();
        paramsclick.putString("Appid", AuthHttpClient.AppID);
        paramsclick.putString("Type", "1");
        paramsclick.putString("SubType", "4");
        paramsclick.putString("PageType", "4");
        eventclicktrack.logEvent("EventToollistTrackClick", paramsclick);
    }

}
