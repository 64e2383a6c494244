/*
 * Base for plugins that QdPluginsManager builds by class name through a public no-argument
 * constructor and then calls, each event going to every loaded plugin in load order.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * A plugin that QdPluginsManager loads and hands the game's lifecycle, login, role and pay events.
 */
public abstract class IPlugin {
    public abstract int getType();

    /**
     * Compared exactly with "Webus" to tell whether the customer-service plugin is loaded.
     */
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getVersion();

    public abstract void onCreate(Activity context, BinderLayer binder, Map<String, String> params);

    public abstract void preLogin();

    public abstract void loginSucc();

    public abstract void onEnterServer(Map<String, Object> roleInfo);

    public abstract void onCreateRole(Map<String, Object> roleInfo);

    public abstract void onLevelUp(Map<String, Object> roleInfo);

    public abstract void paySucc(Bundle payInfo);
}
