package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;
import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPPlayGameSDK {

    /** 主Activity */
    private Activity mAct;
    /** 待载入的图片列表 */
    private JSONArray imageJsonArray;
    /** ToolList图标 */
    public static Bitmap toollistIcon;
    /** 书签数据 */
    public static List<NPBookMarkData> npBookMarkDataList;
    /** API接口 */
    AuthHttpClient authhttpclient;
    /** 图片加载器 */
    private AsyncImageLoader asyncImageLoader;
    /** 进度条 */
    private NPVIPProgressDialog npProgressDialog;
    /** 欲跳转之Class */
    private Class<?> intentClass;
    /** 图片缓存 */
    private LruCache<String, Bitmap> mImageLruCache;
    /** Banner状态 */
    private int BannerStatus;
    /** 是否VIP */
    public static boolean isVIPPlayer = false;
    /** 是否手动打开ToolList */
    private boolean manualOpenToollist;
    /** Class路径对照表 */
    public static final Map<String, String> npMapClassPath;
    /** 已载入完成的图片数 */
    public static int taskCount;
    /** WebAccount登入监听器 */
    onWebAccountLoginListener webAccountLoginListener;
    /** 平台OpenID */
    private String openID;
    /** 切换/绑定对话框 */
    private CustomDialog switchBindCustomDialog;
    /** 登入对话框 */
    private CustomDialog loginCustomDialog;
    /** 是否正在切换帐号 */
    private boolean isSwitchAccount;
    /** 是否正在绑定帐号 */
    private boolean isBindAccount;
    /** 传给ToolList页面的参数 */
    private Bundle npChatBundle;

    /**
     * ImageCanche initial
     */
    private void createImageLoadingClient(){

        // The loader is created once and reused; the listener is set again on every call, so the
        // most recent listener replaces the earlier one.
        if( asyncImageLoader == null ) asyncImageLoader = new AsyncImageLoader(10);

        asyncImageLoader.setImageLoadedListener(new AsyncImageLoader.ImageLoadedListener() {

            @Override
            public void imageLoaded(int status, int index, int imageType, Bitmap bitmap) {
                // do some stuff once image download finished

                if(status == 1){

                    // taskCount is static and is never reset in this method, so it counts every
                    // successful load since the class was loaded; the completion check below only
                    // fires when it exactly equals imageJsonArray.length(), and a second batch
                    // whose total is lower will never match again.
                    taskCount++;
                    // imageType is mapped back to its enum, and only the two bookmark kinds are
                    // stored here; any other type still counts toward taskCount but is neither
                    // kept nor cached.
                    switch(NPLoadingImageType.valueOf(imageType)){

                        case TOOLLIST_BOOKMARK1:

                            // index is a position in npBookMarkDataList, so the list must be
                            // filled and in the same order as the image requests before loading
                            // starts, or get(index) throws or writes to the wrong bookmark.
                            npBookMarkDataList.get(index).setBookmarkBitmapRelease(bitmap);
                            // The cache key is the bookmark's release image URL, so a bookmark
                            // that shares a URL with another replaces the earlier bitmap under
                            // that key.
                            mImageLruCache.put(npBookMarkDataList.get(index).getBookmarkPicUrlRelease(), bitmap);

                            Log.d("AsyncImageLoader","bitmap = " + bitmap );
                            Log.d("AsyncImageLoader","TOOLLIST_BOOKMARK1 = index : " + index);

                            break;
                        case TOOLLIST_BOOKMARK2:

                            npBookMarkDataList.get(index).setBookmarkBitmapPressed(bitmap);
                            mImageLruCache.put(npBookMarkDataList.get(index).getBookmarkPicUrlPressed(), bitmap);

                            Log.d("AsyncImageLoader","bitmap = " + bitmap );
                            Log.d("AsyncImageLoader","TOOLLIST_BOOKMARK2 = index : " + index);

                            break;
                        default:
                            break;
                    }

                    Log.d("AsyncImageLoader","npBookMarkDataList.size() = " + npBookMarkDataList.size());
                    // The tool list is opened or its button shown only once all three conditions
                    // hold together: at least one bookmark, every image in imageJsonArray loaded
                    // successfully, and toollistIcon set. A failed download (status other than 1)
                    // never increments taskCount, so one failure leaves this branch unreachable
                    // for the batch.
                    if( npBookMarkDataList.size() != 0 && taskCount == imageJsonArray.length() && toollistIcon != null ){


                        // A manual open launches NPToolListActivity straight away and clears the
                        // flag, so the next completed batch shows the button instead of opening
                        // the list again.
                        if( manualOpenToollist ){

                            if( npProgressDialog != null && npProgressDialog.isShowing() )
                                npProgressDialog.dismiss();

                            Intent intent = new Intent(mAct, NPToolListActivity.class);
                            mAct.startActivity(intent);

                            manualOpenToollist = false;
                        }
                        else     showToolListButton();

                        // With BannerStatus 1 a second activity is started on top, after the tool
                        // list or button, with the class looked up by the "Toollist" key of
                        // npMapClassPath.
                        if( BannerStatus == 1 ){

                            try {
                                // If the lookup throws, intentClass keeps whatever value it held
                                // before, so the Intent below is built from that earlier value.
                                intentClass = Class.forName(npMapClassPath.get("Toollist"));
                            } catch (ClassNotFoundException e) {
                                Log.d("intentClass", "intentClass null");
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(mAct, intentClass);
                            if( npChatBundle != null ) intent.putExtras(npChatBundle);
                            mAct.startActivity(intent);
                            mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct, "anim_enter"), NPUtil.getIDFromAnim(mAct, "anim_out"));

                        }

                    }

                }
            }
        });

    }

    /**
     * ToolList initial
     */
    private void createToolListHttpClient(){

        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setToolListHttpListener(new AuthHttpClient.OnToolListHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {
                // Only code 1 handles a state response; a bookmark response is processed whatever
                // its code, so processToolListBookMarkJsonData must cope with failure payloads.
                switch (Code) {

                    case 1:{

                        if( getMode == AuthCommandType.GetToolListState.getIntValue() )
                            processToolListJsonData(jsonString, getMode);
                        else if( getMode == AuthCommandType.GetToolListBookmark.getIntValue() )
                            processToolListBookMarkJsonData(jsonString, getMode);

                    }break;
                    default:{

                        if( getMode == AuthCommandType.GetToolListBookmark.getIntValue() )
                            processToolListBookMarkJsonData(jsonString, getMode);

                    }break;
                }
            }

        });
    }

    /**
     * Maintain initial
     */
    private void createMaintainHttpClient(){

        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setMaintainHttpListener(new AuthHttpClient.OnMaintainHttpListener(){

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {
                // Any code other than 1 moves on to loginProcess, so a failed maintenance query
                // does not stop the login from going ahead.
                switch(Code){

                    case 1:
                        processHelmetJsonData(jsonString, getMode);
                        break;
                    default:
                        loginProcess(mAct);
                        break;

                }
            }

        });

    }

    /**
     * API initial
     */
    private void createAuthHttpClient(){

        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener(){

            @Override
            public void onEvent(int nResultCode, String ErrMsg, String jsonString, int getMode) {

                // -501 and -500 notify the game listener directly; -500 also shows the network
                // dialog. Every other failure code is turned into a readable name and shown in the
                // login dialog, not sent to the listener here.
                if(nResultCode != 1){

                    if(nResultCode == -501){

                        SendListenerAfterActive( "AldaTiaLogin",  -1, "Appid or Appkey error",null);

                    }else if(nResultCode == -500){

                        SendListenerAfterActive( "AldaTiaLogin",  -500, "Internet error",null);
                        showInternetCustomDialog();

                    }else{

                        String  errorMessage ="";

                        // -109 is the only code whose text comes from a localized string resource;
                        // the others are fixed English names, and codes not listed fall back to
                        // "ServerHttpStatusError".
                        if (nResultCode == 0)
                            errorMessage = "Default";
                        else if (nResultCode == -1)
                            errorMessage = "Fail";
                        else if (nResultCode == -2)
                            errorMessage = "Data_Not_Exists";
                        else if (nResultCode == -3)
                            errorMessage = "Maintain";
                        else if (nResultCode == -100)
                            errorMessage = "SignError";
                        else if (nResultCode == -101)
                            errorMessage = "AppIDError";
                        else if (nResultCode == -102)
                            errorMessage = "PackageNameError";
                        else if (nResultCode == -106)
                            errorMessage = "AppKeyError";
                        else if (nResultCode == -107)
                            errorMessage = "AccountError";
                        else if (nResultCode == -108)
                            errorMessage = "AccountClosed";
                        else if (nResultCode == -109)
                            errorMessage = NPUtil.getStringFromXml(mAct,"account_suspended");
                        else if (nResultCode == -110)
                            errorMessage = "PasswordError";
                        else if (nResultCode == -113)
                            errorMessage = "OpenIDChannelError";
                        else if (nResultCode == -115)
                            errorMessage = "AccountBoundFail";
                        else if (nResultCode == -200)
                            errorMessage = "Expires";
                        else if (nResultCode == -9999)
                            errorMessage = "SystemError";
                        else
                            errorMessage = "ServerHttpStatusError";
                        Log.d("NPGameLog", "Code = " + nResultCode +  ", errorMessage = " +  errorMessage );

                        // The first failure builds the dialog on the UI thread before showing it.
                        // Later failures reuse it, but that call runs on the callback's own thread
                        // and does not call show() again.
                        if(loginCustomDialog == null){

                            // These copies are final so the Runnable can capture them.
                            final String dialogMessage = errorMessage;
                            final int dialogCode = nResultCode;
                            mAct.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {

                                    loginCustomDialog = new CustomDialog(mAct, 300, 150, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    showLoginCustomDialog(0, dialogCode, dialogMessage);
                                    loginCustomDialog.show();

                                }
                            });

                        }else{

                            showLoginCustomDialog(0, nResultCode, errorMessage);

                        }

                        Log.i("NPGameLog", "Code : "
                                + nResultCode);

                        Log.i("NPGameLog",
                                "登入失敗回傳 : " + ErrMsg);
                    }

                }
                else{

                    // A successful DeactiveAccount response is dropped on purpose; every other
                    // successful mode goes to processAuthJsonData.
                    if( getMode == AuthCommandType.DeactiveAccount.getIntValue() ){

                    }
                    else{

                        processAuthJsonData(jsonString, getMode);
                    }
                }

            }

        });

    }

    /**
     * API，查詢/切換/綁定平台帳號的狀態listener
     */
    private void createSwitchBindingHttpClient(){

        Log.e("NPGameLog", "createSwitchBindingHttpClient");

        if( authhttpclient == null )
            authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setSwitchBindingHttpListener(new AuthHttpClient.OnSwitchBindingHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {

                final int code = Code;
                Log.i("NPGameLog", "setBindingHttpListener");
                Log.i("NPGameLog", "Code : " + Code);
                switch(Code) {
                    case 1:
                        //绑定或切换成功
                        if( getMode == AuthCommandType.BindingOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(6, 0);
                                }
                            });
                            processAuthJsonData(jsonString, getMode);
                        }
                        else if( getMode == AuthCommandType.SwitchOpenID.getIntValue() ){
                            isSwitchAccount = false;
                            // switchBindCustomDialog is dismissed from the callback thread, and it
                            // must already exist when a SwitchOpenID success arrives, or this line
                            // throws.
                            switchBindCustomDialog.dismiss();
                            //切换成功后
                            processAuthJsonData(jsonString, getMode);
                        }

                        break;
                    // Code 3 means the OpenID has no game uid yet. A query for binding binds the
                    // Google Play account right away, and a query for switching moves straight on
                    // to the switch request.
                    case 3:
                        //可绑(没有uid)
                        Log.i("NPGameLog", "可綁(沒有uid)");
                        if( getMode == AuthCommandType.QueryOpenID.getIntValue() ){
                            bindingGooglePlayAcc();
                            isBindAccount = false;
                        }
                        else if( getMode == AuthCommandType.QuerySwitchOpenID.getIntValue() ){
                            aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                    openID, "GooglePlay", "", "");
                        }
                        break;

                    // Code 2 means the OpenID already has a uid. When switching, a uid equal to
                    // the stored one means the switch would change nothing, so the dialog closes,
                    // the stored birth year and month are cleared, and the game gets -26.
                    case 2:
                        //不可綁(已有uid)
                        if( getMode == AuthCommandType.QueryOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(4, 0);
                                }
                            });
                            isBindAccount = false;

                        }
                        else if( getMode == AuthCommandType.QuerySwitchOpenID.getIntValue() ){

                            try {
                                JSONObject jsonData = new JSONObject(jsonString);
                                String npGameUid = jsonData.getString("GameUID");
                                // compareTo is used as an equality test, with 0 meaning the same
                                // uid; a missing "GameUID" key throws and ends up at the toast
                                // below.
                                if( LocalData.getNPGameUid(mAct, true).compareTo(npGameUid) == 0 ){

                                    switchBindCustomDialog.dismiss();
                                    isSwitchAccount = false;
                                    LocalData.clearBirthYear(mAct);
                                    LocalData.clearBirthMonth(mAct);
                                    SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);

                                }
                                else
                                    aldaTiaApiConnection(AuthCommandType.SwitchOpenID,
                                            openID, "GooglePlay", "", "");

                            } catch (final Exception e) {
                                mAct.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(mAct, "發生不可預期錯誤(" + e.toString() + ")", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }


                        }
                        else{
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(4, 0);
                                }
                            });
                            isBindAccount = false;
                        }
                        break;

                    default:
                        Log.i("NPGameLog", "Code : " + Code);
                        Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : " + errorMessage);
                        // isBindAccount is cleared for any failure code, whatever the mode.
                        // isSwitchAccount is cleared only for a failed switch, and only once the
                        // UI Runnable runs.
                        isBindAccount = false;
                        // Each failing mode gets its own dialog state (9 for query, 7 for bind, 10
                        // for switch) and passes the server code on for display; a failed
                        // QuerySwitchOpenID shows nothing.
                        if( getMode == AuthCommandType.QueryOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(9, code);
                                }
                            });
                        }
                        if( getMode == AuthCommandType.BindingOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchBindCustomDialog(7, code);
                                }
                            });
                        }
                        if( getMode == AuthCommandType.SwitchOpenID.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    isSwitchAccount = false;
                                    switchBindCustomDialog(10, code);
                                }
                            });
                        }
                        break;

                }

            }

        });

    }

    /**
     * API，轉移的狀態listener
     */
    private void createTransferHttpClient(){

        Log.e("NPGameLog", "createTransferHttpClient");

        if( authhttpclient == null )
            authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setTransferHttpListener(new AuthHttpClient.OnTransferHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {

                Log.i("NPGameLog", "setTransferHttpListener");
                switch(Code) {
                    case 1:
                        if( getMode == AuthCommandType.GetAccTransferToken.getIntValue() ){
                            processTransferJsonData(jsonString, getMode);
                        }
                        else if( getMode == AuthCommandType.UseAccountMigrate.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty stored OpenID stops the migrate login after a
                                    // successful migration, and the chain ends with only a log
                                    // line.
                                    if ( LocalData.getOpenID(mAct, false).compareTo("") == 0 ||  LocalData.getOpenID(mAct, false).length() == 0 ) {
                                        Log.d("NPGameLog", "getOpenID is null");
                                    } else {
                                        // This is called from the UI thread, unlike the other
                                        // aldaTiaApiConnection calls in this class.
                                        aldaTiaApiConnection( AuthCommandType.AccountMigrateLogin,
                                                LocalData.getOpenID(mAct, true),
                                                "GooglePlay", "", "");

                                    }
                                }});
                        }
                        else if( getMode == AuthCommandType.AccountMigrateLogin.getIntValue() ){
                            processAuthJsonData(jsonString, getMode);
                        }
                        break;
                    // Each transfer code only acts for the mode listed under it; the same code
                    // arriving for any other mode does nothing, while an unlisted code always
                    // shows dialog state 13 with the code.
                    case 10:
                        if( getMode == AuthCommandType.GetAccTransferToken.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(15,0,null);
                                }
                            });
                        }
                        break;
                    case -200:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(10,0,null);
                                }
                            });
                        }
                        break;
                    case 8:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            processTransferBindJsonData(jsonString);
                        }
                        break;
                    case 9:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(7,0,null);
                                }
                            });
                        }
                        break;
                    case -130:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(9,0,null);
                                }
                            });
                        }
                        break;
                    case -129:
                        if( getMode == AuthCommandType.TransferTokenQuery.getIntValue() ){
                            mAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switchTransferCustomDialog(11,0,null);
                                }
                            });
                        }
                        break;
                    default:
                        mAct.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Code can be read inside the Runnable without a final copy
                                // because Java 8 and later allow an effectively final parameter to
                                // be captured.
                                switchTransferCustomDialog(13,Code,null);
                            }
                        });
                        Log.i("NPGameLog", "Code : " + Code);
                        Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : " + errorMessage);

                        break;

                }

            }

        });

    }

    /**
     * API，VIP的狀態listener
     */
    private void createVIPHttpClient(){

        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setVIPHttpListener(new AuthHttpClient.OnVIPHttpListener() {

            @Override
            public void onEvent(int Code, String errorMessage, String jsonString, int getMode) {
                switch(Code) {
                    case 1:
                        // isVIPPlayer is static, so the last VIP response sets it for every
                        // instance, and any failure resets it to false.
                        isVIPPlayer = true;
                        break;
                    default:
                        isVIPPlayer = false;
                        Log.i("NPGameLog", "Code : " + Code);
                        Log.i("NPGameLog", "失敗回傳 : " + errorMessage);
                        break;

                }

                // The JSON is processed for success and failure alike, so processVIPStatusJsonData
                // must handle a failure payload.
                processVIPStatusJsonData(jsonString, getMode);
            }

        });

    }

    /**
     * API，取得帳號的狀態listener
     */
    private void createWebAccountHttpClient(){

        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setWebAccountHttpListener(new AuthHttpClient.OnWebAccountListener() {

            @Override
            public void onEvent(final int Code, final String errorMessage, String jsonString, int getMode) {
                switch(Code) {
                    case 1:
                        processWebAccountJsonData(jsonString);
                        break;
                    default:
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        mAct,
                                        "GetWebAccountLogin " + "Fail" + " (" + Code+ ")",
                                        Toast.LENGTH_LONG).show();

                                // The listener is checked for null inside the UI Runnable, so it
                                // may be set or cleared before that Runnable runs.
                                if(webAccountLoginListener != null){
                                    webAccountLoginListener.event(-1, "GetWebAccountLogin Fail", (Bundle)null);
                                }
                            }
                        });
                        break;

                }

            }

        });

    }

    /**
     * API，取得FBfanPage监听器
     */
    private void createFBfanPageHttpClient(){

        if( authhttpclient == null ) authhttpclient = new AuthHttpClient(mAct);

        authhttpclient.setFBfanPageHttpListener(new AuthHttpClient.OnFBfanPageListener(){

            @Override
            public void onEvent(final int Code, final String errorMessage, String jsonString, int getMode) {
                switch(Code) {
                    case 1:
                        processFBfanPageJsonData(jsonString);
                        break;
                    default:
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        mAct,
                                        "GetFBfanPage " + "Fail" + " (" + Code+ ")",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        break;

                }

            }

        });

    }

}
