package com.obvifen.commonsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugins the SDK has loaded.
 */
public class QdPluginsManager {
    private static final String WEBUS_PLUGIN = "Webus";
    private static final QdPluginsManager instance = new QdPluginsManager();
    private final List<IPlugin> plugins = new ArrayList<IPlugin>();

    public static QdPluginsManager getInstance() {
        return instance;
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
