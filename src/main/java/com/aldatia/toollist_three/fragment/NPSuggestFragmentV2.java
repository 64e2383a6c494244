/*
 * Runs a question-report screen that stays locked behind account-binding checks and then leads the
 * user through a chain of server-filled spinners: server, role, device, question type and question
 * detail. The chain ends either in a ready-made HTML answer or in a question form built at
 * runtime. Each spinner selection starts an HTTP GET whose callback fills the next spinner and
 * clears every lower one. The chosen ids are kept in fields that the submit methods read later.
 * Submissions and case replies are posted with up to three Base64 JPEG pictures from one shared
 * image list, signed with an MD5 over app id, app key, user id and timestamp. A second page lists
 * earlier cases filtered by status and date range and opens a case detail where a follow-up reply
 * can be sent; picture picking goes through a runtime storage-permission check and returns through
 * onActivityResult.
 */
package com.aldatia.toollist_three.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.R;
import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.toollist_three.data.NPQuestionDetailData;
import com.aldatia.toollist_three.data.NPQuestionTitleData;
import com.aldatia.toollist_three.data.NPSuggestCaseData;
import com.aldatia.toollist_three.data.NPSuggestCaseReplyData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.DpPxConvertUtil;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPSuggestPermissionUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.view.NPVIPBindingPage;
import com.aldatia.util.HttpGetAsyncTask;
import com.aldatia.util.HttpPostJSONAsyncTask;
import com.aldatia.vip_three.NPVIPHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every view reference plus the selection state of the report cascade, so most methods talk
 * to each other through fields rather than return values. Network replies arrive in listener
 * callbacks, and each callback calls the next step of the chain.
 */
public class NPSuggestFragmentV2 extends Fragment {

    /**
     * Set in onCreateView before any other method runs; it is the context for every toast, string
     * lookup, dialog and HTTP task in this class.
     */
    private Activity mAct;
    private View view;

    private FrameLayout suggest_v2_base_fl, need_suggest_fl;
    private LinearLayout report_finish_ll, report_record_ll, suggest_form_content_ll,
            answer_content_ll, input_question_form_ll, answer_helpful_ll, question_resolve_ll, question_not_resolve_ll,
            upload_question_no_answer_image_rl, upload_question_image_rl, upload_more_question_image_rl, send_more_question_ll;

    private EditText question_not_resolve_email_et, question_not_resolve_ask_content_et, question_not_resolve_memo_et, no_answer_email_et,
            no_answer_ask_content_et;

    /**
     * Five of these spinners form the report cascade (server, role, device, question type,
     * detail); report_progress_sp and report_time_sp only filter the case list on the record page.
     */
    private Spinner report_server_sp, report_role_sp, report_device_sp, report_question_type_sp, report_question_detail_sp, report_progress_sp,
            report_time_sp;

    /**
     * Holds the cascade levels below the role in this fixed order: device at index 0, question
     * type at 1, detail at 2. disableLowLevelSpinners clears from a given index upward, so the add
     * order in setUI decides which levels each reset covers.
     */
    private List<Spinner> spinnerLevelList;

    private ScrollView report_record_detail_sv;

    private RelativeLayout need_bind_fl;
    private Button bind_phone_bt, ask_question_again_bt;
    private TextView need_bind_tv;

    /**
     * imageDataList holds the pictures picked in all three upload areas together, so
     * PIC_COUNT_LIMIT caps their sum. Each entry remembers its own parent layout, which lets
     * removal reach the right area. The list stays null until the first picker or image is added.
     */
    private List<NPImageData> imageDataList = null,
            questionImageDataList = null,
            questionNoAnswerImageDataList = null,
            questionMoreImageDataList = null;

    /**
     * 上傳圖片限制
     */
    private final int PIC_COUNT_LIMIT = 3;

    private final int IMAGE_CODE = 566;
    /**
     * Request codes handed to startActivityForResult by openPicExternalStorage; onActivityResult
     * maps each of these three back to the layout that shows the new thumbnail.
     */
    private final int PIC_QUESTION_IMAGE_CODE = 567;
    private final int PIC_QUESTION_NO_ANSWER_IMAGE_CODE = 568;
    private final int PIC_QUESTION_MORE_IMAGE_CODE = 569;

    private View vipBindingView;

    /**
     * Read from the fragment arguments and compared against Configuration orientation constants to
     * size the title bar; it is also passed on to the binding page.
     */
    private int npToolListOrientation;

    /**
     * Filled step by step as the cascade is chosen and sent by sendReplyDataToServer. A cascade
     * reset clears spinners but not these fields, so they keep older values until a new selection
     * overwrites them.
     */
    private String serverId, roleId, deviceId, questionTypeId, detailId;

    /**
     * Set only from the first element of the NeedServerRole response; they stay false when that
     * array is empty or the request fails, and then the server and role steps are skipped.
     */
    private boolean isNeedServer, isNeedRoleId;

    private TextView question_answer_tv;

    private ImageView report_record_iv;
    private TextView report_record_tv;

    private String language;

    private NPSuggestPermissionUtil npSuggestPermissionUtil;

    /**
     * Banner size from the arguments; only one of the two is used, picked by orientation, to
     * derive the title bar height.
     */
    private int bannerHeight, bannerWidth;

    private ScrollView report_page_sv, report_record_sv;

    private EditText reply_content_et;

    /**
     * False until getReportCases runs for the first time and never set back afterwards. From then
     * on, every status or date selection on the record page sends a new case query.
     */
    private boolean isReportRecordInit = false;

    /**
     * Built lazily once: keys are localized labels shown in report_time_sp, values are the date
     * codes sent as dateType.
     */
    private Map<String, String> reportDateTypes;

    private FrameLayout progress_bar_fl;

    /**
     * Current status filter value, taken from the map passed to showReportRecordPage and sent as
     * typeValue.
     */
    private String queryReportProgressType;

    /**
     * Current date filter code ("week", "month" or "threemonths"), taken from reportDateTypes.
     */
    private String queryReportDateRange;

    /**
     * Base of every endpoint below; each URL only adds a path to it.
     */
    private final String CUSTOMER_V2_DOMAIN = "https://api.cs-portal.example";
    private final String NEED_SERVER_ROLE_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/NeedServerRole_GET";
    private final String COMBO_BOX_GET_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/Combobox_Get";
    private final String SERVER_INFO_GET_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/ServerInfo_Get";
    private final String ROLE_INFO_GET_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/GetRoleInfo_Get";
    private final String QUESTION_GET_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/Question_Get";
    private final String CS_TOOLS_SUBMIT_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/CsToolsSubmit";
    private final String REPORT_TYPE_GET_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/ReportType_Get";
    private final String USER_CUSTOMER_LIST_GET_URL = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/UserCustomerList_Get";
    private final String ANS_DETAIL_SUBMIT = CUSTOMER_V2_DOMAIN + "/api/CustomerV2/AnsDetailSubmit";


    /**
     * Sent as comboboxType to Combobox_Get; getComboboxFromServer also uses the same value to pick
     * which spinner the reply fills.
     */
    private final int COMBO_BOX_DEVICE_TYPE = 1;
    private final int COMBO_BOX_QUESTION_TYPE = 2;
    private final int COMBO_BOX_QUESTION_DETAIL = 3;

    /**
     * Maps a question title id to the views that answer it. Text and radio titles hold one view,
     * while checkbox titles hold every box of the group. setQuestionForm rebuilds it, so it stays
     * null until the first form is shown.
     */
    private Map<Integer, List<View>> formViews;

    /**
     * Tells switchReportRecordPage which page the record button leaves from; it holds one of the
     * three page constants below.
     */
    private int currentPage = 0;

    private final int REPORT_PAGE = 0;
    private final int REPORT_RECORD_PAGE = 1;
    private final int REPORT_RECORD_DETAIL_PAGE = 2;

    /**
     * Text size for the generated form titles; TextView.setTextSize(float) reads it as sp.
     */
    private final int QUESTION_TITLE_SIZE = 18;

    private ToolListHttpClient toollistHttpclient;
    private String TAG = "ToollistSuggestV2";
    /**
     * Remembers which upload area asked for a picture, so that a later permission grant in
     * onRequestPermissionsResult reopens the picker for that same area.
     */
    private int currentGetImageCode;

    public NPSuggestFragmentV2() {
    }

    /**
     * mAct and language must be set before createMailIsReadHttpClient and setUI, because both read
     * them right away.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.np_suggest_fragment_v2, container, false);
        mAct = getActivity();
        language = NPUtil.getCurrentLocale(mAct).toString();

        createMailIsReadHttpClient();
        setUI();

        return view;
    }

    /**
     * Creates the client once, registers a listener and starts the read-state fetch. Calling it
     * again reuses the client but replaces the listener and sends a new request.
     */
    public void createMailIsReadHttpClient() {
        if (toollistHttpclient == null) {
            toollistHttpclient = new ToolListHttpClient(mAct);
        }

        toollistHttpclient.setMailIsCheckHttpListener(
                new ToolListHttpClient.OnMailIsCheckListener() {

                    @Override
                    public void onEvent(int code, String message, String result, int commandType) {
                        // Code 1 carries data to parse, -99 is dropped silently, and any other
                        // code is only logged.
                        switch (code) {
                            case 1: {
                                processMailIsCheckJsonData(result, commandType);
                                break;
                            }
                            case -99: {
                                break;
                            }
                            default: {
                                Log.d(TAG, "callback code default");
                            }
                        }
                    }
                });

        toollistHttpclient.getMailIsCheckData();
    }

    /**
     * Copies isRead from the first element of ResultObj into a static field of NPToolListActivity.
     * A parse error, an empty array or a missing key is logged and leaves the old value in place.
     * commandType has no effect here.
     */
    private static void processMailIsCheckJsonData(
            String serverResult,
            int commandType) {
        try {
            JSONObject resultObj = new JSONObject(serverResult);

            //解析ResultObj
            JSONArray jArray = resultObj.getJSONArray("ResultObj");

            JSONObject obj = jArray.getJSONObject(0);

            NPToolListActivity.isRead = obj.getString("isRead");

            Log.i("ToolClient", "isRead num = " + NPToolListActivity.isRead);

        } catch (Exception e) {
            Log.d("ToolClient", e.toString());
        }
    }


    /**
     * Binds views and click handlers, then sets up the locked first state. What happens next
     * depends on the channel-binding check at the end of this method.
     */
    private void setUI() {
        if (getArguments() != null) {
            npToolListOrientation = getArguments().getInt("npToolListOrientation");
            bannerHeight = getArguments().getInt("bannerHeight");
            bannerWidth = getArguments().getInt("bannerWidth");
            if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Integer arithmetic: with bannerHeight 1100 in landscape the title bar becomes
                // 1100 * 2 / 11 = 200 px. Portrait uses bannerWidth in the same formula, and other
                // orientation values leave the layout height unchanged.
                view.findViewById(R.id.suggest_title_rl).getLayoutParams().height = bannerHeight * 2 / 11;
            } else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
                view.findViewById(R.id.suggest_title_rl).getLayoutParams().height = bannerWidth * 2 / 11;
            }
        }

        suggest_v2_base_fl = view.findViewById(R.id.suggest_v2_base_fl);
        report_record_ll = view.findViewById(R.id.report_record_ll);
        send_more_question_ll = view.findViewById(R.id.send_more_question_ll);
        ask_question_again_bt = view.findViewById(R.id.ask_question_again_bt);
        answer_content_ll = view.findViewById(R.id.answer_content_ll);
        input_question_form_ll = view.findViewById(R.id.input_question_form_ll);
        report_finish_ll = view.findViewById(R.id.report_finish_ll);
        answer_helpful_ll = view.findViewById(R.id.answer_helpful_ll);
        question_resolve_ll = view.findViewById(R.id.question_resolve_ll);
        question_not_resolve_ll = view.findViewById(R.id.question_not_resolve_ll);
        suggest_form_content_ll = view.findViewById(R.id.suggest_form_content_ll);
        need_suggest_fl = view.findViewById(R.id.need_suggest_fl);
        need_bind_fl = view.findViewById(R.id.need_bind_fl);
        need_bind_tv = view.findViewById(R.id.need_bind_tv);
        bind_phone_bt = view.findViewById(R.id.bind_phone_bt);

        report_server_sp = view.findViewById(R.id.report_server_sp);
        report_role_sp = view.findViewById(R.id.report_role_sp);
        report_device_sp = view.findViewById(R.id.report_device_sp);
        report_question_type_sp = view.findViewById(R.id.report_question_type_sp);
        report_question_detail_sp = view.findViewById(R.id.report_question_detail_sp);
        question_not_resolve_email_et = view.findViewById(R.id.question_not_resolve_email_et);
        question_not_resolve_email_et = view.findViewById(R.id.question_not_resolve_email_et);
        question_not_resolve_ask_content_et = view.findViewById(R.id.question_not_resolve_ask_content_et);
        question_not_resolve_memo_et = view.findViewById(R.id.question_not_resolve_memo_et);
        no_answer_email_et = view.findViewById(R.id.no_answer_email_et);
        no_answer_ask_content_et = view.findViewById(R.id.no_answer_ask_content_et);
        report_record_sv = view.findViewById(R.id.report_record_sv);
        report_page_sv = view.findViewById(R.id.report_page_sv);
        report_progress_sp = view.findViewById(R.id.report_progress_sp);
        report_time_sp = view.findViewById(R.id.report_time_sp);

        report_record_detail_sv = view.findViewById(R.id.report_record_detail_sv);
        report_record_detail_sv.setVisibility(View.GONE);
        upload_question_no_answer_image_rl = view.findViewById(R.id.upload_question_no_answer_image_rl);
        upload_question_image_rl = view.findViewById(R.id.upload_question_image_rl);
        upload_more_question_image_rl = view.findViewById(R.id.upload_more_question_image_rl);
        progress_bar_fl = view.findViewById(R.id.progress_bar_fl);
        question_answer_tv = view.findViewById(R.id.question_answer_tv);
        reply_content_et = view.findViewById(R.id.reply_content_et);


        report_record_tv = view.findViewById(R.id.report_record_tv);
        report_record_iv = view.findViewById(R.id.report_record_iv);


        // The +1 level offsets in setDeviceSpinner and setQuestionTypeSpinner depend on this
        // order; adding or moving a spinner here changes which levels they clear.
        spinnerLevelList = new ArrayList<>();
        spinnerLevelList.add(report_device_sp);
        spinnerLevelList.add(report_question_type_sp);
        spinnerLevelList.add(report_question_detail_sp);

        // The finish panel and the record list start hidden, so only the report page can show once
        // content is unlocked.
        report_finish_ll.setVisibility(View.GONE);
        report_record_sv.setVisibility(View.GONE);

        //*********************************************************************************************
        //********************************Side 1 Not Resolve*******************************************
        //*********************************************************************************************
        view.findViewById(R.id.question_not_resolve_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerSuggestView(false);
            }
        });

        //*********************************************************************************************
        //********************************Side 1 Resolve***********************************************
        //*********************************************************************************************
        view.findViewById(R.id.question_resolve_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerSuggestView(true);
            }
        });

        //*********************************************************************************************
        //********************************Side 1.2 and 2 send form*************************************
        //*********************************************************************************************
        view.findViewById(R.id.send_more_question_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMoreQuestionForm();
            }
        });

        //*********************************************************************************************
        //**********************************send Reply form*********************************************
        //*********************************************************************************************
        view.findViewById(R.id.suggest_form_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field, so the check always reads the map built by the most recent
                // setQuestionForm call.
                checkReplyFormData(formViews);
            }
        });


        //*********************************************************************************************
        //**********************************Get Report Info********************************************
        //*********************************************************************************************
        report_record_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record button and go_report_list_bt below both toggle from currentPage, so
                // they behave the same way from any page.
                switchReportRecordPage(currentPage);
            }
        });

        //*********************************************************************************************
        //**********************************Side 1 upload picture**************************************
        //*********************************************************************************************
        view.findViewById(R.id.add_question_no_answer_image_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPicture(PIC_QUESTION_NO_ANSWER_IMAGE_CODE);
            }
        });

        //*********************************************************************************************
        //**********************************upload question picture************************************
        //*********************************************************************************************
        view.findViewById(R.id.add_question_image_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPicture(PIC_QUESTION_IMAGE_CODE);
            }
        });

        //*********************************************************************************************
        //**********************************Side 2 upload picture**************************************
        //*********************************************************************************************
        view.findViewById(R.id.add_more_question_image_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPicture(PIC_QUESTION_MORE_IMAGE_CODE);
            }
        });

        //*********************************************************************************************
        //**********************************Show Previous Report Record********************************
        //*********************************************************************************************
        view.findViewById(R.id.go_report_list_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchReportRecordPage(currentPage);
            }
        });

        //*********************************************************************************************
        //**********************************Check Bind Phone*******************************************
        //*********************************************************************************************
        need_suggest_fl.setVisibility(View.GONE);
        report_record_ll.setVisibility(View.GONE);
        need_bind_fl.setVisibility(View.VISIBLE);
        bind_phone_bt.setVisibility(View.GONE);
        // The phone-binding request runs only when either channel check returns exactly 1;
        // otherwise the open-id text and dialog are shown and the form stays locked.
        if (NPToolUtils.isChannelBinding(mAct, "GooglePlay") == 1 || NPToolUtils.isChannelBinding(mAct, "FB") == 1) {
            checkPhoneBind();
        } else {
            need_bind_tv.setText(NPToolUtils.getStringFromXml(mAct, "need_bind_open_id"));
            showNoBindDialog(NPToolUtils.getStringFromXml(mAct, "need_bind_open_id_dialog"));
        }
    }

    /**
     * 查詢用戶是否已綁定手機
     */
    private boolean checkPhoneBind() {
        // Posts AppID, UID and Language to NPVIPHttpClient.CheckBinded. The method returns false
        // before the reply arrives, so callers must not read the result; the callback applies the
        // outcome to the views.
        final Map<String, Object> params = new HashMap<>();
        params.put("AppID", AuthHttpClient.AppID);
        params.put("UID", LocalData.getNPUid(mAct, true));
        params.put("Language", NPUtil.getCurrentLocale(mAct).toString());
        HttpPostJSONAsyncTask postAsyncTask = new HttpPostJSONAsyncTask(params, null, progress_bar_fl);
        postAsyncTask.setOnPostFinishListener(new HttpPostJSONAsyncTask.OnPostFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Post Form Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        // Code 1 shows the binding text and reveals the bind button, whose click
                        // opens the binding page on top of the base frame.
                        if (code == 1) {
                            need_bind_tv.setText(NPToolUtils.getStringFromXml(mAct, "need_bind_phone_id"));
                            bind_phone_bt.setVisibility(View.VISIBLE);
                            bind_phone_bt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The reference is cleared before a new page is built, because
                                    // the state callback removes whatever view this field holds
                                    // when it fires.
                                    vipBindingView = null;
                                    NPVIPBindingPage page = new NPVIPBindingPage(mAct, npToolListOrientation,
                                            suggest_v2_base_fl.getHeight(), suggest_v2_base_fl.getWidth(),
                                            String.format(NPUtil.getStringFromXml(mAct, "customer_suggest")),
                                            NPGameInfo.toollistVIPListener,
                                            new NPVIPBindingPage.OnBindingWindowsStateListener() {
                                                @Override
                                                public void onEvent(int code, String title) {
                                                    NPGameLog.d("NPVIPBindingPage Code = " + code + ", Message = " + title);
                                                    // Code 0 only closes the overlay. Code 899 closes it
                                                    // and unlocks the content the same way as the -2
                                                    // branch below, and then starts the cascade.
                                                    if (code == 0) {
                                                        suggest_v2_base_fl.removeView(vipBindingView);
                                                    } else if (code == 899) {
                                                        suggest_v2_base_fl.removeView(vipBindingView);
                                                        need_bind_fl.setVisibility(View.GONE);
                                                        need_suggest_fl.setVisibility(View.VISIBLE);
                                                        report_record_ll.setVisibility(View.VISIBLE);
                                                        showReportQuestionPage();
                                                    }
                                                }
                                            }, false, false
                                    );
                                    // The view from createBindingView is added last, so it draws
                                    // over every other child of suggest_v2_base_fl until the
                                    // callback removes it.
                                    vipBindingView = page.createBindingView(1);
                                    suggest_v2_base_fl.addView(vipBindingView);
                                }
                            });
                            showNoBindDialog(NPToolUtils.getStringFromXml(mAct, "need_bind_phone_dialog"));
                        } else if (code == -2) {
                            // Code -2 unlocks the content straight away and starts the cascade
                            // through showReportQuestionPage.
                            need_bind_fl.setVisibility(View.GONE);
                            need_suggest_fl.setVisibility(View.VISIBLE);
                            report_record_ll.setVisibility(View.VISIBLE);
                            showReportQuestionPage();
                        } else {
                            // Any other code shows the server's msg both in the notice text and in
                            // a dialog, and the form stays locked.
                            need_bind_tv.setText(msg);
                            showNoBindDialog(msg);
                        }
                    } else {
                        NPGameLog.d("Get CheckBinded Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ServerID Exception : " + ex.toString());
                }
            }
        });
        postAsyncTask.execute(NPVIPHttpClient.CheckBinded);

        return false;
    }


    /**
     * 檢查補充問題表單
     */
    private void checkMoreQuestionForm() {
        // Email and ask content are required and memo is optional; all three are trimmed, so
        // whitespace-only input counts as empty.
        String email = question_not_resolve_email_et.getText().toString().trim();
        String askContent = question_not_resolve_ask_content_et.getText().toString().trim();
        String replyData = "";
        String memo = question_not_resolve_memo_et.getText().toString().trim();

        if (email.isEmpty() || askContent.isEmpty()) {
            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "some_info_not_fill_in"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole string must match Patterns.EMAIL_ADDRESS; partial matches are rejected with
        // the format toast.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "email_format_error"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends ReplyData as an empty string and isAnswer as true. checkReplyFormData instead
        // sends a JSON array and false through the same endpoint.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("Email", email);
        params.put("AskContent", askContent);
        params.put("ReplyData", replyData);
        params.put("Memo", memo);
        sendReplyDataToServer(params, true);
    }

    /**
     * 顯示無綁定提示
     *
     * @param message
     */
    private void showNoBindDialog(String message) {
        // Shows a dialog with a single center button whose listener does nothing further. It is
        // attached to the activity's FragmentManager under the tag "TAG".
        NPDialogFragment npDialogFragment = new NPDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", message);
        bundle.putString("canterbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
        npDialogFragment.setArguments(bundle);
        npDialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        npDialogFragment.show(mAct.getFragmentManager(), "TAG");
    }


    /**
     * 檢查回答問題表單
     *
     * @param formViews 回答問題內容
     */
    private void checkReplyFormData(Map<Integer, List<View>> formViews) {
        // Checks the email and ask content first, then every dynamic field, and stops at the first
        // failure with a toast, so no request goes out until everything passes.
        String email = no_answer_email_et.getText().toString().trim();
        String askContent = no_answer_ask_content_et.getText().toString().trim();

        if (email.isEmpty() || askContent.isEmpty()) {
            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "some_info_not_fill_in"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "email_format_error"), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray replyDatas = new JSONArray(); // 回答問題內容

        // formViews is a HashMap, so titles are visited in no fixed order, and the ReplyData array
        // can list titles in a different order than the form shows them.
        for (Integer titleId : formViews.keySet()) {
            // A text title must be non-empty after trimming. The title id is sent as a string, for
            // example 12 becomes "12".
            if (formViews.get(titleId) != null && formViews.get(titleId).size() != 0 &&
                    formViews.get(titleId).get(0) instanceof EditText) {
                String replyData = ((EditText) formViews.get(titleId).get(0)).getText().toString().trim();
                if (replyData.isEmpty()) {
                    Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "some_info_not_fill_in"), Toast.LENGTH_SHORT).show();
                    return;
                }
                addReplyContent(replyDatas, String.valueOf(titleId), replyData);
            }
            if (formViews.get(titleId) != null && formViews.get(titleId).size() != 0
                    && formViews.get(titleId).get(0) instanceof RadioGroup) {
                RadioGroup rg = (RadioGroup) formViews.get(titleId).get(0);
                // With nothing checked, getCheckedRadioButtonId gives -1, findViewById(-1) gives
                // null, indexOfChild(null) gives -1, and getChildAt(-1) gives null, which leads to
                // the toast below.
                RadioButton radioButton = view.findViewById(rg.getCheckedRadioButtonId());
                int index = rg.indexOfChild(radioButton);
                // 取得目前選取的RadioButton
                RadioButton checkedRadio = (RadioButton) rg.getChildAt(index);
                if (checkedRadio == null) {
                    Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "some_info_not_fill_in"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String checkText = checkedRadio.getText().toString();
                addReplyContent(replyDatas, String.valueOf(titleId), checkText);
            }

            // Checkbox groups are optional: when no box is checked nothing is added and the check
            // passes. Each checked box adds its own entry, so ticking "A" and "C" under title 12
            // gives two objects that share TitleID "12".
            if (formViews.get(titleId) != null && formViews.get(titleId).size() != 0
                    && formViews.get(titleId).get(0) instanceof CheckBox) {
                for (View view : formViews.get(titleId)) {
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        addReplyContent(replyDatas, String.valueOf(titleId), checkBox.getText().toString());
                    }
                }
            }
        }


        NPGameLog.d("Answer : " + replyDatas.toString());
        // A LinkedHashMap keeps the insertion order of these keys. Memo is empty and isAnswer is
        // false for this form.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("Email", email);
        params.put("AskContent", askContent);
        params.put("ReplyData", replyDatas);
        params.put("Memo", "");
        sendReplyDataToServer(params, false);
    }

    /**
     * Appends one object holding TitleID and ReplyData to the shared array, for example
     * {"TitleID":"12","ReplyData":"text"}; keys are not merged across calls.
     */
    private void addReplyContent(JSONArray replyDatas, String titleId, String replyData) {
        Map<String, Object> replyContentData = new HashMap<>();
        replyContentData.put("TitleID", titleId);
        replyContentData.put("ReplyData", replyData);
        replyDatas.put(new JSONObject(replyContentData));
    }

    /**
     * Adds the fields common to both report submissions to the caller's map, together with the
     * cascade ids, pictures and signature, then posts it to CsToolsSubmit.
     */
    private void sendReplyDataToServer(final Map<String, Object> params, boolean isAnswer) {
        params.put("language", String.valueOf(language));
        params.put("AppId", AuthHttpClient.AppID);
        params.put("UID", LocalData.getNPUid(mAct, true));
        params.put("ServerId", serverId);
        params.put("RoleId", roleId);
        params.put("DeviceID", deviceId);
        params.put("QuestionTypeID", questionTypeId);
        params.put("DetailID", detailId);
        // Only the server flag is sent; isNeedRoleId does not go into the request.
        params.put("NeedServer", isNeedServer);
        params.put("isAnswer", isAnswer);

        int imageCount = 0;
        // Each picture is decoded again from its file at full size, not from the preview
        // thumbnail, and compressed to JPEG at quality 100. Base64.DEFAULT output contains line
        // breaks.
        if (imageDataList != null && imageDataList.size() > 0) {
            for (NPImageData data : imageDataList) {
                imageCount++;
                Bitmap bm = BitmapFactory.decodeFile(data.getPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bitmapdata = baos.toByteArray();
                String encodedImage = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
                String picNo = "Pic" + imageCount;
                params.put(picNo, encodedImage);
            }
        }

        // 補其餘數目的空的圖片
        for (int i = imageCount; i < PIC_COUNT_LIMIT; i++) {
            imageCount++;
            params.put("Pic" + imageCount, "");
        }

        String ts = String.valueOf(System.currentTimeMillis());
        params.put("Timestamp", ts);
        // The signature is the MD5 of AppID, AppKey, UID, timestamp and AppKey joined in that
        // order. The same ts string is sent as Timestamp so both sides hash the same text.
        String md5 = NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +
                LocalData.getNPUid(mAct, true) + ts + AuthHttpClient.AppKey);

        params.put("Sign", md5);

        HttpPostJSONAsyncTask httpPostJSONAsyncTask = new HttpPostJSONAsyncTask(params, null, progress_bar_fl);
        httpPostJSONAsyncTask.setOnPostFinishListener(new HttpPostJSONAsyncTask.OnPostFinishListener() {
            @Override
            public void onFinish(String result) {

                try {
                    if (result != null) {

                        NPGameLog.d("Post Form Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        // On success the pictures and every text field of both forms are cleared,
                        // and the report page is swapped for the finish panel. Any other code only
                        // shows msg.
                        if (code == 1) {
                            clearImageList(imageDataList);
                            question_not_resolve_email_et.setText("");
                            question_not_resolve_ask_content_et.setText("");
                            question_not_resolve_memo_et.setText("");
                            no_answer_email_et.setText("");
                            no_answer_ask_content_et.setText("");
                            report_page_sv.setVisibility(View.GONE);
                            report_finish_ll.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        NPGameLog.d("Get ServerID Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ServerID Exception : " + ex.toString());
                }
            }
        });
        httpPostJSONAsyncTask.execute(CS_TOOLS_SUBMIT_URL);
    }


    /**
     * 顯示報告問題
     */
    private void showReportQuestionPage() {
        // Shows the report page and restarts the cascade from the server step each time, so the
        // earlier spinner choices are rebuilt from fresh replies.
        report_record_sv.setVisibility(View.GONE);
        report_page_sv.setVisibility(View.VISIBLE);
        getServerIdList();
    }

    /**
     * 顯示報告紀錄頁面
     */
    private void showReportRecordPage(final Map<String, String> reportTypes) {
        // Fills the status spinner from the map keys in insertion order, which puts "ALL" first,
        // and runs the first case query at the end.
        String[] spinnerItems = convertMapKeyToStringArray(reportTypes);

        // 顯示案件狀態列表
        setSpinnerItems(report_progress_sp, spinnerItems);
        // The first filter value comes from the first key, which is "ALL" mapped to "0", so the
        // first query asks for every status.
        queryReportProgressType = reportTypes.get(spinnerItems[0]);
        report_progress_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The shown value is read from the spinner's displayed child view and mapped back
                // through the labels, so two labels with the same text cannot be told apart.
                if (parent != null && parent.getChildCount() > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    String typeName = tv.getText().toString();
                    queryReportProgressType = reportTypes.get(typeName);
                    // Before the first query this only records the filter. After it, every
                    // selection sends a new query using both current filters.
                    if (isReportRecordInit) {
                        getReportCases(queryReportProgressType, queryReportDateRange);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 顯示時間列表
        if (reportDateTypes == null) {
            reportDateTypes = new LinkedHashMap<>();
            reportDateTypes.put(NPUtil.getStringFromXml(mAct, "in_a_week"), "week");
            reportDateTypes.put(NPUtil.getStringFromXml(mAct, "in_a_month"), "month");
            reportDateTypes.put(NPUtil.getStringFromXml(mAct, "in_three_months"), "threemonths");
        }
        String[] timeList = convertMapKeyToStringArray(reportDateTypes);
        setSpinnerItems(report_time_sp, timeList);
        // Starts with the first entry, the week range, which matches the selection set by
        // setSpinnerItems.
        queryReportDateRange = reportDateTypes.get(timeList[0]);
        report_time_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null && parent.getChildCount() > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    String typeName = tv.getText().toString();
                    queryReportDateRange = reportDateTypes.get(typeName);
                    if (isReportRecordInit) {
                        getReportCases(queryReportProgressType, queryReportDateRange);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first query runs with "ALL" and the week range, and it also sets isReportRecordInit.
        getReportCases(queryReportProgressType, queryReportDateRange);
    }

    /**
     * 切換客服中心分頁
     */
    private void switchReportRecordPage(int currentPage) {
        clearImageList(imageDataList);
        report_finish_ll.setVisibility(View.GONE);
        report_record_detail_sv.setVisibility(View.GONE);
        // From the report page or a case detail the button opens the record list and turns into a
        // back button; from the record list it returns to the report page and restarts the
        // cascade.
        switch (currentPage) {
            case REPORT_PAGE:
            case REPORT_RECORD_DETAIL_PAGE: {
                this.currentPage = REPORT_RECORD_PAGE;
                report_record_tv.setText(NPUtil.getStringFromXml(mAct, "back"));
                report_record_iv.setImageResource(R.drawable.btn_return);
                getReportTypeFromServer();
                break;
            }
            case REPORT_RECORD_PAGE: {
                this.currentPage = REPORT_PAGE;
                report_record_tv.setText(NPUtil.getStringFromXml(mAct, "report_record"));
                report_record_iv.setImageResource(R.drawable.custmoer_icon_record);
                showReportQuestionPage();
                break;
            }
        }
    }

    /**
     * get Report Type from server: 處理狀況
     */
    private void getReportTypeFromServer() {
        // The panes switch before the request goes out, so the record page shows even when the
        // request fails; in that case the spinners keep their old items.
        report_page_sv.setVisibility(View.GONE);
        report_finish_ll.setVisibility(View.GONE);
        report_record_detail_sv.setVisibility(View.GONE);
        report_record_sv.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("Language", String.valueOf(language));
        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Get ServerID Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        //***************************RESULT ReportType************************************
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("ResultObj");
                            Map<String, String> reportTypes = new LinkedHashMap<>();
                            // "ALL" mapped to "0" is always the first entry. A server type named
                            // "ALL" would replace its value but keep that first position.
                            reportTypes.put("ALL", "0");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String name = item.getString("name");
                                String typeValue = item.getString("typeValue");
                                reportTypes.put(name, typeValue);
                            }
                            showReportRecordPage(reportTypes);
                        }
                    } else {
                        NPGameLog.d("Get ReportType Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ReportType Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(REPORT_TYPE_GET_URL);
    }

    /**
     * get Report Cases
     */
    private void getReportCases(String type, String dateType) {
        // An empty caseId makes this a list query; getReportCaseDetail uses the three-argument
        // form instead.
        getReportCases(type, dateType, "");
    }

    /**
     * get Report Cases
     */
    private void getReportCases(final String type, final String dateType, final String caseId) {
        // Set before the request, so even a failed first query turns on filter re-queries.
        isReportRecordInit = true;
        NPGameLog.d(String.format("查詢案件紀錄:處理狀態%s, 日期區間%s", type, dateType));
        Map<String, String> params = new HashMap<>();
        params.put("Language", String.valueOf(language));
        params.put("appId", AuthHttpClient.AppID);
        params.put("uId", LocalData.getNPGameUid(mAct, true));
        params.put("typeValue", type);
        // A date code of "0" leaves dateType out; getReportCaseDetail passes "0" so a detail
        // lookup is not limited by date.
        if (!dateType.equals("0")) {
            params.put("dateType", dateType);
        }
        if (!caseId.isEmpty()) {
            params.put("caseId", caseId);
        }
        String ts = String.valueOf(System.currentTimeMillis());
        params.put("Timestamp", ts);
        // Both uId and this signature use getNPGameUid, while the two submit methods sign with
        // getNPUid.
        String md5 = NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +
                LocalData.getNPGameUid(mAct, true) + ts + AuthHttpClient.AppKey);

        params.put("Sign", md5);
        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null, progress_bar_fl);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Get ServerID Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray array = jsonObject.getJSONArray("ResultObj");
                            List<NPSuggestCaseData> npSuggestCaseDataList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject currentItem = array.getJSONObject(i);
                                NPSuggestCaseData caseData = new NPSuggestCaseData();
                                caseData.setNumber(currentItem.getString("caseID"));
                                // The preview is fixed text, not taken from the reply.
                                caseData.setPreview("Preview");
                                caseData.setType(currentItem.getString("questionType"));
                                caseData.setStatusName(currentItem.getString("statusName"));
                                caseData.setTime(currentItem.getString("createDate"));
                                caseData.setStatus(currentItem.getInt("status"));
                                // replyList is optional: a case without it gets an empty reply
                                // list, and replyType and replyContent come from each element in
                                // order.
                                if (currentItem.has("replyList")) {
                                    JSONArray replyList = currentItem.getJSONArray("replyList");
                                    for (int j = 0; j < replyList.length(); j++) {
                                        caseData.addNpSuggestCaseReplyDataList(
                                                new NPSuggestCaseReplyData(replyList.getJSONObject(j).getInt("replyType"),
                                                        replyList.getJSONObject(j).getString("replyContent")));
                                    }
                                }
                                npSuggestCaseDataList.add(caseData);
                            }
                            // A detail lookup shows only the first case. An empty ResultObj makes
                            // get(0) throw, the catch logs it, and the current page stays as it
                            // is.
                            if (!caseId.isEmpty()) {
                                setReportDetail(npSuggestCaseDataList.get(0));
                            } else {
                                setReportCases(npSuggestCaseDataList);
                            }
                        } else {
                            // 查詢不到資料
                            if (caseId.isEmpty()) {
                                setReportCases(null);
                            }
                        }
                    } else {
                        NPGameLog.d("Get ReportType Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ReportType Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(USER_CUSTOMER_LIST_GET_URL);
    }

    /**
     * 取得 NeedServer NeedRole 參數
     */

    private void getServerIdList() {
        // Starts the cascade by asking whether this app needs the server and role steps.
        getIsNeedServerAndRoleFromServer(AuthHttpClient.AppID);
    }

    private void getIsNeedServerAndRoleFromServer(String appID) {
        Map<String, String> params = new HashMap<>();
        params.put("AppID", AuthHttpClient.AppID);
        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {

                        NPGameLog.d("Get ServerID Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray array = jsonObject.getJSONArray("ResultObj");
                            //*************need Server******************************/
                            if (array.length() > 0) {
                                int needServ = array.getJSONObject(0).getInt("needServ");
                                int needRole = array.getJSONObject(0).getInt("needRole");
                                isNeedServer = needServ == 1;
                                isNeedRoleId = needRole == 1;
                            }

                            // With a server step the server list is fetched. Without it,
                            // getRoleList("") runs; since isNeedServer is false it takes the
                            // account fallback and goes straight to devices.
                            if (isNeedServer) {
                                getServerIDFromServer(AuthHttpClient.AppID, LocalData.getNPUid(mAct, true));
                            } else {
                                getRoleList("");
                            }
                        }
                    } else {
                        NPGameLog.d("Get ServerID Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ServerID Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(NEED_SERVER_ROLE_URL);
    }

    /**
     * 取得伺服器清單
     */
    private void getServerIDFromServer(String appID, String uid) {
        // Both requests send AuthHttpClient.AppID, and the appID parameter does not change the
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("AppID", AuthHttpClient.AppID);
        params.put("UID", uid);
        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Get ServerID Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray array = jsonObject.getJSONArray("ResultObj");
                            //*************Display Server ID******************************/
                            LinkedHashMap<String, String> servers = new LinkedHashMap<>();
                            servers.put(NPUtil.getStringFromXml(mAct, "select_server"), "-1");
                            for (int i = 0; i < array.length(); i++) {
                                String serverName = array.getJSONObject(i).getString("Text");
                                String serverId = array.getJSONObject(i).getString("Value");
                                servers.put(serverName, serverId);
                            }
                            setServerIdSpinner(servers);
                        }
                    } else {
                        NPGameLog.d("Get ServerID Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ServerID Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(SERVER_INFO_GET_URL);
    }

    /**
     * 取得角色清單
     */
    private void getRoleIDFromServer(String appID, String uid, String serverID) {
        // Sends the given app id, user id and server id to GetRoleInfo_Get and builds a
        // label-to-value map that starts with the "select role" entry.
        Map<String, String> params = new HashMap<>();
        params.put("AppID", appID);
        params.put("UID", uid);
        params.put("ServerID", serverID);
        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Get RoleID Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray array = jsonObject.getJSONArray("ResultObj");
                            LinkedHashMap<String, String> roles = new LinkedHashMap<>();
                            roles.put(NPUtil.getStringFromXml(mAct, "select_role"), "-1");
                            for (int i = 0; i < array.length(); i++) {
                                String text = array.getJSONObject(i).getString("Text");
                                String value = array.getJSONObject(i).getString("Value");
                                roles.put(text, value);
                            }
                            setRoleIdSpinner(roles);
                        }
                    } else {
                        NPGameLog.d("Get RoleID Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get RoleID Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(ROLE_INFO_GET_URL);
    }

    /**
     * 初始化伺服器列表
     */
    private void setServerIdSpinner(final LinkedHashMap<String, String> servers) {
        // Fills the server spinner, reacts to real selections and, when possible, preselects the
        // server id kept by NPPlayGameSDK.
        String toollistServerID = NPPlayGameSDK.toollistServerID;
        String[] serverList = convertMapKeyToStringArray(servers);
        setSpinnerItems(report_server_sp, serverList);
        report_server_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position > 0 skips the "-1" prompt entry, including the selection of index 0
                // that setSpinnerItems makes.
                if (parent != null && parent.getChildCount() > 0 && position > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    String typeName = tv.getText().toString();
                    // The id is looked up by the shown text, so the label must match a map key
                    // exactly.
                    serverId = servers.get(typeName);
                    getRoleList(serverId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Keys and values of a LinkedHashMap share one order, so the value's index is also the
        // spinner position. With values "-1","101","102" and a stored id "102", position 2 is
        // selected, which fires the listener and loads the roles.
        if (servers.containsValue(toollistServerID)) {
            List<String> list = new ArrayList<>(servers.values());
            report_server_sp.setSelection(list.indexOf(toollistServerID));
        }
    }

    /**
     * 取得當前伺服器的角色清單
     *
     * @param serverId 伺服器ID
     */
    private void getRoleList(String serverId) {
        // Roles are fetched only when both flags are set. Otherwise the account from LocalData
        // becomes roleId and the cascade moves to devices, and the role spinner stays unfilled.
        NPGameLog.d(String.format("取得伺服器%s的角色清單", serverId));
        if (isNeedServer && isNeedRoleId) {
            getRoleIDFromServer(AuthHttpClient.AppID, LocalData.getNPGameUid(mAct, true), serverId);
        } else {
            roleId = LocalData.getAccount(mAct, true);
            getDeviceList(roleId);
        }
    }

    /**
     * 初始化角色列表
     */
    private void setRoleIdSpinner(final LinkedHashMap<String, String> roles) {
        // Resetting from level 0 clears the device, type and detail spinners and the form before
        // the new roles are shown, so stale lower choices cannot stay visible.
        String[] roleList = convertMapKeyToStringArray(roles);
        setSpinnerItems(report_role_sp, roleList);
        disableLowLevelSpinners(0);
        report_role_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null && parent.getChildCount() > 0 && position > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    // roleId takes the displayed role text, not the map value behind it.
                    roleId = tv.getText().toString();
                    getDeviceList(roleId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselection compares against the map values, using the same index trick as
        // setServerIdSpinner.
        String toollistRoleID = NPPlayGameSDK.toollistRoleID;
        if (roles.containsValue(toollistRoleID)) {
            List<String> list = new ArrayList<>(roles.values());
            report_role_sp.setSelection(list.indexOf(toollistRoleID));
        }
    }

    /**
     * 取得角色的問題裝置清單
     *
     * @param roleId 角色ID
     */
    private void getDeviceList(String roleId) {
        // roleId is only logged; the device request has no role in it, and -1 keeps comboboxId out
        // of the query.
        NPGameLog.d(String.format("取得角色%s的問題裝置清單", roleId));
        getComboboxFromServer(language, COMBO_BOX_DEVICE_TYPE, -1);
    }

    /**
     * 裝置列表設定
     */
    private void setDeviceSpinner(final Map<String, String> devices) {
        String[] deviceList = convertMapKeyToStringArray(devices);
        setSpinnerItems(report_device_sp, deviceList);
        // The device spinner sits at index 0, so the level is 1, and question type and detail are
        // cleared.
        int deviceLevel = spinnerLevelList.indexOf(report_device_sp) + 1;
        // Disabled low level spinners
        disableLowLevelSpinners(deviceLevel);
        report_device_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null && parent.getChildCount() > 0 && position > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    String deviceName = tv.getText().toString();
                    deviceId = devices.get(deviceName);
                    getQuestionTypeList(deviceId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the keys in iteration order. Callers pass LinkedHashMaps, so index i of the array is
     * the spinner position of the i-th entry.
     */
    private String[] convertMapKeyToStringArray(Map map) {
        List<String> list = new ArrayList<>();
        for (Object key : map.keySet()) {
            list.add(key.toString());
        }
        return list.toArray(new String[0]);
    }

    /**
     * 取得裝置的問題清單
     *
     * @param deviceId 裝置ID
     */
    private void getQuestionTypeList(String deviceId) {
        NPGameLog.d(String.format("取得裝置%s的問題類型清單", deviceId));
        // The device id string goes through Integer.parseInt to become comboboxId; "3", for
        // example, is sent as 3.
        getComboboxFromServer(language, COMBO_BOX_QUESTION_TYPE, Integer.parseInt(deviceId));
    }

    /**
     * 問題列表設定
     */
    private void setQuestionTypeSpinner(final Map<String, String> questionTypes) {
        // Question type is index 1, so the level is 2 and only the detail spinner is cleared; this
        // happens before the new items are filled in.
        int questionTypeLevel = spinnerLevelList.indexOf(report_question_type_sp) + 1;
        // Disabled low level spinners
        disableLowLevelSpinners(questionTypeLevel);
        String[] questionTypeList = convertMapKeyToStringArray(questionTypes);
        setSpinnerItems(report_question_type_sp, questionTypeList);
        report_question_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null && parent.getChildCount() > 0 && position > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    String questionTypeName = tv.getText().toString();
                    questionTypeId = questionTypes.get(questionTypeName);
                    getQuestionDetailList(questionTypeId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Clears the form and hides the answer and input areas, then empties and disables the spinners
     * from startLevel upward: 0 clears all three, 1 clears type and detail, and 2 clears detail
     * only. setSpinnerItems enables a spinner again when it is refilled.
     */
    private void disableLowLevelSpinners(int startLevel) {
        suggest_form_content_ll.removeAllViews();
        suggest_form_content_ll.setVisibility(View.GONE);
        answer_content_ll.setVisibility(View.GONE);
        input_question_form_ll.setVisibility(View.GONE);
        for (int i = startLevel; i < spinnerLevelList.size(); i++) {
            spinnerLevelList.get(i).setAdapter(null);
            spinnerLevelList.get(i).setEnabled(false);
        }
    }

    /**
     * 取得問題的詳細清單
     *
     * @param questionTypeId 問題類型ID
     */
    private void getQuestionDetailList(String questionTypeId) {
        NPGameLog.d(String.format("取得類型%s的問題細項清單", questionTypeId));
        // Same parsing as getQuestionTypeList; the type id becomes the numeric comboboxId.
        getComboboxFromServer(language, COMBO_BOX_QUESTION_DETAIL, Integer.parseInt(questionTypeId));
    }

    /**
     * 問題細項列表設定
     */
    private void setQuestionDetailSpinner(final Map<String, NPQuestionDetailData> questionDetails) {
        NPGameLog.d("setQuestionDetailSpinner");
        // Lower levels are not reset here; the answer or form from the previous detail stays until
        // a new selection replaces it.
        setSpinnerItems(report_question_detail_sp, convertMapKeyToStringArray(questionDetails));
        report_question_detail_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null && parent.getChildCount() > 0 && position > 0) {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(Color.WHITE);
                    // Choosing a different detail drops every picked picture from all three upload
                    // areas.
                    clearImageList(imageDataList);
                    String itemName = tv.getText().toString();
                    NPQuestionDetailData data = questionDetails.get(itemName);
                    // The prompt entry has a null value and sits at position 0, which the position
                    // > 0 check excludes, so data is never the null prompt here.
                    detailId = data.getDetailID();

                    getQuestionDetailFromServer(data.getDetailID(), data.isAnswer());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 取得問題細項
     */
    private void getQuestionDetailFromServer(String detailId, boolean isAnswered) {

        Map<String, String> params = new HashMap<>();
        // Sends only Language and detailId; isAnswered decides how the reply is rendered, not what
        // is asked for.
        params.put("Language", String.valueOf(language));
        params.put("detailId", String.valueOf(detailId));

        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Get QuestionDetail Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray array = jsonObject.getJSONArray("ResultObj");
                            // An empty ResultObj changes nothing, so the previous answer or form
                            // stays on screen.
                            if (array.length() > 0) {
                                if (!isAnswered) {
                                    setQuestionForm(array);
                                } else {
                                    // Answer mode shows the answer with the helpful prompt. The
                                    // resolve and not-resolve panels stay hidden until
                                    // showAnswerSuggestView opens one of them.
                                    answer_content_ll.setVisibility(View.VISIBLE);
                                    answer_helpful_ll.setVisibility(View.VISIBLE);
                                    question_resolve_ll.setVisibility(View.GONE);
                                    question_not_resolve_ll.setVisibility(View.GONE);
                                    input_question_form_ll.setVisibility(View.GONE);
                                    // Only the first element's promptName is shown, read as HTML.
                                    Spanned spanned = Html.fromHtml(array.getJSONObject(0).getString("promptName"));
                                    question_answer_tv.setText(spanned);
                                    question_answer_tv.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件
                                    // Runs after setText so that the links in the HTML are
                                    // replaced by confirmation-dialog spans.
                                    setTextHyperLinkListener(question_answer_tv, spanned);
                                }
                            }
                        }
                    } else {
                        NPGameLog.d("Get QuestionDetail Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get QuestionDetail Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(QUESTION_GET_URL);
    }

    /**
     * Turns every URLSpan in the shown text into a CustomTextClick, so a tap asks for confirmation
     * before a browser opens.
     */
    private void setTextHyperLinkListener(TextView question_answer_tv, Spanned spanned) {
        CharSequence text = question_answer_tv.getText();
        // Only spannable text is rewritten; any other text is left as it is.
        if (text instanceof Spannable) {
            //拿到text中跟URLSpan有关联的内容
            URLSpan[] urls = spanned.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            //清空style中的所有span
            style.clearSpans();
            //添加自定义的Span
            for (URLSpan url : urls) {
                CustomTextClick myURLSpan = new CustomTextClick(url.getURL());
                style.setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            question_answer_tv.setText(style);
        }
    }

    /**
     * 設定問題回答表單 JSONArray -> ( with Different titleType : Edit Text, Radio Button, Check Box )
     *
     * @param data 問題表單的回傳JSON
     */
    private void setQuestionForm(JSONArray data) {
        no_answer_email_et.setText("");
        formViews = new HashMap<>();
        suggest_form_content_ll.removeAllViews();
        answer_content_ll.setVisibility(View.GONE);
        input_question_form_ll.setVisibility(View.VISIBLE);
        suggest_form_content_ll.setVisibility(View.VISIBLE);
        try {
            // Inside one block, radio and checkbox titles are added right away while text titles
            // are collected first. The block therefore shows its choice groups first, then its
            // prompt text, then its text inputs.
            for (int i = 0; i < data.length(); i++) {
                JSONObject titleData = data.getJSONObject(i);
                List<NPQuestionTitleData> npQuestionTitleDataList = new ArrayList<>();
                if (titleData.has("titleData")) {
                    JSONArray detail = titleData.getJSONArray("titleData");
                    for (int j = 0; j < detail.length(); j++) {
                        JSONObject question = detail.getJSONObject(j);
                        int titleType = question.getInt("titleTypeID");
                        String titleName = question.getString("titleName");
                        // Type 1 is a text input, 2 a radio group and 3 a checkbox group; any
                        // other titleTypeID is skipped with no view and no formViews entry.
                        switch (titleType) {
                            case 1: {
                                String placeHolder = question.getString("placeholder");
                                int titleId = question.getInt("titleID");
                                npQuestionTitleDataList.add(new NPQuestionTitleData(titleId, titleName, placeHolder));
                                break;
                            }
                            case 2: {
                                JSONArray replyBoxData = question.getJSONArray("replyBoxData");
                                List<String> items = new ArrayList<>();
                                for (int k = 0; k < replyBoxData.length(); k++) {
                                    JSONObject box = replyBoxData.getJSONObject(k);
                                    String replyBoxName = box.getString("replyBoxName");
                                    items.add(replyBoxName);
                                }
                                int titleId = question.getInt("titleID");
                                setRadioBox(suggest_form_content_ll, items, titleName, titleId);
                                break;
                            }
                            case 3: {
                                JSONArray replyBoxData = question.getJSONArray("replyBoxData");
                                List<String> items = new ArrayList<>();
                                for (int k = 0; k < replyBoxData.length(); k++) {
                                    JSONObject box = replyBoxData.getJSONObject(k);
                                    String replyBoxName = box.getString("replyBoxName");
                                    items.add(replyBoxName);
                                }
                                int titleId = question.getInt("titleID");
                                setCheckBox(suggest_form_content_ll, items, titleName, titleId);
                                break;
                            }
                        }
                    }
                }
                // promptName is required: a block without it throws JSONException, which ends the
                // whole loop and keeps the views added so far.
                String promptName = titleData.getString("promptName");
                setInputForm(promptName, npQuestionTitleDataList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setInputForm(String promptName, List<NPQuestionTitleData> npQuestionTitleDataList) {
        addNotifyTextView(promptName, suggest_form_content_ll);
        // Ids restart at 3000 on every call, so the first input of each block gets 3001, the
        // second 3002, and so on.
        int standardId = 3000;
        for (NPQuestionTitleData data : npQuestionTitleDataList) {
            standardId++;
            addInputInfoEditText(suggest_form_content_ll, data, standardId);
        }
    }

    /**
     * Adds a title and lays the boxes out two per row, then stores every box under titleId so
     * checkReplyFormData can read each one.
     */
    private void setCheckBox(LinearLayout suggest_form_content_ll, List<String> items, String titleName, int titleId) {
        //Title
        TextView tv = new TextView(mAct);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(QUESTION_TITLE_SIZE);
        tv.setText(titleName);
        suggest_form_content_ll.addView(tv);
        List<View> checkBoxes = new ArrayList<>();

        // j steps by two: five items give rows (0,1), (2,3) and (4).
        for (int j = 0; j < items.size(); j = j + 2) {
            LinearLayout grid1 = new LinearLayout(mAct);
            grid1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            grid1.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both boxes of a row share this params object, so each takes weight 0.5 of the row
            // width.
            params.weight = 0.5f;
            CheckBox cb = new CheckBox(mAct);
            cb.setTextColor(Color.WHITE);
            cb.setLayoutParams(params);
            cb.setText(items.get(j));
            cb.setButtonDrawable(R.drawable.customer_suggest_checkbox_style);
            grid1.addView(cb);
            checkBoxes.add(cb);
            // The second box is skipped only when j is the last index, which happens with an odd
            // count.
            if (j != items.size() - 1) {
                CheckBox cb1 = new CheckBox(mAct);
                cb1.setTextColor(Color.WHITE);
                cb1.setLayoutParams(params);
                cb1.setText(items.get(j + 1));
                cb1.setButtonDrawable(R.drawable.customer_suggest_checkbox_style);
                grid1.addView(cb1);
                checkBoxes.add(cb1);
            }
            suggest_form_content_ll.addView(grid1);
        }
        formViews.put(titleId, checkBoxes);
    }

    /**
     * Adds a title and a horizontal RadioGroup. The group view itself is stored in formViews, and
     * checkReplyFormData reads the selection from it.
     */
    private void setRadioBox(LinearLayout suggest_form_content_ll, List<String> items, String titleName, int titleId) {
        //Title
        TextView tv = new TextView(mAct);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(QUESTION_TITLE_SIZE);
        tv.setText(titleName);
        suggest_form_content_ll.addView(tv);

        RadioGroup rg = new RadioGroup(mAct);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        rg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The group takes titleId as its view id. The buttons get no explicit id, so the checked
        // id read later comes from the ids RadioGroup assigns to its children.
        rg.setId(titleId);
        // weightSum equals the option count and each button has weight 1, so four options each
        // take a quarter of the width.
        rg.setWeightSum(items.size());
        // Select Item Size
        for (String itemName : items) {
            //Group Item
            RadioButton rb = new RadioButton(mAct);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            int paddingPixel = Math.round(DpPxConvertUtil.convertDpToPixel(8, mAct));
            rb.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            rb.setLayoutParams(params);
            rb.setTextColor(Color.WHITE);
            rb.setText(itemName);
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.suggest_radiobutton_selector));
            rg.addView(rb);
        }
        addFormViews(titleId, rg);
        suggest_form_content_ll.addView(rg);
    }

    /**
     * Adds a title and a single-line entry whose id is standardID; the EditText is stored under
     * the title id so the submit check can read it.
     */
    private void addInputInfoEditText(LinearLayout suggest_form_content_ll, NPQuestionTitleData npQuestionTitleData, int standardID) {
        TextView tv = new TextView(mAct);
        tv.setText(npQuestionTitleData.getTitleName());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(QUESTION_TITLE_SIZE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginPixel = Math.round(DpPxConvertUtil.convertDpToPixel(4, mAct));
        params.setMargins(marginPixel, marginPixel, marginPixel, marginPixel);
        EditText et = new EditText(mAct);
        et.setBackground(getResources().getDrawable(R.drawable.suggest_white_border_spinner));
        et.setTextColor(Color.WHITE);
        // Show the place holder as hint only when it isn't empty
        if (!npQuestionTitleData.getPlaceHolder().trim().isEmpty()) {
            et.setHintTextColor(Color.parseColor("#999999"));
            et.setHint(npQuestionTitleData.getPlaceHolder());
        }
        et.setId(standardID);
        et.setLayoutParams(params);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addFormViews(npQuestionTitleData.getTitleId(), et);
        suggest_form_content_ll.addView(tv);
        suggest_form_content_ll.addView(et);
    }

    /**
     * Stores a one-view list and replaces any earlier entry, so a repeated titleId keeps only its
     * last view.
     */
    private void addFormViews(int titleId, View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        formViews.put(titleId, views);
    }

    /**
     * Renders the block prompt as HTML, turns web and email text into links, then reroutes the
     * link spans through setTextHyperLinkListener.
     */
    private void addNotifyTextView(String promptName, LinearLayout suggest_form_content_ll) {
        TextView tv2 = new TextView(mAct);
        tv2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv2.setTextColor(Color.WHITE);
        Spanned spanned = Html.fromHtml(promptName);
        tv2.setText(spanned);
        tv2.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        tv2.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件
        setTextHyperLinkListener(tv2, spanned);
        suggest_form_content_ll.addView(tv2);
    }

    /**
     * 列表問題案件編號列表紀錄
     */
    private void setReportCases(List<NPSuggestCaseData> cases) {
        // A null or empty list removes the adapter, so the record page shows no rows instead of
        // the previous results.
        RecyclerView recyclerView = view.findViewById(R.id.report_case_rv);
        if (cases != null && cases.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));
            recyclerView.setAdapter(new ReportCaseAdapter(cases));
        } else {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * 問題案件詳細內容
     */
    private void setReportDetail(final NPSuggestCaseData detail) {
        // Opens the detail pane for one case and marks it as the current page, which makes the
        // next record-button tap return to the list.
        reply_content_et.setText("");
        currentPage = REPORT_RECORD_DETAIL_PAGE;
        report_record_sv.setVisibility(View.GONE);
        report_record_detail_sv.setVisibility(View.VISIBLE);
        ask_question_again_bt.setVisibility(View.GONE);
        send_more_question_ll.setVisibility(View.VISIBLE);
        // For status 5 the reply area is hidden and the ask-again button is shown instead;
        // pressing that button reveals the reply area.
        if (detail.getStatus() == 5) {
            send_more_question_ll.setVisibility(View.GONE);
            ask_question_again_bt.setVisibility(View.VISIBLE);
        }
        // Both click listeners are set again on every open, so the captured caseId always belongs
        // to the case now shown.
        ask_question_again_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_more_question_ll.setVisibility(View.VISIBLE);
                ask_question_again_bt.setVisibility(View.GONE);
            }
        });
        final String caseId = detail.getNumber();
        view.findViewById(R.id.submit_reply_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReplyToServer(caseId);
            }
        });

        ((TextView) view.findViewById(R.id.report_detail_number_tv))
                .setText(String.format(NPUtil.getStringFromXml(mAct, "suggest_case_id"), String.valueOf(caseId)));
        ((TextView) view.findViewById(R.id.report_detail_status_tv)).setText(
                Html.fromHtml(String.format(
                        "<font color=#ffffff>%1$s：</font> <font color=#ff0000>%2$s</font>",
                        NPUtil.getStringFromXml(mAct, "suggest_case_status"), detail.getStatusName())));

        LinearLayout report_detail_ll = view.findViewById(R.id.report_detail_ll);
        report_detail_ll.removeAllViews();
        // The reply bubbles are rebuilt from scratch each time, with 8 dp used as margin and
        // padding; replyType 1 gets a white background and every other type the gold background.
        for (NPSuggestCaseReplyData reply : detail.getNpSuggestCaseReplyDataList()) {
            TextView tv = new TextView(mAct);
            tv.setText(Html.fromHtml(reply.getReplyContent()));
            tv.setTextColor(Color.parseColor("#2E2E2E"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int spacingPixel = (int) DpPxConvertUtil.convertDpToPixel(8, mAct);
            params.setMargins(spacingPixel, spacingPixel, spacingPixel, spacingPixel);
            tv.setPadding(spacingPixel, spacingPixel, spacingPixel, spacingPixel);
            tv.setLayoutParams(params);
            tv.setTextSize(14);
            if (reply.getReplyType() == 1) {
                tv.setBackgroundColor(Color.WHITE);
            } else {
                tv.setBackgroundColor(Color.parseColor("#D6AD22"));
            }
            report_detail_ll.addView(tv);
        }
    }

    /**
     * Lists the cases returned by getReportCases; tapping a row starts the detail lookup for that
     * row's case number.
     */
    private class ReportCaseAdapter extends RecyclerView.Adapter<ReportCaseAdapter.ReportCaseViewHolder> {
        private List<NPSuggestCaseData> cases;

        public ReportCaseAdapter(List<NPSuggestCaseData> cases) {
            this.cases = cases;
        }

        @NonNull
        @Override
        public ReportCaseAdapter.ReportCaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.np_suggest_report_item, parent, false);
            return new ReportCaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReportCaseAdapter.ReportCaseViewHolder holder, int position) {
            // caseId is captured per bind, so a recycled row always opens the case it currently
            // shows.
            final String caseId = cases.get(position).getNumber();
            holder.report_case_no_tv.setText(String.format(NPUtil.getStringFromXml(mAct, "repord_record_case_id"), cases.get(position).getNumber()));
            holder.report_case_preview_tv.setText(String.format(NPUtil.getStringFromXml(mAct, "report_record_content_preview"), cases.get(position).getPreview()));
            holder.report_case_status_tv.setText(cases.get(position).getStatusName());
            holder.report_case_date_tv.setText(String.format(NPUtil.getStringFromXml(mAct, "report_record_time"), cases.get(position).getTime()));
            holder.report_case_type_tv.setText(String.format(NPUtil.getStringFromXml(mAct, "report_record_type"), cases.get(position).getType()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getReportCaseDetail(caseId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return cases.size();
        }

        protected class ReportCaseViewHolder extends RecyclerView.ViewHolder {
            TextView report_case_no_tv;
            TextView report_case_preview_tv;
            TextView report_case_status_tv;
            TextView report_case_date_tv;
            TextView report_case_type_tv;

            public ReportCaseViewHolder(@NonNull View itemView) {
                super(itemView);
                report_case_no_tv = itemView.findViewById(R.id.report_case_no_tv);
                report_case_preview_tv = itemView.findViewById(R.id.report_case_preview_tv);
                report_case_status_tv = itemView.findViewById(R.id.report_case_status_tv);
                report_case_date_tv = itemView.findViewById(R.id.report_case_date_tv);
                report_case_type_tv = itemView.findViewById(R.id.report_case_type_tv);
            }
        }
    }

    /**
     * Binds each reply's raw content string, without HTML parsing, into report_detail_tv of the
     * inflated item layout.
     */
    private class ReportDetailAdapter extends RecyclerView.Adapter<ReportDetailAdapter.ReportDetailViewHolder> {
        private List<NPSuggestCaseReplyData> cases;

        public ReportDetailAdapter(List<NPSuggestCaseReplyData> cases) {
            this.cases = cases;
        }

        @NonNull
        @Override
        public ReportDetailAdapter.ReportDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.np_suggest_report_detail_item, parent, false);
            return new ReportDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReportDetailAdapter.ReportDetailViewHolder holder, int position) {
            holder.report_case_no_tv.setText(cases.get(position).getReplyContent());
        }

        @Override
        public int getItemCount() {
            return cases.size();
        }

        protected class ReportDetailViewHolder extends RecyclerView.ViewHolder {
            TextView report_case_no_tv;

            public ReportDetailViewHolder(@NonNull View itemView) {
                super(itemView);
                report_case_no_tv = itemView.findViewById(R.id.report_detail_tv);
            }
        }
    }


    private void sendReplyToServer(String caseId) {
        // Only the trimmed text is checked; pictures are optional and are padded to three keys as
        // in sendReplyDataToServer.
        String replyContent = reply_content_et.getEditableText().toString().trim();
        if (replyContent.isEmpty()) {
            Toast.makeText(mAct, "Content is empty", Toast.LENGTH_SHORT).show();
            return;
        }

        int imageCount = 0;
        // A plain HashMap is used here, so the request keys carry no insertion order.
        Map<String, Object> params = new HashMap<>();

        if (imageDataList != null && imageDataList.size() > 0) {
            for (NPImageData data : imageDataList) {
                imageCount++;
                Bitmap bm = BitmapFactory.decodeFile(data.getPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bitmapdata = baos.toByteArray();
                String encodedImage = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
                String picNo = "Pic" + imageCount;
                params.put(picNo, encodedImage);
            }
        }
        // 補其餘數目的空的圖片
        for (int i = imageCount; i < PIC_COUNT_LIMIT; i++) {
            imageCount++;
            params.put("Pic" + imageCount, "");
        }

        params.put("CaseID", caseId);
        params.put("Language", language);
        params.put("AppID", AuthHttpClient.AppID);
        params.put("UID", LocalData.getNPUid(mAct, true));
        params.put("ReplyContent", replyContent);

        String ts = String.valueOf(System.currentTimeMillis());
        params.put("Timestamp", ts);
        // Signed the same way as sendReplyDataToServer, with getNPUid as the user id.
        String md5 = NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +
                LocalData.getNPUid(mAct, true) + ts + AuthHttpClient.AppKey);

        params.put("Sign", md5);

        HttpPostJSONAsyncTask httpPostJSONAsyncTask = new HttpPostJSONAsyncTask(params, null, progress_bar_fl);
        httpPostJSONAsyncTask.setOnPostFinishListener(new HttpPostJSONAsyncTask.OnPostFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {

                        NPGameLog.d("Post Form Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");

                        if (code == 1) {
                            clearImageList(imageDataList);
                            reply_content_et.setText("");
                            // On success the case types are reloaded and the record list shows
                            // again. currentPage stays at REPORT_RECORD_DETAIL_PAGE, so the next
                            // record-button tap reloads the list rather than opening the report
                            // page.
                            getReportTypeFromServer();
                        } else {
                            Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        NPGameLog.d("Get ServerID Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get ServerID Exception : " + ex.toString());
                }
            }
        });
        httpPostJSONAsyncTask.execute(ANS_DETAIL_SUBMIT);
    }


    /**
     * 顯示問題回答區塊
     *
     * @param isResolve 問題是否解決
     */
    private void showAnswerSuggestView(boolean isResolve) {
        // Hides the helpful prompt and shows only the panel for the chosen answer; the other panel
        // keeps its current visibility.
        answer_helpful_ll.setVisibility(View.GONE);
        if (isResolve) {
            question_resolve_ll.setVisibility(View.VISIBLE);
        } else {
            question_not_resolve_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * spinner項目設定
     */
    private void setSpinnerItems(Spinner rt_spinner, String[] arrayList) {
        // Enables the spinner, sets the adapter and selects index 0. Listeners that require
        // position > 0 ignore this selection, while the record-page listeners do not.
        rt_spinner.setEnabled(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mAct, R.layout.np_spinner_item, arrayList);
        adapter.setDropDownViewResource(R.layout.np_drop_down_item);
        rt_spinner.setAdapter(adapter);
        rt_spinner.setSelection(0);
    }

    /**
     * 上傳圖片
     */
    private void addPicture(int imageCode) {
        // Saves the requesting area first, because the permission path may return through
        // onRequestPermissionsResult instead of opening the picker here.
        currentGetImageCode = imageCode;
        // alertDialog顯示的用來覆蓋系統提供的
        // 如果裝置在讀取資料權限被拒絕，再次彈出權限要求之前，顯示提示
        if (npSuggestPermissionUtil == null) {
            npSuggestPermissionUtil = new NPSuggestPermissionUtil(mAct, this);
        }
        // SDK version 23之後的動態權限確認
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            NPGameLog.d("SDK_INT > LOLLIPOP_MR1 check Permission");
            int hasPermission = ContextCompat.checkSelfPermission(mAct, Manifest.permission.READ_EXTERNAL_STORAGE);
            // 裝置在讀取資料權限被拒絕
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                String READ_EXTERNAL_STORAGE_HINT = NPUtil.getStringFromXml(mAct, "read_external_storage_hint");
                npSuggestPermissionUtil.showPrePermissionDialog(READ_EXTERNAL_STORAGE_HINT);
                NPGameLog.d("Request Permission from the User");
            } else {
                openPicExternalStorage(imageCode);
            }
        } else {
            NPGameLog.d("SDK_INT < LOLLIPOP_MR1 check Permission");
            openPicExternalStorage(imageCode);
        }
    }

    /**
     * 開啟上傳功能
     */
    private void openPicExternalStorage(int requestCode) {
        if (imageDataList == null) {
            imageDataList = new ArrayList<>();
        }

        // The limit counts pictures from all areas together: two in one area and one in another
        // already reach three, and the next request gets only the toast.
        if (imageDataList.size() < PIC_COUNT_LIMIT) {
            // load image from photo library
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, requestCode);
        } else {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "image_count_out_of_limit"), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * 新增圖片至View中
     *
     * @param uri                上傳uri
     * @param upload_image_rlt_ll 上傳圖片資料
     */
    private void addImageToView(Uri uri, LinearLayout upload_image_rlt_ll, int requestCode) {
        try {
            // Resolves the URI to a file path, rejects large files, then builds a thumbnail with a
            // delete button and records the picture in imageDataList.
            String path = NPSuggestPermissionUtil.getPathFromUri(mAct, uri);
            NPGameLog.d("path = " + path);
            File file = new File(path);
            NPGameLog.d("size = " + file.length());

            // The limit is 3 * 1024 * 1024 = 3,145,728 bytes, so a 3.2 MB photo gets only the size
            // toast and is not added.
            if (file.length() > 3 * 1024 * 1024) {
                mAct.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "image_size_out_of_limit"), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Bitmap bm = null;
                if (file.exists()) {
                    // option 只返回大小不返回bitmap對象
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // The first pass reads only the dimensions; inSampleSize from the 800x800
                    // target then makes the second pass decode a smaller bitmap for the preview.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, option);
                    option.inSampleSize = NPSuggestPermissionUtil.calculateInSampleSize(option, 800, 800);
                    // 實際返回bitmap對象
                    option.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFile(path, option);
                }

                // When the file does not exist bm stays null, so this line throws, the catch logs
                // it and no picture is added.
                NPGameLog.d("bm = " + bm.getWidth());
                NPGameLog.d("bm = " + bm.getHeight());
                final RelativeLayout imageRLayout = new RelativeLayout(mAct);
                imageRLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
                // Sizes are raw pixels, not dp: each thumbnail box is 160 x 160 with 20 px side
                // margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, 160);
                params.setMargins(20, 0, 20, 0);
                imageRLayout.setLayoutParams(params);

                upload_image_rlt_ll.addView(imageRLayout);


                ImageView imageview = new ImageView(mAct);
                RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(160, 160);
                imageLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageview.setLayoutParams(imageLP);
                imageview.setImageBitmap(bm);
                imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageRLayout.addView(imageview);

                final ImageView deleteImgView = new ImageView(mAct);
                // A generated id ties this delete button to its entry; deleteUploadImage searches
                // the list by this id.
                deleteImgView.setId(View.generateViewId());
                deleteImgView.setBackground(mAct.getResources().getDrawable(
                        NPToolUtils.getIDFromDrawable(mAct, "toollist_delete")));
                RelativeLayout.LayoutParams deleteLP = new RelativeLayout.LayoutParams(40, 40);
                deleteLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                deleteLP.addRule(RelativeLayout.ALIGN_TOP);
                deleteImgView.setLayoutParams(deleteLP);
                imageRLayout.addView(deleteImgView);
                deleteImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteUploadImage(deleteImgView.getId(), imageDataList);
                    }
                });

                if (imageDataList == null) {
                    imageDataList = new ArrayList<>();
                }

                // The entry keeps the file path for upload plus the views needed to remove the
                // thumbnail from its own area.
                imageDataList.add(new NPImageData(path, imageRLayout, deleteImgView, upload_image_rlt_ll));
            }
        } catch (Exception ex) {
            NPGameLog.d("Exception = " + ex.toString());
        }
    }

    /**
     * 刪除已上傳圖片，從畫面移除，並將資料從陣列移除
     *
     * @param deleteId      刪除按鈕ID
     * @param deleteDataArr 已上傳圖片陣列
     */
    private void deleteUploadImage(int deleteId, List<NPImageData> deleteDataArr) {
        // Removes the first entry whose delete button has deleteId, takes its thumbnail off its
        // parent layout and stops; an unknown id changes nothing.
        for (int i = 0; i < deleteDataArr.size(); i++) {
            if (deleteId == deleteDataArr.get(i).getDeleteImgView().getId()) {
                deleteDataArr.get(i).getParentLayout().removeView(deleteDataArr.get(i).getImageRLayout());
                deleteDataArr.remove(deleteDataArr.get(i));
                break;
            }
        }
    }

    private void clearImageList(List<NPImageData> deleteDataArr) {
        // Always removes the head until the list is empty, which avoids index shifting during
        // removal; null or empty input does nothing.
        while (deleteDataArr != null && deleteDataArr.size() > 0) {
            deleteDataArr.get(0).getParentLayout().removeView(deleteDataArr.get(0).getImageRLayout());
            deleteDataArr.remove(deleteDataArr.get(0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 599 is handled; results for other codes pass through to the superclass
        // only.
        if (requestCode == 599) {
            // Received permission result for read external storage permission.
            NPGameLog.d("onRequestPermissionsResult");
            // An empty result array, as when the request is interrupted, is ignored, and the user
            // can tap upload again.
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPicExternalStorage(currentGetImageCode);
            } else {
                //當不詢問原始權限窗時，第二次點擊上傳圖片時，進入第一次設定權限詢問窗取消
                if (grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        ActivityCompat.shouldShowRequestPermissionRationale(mAct, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Denied while the system still allows asking: return quietly, and the next
                    // upload tap goes through the pre-permission dialog again.
                    return;
                }

                // Reached when the permission is denied and the system no longer offers to ask, so
                // the dialog offers the app settings instead.
                if (npSuggestPermissionUtil == null) {
                    npSuggestPermissionUtil = new NPSuggestPermissionUtil(mAct, this);
                }
                String READ_EXTERNAL_STORAGE_DENIED = NPUtil.getStringFromXml(mAct, "permission_dialog2");
                String PERMISSION_DIALOG_DENIED_BTN3 = NPUtil.getStringFromXml(mAct, "permission_dialog2_button3");
                String PERMISSION_DIALOG_DENIED_BTN2 = NPUtil.getStringFromXml(mAct, "permission_dialog2_button2");
                // The listener types need Parcelable members. writeToParcel writes nothing here
                // and this positive listener's onClick is empty.
                NPPermissionDialog.onPositiveButtonListener yesClick = new NPPermissionDialog.onPositiveButtonListener() {
                    private NPPermissionDialog.onPositiveButtonListener single;

                    public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR =
                            new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                                @Override
                                public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel source) {
                                    return single;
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
                    public void writeToParcel(Parcel dest, int flags) {
                    }

                    @Override
                    public void onClick(View view) {
                    }
                };
                final NPPermissionDialog.onNegativeButtonListener noClick = new NPPermissionDialog.onNegativeButtonListener() {
                    private NPPermissionDialog.onNegativeButtonListener single;

                    public final Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener> CREATOR =
                            new Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener>() {
                                @Override
                                public NPPermissionDialog.onNegativeButtonListener createFromParcel(Parcel source) {
                                    return single;
                                }

                                @Override
                                public NPPermissionDialog.onNegativeButtonListener[] newArray(int size) {
                                    return new NPPermissionDialog.onNegativeButtonListener[size];
                                }
                            };

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }

                    @Override
                    public void onClick(View view) {
                        // The negative button opens the app's settings page, where the user can
                        // grant storage access by hand.
                        NPSuggestPermissionUtil.startAppSettings(mAct);
                    }
                };
                npSuggestPermissionUtil.showPermissionDialog(2, READ_EXTERNAL_STORAGE_DENIED,
                        PERMISSION_DIALOG_DENIED_BTN3, PERMISSION_DIALOG_DENIED_BTN2, yesClick, noClick, 130);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three picture codes with RESULT_OK are handled; a cancelled pick returns
        // another result code and is ignored.
        if ((requestCode == PIC_QUESTION_IMAGE_CODE || requestCode == PIC_QUESTION_MORE_IMAGE_CODE ||
                requestCode == PIC_QUESTION_NO_ANSWER_IMAGE_CODE) && resultCode == Activity.RESULT_OK) {
            NPGameLog.d("data = " + data);
            Uri uri = data.getData();
            switch (requestCode) {
                case PIC_QUESTION_IMAGE_CODE: {
                    addImageToView(uri, upload_question_image_rl, requestCode);
                    break;
                }
                case PIC_QUESTION_NO_ANSWER_IMAGE_CODE: {
                    addImageToView(uri, upload_question_no_answer_image_rl, requestCode);
                    break;
                }
                case PIC_QUESTION_MORE_IMAGE_CODE: {
                    addImageToView(uri, upload_more_question_image_rl, requestCode);
                    break;
                }
            }
        }
    }

    private void getReportCaseDetail(String caseId) {
        // Status "0" asks for every type, and date "0" makes getReportCases leave dateType out, so
        // the case is found at any age.
        getReportCases("0", "0", caseId);
    }

    /**
     * Serves the device, question-type and detail steps of the cascade; comboboxType chooses both
     * the query and the spinner that receives the reply.
     */
    private void getComboboxFromServer(String language, final int comboboxType, int comboboxId) {
        Map<String, String> params = new HashMap<>();
        params.put("Language", String.valueOf(language));
        params.put("comboboxType", String.valueOf(comboboxType));
        // -1 means no parent id, as for the device list, and the key is left out of the query.
        if (comboboxId != -1) {
            params.put("comboboxId", String.valueOf(comboboxId));
        }

        HttpGetAsyncTask getAsyncTask = new HttpGetAsyncTask(params, null);
        getAsyncTask.setOnGetFinishListener(new HttpGetAsyncTask.OnGetFinishListener() {
            @Override
            public void onFinish(String result) {
                try {
                    if (result != null) {
                        NPGameLog.d("Get Combobox Result : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray array = jsonObject.getJSONArray("ResultObj");
                            //*************Combobox_Get******************************/
                            if (comboboxType == COMBO_BOX_DEVICE_TYPE) {
                                Map<String, String> devices = new LinkedHashMap<>();
                                // The device and question-type maps start with a localized prompt
                                // mapped to "-1", which the listeners skip at position 0.
                                devices.put(NPUtil.getStringFromXml(mAct, "select_device"), "-1");
                                for (int i = 0; i < array.length(); i++) {
                                    devices.put(array.getJSONObject(i).getString("deviceName"), array.getJSONObject(i).getString("deviceID"));
                                }
                                setDeviceSpinner(devices);
                            } else if (comboboxType == COMBO_BOX_QUESTION_TYPE) {
                                Map<String, String> questionTypes = new LinkedHashMap<>();
                                questionTypes.put(NPUtil.getStringFromXml(mAct, "select_question_type"), "-1");
                                for (int i = 0; i < array.length(); i++) {
                                    questionTypes.put(array.getJSONObject(i).getString("questionTypeName"),
                                            array.getJSONObject(i).getString("questionTypeID"));
                                }
                                setQuestionTypeSpinner(questionTypes);
                            } else if (comboboxType == COMBO_BOX_QUESTION_DETAIL) {
                                Map<String, NPQuestionDetailData> questionDetails = new LinkedHashMap<>();
                                for (int i = 0; i < array.length(); i++) {
                                    String detailID = array.getJSONObject(i).getString("detailID");
                                    String detailName = array.getJSONObject(i).getString("detailName");
                                    // The prompt is put again on every pass, but a LinkedHashMap
                                    // keeps the first insertion position, so it stays at index 0
                                    // with a null value. An empty array leaves the map empty, so
                                    // the spinner has no prompt at all.
                                    questionDetails.put(NPUtil.getStringFromXml(mAct, "select_question_detail"), null);
                                    // isAnswer 1 chooses the ready answer view later, and any
                                    // other number chooses the input form.
                                    boolean isAnswer = array.getJSONObject(i).getInt("isAnswer") == 1;
                                    questionDetails.put(detailName, new NPQuestionDetailData(detailID, detailName, isAnswer));
                                }
                                setQuestionDetailSpinner(questionDetails);
                            }
                        }
                    } else {
                        NPGameLog.d("Get Combobox Result null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    NPGameLog.d("Get Combobox Exception : " + ex.toString());
                }
            }
        });
        getAsyncTask.execute(COMBO_BOX_GET_URL);
    }

    /**
     * A link span that asks for confirmation before opening its URL in another app.
     */
    private class CustomTextClick extends ClickableSpan {
        private String mUrl;

        CustomTextClick(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            NPGameLog.d(mUrl);
            final NPDialogFragment npDialogFragment = new NPDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
            bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
            bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
            npDialogFragment.setArguments(bundle);
            // Not cancelable, so only the two buttons close the dialog.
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
                    String url = mUrl;
                    if (!url.contains("http")) {
                        url = "http://" + mUrl;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    npDialogFragment.dismiss();
                }
            });
            npDialogFragment.show(mAct.getFragmentManager(), "TAG");
        }
    }
}
