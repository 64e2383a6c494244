package cn.jiguang.core.server;

import android.content.Context;

import cn.jiguang.core.runtime.ContextHolder;
import cn.jiguang.session.HostPort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Push servers kept in SharedPreferences under a key, as a JSON array of "host:port" texts.
 */
public final class ServerListCache {

    private ServerListCache() {
    }

    /** The servers kept under the key; empty when there are none or they can't be read. */
    public static List<ServerEntry> load(String key) {
        List<ServerEntry> servers = new ArrayList<>();
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            return servers;
        }
        String text = context.getSharedPreferences(ServerListCache.class.getName(), Context.MODE_PRIVATE).getString(key, null);
        if (text == null) {
            return servers;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int index = 0; index < array.length(); index++) {
                HostPort hostPort = new HostPort(array.getString(index));
                servers.add(new ServerEntry(hostPort.host, hostPort.port));
            }
        } catch (Exception e) {
            servers.clear();
        }
        return servers;
    }
}
