package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.NPToolWebView;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplayevent.NPEventConstants;
import com.aldatia.niceplayfivestarrate.NPFiveStarRateDialog;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.payletter.AldaTiaPayLetter;
import com.aldatia.payletter.model.NPPayLetterParams;
import com.aldatia.vip_three.NPVIPDialog;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The bridge from the game's platform call ids to the SDK: each call is routed by its id, and the
 * answers go back through the game's ICommonCallback with the case ids it handles.
 */
public class CommonSdkFactory {
    private static final String TAG = "CommonSdkFactory";
    private static final int SDK_ID = 0;
    private static CommonSdkFactory instance;
    /** The signed-in account's values as the game reads them; null while signed out. */
    private static Bundle login;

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
                NPPlayGameSDK.getInstance().setPlayGameServiceListener(sdkListener);
                answer(100, null);
                break;
            case 2: // login with credentials
            case 18: // login page: the SDK signs in at start; without an account it asks how to
                plugins.preLogin();
                if (login != null) {
                    answer(110, login);
                } else {
                    NPPlayGameSDK.getInstance().setLogInDialog();
                }
                break;
            case 10: // logout
                NPPlayGameSDK.getInstance().npLogout();
                loggedOut();
                break;
            case 12: // login state
                if (login != null) {
                    answer(110, login);
                } else {
                    answer(111, null);
                }
                break;
            case 1003: // activity result: a pay's result goes back to the game; sign-in and QR scan results go to the SDK
                payResult((Integer) params.get("requestCode"), (Intent) params.get("data"));
                NPPlayGameSDK sdk = NPPlayGameSDK.getInstance();
                sdk.onActivityResult((Integer) params.get("requestCode"), (Integer) params.get("resultCode"), (Intent) params.get("data"));
                sdk.onQRCodeResult((Integer) params.get("requestCode"), (Integer) params.get("resultCode"), (Intent) params.get("data"));
                break;
            case 17: // quit: the SDK has no exit page of its own, so the game confirms
                answer(144, null);
                break;
            case 7: // pay: Google Play billing, or PayLetter's web payment where there is no Play Store
                pay(params);
                break;
            case 119: // EVENT_FIVE_START: the five-star rating dialog for the game's server and role
                NPFiveStarRateDialog rating = new NPFiveStarRateDialog(activity, false, String.valueOf(params.get("serverId")),
                        String.valueOf(params.get("roleId")), LocalData.getNPGameUid(activity, true),
                        activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                rating.setDialogContentView();
                rating.show();
                break;
            case 166: // first recharge: the game's json as the first-pay event's data
                new AldaTiaEvent(activity).logEvent(NPEventConstants.EVENT_NAME_FIRST_PAY,
                        bundle(NPEventConstants.EVENT_PARAMDATA, String.valueOf(params.get("json"))));
                break;
            case 81: case 82: case 83: case 84: case 85: case 86: case 87: case 88: case 92: case 93: case 94:
            case 95: case 96: case 97: case 98: case 99: case 100: case 101: case 102: case 103: case 104: case 105:
            case 106: case 107: case 110: case 111: case 112: case 113: case 114: case 115: case 116: case 117:
            case 118: case 120: case 121: case 122: case 123: case 124: case 125: case 126: case 127: case 128:
                logEvent(id, params); // the game's EVENT_NAME_* statistics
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
            case 2101: // enter server: the tool list shows this role's pages
                roleInfo = params;
                plugins.onEnterServer(params);
                NPPlayGameSDK.getInstance().setToolListInfo(String.valueOf(params.get("rid")), String.valueOf(params.get("sid")));
                break;
            case 2001: // create role
                roleInfo = params;
                plugins.onCreateRole(params);
                break;
            case 2002: // level up
                roleInfo = params;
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
            case 1000: case 1001: case 1002: case 1005: case 1006: case 1007: case 1008:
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

    /**
     * The account SDK's events: a login (also after a switch or a transfer) gives the game its
     * values as strings (110), a sign-out its logout (120), a failed login 111.
     */
    private static final NPPlayGameSDK.onNPServiceListener sdkListener = new NPPlayGameSDK.onNPServiceListener() {
        @Override
        public void event(String state, int code, String message, Bundle data) {
            Log.d(TAG, "SDK event " + state + " " + code + " " + message);
            if (code == 1 || code == 25 || code == 35) {
                login = new Bundle();
                for (String key : data.keySet()) {
                    login.putString(key, String.valueOf(data.get(key)));
                }
                login.putString("uid", login.getString("NPGameUid"));
                instance.answer(110, login);
            } else if (code == 0 && LocalData.getAuthPosition(instance.activity, false).isEmpty()) {
                instance.loggedOut();
            } else if (code == -1 || code == -500) {
                instance.answer(111, null);
            }
        }
    };

    /** Tells the game of a sign-out once, whether the game or the SDK's own pages asked for it. */
    private void loggedOut() {
        if (login != null) {
            login = null;
            answer(120, null);
        }
    }

    /** The game's EVENT_NAME_* call ids from 81 on, by the name PlatformSdk and NPEventConstants give the event. */
    private static final String[] EVENT_NAMES = {"GET_GAME_COIN", "PURCHASE_ITEM", "USE_ITEM", "GAME_QUIT",
            "GAME_RESUME", "REGISTRATION", "DAILY_CHECK", "FIRST_PAY", null, null, null, "STORE_OPEN", "CHAT",
            "GAMEMAIL", "GAMEMAIL_RECEIVE", "SKILL_UP", "TEAM_CREATE", "TEAM_JOIN", "TEAM_QUIT", "OPEN_BACKPACK",
            "ENTER_ACTIVITY", "CHAT_OPEN", "CHAT_OPEN_GUILD", "COMBAT_POWER", "GAME_USER_INFO", "STORE_CLOSE",
            "GIFT_CODE", null, null, "STAGE_START", "STAGE_END", "ITEM_GET", "STAGE_QUICK_PASS", "GAME_START",
            "ROLE_CREATE", "MISSION", "GET_LEVEL", "FACEBOOK_SHARE", null, "RECEIVE_GIFTS", "LEVEL_UP",
            "UNLOCK_ACHIEVEMENT", "JOIN_GROUP", "IN_APP_CLICK", "JOIN_FRIENDS", "CREATE_GROUP", "ACTIVITY_START",
            "ACTIVITY_COMPLETE"};
    /** The role the game last reported (enter server, create role, level up), and the pay under way. */
    private static Map<String, Object> roleInfo = new HashMap<String, Object>();
    private static Map<String, Object> payParams;

    /**
     * The game's statistic as the SDK event of the same name, each param under the NPEventConstants key of
     * its name (EVENT_PARAM_VALUE_TO_SUM is the event's value); an event the SDK doesn't name has no counterpart.
     */
    private void logEvent(int id, Map<String, Object> params) {
        try {
            String name = (String) NPEventConstants.class.getField("EVENT_NAME_" + EVENT_NAMES[id - 81]).get(null);
            Bundle data = new Bundle();
            double value = 0;
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (param.getKey().equals("EVENT_PARAM_VALUE_TO_SUM")) {
                        value = Double.parseDouble(String.valueOf(param.getValue()));
                    } else {
                        data.putString(eventParam(param.getKey()), String.valueOf(param.getValue()));
                    }
                }
            }
            new AldaTiaEvent(activity).logEvent(name, value, data);
        } catch (ReflectiveOperationException e) {
            noCounterpart(id);
        }
    }

    /** The key of an NPEventConstants param the game names as it is, as EVENT_PARAMS_*, or after a doubled prefix. */
    private static String eventParam(String name) throws ReflectiveOperationException {
        for (String field : new String[]{name, name.replaceFirst("EVENT_PARAM_", "EVENT_PARAMS_"), name.length() >= 12 ? name.substring(12) : name}) {
            try {
                return (String) NPEventConstants.class.getField(field).get(null);
            } catch (NoSuchFieldException e) {
                // the next spelling
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Starts the pay's store page: the game's charge id is the item, its extra the game's order. */
    private void pay(Map<String, Object> params) {
        payParams = params;
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            NPPayLetterParams letter = new NPPayLetterParams(AuthHttpClient.AppID, AuthHttpClient.AppKey,
                    (String) params.get("platformUserId"), (String) params.get("rid"), (String) params.get("sid"),
                    (String) params.get("chargeId"), (String) params.get("extra"), false, false);
            activity.startActivityForResult(new Intent(activity, AldaTiaPayLetter.class)
                    .putExtra(AldaTiaPayLetter.NP_PAY_LETTER_PARAMS, letter), AldaTiaPayLetter.PayLetterBilling_REQUEST);
            return;
        }
        Intent billing = new Intent(activity, AldaTiaGBillingV3.class)
                .putExtra(AldaTiaGBillingV3.base64EncodedPublicKey, NPPlayGameSDK.base64)
                .putExtra(AldaTiaGBillingV3.User_ID_9s, (String) params.get("platformUserId"))
                .putExtra(AldaTiaGBillingV3.ItemID, (String) params.get("chargeId"))
                .putExtra(AldaTiaGBillingV3.Order, (String) params.get("extra"))
                .putExtra(AldaTiaGBillingV3.Server, (String) params.get("sid"))
                .putExtra(AldaTiaGBillingV3.Role, (String) params.get("rid"))
                .putExtra(AldaTiaGBillingV3.APPID, AuthHttpClient.AppID)
                .putExtra(AldaTiaGBillingV3.LEVEL, (String) roleInfo.get("roleLevel"));
        activity.startActivityForResult(billing, AldaTiaGBillingV3.GBilling_REQUEST);
    }

    /**
     * A pay's result (its code extra; the result code is no guide, -1 is a failure): the game gets the
     * message to show (4000, type 1), and a paid one goes to the plugins in the currency of the
     * device's country, the store's.
     */
    private void payResult(int requestCode, Intent data) {
        if (requestCode != AldaTiaGBillingV3.GBilling_REQUEST && requestCode != AldaTiaPayLetter.PayLetterBilling_REQUEST) {
            return;
        }
        Intent result = data == null ? new Intent() : data; // none when the page was left by force
        if (result.getIntExtra(AldaTiaGBillingV3.code, 0) == 1) {
            String country = Locale.getDefault().getCountry();
            paySucc(payParams, country.isEmpty() ? "" : Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        }
        Bundle message = bundle("type", "1");
        message.putString("pay_msg", result.getStringExtra(AldaTiaGBillingV3.message));
        answer(4000, message);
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
