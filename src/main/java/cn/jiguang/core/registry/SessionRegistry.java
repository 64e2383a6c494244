package cn.jiguang.core.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the session dispatcher holds for the session: values put by key, and packets waiting for a connection.
 */
public final class SessionRegistry {
    private static final SessionRegistry instance = new SessionRegistry();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<Object[]> pending = new ArrayList<>();

    private SessionRegistry() {
    }

    public static SessionRegistry getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /** Keeps a packet {data, key, priority} until the session connects. */
    public synchronized void addPending(byte[] data, String key, int priority) {
        pending.add(new Object[]{data, key, priority});
    }

    /** Returns and forgets the waiting packets. */
    public synchronized List<Object[]> takePending() {
        List<Object[]> taken = new ArrayList<>(pending);
        pending.clear();
        return taken;
    }

    public synchronized void clear() {
        values.clear();
        pending.clear();
    }
}
