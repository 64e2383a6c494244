/*
 * clear empties the registry singleton's values and pending packets; shutdownExecutor ignores
 * null.
 */
package cn.jiguang.core.runtime;

import java.util.concurrent.ExecutorService;

/**
 * The worker's static name for cn.jiguang.core.registry.SessionRegistry.
 */
public final class SessionRegistry {

    private SessionRegistry() {
    }

    public static void clear() {
        cn.jiguang.core.registry.SessionRegistry.getInstance().clear();
    }

    public static void shutdownExecutor(ExecutorService executor) {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones.
            executor.shutdownNow();
        }
    }
}
