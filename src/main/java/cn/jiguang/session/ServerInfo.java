/*
 * Parses the config server's JSON text into a primary push server and a list of backup servers.
 * parsePrimary and parseBackups each parse the text on their own and can be called in either
 * order. isInvalid then tells whether either call left an address to try.
 */
package cn.jiguang.session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UDP config server's answer, a JSON object:
 * {"serverTime": ms, "entries": ["push host:port", "default host:port", "report URL"],
 *  "backups": ["host:port", ...], "extra": text}.
 * The first entry is the push server to try first, the backups come after it.
 */
public final class ServerInfo {
    public List<String> entries = new ArrayList<>();
    public long serverTime;
    public String extra;
    private String host;
    private int port;
    private final List<String> backupHosts = new ArrayList<>();
    private final List<Integer> backupPorts = new ArrayList<>();

    public void parsePrimary(String config) throws Exception {
        JSONObject json = new JSONObject(config);
        // A missing serverTime reads as 0.
        serverTime = json.optLong("serverTime", 0L);
        extra = json.has("extra") ? json.getString("extra") : null;
        // A fresh list on each parse, so entries never carry over from an earlier answer. Host and
        // port are replaced only when there is a first entry, so an answer without entries keeps
        // the earlier primary.
        entries = new ArrayList<>();
        JSONArray array = json.optJSONArray("entries");
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                entries.add(array.getString(index));
            }
        }
        if (!entries.isEmpty()) {
            // A malformed first entry throws out of parsePrimary after serverTime, extra and
            // entries have already been updated.
            HostPort primary = new HostPort(entries.get(0));
            host = primary.host;
            port = primary.port;
        }
    }

    public void parseBackups(String config) throws Exception {
        JSONArray array = new JSONObject(config).optJSONArray("backups");
        // Both lists are cleared together and filled in step, so index i of the hosts always
        // matches index i of the ports.
        backupHosts.clear();
        backupPorts.clear();
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                // A malformed backup throws, leaving the lists with only the backups read before
                // it.
                HostPort backup = new HostPort(array.getString(index));
                backupHosts.add(backup.host);
                backupPorts.add(backup.port);
            }
        }
    }

    /** No push server to try. */
    public boolean isInvalid() {
        // For example, a host with port 0 plus one backup is still valid; no usable primary and no
        // backups is invalid.
        return (host == null || port == 0) && backupHosts.isEmpty();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public List getBackupHosts() {
        return backupHosts;
    }

    public List getBackupPorts() {
        return backupPorts;
    }
}
