/*
 * Builds a customer-service panel entirely in code, sized from the banner width, height and
 * orientation passed in the fragment arguments. The panel has a server-supplied list of entries, a
 * web page for an entry, a question-type picker, a contact form with up to three attached
 * pictures, an upload result, and a query web page. Each screen is a numbered layer held in
 * currentSuggestLayer: initFragmentUI stacks a full-size RelativeLayout onto baseFragmentLayout,
 * and back and cancel handlers remove it again. All requests share one ToolListHttpClient, whose
 * suggest listener picks a process* parser by callback type; each parser fills fields and then
 * builds the next layer. Stored binding state gates the form and the query entries, and picture
 * picking runs through a permission check, an ACTION_PICK activity and onActivityResult.
 */
package com.aldatia.toollist_three.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.toollist_three.data.NPSuggestData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDateTimeDialogFragment;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.view.NPVIPBindingPage;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view is created against mAct, so onAttach must have stored the activity before
 * onCreateView runs. Sizes come from the arguments read in onCreate, and UI references are nulled
 * whenever their layer is removed so that the next visit rebuilds them.
 */
public class NPSuggestFragment  extends Fragment {
    
    private String TAG = "ToollistSuggest";

    private int bannerWidth;
    private int bannerHeight;
    /**
     * Size branches handle only 1 and 2. Most sizes are fractions of the short side, which is
     * bannerHeight under 2 and bannerWidth under 1.
     */
    private int npToolListOrientation;
    /**
     * onCreate fills these two from the orientation; they stay -1 when no arguments were given. In
     * the shown code they are passed only to the binding page.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;
    private Activity mAct;

    /**
     * Request code for the image picker. onActivityResult matches it both for file requests from
     * the web page and for pictures picked for the form.
     */
    private final int IMAGE_CODE = 566;
    /**
     * Request code of the storage permission request, matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 599;

    /**
     * Rebuilt by every page reply and sorted by server index. List rows store their position in it
     * as a view tag, and SuggestIndex points into it. onDestroyView sets it to null.
     */
    private List<NPSuggestData> npSuggestDataList = null;
    /**
     * Created by whichever create* method runs first. Both the mail-check listener and the suggest
     * listener are set on this single instance.
     */
    private ToolListHttpClient toollistHttpclient;
    /**
     * True from a swipe-to-refresh until its reply is handled. processSuggestJsonData tears the
     * old list down when it is set, and refreshView clears it again.
     */
    private boolean isRefresh = false;

    // UI
    private FrameLayout baseFragmentLayout = null;
    /**
     * Body of layer 1, below the title bar. It holds the spinner first, then the swipe-refresh
     * list. Once onDestroyView sets it to null, a late page reply is dropped.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    /**
     * Bodies of layers 4, 5 and 6 in that order. Each is nulled when its layer is removed, so the
     * next visit creates a fresh one.
     */
    private RelativeLayout baseBananaCS1LodingRelativeLayout = null;
    private RelativeLayout baseBananaCS2LodingRelativeLayout = null;
    private RelativeLayout baseBananaCS3LodingRelativeLayout = null;

    /**
     * Shared by layer 1 and layer 5. It is set to null once removed from a body, so the next
     * spinner is a new view.
     */
    private ProgressBar progressBar = null;
    private NPToolCustomDialog npToolCustomDialog = null;

    /**
     * Shared by layers 3 and 7. It is created when null and reused if a previous page left it set.
     */
    private WebView mWebView = null;
    private String contentTitle = "";  // Webview , Service Title

    /**
     * Roots of layer 1, of layers 3 and 7 together, of layers 4, 5 and 6, and the body that holds
     * the web view. Each root fills the banner and is stacked on baseFragmentLayout.
     */
    private RelativeLayout baseRelativeLayout = null;
    private RelativeLayout baseWebViewRelativeLayout = null;
    private RelativeLayout baseBananaCSRelativeLayout1 = null;
    private RelativeLayout baseBananaCSRelativeLayout2 = null;
    private RelativeLayout baseBananaCSRelativeLayout3 = null;
    private RelativeLayout baseLodingWebviewRelativeLayout = null;
    /**
     * Horizontal strip that holds the picture tiles on the form. It is replaced each time the form
     * is built.
     */
    private HorizontalScrollView picScrollView = null;
    /**
     * Title of layer 1, read from the arguments in onCreate.
     */
    private String suggestTitle = "";
    /**
     * Column of list rows, rebuilt by refreshView. Turning off its children's clickability locks
     * the list while a request or a sub-page is open, and each path that ends such a flow turns it
     * back on.
     */
    private NPChildClickableLinearLayout SuggestContentLinearLayout = null;
    /**
     * Layer built or returned to last. The back button switches on it to decide which views to
     * remove and where to return.
     */
    private int currentSuggestLayer = -1;
    /**
     * One row per question type: index 0 is the display name and index 1 is the type code sent to
     * the server.
     */
    private String[][] CSQuestionTypeList = null;
    /**
     * Modal progress dialog shown while a request runs. The suggest listener dismisses it on every
     * reply, whatever the result.
     */
    private NPVIPProgressDialog vipProgressDialog = null;
    /**
     * At most one permission dialog is kept; showPermissionDialog dismisses the previous one
     * before creating another.
     */
    private NPPermissionDialog npPermissionDialog = null;
    private String questionTitle = "";
    /**
     * Pixel text size measured by refreshView and reused by every later layer. It is 0 until the
     * list has been built once.
     */
    private float textHeight = 0;
    /**
     * Display name of the chosen question type, shown on the form. selectedtypeIndex holds its
     * code, which is sent as the Id of the form-info request and as QuestionType on submit.
     */
    private String selectedtype = "";
    private String serverID = "";
    private String selectedtypeIndex = "";
    /**
     * Labels, hints and error messages from the form-info reply. The form, validation, picker
     * toasts and the permission dialog read it, so it is needed from layer 5 onward.
     */
    private Bundle CSInfoData = null;
    /**
     * Shows the chosen date and time. It starts at the current time, and submit sends its text as
     * QuestionDate.
     */
    private TextView textClock = null;
    private LinearLayout PicLayout = null;
    /**
     * One third of the short side, set by BananaCSView2. It sizes the description box, the picture
     * tiles and the add and delete icons, and a tenth of it is used as a gap.
     */
    private int descriptionHight = 0;
    /**
     * openPicExternalStorage refuses to open the picker once imageDataList holds this many
     * entries.
     */
    private final int PIC_COUNT_LIMIT = 3;
    /**
     * Pictures attached to the form, each with its path, tile and delete button. Null means none.
     * Back and cancel set it to null.
     */
    private List<NPImageData> imageDataList = null;
    /**
     * Rebuilt on each submit and passed with imageDataList to the upload.
     */
    private Map<String, String> inputDataMap = null;
    private final String REGEX_EMAIL = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; //正規表示式
    /**
     * Msg from the upload reply. It is shown as a toast on result -5 or as the text of layer 6.
     */
    private String UploadPicStr = "";
    /**
     * Last entry whose LinkType is exactly "CSQuery". Layer 7 and the button on layer 6 use its
     * title and URL, and it stays null when the reply has no such entry.
     */
    private NPSuggestData CSQueryData = null;
    /**
     * Binding page overlay added on top of baseFragmentLayout. It is removed when binding is
     * cancelled or when the next step starts.
     */
    private View vipBindingView = null;
    /**
     * Position of the last tapped row in the sorted list. Layer 3 uses it to pick its URL, and the
     * binding result uses it to pick the flow to continue.
     */
    private int SuggestIndex = -1;

    private SwipeRefreshLayout swipeRefreshLayout = null;


    // onAttach(Context) is not called on pre API 23 versions of Android and onAttach(Activity) is deprecated
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; any other context leaves mAct as it was.
        if (context instanceof Activity)
        {
            mAct = (Activity) context;
        }
    }

    // Deprecated in API 23
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the Context overload has already stored the activity, so only older
        // versions assign it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAct = activity;
        }
    }

  
    /**
     * Without arguments all sizes stay 0, the orientation stays 0, and the short and long sides
     * stay -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            bannerWidth = getArguments().getInt("bannerWidth");
            bannerHeight = getArguments().getInt("bannerHeight");
            npToolListOrientation = getArguments().getInt("npToolListOrientation");
            suggestTitle = getArguments().getString("9sCs");

            // Example: orientation 1 with width 1080 and height 1920 gives short side 1080 and
            // long side 1920; any other orientation swaps them.
            if (npToolListOrientation == 1) {
                bannershortside = bannerWidth;
                bannerlongside = bannerHeight;
            }
            else {
                bannershortside = bannerHeight;
                bannerlongside = bannerWidth;
            }
        }
    }

    /**
     * Both listeners are registered before the first request goes out. The page request is
     * asynchronous, so the returned view shows only the title and a spinner until
     * processSuggestJsonData calls refreshView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        createMailIsReadHttpClient();
        createSuggestHttpClient();
        aldaTiaToollistApiConnection(ToolListCommandType.GetCustomerServicePage,-1);

        return initFragmentUI(1);
    }

    /**
     * Every caller passes index -1, and the third argument of the client call is always empty. The
     * overloads differ only in whether an ip and an Id are forwarded, and missing ones default to
     * "".
     */
    private void aldaTiaToollistApiConnection(ToolListCommandType commandType, int index){

        aldaTiaToollistApiConnection(commandType, index, "", "");
    }

    private void aldaTiaToollistApiConnection(ToolListCommandType commandType, int index, String ip) {

        toollistHttpclient.toolListHttpConnection(mAct, commandType, index, "", ip, "");
    }

    private void aldaTiaToollistApiConnection(ToolListCommandType commandType, int index, String ip, String Id) {

        toollistHttpclient.toolListHttpConnection(mAct, commandType, index, "", ip, Id);
    }


    /**
     * Registers the mail-check listener and fires the request at once. Result 1 is parsed, -99 is
     * dropped silently, and every other code is only logged.
     */
    public void createMailIsReadHttpClient()
    {
        if (toollistHttpclient == null) {toollistHttpclient = new ToolListHttpClient(mAct); }

        toollistHttpclient.setMailIsCheckHttpListener(new ToolListHttpClient.OnMailIsCheckListener() {
            @Override
            public void onEvent(int actionResult, String errMsg, String jsonBody, int callbackType) {
                switch (actionResult) {
                    case 1:
                        processMailIsCheckJsonData(jsonBody, callbackType);
                         break;
                    case -99:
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
     * Copies the isRead text of the first ResultObj element into a static field of
     * NPToolListActivity, so no fragment state is needed. A malformed reply is only logged and
     * leaves the field unchanged.
     */
    private static void processMailIsCheckJsonData(String jsonBody, int callbackType) {
        try {
            JSONObject obj = new JSONObject(jsonBody);
            JSONArray MsgObj = obj.getJSONArray("ResultObj");

            NPToolListActivity.isRead = MsgObj.getJSONObject(0).getString("isRead");
            Log.i("ToolClient", "isRead num = " + NPToolListActivity.isRead);
        } catch (Exception e) {
            Log.d("ToolClient", e.toString());
        }
    }


    /**
     * Handles every reply of the suggest requests. The outer switch is on the result code and the
     * inner checks are on callbackType, which matches the ToolListCommandType of the request.
     */
    private void createSuggestHttpClient(){

        if (toollistHttpclient == null) { toollistHttpclient = new ToolListHttpClient(mAct); }
        toollistHttpclient.setSuggestHttpListener(new ToolListHttpClient.OnSuggestHttpListener() {
            @Override
            public void onEvent(int actionResult, String errMsg, String jsonBody, int callbackType) {

                // Closed first on every reply, so each request path that shows the dialog relies
                // on this to dismiss it.
                if(vipProgressDialog != null && vipProgressDialog.isShowing()){
                    vipProgressDialog.dismiss();
                }

                switch (actionResult) {
                    case 1:
                        if(callbackType == ToolListCommandType.GetCustomerServicePage.getIntValue()){
                            processSuggestJsonData(jsonBody, callbackType);
                        }
                        else if(callbackType == ToolListCommandType.CSQuestionType.getIntValue()){
                            processCSType(jsonBody, callbackType);

                            // After a successful question-type reply, any binding overlay still
                            // attached is removed so that layer 4 is visible.
                            if (vipBindingView != null)
                            {
                                if (vipBindingView.getParent() == baseFragmentLayout)
                                {
                                    baseFragmentLayout.removeView(vipBindingView);
                                }
                            }
                        }
                        else if(callbackType == ToolListCommandType.GetCustomerServicesInfo.getIntValue()){
                            prcessCSInfo(jsonBody, callbackType);
                        }
                        else if(callbackType == ToolListCommandType.CSUploadPicture.getIntValue()){
                            processCSUploadPicture(jsonBody, callbackType);
                            // A successful upload stacks layer 6 on top of the form, showing the
                            // message parsed just above.
                            initFragmentUI(6);
                        }
                        else if (callbackType == ToolListCommandType.CheckBinded.getIntValue()) {
                            // When the stored language value parses to 4, a successful binding
                            // check opens the web page of the tapped entry; otherwise the binding
                            // dialog is shown.
                            if (Integer.parseInt(LocalData.getNPLanuage(mAct, true)) == 4) {
                                initFragmentUI(3);
                            }
                            else
                            {
                                showBindingDialog();
                            }
                        }
                        
                        break;
                    // For the binding check, result -2 opens the tapped entry's web page directly.
                    case -2:
                        if(callbackType == ToolListCommandType.CheckBinded.getIntValue()){
                            initFragmentUI(3);
                        }
                        break;
                    // A -5 upload reply keeps the form open and shows the server's message as a
                    // toast.
                    case -5:
                        if(callbackType == ToolListCommandType.CSUploadPicture.getIntValue()){
                            processCSUploadPicture(jsonBody, callbackType);
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mAct, UploadPicStr, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        break;
                    // A -103 question-type reply shows the binding dialog instead of layer 4.
                    case -103:
                        if(callbackType == ToolListCommandType.CSQuestionType.getIntValue()){
                            showBindingDialog();
                        }

                        break;
                    default :
                        // Copied into a final local so the UI-thread runnable can show the raw
                        // code in its toast.
                        final int finalActionResult = actionResult;
                        // Question-type and binding requests were started from a list tap that
                        // locked the list, so it is unlocked again here.
                        final boolean unlockList = callbackType == ToolListCommandType.CSQuestionType.getIntValue()
                                || callbackType == ToolListCommandType.CheckBinded.getIntValue();
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (unlockList) {
                                    SuggestContentLinearLayout.setChildClickable(true); // 可點擊
                                }
                                Toast.makeText(mAct, "callback code " + finalActionResult, Toast.LENGTH_LONG).show();
                            }
                        });

                        Log.d(TAG, "callback code default");

                        break;
                }
            }
        });

    }


    /**
     * Parses the page reply into npSuggestDataList and then builds the list. "Data" is read as
     * text and parsed again, so it can be an array or a string holding one.
     */
    private void processSuggestJsonData(String jsonBody, int callbackType) {

        // The list is replaced before parsing. A bad reply therefore leaves an empty list, or, if
        // it fails partway, the entries read so far in server order, unsorted.
        npSuggestDataList = null;
        npSuggestDataList = new ArrayList<NPSuggestData>();

        try {

            JSONObject obj = new JSONObject(jsonBody);
            JSONArray MsgObj = new JSONArray(obj.getString("Data"));

            for(int i = 0; i < MsgObj.length(); i++){

                NPSuggestData npSuggestData = new NPSuggestData();

                npSuggestData.setSuggestIndex(MsgObj.getJSONObject(i).getInt("Index"));
                npSuggestData.setSuggestTitle(MsgObj.getJSONObject(i).getString("Title"));
                npSuggestData.setSuggestType(MsgObj.getJSONObject(i).getString("LinkType"));
                npSuggestData.setSuggestUrl(MsgObj.getJSONObject(i).getString("Url"));

                npSuggestDataList.add(npSuggestData);

                // If several entries are of this type, the last one read wins.
                if ((MsgObj.getJSONObject(i).getString("LinkType")).equals("CSQuery")) {
                    CSQueryData = npSuggestData;
                }
            }
            // Ascending by server Index. For example, indices 3, 1, 2 become 1, 2, 3, and row tags
            // then refer to these sorted positions.
            Collections.sort(npSuggestDataList, new Comparator<NPSuggestData>() {
                public int compare(NPSuggestData a, NPSuggestData b) {
                    return a.getSuggestIndex() - b.getSuggestIndex();
                }
            });
        } catch (Exception e) {
            Log.d(TAG,"Exception" );
            Log.i(TAG,e.toString() );
        }

        // A reply that arrives after the view is gone has nowhere to be shown.
        if (baseLodingRelativeLayout == null) {
            isRefresh = false;
            return;
        }

        // On a refresh the old swipe layout and its rows are discarded, and the body is emptied so
        // refreshView can add a fresh one.
        if (isRefresh) {
            Log.d(TAG,"setRefreshing(false)" );
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.removeAllViews();
            swipeRefreshLayout = null;
            baseLodingRelativeLayout.removeAllViews();
        }
        refreshView();
    }

    /**
     * Reads the heading and the type rows from the reply, then stacks layer 4. A parse failure
     * unlocks the list and shows the exception text, so the user can tap again.
     */
    private void processCSType(String jsonBody, int callbackType) {

        try {

            JSONObject obj = new JSONObject(jsonBody);
            questionTitle = obj.getString("Title");
            JSONArray MsgObj = new JSONArray(obj.getString("Data"));

            CSQuestionTypeList = null;
            // Sized from the reply; an empty Data array gives layer 4 with no buttons.
            CSQuestionTypeList = new String[MsgObj.length()][2];

            for(int i = 0; i < MsgObj.length(); i++){

                CSQuestionTypeList[i][0] = MsgObj.getJSONObject(i).getString("QuestionTypeName");
                CSQuestionTypeList[i][1] = MsgObj.getJSONObject(i).getString("QuestionType");
            }

            initFragmentUI(4);

        } catch (Exception e) {
            Log.d(TAG,"Exception" );
            Log.i(TAG,e.toString() );
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SuggestContentLinearLayout.setChildClickable(true); // 可點擊
                    Toast.makeText(mAct, "Exception = " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Copies the localized strings of the first Data element into a new Bundle, then fills the
     * form into layer 5. Any missing key throws before BananaCSView2 runs, so layer 5 keeps its
     * spinner and the bundle holds only the keys read before the failure.
     */
    private void prcessCSInfo(String jsonBody, int callbackType) {

        CSInfoData = null;
        CSInfoData = new Bundle();

        try {

            JSONObject obj = new JSONObject(jsonBody);
            JSONArray MsgObj = new JSONArray(obj.getString("Data"));

            CSInfoData.putString("Type", MsgObj.getJSONObject(0).getString("Type"));
            CSInfoData.putString("ServerID", MsgObj.getJSONObject(0).getString("ServerID"));

            serverID = MsgObj.getJSONObject(0).getString("ServerID");
            Log.i(TAG, "serverID = " + serverID);
            CSInfoData.putString("RoleID", MsgObj.getJSONObject(0).getString("RoleID"));
            CSInfoData.putString("Email", MsgObj.getJSONObject(0).getString("Email"));
            CSInfoData.putString("Time", MsgObj.getJSONObject(0).getString("Time"));
            CSInfoData.putString("DescriptionTitle", MsgObj.getJSONObject(0).getString("DescriptionTitle"));
            CSInfoData.putString("DescriptionHint", MsgObj.getJSONObject(0).getString("DescriptionHint"));
            CSInfoData.putString("Picture", MsgObj.getJSONObject(0).getString("Picture"));
            CSInfoData.putString("File", MsgObj.getJSONObject(0).getString("File"));
            CSInfoData.putString("NoFile", MsgObj.getJSONObject(0).getString("NoFile"));
            CSInfoData.putString("FileHint", MsgObj.getJSONObject(0).getString("FileHint"));


            CSInfoData.putString("Submit", MsgObj.getJSONObject(0).getString("Submit"));
            CSInfoData.putString("Cancel", MsgObj.getJSONObject(0).getString("Cancel"));

            CSInfoData.putString("ErrorForServerID", MsgObj.getJSONObject(0).getString("ErrorForServerID"));
            CSInfoData.putString("ErrorForRoleID", MsgObj.getJSONObject(0).getString("ErrorForRoleID"));
            CSInfoData.putString("ErrorForEmail", MsgObj.getJSONObject(0).getString("ErrorForEmail"));
            CSInfoData.putString("ErrorForEmailForFormat", MsgObj.getJSONObject(0).getString("ErrorForEmailForFormat"));
            CSInfoData.putString("ErrorForQuestionType", MsgObj.getJSONObject(0).getString("ErrorForQuestionType"));
            CSInfoData.putString("ErrorForQuestionDate", MsgObj.getJSONObject(0).getString("ErrorForQuestionDate"));
            CSInfoData.putString("ErrorForReturnContent", MsgObj.getJSONObject(0).getString("ErrorForReturnContent"));
            CSInfoData.putString("ErrorForImageSize", MsgObj.getJSONObject(0).getString("ErrorForImageSize"));
            CSInfoData.putString("ErrorForImageCount", MsgObj.getJSONObject(0).getString("ErrorForImageCount"));
            CSInfoData.putString("ErrorForImageOther1", MsgObj.getJSONObject(0).getString("ErrorForImageOther1"));
            CSInfoData.putString("ErrorForImageOther2", MsgObj.getJSONObject(0).getString("ErrorForImageOther2"));


            CSInfoData.putString("SelectDate", MsgObj.getJSONObject(0).getString("SelectDate"));
            CSInfoData.putString("SelectTime", MsgObj.getJSONObject(0).getString("SelectTime"));
            CSInfoData.putString("Next", MsgObj.getJSONObject(0).getString("Next"));
            CSInfoData.putString("Confirm", MsgObj.getJSONObject(0).getString("Confirm"));
            CSInfoData.putString("ErrorForPermission1", MsgObj.getJSONObject(0).getString("ErrorForPermission1"));
            CSInfoData.putString("ErrorForPermission2", MsgObj.getJSONObject(0).getString("ErrorForPermission2"));

            // Runs only after every key above has been read.
            BananaCSView2();

        } catch (Exception e) {
            Log.d(TAG,"Exception" );
            Log.i(TAG,e.toString() );
        }
    }

    /**
     * Keeps the previous UploadPicStr when the reply has no readable Msg.
     */
    private void processCSUploadPicture(String jsonBody, int callbackType) {

        try {

            JSONObject obj = new JSONObject(jsonBody);
            UploadPicStr = obj.getString("Msg");

        } catch (Exception e) {
            Log.d(TAG,"Exception" );
            Log.i(TAG,e.toString());
        }
    }


    /**
     * Stacks layer fragmentLayer onto baseFragmentLayout. The layer's root is reused if still
     * held, and it receives a centered column with a title bar and a body. Layers: 1 is the list,
     * 3 the tapped entry's web page, 4 the question types, 5 the form with a spinner until its
     * data arrives, 6 the upload result, and 7 the query page. The return value is used only by
     * onCreateView.
     */
    private View initFragmentUI(int fragmentLayer) {

        Log.d(TAG, "currentBoardLayer = " + fragmentLayer);
        // Set before anything is built, so the back handler and later replies see the new layer.
        currentSuggestLayer = fragmentLayer;

        if (fragmentLayer == 1) {

            // Only layer 1 creates the outer frame; every other layer assumes it exists.
            if (baseFragmentLayout == null) {
                baseFragmentLayout = new FrameLayout(mAct);
            }

            FrameLayout.LayoutParams baseFragmentLayoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
            baseFragmentLayout.setLayoutParams(baseFragmentLayoutParams);
        }

        if (fragmentLayer == 1) {
            if (baseRelativeLayout == null) {
                baseRelativeLayout = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

            baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
            baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
            baseFragmentLayout.addView(baseRelativeLayout);
        }
        else if (fragmentLayer == 3 || fragmentLayer == 7 )
        {
            if (baseWebViewRelativeLayout == null) {
                baseWebViewRelativeLayout = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseWebViewRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

            baseWebViewRelativeLayout.setLayoutParams(baseWebViewRelativeLayoutParams);
            baseWebViewRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
            baseFragmentLayout.addView(baseWebViewRelativeLayout);
        }
        else if (fragmentLayer == 4)
        {
            if (baseBananaCSRelativeLayout1 == null) {
                baseBananaCSRelativeLayout1 = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseBananaCSRelativeLayout1Params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

            baseBananaCSRelativeLayout1.setLayoutParams(baseBananaCSRelativeLayout1Params);
            baseBananaCSRelativeLayout1.setBackgroundColor(Color.parseColor("#F4F4F4"));
            baseFragmentLayout.addView(baseBananaCSRelativeLayout1);
        }
        else if (fragmentLayer == 5)
        {
            if (baseBananaCSRelativeLayout2 == null) {
                baseBananaCSRelativeLayout2 = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseBananaCSRelativeLayout2Params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

            baseBananaCSRelativeLayout2.setLayoutParams(baseBananaCSRelativeLayout2Params);
            baseBananaCSRelativeLayout2.setBackgroundColor(Color.parseColor("#F4F4F4"));
            baseFragmentLayout.addView(baseBananaCSRelativeLayout2);
        }
        else if (fragmentLayer == 6)
        {
            if (baseBananaCSRelativeLayout3 == null) {
                baseBananaCSRelativeLayout3 = new RelativeLayout(mAct);
            }
            RelativeLayout.LayoutParams baseBananaCSRelativeLayout3Params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);

            baseBananaCSRelativeLayout3.setLayoutParams(baseBananaCSRelativeLayout3Params);
            baseBananaCSRelativeLayout3.setBackgroundColor(Color.parseColor("#F4F4F4"));
            baseFragmentLayout.addView(baseBananaCSRelativeLayout3);
        }

        LinearLayout rootlayout = new LinearLayout(mAct);
        // The column is 90% of the banner width and centered. For example, a width of 1080 gives
        // 1080 - 108 = 972 px, leaving 54 px on each side.
        RelativeLayout.LayoutParams rootlayoutRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth/10), bannerHeight);
        rootlayoutRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootlayout.setLayoutParams(rootlayoutRelativeLayoutParams);
        rootlayout.setOrientation(LinearLayout.VERTICAL);

        if (fragmentLayer == 1) {
            baseRelativeLayout.addView(rootlayout);
        }
        else if (fragmentLayer == 3 || fragmentLayer == 7 )
        {
            baseWebViewRelativeLayout.addView(rootlayout);
        }
        else if (fragmentLayer == 4)
        {
            baseBananaCSRelativeLayout1.addView(rootlayout);
        }
        else if (fragmentLayer == 5)
        {
            baseBananaCSRelativeLayout2.addView(rootlayout);
        }
        else if (fragmentLayer == 6)
        {
            baseBananaCSRelativeLayout3.addView(rootlayout);
        }

        // Layout Titie
        RelativeLayout titleLayout = new RelativeLayout(mAct);
        // The title background is looked up by drawable name through NPToolUtils.
        titleLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));


        if (npToolListOrientation == 2) {
            // The title bar is 2/11 of the short side; a short side of 1080 gives 1080 * 2 / 11 =
            // 196 px after integer division.
            RelativeLayout.LayoutParams titlerootlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
            titleLayout.setLayoutParams(titlerootlayoutParams);
        }
        else if (npToolListOrientation == 1) {
            RelativeLayout.LayoutParams titlerootlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
            titleLayout.setLayoutParams(titlerootlayoutParams);
        }


        rootlayout.addView(titleLayout);

        // Layer 1 is the root and has no back button.
        if (fragmentLayer != 1) {
            // back btn
            ImageButton titleBack = new ImageButton(mAct);
            titleBack.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
            RelativeLayout.LayoutParams titleBackParams = null;

            if (npToolListOrientation == 2) {
                // The square back button is 2/23 of the short side: 1080 gives 93 px.
                titleBackParams = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
            }
            else if (npToolListOrientation == 1) {
                titleBackParams = new RelativeLayout.LayoutParams(bannerWidth * 2 / 23, bannerWidth * 2 / 23);
            }
            titleBackParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            titleBack.setLayoutParams(titleBackParams);
            // Removes the current layer's views and references and returns to the layer beneath
            // it. Layers 3, 4, 6 and 7 return to the list and unlock it; layer 5 returns to layer
            // 4 and leaves the list locked.
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Attached pictures are dropped on any back step; their tiles go with the
                    // removed views.
                    imageDataList = null;

                    // Web layers 3 and 7 share the same root, so either one is torn down the same
                    // way.
                    if (currentSuggestLayer == 3 || currentSuggestLayer == 7 )
                    {
                        SuggestContentLinearLayout.setChildClickable(true); // 可點擊
                        if(baseWebViewRelativeLayout != null ) {

                            baseFragmentLayout.removeView(baseWebViewRelativeLayout); // remove to baseFragmentLayout
                            if(baseWebViewRelativeLayout != null) {
                                baseWebViewRelativeLayout.removeAllViews(); //remove all view
                                baseWebViewRelativeLayout = null;
                            }

                            if(baseLodingWebviewRelativeLayout != null) {
                                baseLodingWebviewRelativeLayout.removeAllViews(); //remove all view
                                baseLodingWebviewRelativeLayout = null;
                            }

                            if(mWebView != null) {
                                try {
                                    // WebView.onPause is called by reflection before destroy. A
                                    // failure is only logged, and destroy still runs.
                                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
                                } catch (Exception e) {
                                    Log.i(TAG, e.toString());
                                }
                                mWebView.destroy();
                                mWebView = null;
                            }

                            currentSuggestLayer = 1; // switch fragment
                        }
                    }
                    else if (currentSuggestLayer == 4)
                    {
                        SuggestContentLinearLayout.setChildClickable(true); // 可點擊
                        if(baseBananaCSRelativeLayout1 != null ) {
                            baseFragmentLayout.removeView(baseBananaCSRelativeLayout1);  // remove to baseFragmentLayout
                            if(baseBananaCSRelativeLayout1 != null) {
                                baseBananaCSRelativeLayout1.removeAllViews(); //remove all view
                                baseBananaCSRelativeLayout1 = null;
                            }

                            if(baseBananaCS1LodingRelativeLayout != null) {
                                baseBananaCS1LodingRelativeLayout.removeAllViews(); //remove all view
                                baseBananaCS1LodingRelativeLayout = null;
                            }

                            currentSuggestLayer = 1; // switch fragment
                        }
                    }
                    else if (currentSuggestLayer == 5)
                    {
                        // Only the form is removed here, so layer 4, still underneath, becomes
                        // visible again.
                        if(baseBananaCSRelativeLayout2 != null ) {

                            baseFragmentLayout.removeView(baseBananaCSRelativeLayout2);  // remove to baseFragmentLayout
                            if(baseBananaCSRelativeLayout2 != null) {
                                baseBananaCSRelativeLayout2.removeAllViews(); //remove all view
                                baseBananaCSRelativeLayout2 = null;
                            }

                            if(baseBananaCS2LodingRelativeLayout != null) {
                                baseBananaCS2LodingRelativeLayout.removeAllViews(); //remove all view
                                baseBananaCS2LodingRelativeLayout = null;
                            }

                            currentSuggestLayer = 4; // switch fragment
                        }
                    }
                    else if (currentSuggestLayer == 6)
                    {
                        // Layer 6 sits on top of layers 4 and 5, so all three are removed at once
                        // to go straight back to the list.
                        SuggestContentLinearLayout.setChildClickable(true); // 可點擊
                        if(baseBananaCSRelativeLayout1 != null ) {
                            baseFragmentLayout.removeView(baseBananaCSRelativeLayout1);  // remove to baseFragmentLayout
                            if(baseBananaCSRelativeLayout1 != null) {
                                baseBananaCSRelativeLayout1.removeAllViews(); //remove all view
                                baseBananaCSRelativeLayout1 = null;
                            }

                            if(baseBananaCS1LodingRelativeLayout != null) {
                                baseBananaCS1LodingRelativeLayout.removeAllViews(); //remove all view
                                baseBananaCS1LodingRelativeLayout = null;
                            }


                        }
                        if(baseBananaCSRelativeLayout2 != null) {
                            baseFragmentLayout.removeView(baseBananaCSRelativeLayout2);  // remove to baseFragmentLayout
                            if(baseBananaCSRelativeLayout2 != null) {
                                baseBananaCSRelativeLayout2.removeAllViews(); //remove all view
                                baseBananaCSRelativeLayout2 = null;
                            }
                            if(baseBananaCS2LodingRelativeLayout != null) {
                                baseBananaCS2LodingRelativeLayout.removeAllViews(); //remove all view
                                baseBananaCS2LodingRelativeLayout = null;
                            }
                        }

                        if(baseBananaCSRelativeLayout3 != null) {
                            baseFragmentLayout.removeView(baseBananaCSRelativeLayout3);  // remove to baseFragmentLayout
                            if(baseBananaCSRelativeLayout3 != null) {
                                baseBananaCSRelativeLayout3.removeAllViews(); //remove all view
                                baseBananaCSRelativeLayout3 = null;
                            }
                            if(baseBananaCS3LodingRelativeLayout != null) {
                                baseBananaCS3LodingRelativeLayout.removeAllViews(); //remove all view
                                baseBananaCS3LodingRelativeLayout = null;
                            }
                        }

                        currentSuggestLayer = 1; // switch fragment
                    }

                }
            });



            titleLayout.addView(titleBack);
        }

        // title text
        TextView titleText = new TextView(mAct);
        // One line, cut with an ellipsis, at most two thirds of the banner width; both orientation
        // branches set the same limit.
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        if (npToolListOrientation == 2) {
            titleText.setMaxWidth(bannerWidth * 2 / 3);
        }
        else if (npToolListOrientation == 1) {
            titleText.setMaxWidth(bannerWidth * 2 / 3);
        }

        // Size 53 is only a starting value for the helper. The pixel size it returns, fitted to
        // 1/11 of the short side, replaces it just below.
        titleText.setTextSize(53);
        float titleHeight = 0;

        if (npToolListOrientation == 2) {
            titleHeight = NPToolUtils.adjustTvTextHeightSize(titleText, bannerHeight / 11, suggestTitle);
        }
        else if (npToolListOrientation == 1) {
            titleHeight = NPToolUtils.adjustTvTextHeightSize(titleText, bannerWidth / 11, suggestTitle);
        }

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);

        // Layer 1 shows suggestTitle, layers 3 to 6 show the tapped entry's title, and layer 7
        // shows the query entry's title.
        if (fragmentLayer == 1)
        {
            titleText.setText(suggestTitle);
        }
        else if (fragmentLayer == 3 || fragmentLayer == 4 || fragmentLayer == 5 || fragmentLayer == 6)
        {
            titleText.setText(contentTitle);
        }
        else if (fragmentLayer == 7 )
        {
            titleText.setText(CSQueryData.getSuggestTitle());
        }

        titleText.setTextColor(Color.parseColor("#2E2E2E"));

        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleText.setLayoutParams(titleTextParams);
        titleLayout.addView(titleText);


       // Body
       if(fragmentLayer == 1){

            // Each body takes weight 1, so it fills the column below the title bar.
            if (baseLodingRelativeLayout == null) {
                baseLodingRelativeLayout  = new RelativeLayout(mAct);
            }

            LinearLayout.LayoutParams baseLodingRelativeLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseLodingRelativeLayoutLayoutParams.weight = 1;
            baseLodingRelativeLayout.setLayoutParams(baseLodingRelativeLayoutLayoutParams);
            rootlayout.addView(baseLodingRelativeLayout);
        }
        else if (fragmentLayer == 4)
        {

            if (baseBananaCS1LodingRelativeLayout == null) {
                baseBananaCS1LodingRelativeLayout  = new RelativeLayout(mAct);
            }

            LinearLayout.LayoutParams baseBananaCS1LodingRelativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseBananaCS1LodingRelativeLayoutParams.weight = 1;
            baseBananaCS1LodingRelativeLayout.setLayoutParams(baseBananaCS1LodingRelativeLayoutParams);
            rootlayout.addView(baseBananaCS1LodingRelativeLayout);
        }
        else if (fragmentLayer == 5)
        {

            if (baseBananaCS2LodingRelativeLayout == null) {
                baseBananaCS2LodingRelativeLayout  = new RelativeLayout(mAct);
            }

            LinearLayout.LayoutParams baseBananaCS2LodingRelativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseBananaCS2LodingRelativeLayoutParams.weight = 1;
            baseBananaCS2LodingRelativeLayout.setLayoutParams(baseBananaCS2LodingRelativeLayoutParams);
            rootlayout.addView(baseBananaCS2LodingRelativeLayout);
        }
        else if (fragmentLayer == 6)
        {
            if (baseBananaCS3LodingRelativeLayout == null) {
                baseBananaCS3LodingRelativeLayout  = new RelativeLayout(mAct);
            }

            LinearLayout.LayoutParams baseBananaCS3LodingRelativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseBananaCS3LodingRelativeLayoutParams.weight = 1;
            baseBananaCS3LodingRelativeLayout.setLayoutParams(baseBananaCS3LodingRelativeLayoutParams);
            rootlayout.addView(baseBananaCS3LodingRelativeLayout);
        }
        else if (fragmentLayer == 3 || fragmentLayer == 7 ){
            if (baseLodingWebviewRelativeLayout == null) {
                baseLodingWebviewRelativeLayout  = new RelativeLayout(mAct);
            }

            LinearLayout.LayoutParams baseLodingWebViewRelativeLayoutaBanner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseLodingWebViewRelativeLayoutaBanner.weight = 1;
            baseLodingWebviewRelativeLayout.setLayoutParams(baseLodingWebViewRelativeLayoutaBanner);
            rootlayout.addView(baseLodingWebviewRelativeLayout);


            // A web view left over from an earlier page is reused; otherwise a new one is created.
            if (mWebView == null) {
                mWebView = new WebView(mAct);
            }

            // On API 24 and above the language setting helper runs before the page loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NPToolUtils.settingToolListLanguage(mAct);
            }

            mWebView.setId(View.generateViewId());
            RelativeLayout.LayoutParams webViewparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(webViewparams);
            // JavaScript, zoom and content access are on. Wide viewport together with overview
            // mode fits the page to the view's width, and the screen stays on while the page is
            // shown.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.requestFocus();
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setKeepScreenOn(true);
            // The clients send each navigation through closeWebViewPage and PDF handling, and send
            // file requests to the image picker.
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(webChromeClient);

            // Layer 3 loads the tapped entry's URL through SuggestIndex; layer 7 loads the query
            // entry's URL.
            if (fragmentLayer == 3)
            {
                mWebView.loadUrl(npSuggestDataList.get(SuggestIndex).getSuggestUrl());
            }
            else if (fragmentLayer == 7 )
            {
                mWebView.loadUrl(CSQueryData.getSuggestUrl());
            }



            baseLodingWebviewRelativeLayout.addView(mWebView);



            // The EditText is GONE, so it takes no space and is not drawn next to the web view.
            EditText ed = new EditText(mAct);
            baseLodingWebviewRelativeLayout.addView(ed);
            ed.setVisibility(View.GONE);

            Log.d(TAG, "Language : " + getCurrentLocale(mAct));
        }

        // Layers 1 and 5 wait for a reply and show the spinner. Layers 4 and 6 are built at once
        // from data already parsed.
        if (fragmentLayer == 1 || fragmentLayer == 5) {
            if (progressBar == null) {
                progressBar = new ProgressBar(mAct);
                Log.d(TAG, "new ProgressBar(mAct)");
            }

            progressBar.setId(View.generateViewId());
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(progressBarParams);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));


            if (fragmentLayer == 1)
            {
                baseLodingRelativeLayout.addView(progressBar);
            }
            else if (fragmentLayer == 5)
            {
                baseBananaCS2LodingRelativeLayout.addView(progressBar);
            }
        }
        else if (fragmentLayer == 4) {
            BananaCSView1();
        }
        else if (fragmentLayer == 6) {
            BananaCSView3();
        }


        // Always returns the outer frame, whichever layer was built.
        return baseFragmentLayout;
    }

    /**
     * Builds the body of layer 1: a swipe-refresh layout holding a scroll view, which holds one
     * clickable row per entry in npSuggestDataList.
     */
    private void refreshView() {

        // control loading
        if (isRefresh == false)
        {
            // The lookup depends on the id given to the spinner in initFragmentUI.
            if(baseLodingRelativeLayout.findViewById(progressBar.getId()) != null){
                baseLodingRelativeLayout.removeView(progressBar);
                progressBar = null;
            }
        }
        isRefresh = false;
        
        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = new SwipeRefreshLayout(mAct);
         }

        LinearLayout.LayoutParams swipeRefreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        swipeRefreshLayoutParams.weight = 1;
        swipeRefreshLayout.setLayoutParams(swipeRefreshLayoutParams);
        // A pull starts a new page request. Its reply comes back through processSuggestJsonData
        // with isRefresh set.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                isRefresh = true;

                aldaTiaToollistApiConnection(ToolListCommandType.GetCustomerServicePage,-1, "", "");
            }
        });

        baseLodingRelativeLayout.addView(swipeRefreshLayout);

        ScrollView scrollView = new ScrollView(mAct);
        scrollView.setVerticalScrollBarEnabled(false);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(scrollView);

        // A new container on each build, so any lock on the old list is dropped with it.
        SuggestContentLinearLayout = null;
        SuggestContentLinearLayout = new NPChildClickableLinearLayout(mAct);

        SuggestContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        SuggestContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
        SuggestContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams SuggestContentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SuggestContentLinearLayout.setLayoutParams(SuggestContentLayoutParams);
        scrollView.addView(SuggestContentLinearLayout);

        TextView tempTextView = new TextView(mAct);
        tempTextView.setTextSize(50);
        textHeight = 0;

        // The size is measured once per build from a throwaway view, at 1/14 of the short side.
        // For a short side of 1080 the target is 77 px.
        if (npToolListOrientation == 2) {
            // Only the font height is measured, so no title is needed and an empty list is drawn too.
            textHeight = NPToolUtils.adjustTvTextHeightSize(tempTextView, bannerHeight / 14, "");
        }
        else if (npToolListOrientation == 1) {
            textHeight = NPToolUtils.adjustTvTextHeightSize(tempTextView, bannerWidth / 14, "");
        }

        int index=0;
        for (NPSuggestData npSuggestData : npSuggestDataList) {

            LinearLayout suggestResultLinearLayout = new LinearLayout(mAct);
            suggestResultLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            suggestResultLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            suggestResultLinearLayout.setClickable(true); // 設置可以點擊
            // The tag stores the row's position in the sorted list, and the click handler reads it
            // back.
            suggestResultLinearLayout.setTag(index++);
            suggestResultLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Locking first stops a second tap from starting another request or page.
                    // Every path below that ends without opening a sub-page unlocks the list
                    // again.
                    SuggestContentLinearLayout.setChildClickable(false); // 不可點擊

                    int tappedIndex = (int) v.getTag();

                    SuggestIndex = tappedIndex;
                    Log.d(TAG, "Type : " + npSuggestDataList.get(tappedIndex).getSuggestType());

                    // LinkType is matched case-insensitively here, but the binding flow
                    // and processSuggestJsonData compare it case-sensitively.
                    if (npSuggestDataList.get(tappedIndex).getSuggestType().compareToIgnoreCase("Webview") == 0)
                    {
                        // A web entry opens layer 3 at once, with no request and no binding check.
                        Log.d(TAG, "Language : " + getCurrentLocale(mAct));
                        Log.d(TAG, "Url : " + npSuggestDataList.get(tappedIndex).getSuggestUrl());
                        contentTitle = npSuggestDataList.get(tappedIndex).getSuggestTitle();
                        initFragmentUI(3);
                    }
                    else if (npSuggestDataList.get(tappedIndex).getSuggestType().compareToIgnoreCase("BananaCS") == 0)
                    {

                        // The entry needs one of the two named channels in the stored binding
                        // list. isChannelBinding returns -1 for a malformed list, and that is
                        // treated like unbound.
                        if (isChannelBinding("GooglePlay") == 1 || isChannelBinding("FB") == 1 )
                        {
                            contentTitle = npSuggestDataList.get(tappedIndex).getSuggestTitle();
                            if(vipProgressDialog != null) {vipProgressDialog = null;}
                            vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                            vipProgressDialog.setCancelable(false);
                            vipProgressDialog.show();

                            // The reply opens layer 4, or shows the binding dialog when the result
                            // is -103.
                            aldaTiaToollistApiConnection(ToolListCommandType.CSQuestionType,-1);
                        }
                        else
                        {
                            // An unbound user gets the list back and an information dialog; its
                            // single button does nothing beyond closing it.
                            SuggestContentLinearLayout.setChildClickable(true); // 可點擊

                            NPDialogFragment newFragment = new NPDialogFragment();

                            Bundle mbundle = new Bundle();
                            mbundle.putString("content", NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
                            mbundle.putString("canterbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
                            newFragment.setArguments(mbundle);
                            newFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                            newFragment.show(mAct.getFragmentManager(), "TAG");
                        }
                    }
                    else if (npSuggestDataList.get(tappedIndex).getSuggestType().compareToIgnoreCase("CSQuery") == 0)
                    {

                        if (isChannelBinding("GooglePlay") == 1 || isChannelBinding("FB") == 1 )
                        {
                            Log.d(TAG, "Language : " + getCurrentLocale(mAct));
                            Log.d(TAG, "Url : " + npSuggestDataList.get(tappedIndex).getSuggestUrl());
                            contentTitle = npSuggestDataList.get(tappedIndex).getSuggestTitle();
                            if(vipProgressDialog != null) {vipProgressDialog = null;}
                            vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                            vipProgressDialog.setCancelable(false);
                            vipProgressDialog.show();
                            // The reply decides between opening the page and offering binding; see
                            // the CheckBinded branches in the suggest listener.
                            aldaTiaToollistApiConnection(ToolListCommandType.CheckBinded, -1);
                        }
                        else
                        {
                            SuggestContentLinearLayout.setChildClickable(true); // 可點擊

                            NPDialogFragment newFragment = new NPDialogFragment();

                            Bundle mbundle = new Bundle();
                            mbundle.putString("content", NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
                            mbundle.putString("canterbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
                            newFragment.setArguments(mbundle);
                            newFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                            newFragment.show(mAct.getFragmentManager(), "TAG");

                        }
                    }

                    // This re-enables the row itself; the list-wide lock is held by the parent
                    // through setChildClickable.
                    suggestResultLinearLayout.setClickable(true); // 可點擊
                }
            });

            LinearLayout.LayoutParams suggestResultLinearLayoutParams = null;
            // Vertical padding is 1/48 of the long side: 1920 / 48 = 40 px above and below.
            if (npToolListOrientation == 2) {
                suggestResultLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                suggestResultLinearLayout.setPadding(0,bannerWidth / 48, 0, bannerWidth / 48);
            }
            else if (npToolListOrientation == 1) {
                suggestResultLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                suggestResultLinearLayout.setPadding(0, bannerHeight / 48, 0, bannerHeight / 48);
            }
            // The side margins are a fixed 20 px and do not scale with the banner.
            suggestResultLinearLayoutParams.setMargins(20,0,20,0);
            suggestResultLinearLayout.setLayoutParams(suggestResultLinearLayoutParams);

            TextView suggestResultTextView = new TextView(mAct);
            suggestResultTextView.setSingleLine(true);
            suggestResultTextView.setEllipsize(TextUtils.TruncateAt.END);

            if (npToolListOrientation == 2) {
                suggestResultTextView.setMaxWidth(bannerWidth * 2 / 3);
            }
            else if (npToolListOrientation == 1) {
                suggestResultTextView.setMaxWidth(bannerWidth * 2 / 3);
            }

            suggestResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            LinearLayout.LayoutParams suggestResultTextViewParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            suggestResultTextViewParms.setMargins(0,0,20,0);
            suggestResultTextView.setLayoutParams(suggestResultTextViewParms);
            suggestResultTextView.setText(npSuggestData.getSuggestTitle());
            suggestResultTextView.setTextColor(Color.parseColor("#2E2E2E"));

            suggestResultLinearLayout.addView(suggestResultTextView);

            SuggestContentLinearLayout.addView(suggestResultLinearLayout);
        }

    }

    /**
     * Fills layer 4's body with the question heading, a thin rule and a scrollable column of
     * buttons, one per type row. Tapping a button opens the form.
     */
    private void BananaCSView1(){

        LinearLayout rootlayout = new LinearLayout(mAct);
        rootlayout.setOrientation(LinearLayout.VERTICAL);
        rootlayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The vertical gap is 1/50 of the short side: 1080 gives 21 px.
        int heightForUpDown = 0;
        if (npToolListOrientation == 2) {
            heightForUpDown = bannerHeight / 50;
        }
        else if (npToolListOrientation == 1) {
            heightForUpDown = bannerWidth / 50;
        }


        TextView titleText = new TextView(mAct);
        LinearLayout.LayoutParams titleTextViewParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextViewParms.gravity = Gravity.CENTER_HORIZONTAL;
        titleTextViewParms.setMargins(0, heightForUpDown, 0, heightForUpDown);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setLayoutParams(titleTextViewParms);
        titleText.setText(questionTitle);
        titleText.setTextColor(Color.BLUE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        rootlayout.addView(titleText);

        // line
        View line = new View(mAct);
        // The rule is 1/400 of the short side: 1080 gives 2 px. A short side under 400 gives a
        // height of 0.
        if (npToolListOrientation == 2)
        {
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight / 400));
        }
        else if (npToolListOrientation == 1)
        {
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerWidth / 400));
        }
        line.setBackgroundColor(Color.parseColor("#B3A26A"));
        rootlayout.addView(line);

        // Body
        ScrollView bodyScrollView = new ScrollView(mAct);
        bodyScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootlayout.addView(bodyScrollView);

        LinearLayout bodyLinearLayout = new LinearLayout(mAct);
        bodyLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        bodyLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
        bodyLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams bodyLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyLinearLayoutParams.weight = 1;
        bodyLinearLayout.setLayoutParams(bodyLinearLayoutParams);
        bodyScrollView.addView(bodyLinearLayout);


        for (int i = 0; i < CSQuestionTypeList.length ; i++){


            Button CSQuestionTypeBtn = new Button(mAct);
            CSQuestionTypeBtn.setText(CSQuestionTypeList[i][0]);

            int widthForLeftRight = 0;
            LinearLayout.LayoutParams CSQuestionTypeBtnParams = null;

            // Buttons are half of the long side wide: 1920 gives 960 px.
            if (npToolListOrientation == 2) {
                widthForLeftRight = bannerWidth / 2;
                CSQuestionTypeBtnParams = new LinearLayout.LayoutParams(widthForLeftRight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            else if (npToolListOrientation == 1) {
                widthForLeftRight = bannerHeight / 2;
                CSQuestionTypeBtnParams = new LinearLayout.LayoutParams(widthForLeftRight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            CSQuestionTypeBtnParams.setMargins(0, heightForUpDown, 0, heightForUpDown);
            CSQuestionTypeBtnParams.gravity = Gravity.CENTER_HORIZONTAL;
            CSQuestionTypeBtn.setLayoutParams(CSQuestionTypeBtnParams);
            CSQuestionTypeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            CSQuestionTypeBtn.setTextColor(Color.WHITE);

            CSQuestionTypeBtn.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_cs_btn_selector")));


            // A per-iteration copy, so each listener keeps its own row index.
            int currentIndex = i;
            CSQuestionTypeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore repeated clicks
                    if (!(isFastDoubleClick())) {
                        // A second tap within a second is ignored. Layer 5 is stacked with its
                        // spinner before the request, and the reply fills it through prcessCSInfo.
                        selectedtype = CSQuestionTypeList[currentIndex][0];
                        selectedtypeIndex = CSQuestionTypeList[currentIndex][1];
                        initFragmentUI(5);
                        aldaTiaToollistApiConnection(ToolListCommandType.GetCustomerServicesInfo, -1, "", selectedtypeIndex);
                    }
                }
            });

            bodyLinearLayout.addView(CSQuestionTypeBtn);
        }

        baseBananaCS1LodingRelativeLayout.addView(rootlayout);

    }

    /**
     * Fills layer 5's body with the contact form from CSInfoData. The rows are type, server id,
     * role id, email, date-time, description, pictures, and cancel/submit. Submit validates the
     * inputs and uploads them with the attached pictures on a background thread.
     */
    private void BananaCSView2(){

        // The spinner is removed only if it is still in this body.
        if(isRefresh == false)
        {
            if(baseBananaCS2LodingRelativeLayout.findViewById(progressBar.getId()) != null){
                baseBananaCS2LodingRelativeLayout.removeView(progressBar);
                progressBar = null;
            }
        }

        // An event is logged each time the form opens.
        final AldaTiaEvent trace = new AldaTiaEvent(mAct);
        trace.logEvent("EventCSOpen");

        ScrollView scrollView = new ScrollView(mAct);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT));

        LinearLayout cSView2Linearlayout = new LinearLayout(mAct);
        cSView2Linearlayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        cSView2Linearlayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
        cSView2Linearlayout.setOrientation(LinearLayout.VERTICAL);
        cSView2Linearlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(cSView2Linearlayout);

        // Row 1
        LinearLayout row1 = new LinearLayout(mAct);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        // Each single-line row is 1/7 of the short side: 1080 gives 154 px.
        int describe1Height = 0;

        if (npToolListOrientation == 2) {
            describe1Height = bannerHeight / 7;
        }
        else if (npToolListOrientation == 1) {
            describe1Height = bannerWidth / 7;
        }

        row1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, describe1Height));
        row1.setGravity(Gravity.CENTER_VERTICAL);
        cSView2Linearlayout.addView(row1);

        TextView row1T1 = new TextView(mAct);
        row1T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row1T1.setTextColor(Color.RED);
        row1T1.setText("*");
        row1T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row1.addView(row1T1);

        TextView row1T2 = new TextView(mAct); // Type
        row1T2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row1T2.setText(CSInfoData.getString("Type"));
        row1T2.setTextColor(Color.BLUE);

        int describeWidth1 = 0;
        int firstEditWidth = 0;
        int SecondEditWidth = 0;
        descriptionHight = 0;

        if (npToolListOrientation == 2) {
            // Under orientation 2 the label is 2/11 of the width after integer division. For width
            // 1920 that is 1920 / 11 = 174, times 2 = 348 px. The id fields are 1/3 of the width
            // and the email field 1/2.
            describeWidth1 = bannerWidth / 11 * 2;
            firstEditWidth = bannerWidth / 3;
            SecondEditWidth = bannerWidth / 2;
            descriptionHight = bannerHeight / 3;
        }
        else if (npToolListOrientation == 1) {
            // Under orientation 1 the label and the fields are based on the height: the fields are
            // each 1/4 of it, and the description box is 1/3 of the width.
            describeWidth1 = bannerHeight / 11 * 2;
            firstEditWidth = bannerHeight / 4;
            SecondEditWidth = bannerHeight / 4;
            descriptionHight = bannerWidth / 3;
        }

        row1T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));


        row1T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row1.addView(row1T2);

        TextView row1T3 = new TextView(mAct); // selected question type
        row1T3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row1T3.setText(selectedtype);
        row1.addView(row1T3);

        // Row 2
        LinearLayout row2 = new LinearLayout(mAct);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        row2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, describe1Height));
        row2.setGravity(Gravity.CENTER_VERTICAL);
        cSView2Linearlayout.addView(row2);

        TextView row2T1 = new TextView(mAct);
        row2T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row2T1.setTextColor(Color.RED);
        row2T1.setText("*");
        row2T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row2.addView(row2T1);


        TextView row2T2 = new TextView(mAct); // ServerID
        row2T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
        row2T2.setText(CSInfoData.getString("ServerID"));
        row2T2.setTextColor(Color.BLUE);
        row2T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row2.addView(row2T2);


        EditText row2Edit = new EditText(mAct); // ServerID
        // The server id field asks for focus when the form is built.
        row2Edit.requestFocus();
        
        row2Edit.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        row2Edit.setLayoutParams(new LinearLayout.LayoutParams(firstEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        row2Edit.setSingleLine();
        row2Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        row2Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        // The server id and role id fields are prefilled from static fields of NPPlayGameSDK.
        row2Edit.setText(NPPlayGameSDK.toollistServerID);
        row2.addView(row2Edit);


        // Row 3
        LinearLayout row3 = new LinearLayout(mAct);
        row3.setOrientation(LinearLayout.HORIZONTAL);
        row3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, describe1Height));
        row3.setGravity(Gravity.CENTER_VERTICAL);
        cSView2Linearlayout.addView(row3);

        TextView row3T1 = new TextView(mAct);
        row3T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row3T1.setTextColor(Color.RED);
        row3T1.setText("*");
        row3T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row3.addView(row3T1);

        TextView row3T2 = new TextView(mAct); // RoleID
        row3T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
        row3T2.setText(CSInfoData.getString("RoleID"));
        row3T2.setTextColor(Color.BLUE);
        row3T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row3.addView(row3T2);

        EditText row3Edit = new EditText(mAct); // RoleID

        row3Edit.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        row3Edit.setLayoutParams(new LinearLayout.LayoutParams(firstEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        row3Edit.setSingleLine();
        row3Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        row3Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row3Edit.setText(NPPlayGameSDK.toollistRoleID);
        row3.addView(row3Edit);

        // Row 4
        LinearLayout row4 = new LinearLayout(mAct);
        row4.setOrientation(LinearLayout.HORIZONTAL);
        row4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, describe1Height));
        row4.setGravity(Gravity.CENTER_VERTICAL);
        cSView2Linearlayout.addView(row4);

        TextView row4T1 = new TextView(mAct);
        row4T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row4T1.setTextColor(Color.RED);
        row4T1.setText("*");
        row4T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row4.addView(row4T1);

        TextView row4T2 = new TextView(mAct); // Mail
        row4T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
        row4T2.setText(CSInfoData.getString("Email"));
        row4T2.setTextColor(Color.BLUE);
        row4T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row4.addView(row4T2);

        EditText row4Edit = new EditText(mAct); // Mail

        row4Edit.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        row4Edit.setLayoutParams(new LinearLayout.LayoutParams(SecondEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        row4Edit.setSingleLine();
        row4Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        row4Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row4.addView(row4Edit);


        // Row 5
        LinearLayout row5 = new LinearLayout(mAct);
        row5.setOrientation(LinearLayout.HORIZONTAL);
        row5.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, describe1Height));
        row5.setGravity(Gravity.CENTER_VERTICAL);
        cSView2Linearlayout.addView(row5);

        TextView row5T1 = new TextView(mAct);
        row5T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row5T1.setTextColor(Color.RED);
        row5T1.setText("*");
        row5T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row5.addView(row5T1);

        TextView row5T2 = new TextView(mAct); // Time
        row5T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
        row5T2.setText(CSInfoData.getString("Time"));
        row5T2.setTextColor(Color.BLUE);
        row5T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row5.addView(row5T2);

        LinearLayout row5T3 = new LinearLayout(mAct);
        row5T3.setClickable(true);
        row5T3.setOrientation(LinearLayout.HORIZONTAL);
        row5T3.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        row5T3.setLayoutParams(new LinearLayout.LayoutParams(firstEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Opens a date-time picker with the localized titles and buttons. Its result replaces
        // textClock's text.
        row5T3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle data = new Bundle();
                // Title
                data.putString("selectDateTitle", CSInfoData.getString("SelectDate"));
                data.putString("selectTimeTitle", CSInfoData.getString("SelectTime"));

                // Button
                data.putString("selectDateBtn1", CSInfoData.getString("Next"));
                data.putString("selectDateBtn2", CSInfoData.getString("Confirm"));

                NPDateTimeDialogFragment dialogFragment = NPDateTimeDialogFragment.newInstance().setDialogBundle(data);
                dialogFragment.setDateTimePickerListener(new NPDateTimeDialogFragment.OnDateTimeListener() {
                    @Override
                    public void onEvent(int actionResult, Bundle data) {
                        int year = data.getInt("year");
                        int month = data.getInt("month");
                        int day = data.getInt("day");
                        int hour = data.getInt("hour");
                        int minute = data.getInt("minute");

                        // No zero padding is added: month 3, day 7, hour 9 and minute 5 give "3-7
                        // 9:5" after the year. The initial text, by contrast, is padded. The month
                        // is used as the picker returns it.
                        String time = String.format("%d-%d-%d %d:%d", year , month, day, hour, minute);

                        textClock.setText(time);
                    }
                });

                dialogFragment.show(mAct.getFragmentManager(), "dialog");

            }
        });


        row5.addView(row5T3);

        // The initial value is the current time, formatted with zero padding in the default
        // locale.
        String CurTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

        textClock = null;
        textClock = new TextView(mAct);
        textClock.setText(CurTime);

        row5T3.addView(textClock);


        LinearLayout row6 = new LinearLayout(mAct);
        row6.setOrientation(LinearLayout.HORIZONTAL);
        row6.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row6.setPadding(0, descriptionHight/10, 0, descriptionHight/10);
        cSView2Linearlayout.addView(row6);

        TextView row6T1 = new TextView(mAct);
        row6T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row6T1.setTextColor(Color.RED);
        row6T1.setText("*");
        row6T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row6.addView(row6T1);

        TextView row6T2 = new TextView(mAct); // Description
        row6T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
        row6T2.setText(CSInfoData.getString("DescriptionTitle"));
        row6T2.setTextColor(Color.BLUE);
        row6T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row6.addView(row6T2);

        EditText row6Edit = new EditText(mAct); // Description

        row6Edit.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        row6Edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, descriptionHight));
        row6Edit.setGravity(Gravity.TOP);
        row6Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row6Edit.setHint(CSInfoData.getString("DescriptionHint"));
        row6Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        row6.addView(row6Edit);
        // Touching the description box tells its ancestors not to intercept, so the outer scroll
        // view does not take the drag. Returning false leaves normal editing to the box.
        row6Edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        LinearLayout row7 = new LinearLayout(mAct);
        row7.setOrientation(LinearLayout.VERTICAL);
        row7.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row7.setPadding(0, descriptionHight/10, 0, descriptionHight/10);
        cSView2Linearlayout.addView(row7);

        LinearLayout row7L1 = new LinearLayout(mAct);
        row7L1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams row7L1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row7L1Params.setMargins(0, 0, 0, descriptionHight/10);
        row7L1.setLayoutParams(row7L1Params);
        row7.addView(row7L1);

        TextView row7L1T1 = new TextView(mAct);
        row7L1T1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row7L1T1.setTextColor(Color.RED);
        row7L1T1.setText("*");
        row7L1T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        // The invisible star keeps the picture label aligned with the starred labels above;
        // pictures are optional.
        row7L1T1.setVisibility(View.INVISIBLE);
        row7L1.addView(row7L1T1);

        TextView row7L1T2 = new TextView(mAct); // Picture
        row7L1T2.setLayoutParams(new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
        row7L1T2.setText(CSInfoData.getString("Picture"));
        row7L1T2.setTextColor(Color.BLUE);
        row7L1T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        row7L1.addView(row7L1T2);


        LinearLayout row7L2 = new LinearLayout(mAct);
        row7L2.setOrientation(LinearLayout.HORIZONTAL);
        row7L2.setGravity(Gravity.CENTER);
        row7L2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row7L1.addView(row7L2);

        Button uploadPic = new Button(mAct);
        uploadPic.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "toollist_add")));
        // The add button is a square of a quarter of descriptionHight: 360 gives 90 px.
        LinearLayout.LayoutParams uploadPicLayoutParms = new LinearLayout.LayoutParams(descriptionHight/4, descriptionHight/4);
        uploadPicLayoutParms.setMargins(0, 0, descriptionHight/10, 0);
        uploadPic.setLayoutParams(uploadPicLayoutParms);
        uploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check permission
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // 6.0
                    // A runtime check is needed only on API 23 and above. Below that the picker
                    // opens at once.
                    Log.i(TAG, "SDK_INT > LOLLIPOP_MR1 check Permission");

                    // Check for the external storage permission
                    if (ContextCompat.checkSelfPermission(mAct, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        showPrePermissionDialog();
                        Log.i(TAG, "Request Permission from the User");
                    } else {
                        openPicExternalStorage();
                    }
                } else {

                    Log.i(TAG, "SDK_INT < LOLLIPOP_MR1 check Permission");
                    openPicExternalStorage();
                }
            }
        });

        row7L2.addView(uploadPic);

        RelativeLayout row7L2Layout = new RelativeLayout(mAct);
        row7L2Layout.setGravity(Gravity.CENTER);
        row7L2Layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row7L2.addView(row7L2Layout);

        TextView row7L2T1 = new TextView(mAct); // FileHint
        row7L2T1.setText(CSInfoData.getString("FileHint"));
        row7L2T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        RelativeLayout.LayoutParams row7L2T1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row7L2T1.setLayoutParams(row7L2T1Params);
        row7L2Layout.addView(row7L2T1);

        // A fresh strip for each form, so tiles from an earlier form are not carried over.
        picScrollView = null;
        picScrollView = new HorizontalScrollView(mAct);
        picScrollView.setHorizontalScrollBarEnabled(false); // 取消水平滾動條。
        LinearLayout.LayoutParams picScrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picScrollView.setLayoutParams(picScrollViewParams);
        row7.addView(picScrollView);

        PicLayout = null;
        PicLayout = new LinearLayout(mAct);
        PicLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams diffPicParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PicLayout.setLayoutParams(diffPicParms);
        picScrollView.addView(PicLayout);


        LinearLayout row8 = new LinearLayout(mAct);
        row8.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams row8Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, describe1Height);
        row8Params.setMargins(0, descriptionHight/10, 0, descriptionHight/10);
        row8Params.gravity = Gravity.CENTER;
        row8.setLayoutParams(row8Params);
        row8.setGravity(Gravity.CENTER);
        cSView2Linearlayout.addView(row8);


        Button cancel = new Button(mAct);
        cancel.setText(CSInfoData.getString("Cancel"));
        cancel.setTextColor(Color.parseColor("#2E2E2E"));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        cancel.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "toollist_cancel_btn")));

        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.setMargins(0, 0, descriptionHight/10, 0);
        cancel.setLayoutParams(cancelParams);
        row8.addView(cancel);
        // Removes the form in the same way as the back button on layer 5, returning to layer 4
        // with the list still locked.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageDataList = null;

                if (baseBananaCSRelativeLayout2 != null) {

                    baseFragmentLayout.removeView(baseBananaCSRelativeLayout2); // remove to baseFragmentLayout
                    if(baseBananaCSRelativeLayout2 != null) {
                        baseBananaCSRelativeLayout2.removeAllViews(); //remove all view
                        baseBananaCSRelativeLayout2 = null;
                    }
                    if(baseBananaCS2LodingRelativeLayout != null) {
                        baseBananaCS2LodingRelativeLayout.removeAllViews(); //remove all view
                        baseBananaCS2LodingRelativeLayout = null;
                    }

                    currentSuggestLayer = 4; // switch fragment
                }
            }
        });


        Button submit = new Button(mAct);
        submit.setText(CSInfoData.getString("Submit"));
        submit.setTextColor(Color.WHITE);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        submit.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "toollist_submit_btn")));

        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(describeWidth1, ViewGroup.LayoutParams.WRAP_CONTENT);
        submitParams.setMargins(descriptionHight/10,0,0,0);
        submit.setLayoutParams(submitParams);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    inputDataMap = null;
                    inputDataMap = new HashMap<>();

                    // The type code and the raw email are stored as typed. Description, server id
                    // and role id are URL-encoded as UTF-8, so "a b" is sent as "a+b".
                    inputDataMap.put("QuestionType", selectedtypeIndex);
                    inputDataMap.put("Email", row4Edit.getText().toString());
                    inputDataMap.put("QuestionDate", textClock.getText().toString());
                    inputDataMap.put("ReturnContent", URLEncoder.encode(row6Edit.getText().toString(),"UTF-8"));
                    inputDataMap.put("ServerID", URLEncoder.encode(row2Edit.getText().toString(),"UTF-8"));
                    inputDataMap.put("RoleID", URLEncoder.encode(row3Edit.getText().toString(),"UTF-8"));

                    AldaTiaEvent trace = new AldaTiaEvent(mAct);
                    trace.logEvent("EventCSSend");
                }
                catch (Exception e)
                {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, "Exception = " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }

                // Returns "" when every value is filled; otherwise it returns the localized
                // message for an empty field.
                String checkResult = checkInputDataValuesEmpty(inputDataMap);
                final String finalCheckResult = checkResult;
                if (!(checkResult.equals("")))
                {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, finalCheckResult, Toast.LENGTH_LONG).show();

                        }
                    });
                }
                else
                {
                    // The email format is checked only after no field is empty, so only one
                    // message shows per tap.
                    if (!(isEmail(inputDataMap.get("Email")))) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct,  CSInfoData.getString("ErrorForEmailForFormat"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else
                    {
                        if(vipProgressDialog != null) {vipProgressDialog = null;}
                        vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                        vipProgressDialog.setCancelable(false);
                        vipProgressDialog.show();

                        // An empty list is sent when no picture was attached.
                        if (imageDataList == null) {
                            imageDataList = new ArrayList<NPImageData>();
                        }

                        // The upload runs off the UI thread. Its reply arrives through the suggest
                        // listener with the CSUploadPicture callback type.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                toollistHttpclient.postUploadFile(ToolListCommandType.CSUploadPicture, imageDataList, inputDataMap);

                            }
                        }).start();
                    }
                }

            }
        });

        row8.addView(submit);

        baseBananaCS2LodingRelativeLayout.addView(scrollView);

    }

    /**
     * Fills layer 6 with the server's upload message and a button labelled with the query entry's
     * title. The button opens layer 7 and clears the service layers beneath it.
     */
    private void BananaCSView3(){

        int describeSize1 = 0;
        int describeSize2 = 0;
        int describeSize3 = 0;

        if (npToolListOrientation == 2) {
            // describeSize1 is the margin around the message, a thirtieth of the short side;
            // describeSize3 is the button width, a fifth of the long side.
            describeSize1 = bannerHeight / 30;

            describeSize2 = bannerWidth / 2;
            describeSize3 = bannerWidth / 5;
        }
        else if (npToolListOrientation == 1) {
            describeSize1 = bannerWidth / 30;

            describeSize2 = bannerHeight / 2;
            describeSize3 = bannerHeight / 5;
        }

        RelativeLayout childBodyRootlayout = new RelativeLayout(mAct);
        childBodyRootlayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout childLl1 = new LinearLayout(mAct);
        childLl1.setOrientation(LinearLayout.VERTICAL);
        childLl1.setGravity(Gravity.CENTER_HORIZONTAL);
        childLl1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        childBodyRootlayout.addView(childLl1);

        TextView childltTV2 = new TextView(mAct);
        childltTV2.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams childltTV2Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childltTV2Params.setMargins(0, describeSize1, 0, describeSize1);
        childltTV2Params.gravity = Gravity.CENTER_HORIZONTAL;
        childltTV2.setLayoutParams(childltTV2Params);
        childltTV2.setFocusable(false);
        childltTV2.setText(UploadPicStr);
        childLl1.addView(childltTV2);

        Button childBtn = new Button(mAct);
        childBtn.setTextColor(Color.WHITE);
        childBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        childBtn.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "toollist_submit_btn")));

        LinearLayout.LayoutParams childBtnParams = new LinearLayout.LayoutParams(describeSize3, ViewGroup.LayoutParams.WRAP_CONTENT);
        childBtn.setLayoutParams(childBtnParams);

        childBtn.setText(CSQueryData.getSuggestTitle());
        childLl1.addView(childBtn);

        childBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layer 7 is stacked first and layers 4 to 6 are then removed beneath it, so back
                // on layer 7 returns straight to the list.
                initFragmentUI(7);

                if (baseBananaCSRelativeLayout1 != null) {
                    baseFragmentLayout.removeView(baseBananaCSRelativeLayout1);  // remove to baseFragmentLayout
                    if(baseBananaCSRelativeLayout1 != null) {
                        baseBananaCSRelativeLayout1.removeAllViews(); //remove all view
                        baseBananaCSRelativeLayout1 = null;
                    }
                    if(baseBananaCS1LodingRelativeLayout != null) {
                        baseBananaCS1LodingRelativeLayout.removeAllViews(); //remove all view
                        baseBananaCS1LodingRelativeLayout = null;
                    }
                }

                if (baseBananaCSRelativeLayout2 != null) {
                    baseFragmentLayout.removeView(baseBananaCSRelativeLayout2);  // remove to baseFragmentLayout
                    if(baseBananaCSRelativeLayout2 != null) {
                        baseBananaCSRelativeLayout2.removeAllViews(); //remove all view
                        baseBananaCSRelativeLayout2 = null;
                    }
                    if(baseBananaCS2LodingRelativeLayout != null) {
                        baseBananaCS2LodingRelativeLayout.removeAllViews(); //remove all view
                        baseBananaCS2LodingRelativeLayout = null;
                    }
                }

                if (baseBananaCSRelativeLayout3 != null) {

                    baseFragmentLayout.removeView(baseBananaCSRelativeLayout3);  // remove to baseFragmentLayout
                    if(baseBananaCSRelativeLayout3 != null) {
                        baseBananaCSRelativeLayout3.removeAllViews(); //remove all view
                        baseBananaCSRelativeLayout3 = null;
                    }
                    if(baseBananaCS3LodingRelativeLayout != null) {
                        baseBananaCS3LodingRelativeLayout.removeAllViews(); //remove all view
                        baseBananaCS3LodingRelativeLayout = null;
                    }
                }
            }
        });


        baseBananaCS3LodingRelativeLayout.addView(childBodyRootlayout);

    }

    /**
     * Pauses the web view by reflection and drops the reference. The view stays in its layout, and
     * the next web layer creates a new WebView.
     */
    public void refreshPage() {

        // pause and release the web view
        if(mWebView != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            mWebView = null;
        }

    }

    /**
     * Empties and drops every layer and body, the list data, the spinner and the picture state.
     * With baseLodingRelativeLayout null, a page reply arriving later returns early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(baseFragmentLayout != null){baseFragmentLayout.removeAllViews();}

        if(baseLodingRelativeLayout != null){baseLodingRelativeLayout.removeAllViews();}
        if(PicLayout != null){PicLayout.removeAllViews();}

        if(baseBananaCS1LodingRelativeLayout != null){baseBananaCS1LodingRelativeLayout.removeAllViews();}
        if(baseBananaCS2LodingRelativeLayout != null){baseBananaCS2LodingRelativeLayout.removeAllViews();}
        if(baseBananaCS3LodingRelativeLayout != null){baseBananaCS3LodingRelativeLayout.removeAllViews();}

        baseFragmentLayout = null;

        baseRelativeLayout = null;
        baseBananaCSRelativeLayout1 = null;
        baseBananaCSRelativeLayout2 = null;
        baseBananaCSRelativeLayout3 = null;

        baseWebViewRelativeLayout = null;
        baseLodingRelativeLayout = null;
        baseBananaCS1LodingRelativeLayout = null;
        baseBananaCS2LodingRelativeLayout = null;
        baseBananaCS3LodingRelativeLayout = null;
        npSuggestDataList = null;
        progressBar = null;

        if(baseLodingWebviewRelativeLayout != null){baseLodingWebviewRelativeLayout.removeAllViews();}
        baseLodingWebviewRelativeLayout = null;
        // The WebView is destroyed and its reference dropped without a pause call.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
        swipeRefreshLayout = null;
        SuggestContentLinearLayout = null;
        PicLayout = null;
        imageDataList = null;
        picScrollView = null;
    }

    private void closeWebViewPage(String url) {

        // Only an exact match with the fixed close address ends the page. It unlocks the list and
        // tears the web layer down like the back button.
        if (url.compareTo("https://service-webpage.example/Contact/Close") == 0) {
            SuggestContentLinearLayout.setChildClickable(true); // 可點擊
            // remove webview Page
            if(baseWebViewRelativeLayout != null ) {
                baseFragmentLayout.removeView(baseWebViewRelativeLayout); // remove to baseFragmentLayout
                if(baseWebViewRelativeLayout != null) {
                    baseWebViewRelativeLayout.removeAllViews(); //remove all view
                    baseWebViewRelativeLayout = null;
                }
                if(baseLodingWebviewRelativeLayout != null) {
                    baseLodingWebviewRelativeLayout.removeAllViews(); //remove all view
                    baseLodingWebviewRelativeLayout = null;
                }
                if(mWebView != null) {
                    try {
                        Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
                    } catch (Exception e) {
                        Log.i(TAG, e.toString());
                    }
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        }
    }

    /**
     * Every navigation is taken over: the close address is checked, the URL is loaded in the same
     * view, and PDF links are handed to a viewer. Returning true stops the web view from handling
     * the navigation itself.
     */
    private WebViewClient webViewClient  = new WebViewClient() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            closeWebViewPage(url);
            view.loadUrl(url);
            downloadPDFFile(url);
            return true;
        }

        // This overload is called on API 24 and above and follows the same three steps.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            closeWebViewPage(request.getUrl().toString());
            view.loadUrl(request.getUrl().toString());
            downloadPDFFile(request.getUrl().toString());
            return true;
        }
    };


    /**
     * Routes file-input requests from pages to the image picker. The callback is stored so
     * onActivityResult can answer it.
     */
    private WebChromeClient webChromeClient  = new WebChromeClient() {

        // The three openFileChooser overloads take the single-Uri callbacks, one for each form of
        // that callback.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            // The stored callback is answered by the picker result.
            uploadMessage = uploadMsg;
            openPicExternalStorage();

        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

            uploadMessage = uploadMsg;
            openPicExternalStorage();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            uploadMessage = uploadMsg;
            openPicExternalStorage();
        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // Returning true promises the web view an answer; onActivityResult gives it even when
            // the pick is cancelled.
            uploadMessageAboveL = filePathCallback;
            openPicExternalStorage();

            return true;
        }
    };



    /**
     * These hold the WebView's pending file callbacks. They are stored by the chrome client and
     * are answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * On API 24 and above the first locale of the list is used; older versions read the deprecated
     * single locale field. In the shown code the result is only logged.
     */
    public Locale getCurrentLocale(Context context){

        Locale mLanguage;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            mLanguage = context.getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            mLanguage = context.getResources().getConfiguration().locale;
        }

        return mLanguage;
    }



    /**
     * Turns a picked image's URI into a file path so its size can be checked and the file decoded.
     * API 19 and above may return document URIs, which need the extra branch; otherwise the data
     * column is queried directly.
     */
    private String getPathFromUri(Context context, Uri contentUri) {

        String path = null;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){  // api >= 19

            path = getPathFromUriAboveApi19(context, contentUri);

        }
        else{ // api < 19

            path = getDataColumn(contentUri, null, null);

        }

        return path;
    }

    /**
     * Reads the DATA column of the first row, or returns null when there is no cursor, no row or
     * an exception. The finally block closes the cursor even after the early return.
     */
    private String getDataColumn(Uri contentUri, String where, String[] selectionArgs){

        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = mAct.getContentResolver().query(contentUri, projection, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        }
        catch (Exception e)
        {
            // no path could be read
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Document URIs are resolved by authority, plain content URIs are queried directly, and file
     * URIs give their path. A document from any other authority gives null.
     */
    @SuppressLint("NewApi")
    private String getPathFromUriAboveApi19(Context context, Uri uri){

        String path = null;
        if (DocumentsContract.isDocumentUri(mAct, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);

            // A media document id such as "image:42" is split at the colon, and "42" is looked up
            // by _ID in the external images table.
            if (isMediaDocument(uri))
            {
                // MediaProvider
                final String id = docId.split(":")[1];

                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] selectionArgs = {
                        id
                };

                path = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            }
            else if (isDownloadsDocument(uri))
            {

                // A downloads document id is used whole as the numeric row id. Long.valueOf throws
                // on any other form, and the catch in onActivityResult absorbs it.
                // Download document ids are appended to the public downloads content Uri.
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                path = getDataColumn(contentUri, null, null);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            path = getDataColumn(uri, null, null);
        }
        else if ("file".equals(uri.getScheme()))
        {
            path = uri.getPath();
        }
        return path;
    }


    /**
     * These compare the URI authority with the documents providers for media and for downloads.
     */
    private static boolean isMediaDocument(Uri uri){
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri){
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at least the target. For
     * a 4000x3000 image and an 800x800 target, the halves are 2000 and 1500. Step 1 passes, so the
     * size becomes 2; step 2 fails at 750 < 800, so 2 is returned and the decode is about
     * 2000x1500.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int outWidth, int outHeight) {
        // 原始圖片的寬高
        final int height = options.outHeight;
        // outHeight and outWidth come from the bounds-only decode done first by the caller.
        final int width = options.outWidth;
        Log.d(TAG, "height = " + height + " , width = " + width);
        int inSampleSize = 1; // 1:不縮放

        if (height > outHeight || width > outWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 實際的縮放比例，2的N次方
            while ((halfHeight / inSampleSize) >= outHeight && (halfWidth / inSampleSize) >= outWidth) {
                // An image no larger than the target in both dimensions skips the loop and keeps
                // 1.
                inSampleSize *= 2;
            }
        }
        Log.d(TAG, "inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent){

        super.onActivityResult(requestCode, resultCode, intent);

        // A pick started by a web page answers the WebView's callback, also when cancelled.
        if (requestCode == IMAGE_CODE && (uploadMessageAboveL != null || uploadMessage != null)) {
            // A cancelled pick or one with no data passes null, which tells the page that nothing
            // was chosen.
            Uri picked = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(picked == null ? null : new Uri[]{picked});
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(picked);
                uploadMessage = null;
            }
            return;
        }

        // For the form, only a successful pick with this fragment's request code is handled. A
        // cancelled pick changes nothing.
        if(requestCode == IMAGE_CODE && resultCode == Activity.RESULT_OK){
            // Below this point the pick is for the form: the file is checked, decoded, shown as a
            // tile and recorded for upload.
            Log.d(TAG, "data = " + intent);
            final Uri result = intent.getData();

            try {

                String path = getPathFromUri(mAct, result);
                Log.d(TAG, "path = " + path);
                File file = new File(path);

                Log.d(TAG, "size = " + file.length());
                // The limit is 3 * 1024 * 1024 = 3,145,728 bytes. A larger file is refused with
                // the localized message before any decoding.
                if (file.length() > (3 * 1024 * 1024)) // 3M
                {

                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct,  CSInfoData.getString("ErrorForImageSize"), Toast.LENGTH_LONG).show();
                        }
                    });

                    return;
                }

                // compress image
                Bitmap bm = null;
                // Two passes: the first reads only the bounds, and the second decodes subsampled
                // to roughly 800 px. For a missing file bm stays null, using it below throws into
                // the catch, and no tile is added.
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = calculateInSampleSize(options, 800, 800);

                    options.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFile(path, options);
                }

                Log.d(TAG, "bm = " + bm.getWidth());
                Log.d(TAG, "bm = " + bm.getHeight());

                // Each tile is a square of descriptionHight with a gap of a fifteenth of it on
                // each side.
                final RelativeLayout imageLayoutForPicScrollView = new RelativeLayout(mAct);
                imageLayoutForPicScrollView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                LinearLayout.LayoutParams imgViewLayoutForPicScrollViewParms = new LinearLayout.LayoutParams(descriptionHight, descriptionHight);
                imgViewLayoutForPicScrollViewParms.setMargins(descriptionHight/15, 0, descriptionHight/15, 0);
                imageLayoutForPicScrollView.setLayoutParams(imgViewLayoutForPicScrollViewParms);
                PicLayout.addView(imageLayoutForPicScrollView);

                // 相簿
                ImageView imageView = new ImageView(mAct);
                RelativeLayout.LayoutParams imageViewParms = new RelativeLayout.LayoutParams(descriptionHight, descriptionHight);
                imageViewParms.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(imageViewParms);
                imageView.setImageBitmap(bm);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLayoutForPicScrollView.addView(imageView);

                // 刪除圖片
                final ImageView deleteImageView = new ImageView(mAct);
                // The generated id links this delete icon to its entry. The click handler finds
                // the entry whose delete view has the same id, then removes both the tile and the
                // entry.
                deleteImageView.setId(View.generateViewId());
                deleteImageView.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "toollist_delete")));
                RelativeLayout.LayoutParams row7L2ImgParams = new RelativeLayout.LayoutParams(descriptionHight/4, descriptionHight/4);
                row7L2ImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // 在父View或Activity的自己的右侧。
                row7L2ImgParams.addRule(RelativeLayout.ALIGN_TOP);
                deleteImageView.setLayoutParams(row7L2ImgParams);

                imageLayoutForPicScrollView.addView(deleteImageView);
                deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        for (int i = 0; i < imageDataList.size(); i++)
                        {
                            int tag = imageDataList.get(i).getDeleteImgView().getId();

                            if (deleteImageView.getId() == tag)
                            {
                                PicLayout.removeView(imageDataList.get(i).getImageRLayout());
                                imageDataList.remove(imageDataList.get(i));

                                break;
                            }

                        }
                    }
                });

                if (imageDataList == null)
                {
                    imageDataList = new ArrayList<NPImageData>();
                }

                // The entry keeps the path for the upload, plus the tile and the delete icon so
                // that deletion can find them.
                imageDataList.add(new NPImageData(path, imageLayoutForPicScrollView, deleteImageView));

                Handler mHandler1 = new Handler();
                // The strip is held here: leaving the page within the delay drops the field.
                final HorizontalScrollView scrolledView = picScrollView;

                // The strip is scrolled to its right end 100 ms later, after the new tile has been
                // added, so the newest picture shows.
                mHandler1.postDelayed(new Runnable() {
                    public void run() {

                        scrolledView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);

            }
            catch (Exception e){
                Log.d(TAG, "Exception = " + e.toString());
            }
        }

    }

    /**
     * Returns the current local time as 14 digits, year first down to seconds.
     */
    @SuppressLint("SimpleDateFormat")
    private String getCharacterAndNumber() {
        String rel = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());    // 取得系統現在時間
        rel = formatter.format(curDate);
        return rel;
    }

    /**
     * Opens the system image picker only while fewer than three pictures are attached. For
     * example, with three tiles a fourth tap shows the localized count error. The result comes
     * back to onActivityResult under IMAGE_CODE.
     */
    private void openPicExternalStorage()
    {
        if (imageDataList == null)
        {
            imageDataList = new ArrayList<NPImageData>();
        }

        if (imageDataList.size() < PIC_COUNT_LIMIT)
        {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, IMAGE_CODE);
        }
        else
        {
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mAct,  CSInfoData.getString("ErrorForImageCount"), Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Shows a one-button explanation before asking for storage permission; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void showPrePermissionDialog() {

        showPermissionDialog(1, CSInfoData.getString("ErrorForPermission2"), NPUtil.getStringFromXml(mAct, "np_permission_next"), "", new NPPermissionDialog.onPositiveButtonListener() {
            // The listener type requires Parcelable members, and these fill them without any
            // parcelled state.
            private NPPermissionDialog.onPositiveButtonListener instance;
            public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                @Override
                public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel source) {
                    return instance;
                }

                @Override
                public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                    return new NPPermissionDialog.onPositiveButtonListener[size];
                }
            };

            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // 6.0
                    // The request is made from the fragment, so the answer comes to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                }


                Log.d(TAG, "QR_PERMISSION_CODE  = " + REQUEST_CODE_ASK_PERMISSIONS);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) { }
        }, null, 120);
    }

    /**
     * Closes any permission dialog still showing, then creates and shows a new one. diagBtnType
     * sets the button count, and each listener is attached only when it is non-null.
     */
    private void showPermissionDialog(int diagBtnType, String diagContent, String diagBtn1, String diagBtn2, NPPermissionDialog.onPositiveButtonListener positiveButtonListener, NPPermissionDialog.onNegativeButtonListener negativeButtonListener, int dpHeight){

        if (npPermissionDialog != null) {
            if (npPermissionDialog.getDialog() != null){
                if (npPermissionDialog.getDialog().isShowing()){
                    npPermissionDialog.getDialog().dismiss();
                }
            }
        }
        npPermissionDialog = null;

        npPermissionDialog = NPPermissionDialog.newInstance();
        npPermissionDialog.setDpHeight(dpHeight);
        npPermissionDialog.setButtonCount(diagBtnType);
        npPermissionDialog.setMessage(diagContent);
        npPermissionDialog.setPositiveButtonTxt(diagBtn1);
        npPermissionDialog.setNegativeButtonTxt(diagBtn2);

        if (positiveButtonListener != null) {
            npPermissionDialog.setPositiveButtonListener(positiveButtonListener);
        }

        if (negativeButtonListener != null) {
            npPermissionDialog.setNegativeButtonListener(negativeButtonListener);
        }

        npPermissionDialog.show( mAct.getFragmentManager(), "dialog");

    }


    /**
     * Offers binding in a non-cancellable two-button dialog. The negative button unlocks the list,
     * and the positive button stacks the binding page over the whole panel.
     */
    private void showBindingDialog() {

        NPDialogFragment newFragment = new NPDialogFragment();
        Bundle mbundle = new Bundle();
        mbundle.putString("content", NPToolUtils.getStringFromXml(mAct, "np_binding_dialog_message"));
        mbundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
        mbundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));

        newFragment.setArguments(mbundle);
        newFragment.setCancelable(false);
        newFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SuggestContentLinearLayout.setChildClickable(true); // 可點擊
            }
        });
        newFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                NPVIPBindingPage mBindingPage = new NPVIPBindingPage(mAct, npToolListOrientation, bannershortside, bannerlongside, contentTitle, NPGameInfo.toollistVIPListener, new NPVIPBindingPage.OnBindingWindowsStateListener() {
                    @Override
                    public void onEvent(int actionResult, String bindingType) {

                        // Result 0 closes the binding page and unlocks the list.
                        if (actionResult == 0) {
                            baseFragmentLayout.removeView(vipBindingView);// remove to baseFragmentLayout
                            SuggestContentLinearLayout.setChildClickable(true); // 可點擊
                        }
                        else if (actionResult == 899)
                        {
                            // Result 899 continues the tapped entry's flow: a query entry opens
                            // its web page, and a form entry requests the question types again.
                            // Other results change nothing here.
                            if (npSuggestDataList.get(SuggestIndex).getSuggestType().equals("CSQuery"))
                            {
                                if (vipBindingView.getParent() == baseFragmentLayout)
                                {
                                    baseFragmentLayout.removeView(vipBindingView);
                                }
                                initFragmentUI(3);
                            }
                            else if (npSuggestDataList.get(SuggestIndex).getSuggestType().equals("BananaCS"))
                            {
                                if(vipProgressDialog != null) {vipProgressDialog = null;}
                                vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                                vipProgressDialog.setCancelable(false);
                                vipProgressDialog.show();
                                aldaTiaToollistApiConnection(ToolListCommandType.CSQuestionType,-1);
                            }
                        }

                    }
                });


                vipBindingView = mBindingPage.createBindingView(1);
                baseFragmentLayout.addView(vipBindingView);
            }
        });
        newFragment.show(mAct.getFragmentManager(), "TAG");

    }


    /**
     * Handles the storage permission answer. Granting opens the picker. A denial that may still be
     * explained changes nothing, so the user can tap again. Any other denial offers a dialog with
     * a way to the app's settings page. An empty result, as from an interrupted request, is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {

            Log.d(TAG, "onRequestPermissionsResult");
            if (grantResults.length == 0) {
                return;
            }

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPicExternalStorage();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    && ActivityCompat.shouldShowRequestPermissionRationale(mAct, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            } else {    //只有兩個選項  setting、cancel 兩個選項
                // Here the positive button only closes the dialog, and the negative button opens
                // the app's settings page.
                showPermissionDialog(2, NPUtil.getStringFromXml(mAct,"permission_dialog2"), NPUtil.getStringFromXml(mAct, "permission_dialog2_button3"), NPUtil.getStringFromXml(mAct, "permission_dialog2_button2"), new NPPermissionDialog.onPositiveButtonListener() {
                    private NPPermissionDialog.onPositiveButtonListener instance;
                    public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                        @Override
                        public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel source) {
                            return instance;
                        }

                        @Override
                        public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                            return new NPPermissionDialog.onPositiveButtonListener[size];
                        }
                    };

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void onClick(View v) {
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) { }
                }, new NPPermissionDialog.onNegativeButtonListener() {
                    private NPPermissionDialog.onNegativeButtonListener instance;
                    public final Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener>() {
                        @Override
                        public NPPermissionDialog.onNegativeButtonListener createFromParcel(Parcel source) {
                            return instance;
                        }

                        @Override
                        public NPPermissionDialog.onNegativeButtonListener[] newArray(int size) {
                            return new NPPermissionDialog.onNegativeButtonListener[size];
                        }
                    };

                    @Override
                    public void onClick(View v) {

                        startAppSettings();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) { }
                }, 130);
            }
        }
    }

    /**
     * Opens the system details page of this app's package, where the permission can be granted by
     * hand.
     */
    private void startAppSettings() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + NPUtil.getPackgetName(mAct)));
        mAct.startActivity(intent);

    }


    /**
     * Returns the localized message for the first empty value met while iterating, or "" when none
     * is empty. HashMap iteration does not follow insertion order, so with several empty fields
     * which message appears is not fixed.
     */
    private String checkInputDataValuesEmpty(Map<String, String> inputParams) {

        String errorMsg = "";
        Iterator<Map.Entry<String, String>> iterator = inputParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            if(( (entry.getValue().toString()).equals("")) || ( entry.getValue() == null)) {

                if (entry.getKey().equals("ServerID"))
                {
                    return CSInfoData.getString("ErrorForServerID");
                }
                else if (entry.getKey().equals("RoleID"))
                {
                    return CSInfoData.getString("ErrorForRoleID");
                }
                else if (entry.getKey().equals("Email"))
                {
                    return CSInfoData.getString("ErrorForEmail");
                }
                else if (entry.getKey().equals("ReturnContent"))
                {
                    return CSInfoData.getString("ErrorForReturnContent");
                }
                else if (entry.getKey().equals("QuestionType"))
                {
                    return CSInfoData.getString("ErrorForQuestionType");
                }
                else if (entry.getKey().equals("QuestionDate"))
                {
                    return CSInfoData.getString("ErrorForQuestionDate");
                }
            }
        }
        return errorMsg;
    }

    /**
     * 判断email格式是否正确
     */
    private boolean isEmail(String email) {
        // The whole string must match REGEX_EMAIL; the pattern is compiled again on every call.
        Pattern p = Pattern.compile(REGEX_EMAIL);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 0 until the first accepted tap, so the first tap is always accepted.
     */
    private long lastClickTime; // 最後一次點擊時間
    /**
     * 判断點擊間隔是否為1秒
     */
    private boolean isFastDoubleClick() {
        // A tap 1 to 999 ms after the last accepted tap is rejected without updating the time. For
        // example, taps at t, t+400, t+900 and t+1200 give accept, reject, reject, accept, since
        // each gap is measured from t.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;  // 重复點擊間隔1秒
        // 快速點擊
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Only URLs ending exactly in ".pdf", case-sensitive, are also sent to an external viewer; the
     * web view has already been told to load them as well.
     */
    private void downloadPDFFile(String path) {
        if (path.endsWith(".pdf")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            startActivity(i);
        }
    }

    /**
     * Returns 1 when the stored channel list contains the name, 0 when it does not or nothing is
     * stored, and -1 when the stored text is not a JSON array. For example, a stored ["X","Y"]
     * with channel "Y" gives 1.
     */
    private int isChannelBinding (String channel) {
        // The stored value is read with false to test for emptiness and with true for the content
        // that is parsed.
        if ((LocalData.getBindingChannel(mAct, false).compareTo("") == 0) || (LocalData.getBindingChannel(mAct, false).length() == 0)) {
            return 0; // no channel
        }
        else {
            String bindingChannel =  LocalData.getBindingChannel(mAct, true);
            try {
                JSONArray array = new JSONArray(bindingChannel);
                for (int i = 0; i < array.length(); i++) {
                    if (array.getString(i).compareTo(channel) == 0) {
                        return 1; // is channel
                    }
                }

                return 0; // no Channel
            }
            catch (Exception e) {
                return -1; // Error Json Format
            }
        }
    }

}
