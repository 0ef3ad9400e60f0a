/*
 * Holds one process-wide cached thread pool, which creates threads on demand and reuses idle ones.
 */
package com.xiaomi.passport.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorUtil {

    private final static ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }

}
