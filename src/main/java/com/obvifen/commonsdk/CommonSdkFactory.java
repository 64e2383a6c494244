package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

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
        switch (id) {
            case 1: // init
                if (params != null && params.get("appid") != null) {
                    UtilMessage.Gameid = (String) params.get("appid");
                }
                answer(100, null);
                break;
            case 17: // quit: the SDK has no exit page of its own, so the game confirms
                answer(144, null);
                break;
            default: // lifecycle (1000-1008) and exit (11): nothing to answer
                break;
        }
    }

    public String doReturnFunc(int id, Map<String, Object> params, String ext) {
        Log.d(TAG, "doReturnFunc " + id);
        return "";
    }

    private void answer(int caseId, Bundle bundle) {
        callback.commonCallFunc(caseId, SDK_ID, null, bundle);
    }
}
