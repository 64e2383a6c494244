package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.NPToolWebView;
import com.aldatia.vip_three.NPVIPDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge from the game's platform call ids to the SDK: each call is routed by its id, and the
 * answers go back through the game's ICommonCallback with the case ids it handles.
 */
public class CommonSdkFactory {
    private static final String TAG = "CommonSdkFactory";
    private static final int SDK_ID = 0;
    private static CommonSdkFactory instance;

    private final Activity activity;
    private final ICommonCallback callback;

    private CommonSdkFactory(Activity activity, ICommonCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The SDK of this activity, made again when the activity or the callback changes. */
    public static synchronized CommonSdkFactory getSdk(Activity activity, ICommonCallback callback) {
        if (instance == null || instance.activity != activity || instance.callback != callback) {
            instance = new CommonSdkFactory(activity, callback);
        }
        return instance;
    }

    public static CommonSdkFactory getSdkReturn(Activity activity, ICommonCallback callback) {
        return getSdk(activity, callback);
    }

    public void doCallFunc(int id, String funcName, Map<String, Object> params, Runnable ext) {
        Log.d(TAG, "doCallFunc " + id + " " + params);
        QdPluginsManager plugins = QdPluginsManager.getInstance();
        switch (id) {
            case 1: // init: the plugins start with the game's and the channel's ids
                Map<String, String> pluginParams = new HashMap<String, String>();
                pluginParams.put("statAppid", (String) params.get("appid"));
                pluginParams.put("statDitchid", QdPlatInfo.getInstance().getDitchId());
                plugins.onCreate(activity, pluginParams);
                answer(100, null);
                break;
            case 2: // login with credentials
            case 18: // login page
                plugins.preLogin();
                noCounterpart(id);
                break;
            case 17: // quit: the SDK has no exit page of its own, so the game confirms
                answer(144, null);
                break;
            case 9: // user centre: the SDK's tool list
                NPPlayGameSDK.getInstance().showToolList();
                break;
            case 167: // VIP dialog, which leads on to the VIP phone binding page
                NPPlayGameSDK.getInstance().showVIPDialog(activity, activity.getResources().getConfiguration().orientation,
                        new NPVIPDialog.OnVIPBindingListener() {
                            @Override
                            public void onEvent(int code, String message) {
                                Log.d(TAG, "VIP dialog " + code + " " + message);
                            }
                        });
                break;
            case 51: // associate an existing account
            case 53: // logout or bind
                NPPlayGameSDK.getInstance().showSwitchAndBindDialog();
                break;
            case 52: // official account: the fan page
                NPPlayGameSDK.getInstance().getFBfanpage();
                break;
            case 55: // first launch: the news of the day
                NPPlayGameSDK.getInstance().showNewsDialog();
                break;
            case 4100: // guide page in the SDK's web view
                openWebView((String) params.get("url"));
                break;
            case 2101: // enter server
                plugins.onEnterServer(params);
                break;
            case 2001: // create role
                plugins.onCreateRole(params);
                break;
            case 2002: // level up
                plugins.onLevelUp(params);
                break;
            case 4001: // can the player select a server: no anti-addiction service limits it
                answer(2001, bundle("canselect", "true"));
                break;
            case 4002: // anti-addiction check
            case 4003: // real-name view
                // no anti-addiction service: "" is the game's value for "no anti-addiction data"
                answer(5001, bundle("user_type", ""));
                break;
            case 1100: // customer service (webus) messages: no webus plugin is loaded, so none
                Bundle webus = bundle("webus_num", "0");
                webus.putString("webus_callback", String.valueOf(params.get("webus_callback")));
                answer(1200, webus);
                break;
            case 11: // exit
            case 1000: case 1001: case 1002: case 1003: case 1005: case 1006: case 1007: case 1008:
                break; // lifecycle: nothing to answer
            default:
                noCounterpart(id);
                break;
        }
    }

    public String doReturnFunc(int id, Map<String, Object> params, String ext) {
        Log.d(TAG, "doReturnFunc " + id);
        return "";
    }

    /**
     * A pay the SDK has confirmed: payParams are the params of call 7, currency the ISO code the
     * store charged in. The plugins get them under their own names.
     */
    public void paySucc(Map<String, Object> payParams, String currency) {
        String[][] names = {{"Price", "price"}, {"Amount", "amount"}, {"RID", "rid"},
                {"PlatformName", "platformUserName"}, {"SID", "sid"}, {"ServerName", "serverName"},
                {"MoneyName", "moneyName"}, {"Exchange", "exchange"}, {"RoleName", "roleName"},
                {"Description", "description"}, {"Extra", "extra"}};
        Bundle payInfo = bundle("Currenct", currency);
        for (String[] name : names) {
            payInfo.putString(name[0], (String) payParams.get(name[1]));
        }
        QdPluginsManager.getInstance().paySucc(payInfo);
    }

    /** Shows the page in the SDK's web view (NPToolWebView, as its customer service page is shown). */
    private void openWebView(String url) {
        Intent intent = new Intent(activity, NPToolWebView.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /** Answers the game; a login success (110, 115) also tells the plugins, with the bundle's uid. */
    void answer(int caseId, Bundle bundle) {
        if (caseId == 110 || caseId == 115) {
            UtilMessage.Uid = bundle.getString("uid", "");
            QdPluginsManager.getInstance().loginSucc();
        }
        callback.commonCallFunc(caseId, SDK_ID, null, bundle);
    }

    /** A call the SDK has nothing for goes to the game's SDK log (6000), not to a case of its own. */
    private void noCounterpart(int id) {
        Bundle log = bundle("ip", "");
        log.putString("tag", TAG);
        log.putString("step", String.valueOf(id));
        log.putString("log", "no counterpart in the SDK");
        answer(6000, log);
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
