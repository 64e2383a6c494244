package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the plugins the SDK is built with and hands them the game's lifecycle, login, role and pay
 * events.
 */
public class QdPluginsManager {
    private static final String TAG = "QdPluginsManager";
    private static final String WEBUS_PLUGIN = "Webus";
    /** The plugins' classes; one that is not in the build is left out. */
    private static final String[] PLUGIN_CLASSES = {"com.obvifen.plugin.OverseaStats.QdPlugin"};
    private static final QdPluginsManager instance = new QdPluginsManager();
    private final List<IPlugin> plugins = new ArrayList<IPlugin>();
    private final BinderLayer binder = new BinderLayer();

    public static QdPluginsManager getInstance() {
        return instance;
    }

    /** Loads the plugins once, then starts each with the activity and the SDK's ids. */
    public synchronized void onCreate(Activity activity, Map<String, String> params) {
        if (plugins.isEmpty()) {
            for (String name : PLUGIN_CLASSES) {
                try {
                    plugins.add((IPlugin) Class.forName(name).newInstance());
                } catch (Exception e) {
                    Log.e(TAG, "Can't load the plugin " + name, e);
                }
            }
        }
        for (IPlugin plugin : plugins) {
            plugin.onCreate(activity, binder, params);
        }
    }

    public void preLogin() {
        for (IPlugin plugin : plugins) {
            plugin.preLogin();
        }
    }

    public void loginSucc() {
        for (IPlugin plugin : plugins) {
            plugin.loginSucc();
        }
    }

    public void onEnterServer(Map<String, Object> roleInfo) {
        for (IPlugin plugin : plugins) {
            plugin.onEnterServer(roleInfo);
        }
    }

    public void onCreateRole(Map<String, Object> roleInfo) {
        for (IPlugin plugin : plugins) {
            plugin.onCreateRole(roleInfo);
        }
    }

    public void onLevelUp(Map<String, Object> roleInfo) {
        for (IPlugin plugin : plugins) {
            plugin.onLevelUp(roleInfo);
        }
    }

    public void paySucc(Bundle payInfo) {
        for (IPlugin plugin : plugins) {
            plugin.paySucc(payInfo);
        }
    }

    /** Whether the customer-service (webus) plugin is loaded. */
    public boolean hasWebusPlugin() {
        for (IPlugin plugin : plugins) {
            if (WEBUS_PLUGIN.equals(plugin.getName())) {
                return true;
            }
        }
        return false;
    }
}
