/*
 * Executor whose default execute rejects a null task, then runs it synchronously on the calling
 * thread.
 */
package com.xiaomi.continuity.netbus;

import java.util.Objects;
import java.util.concurrent.Executor;

public interface DirectExecutor extends Executor {
    default void execute(Runnable runnable) {
        Objects.requireNonNull(runnable);
        runnable.run();
    }
}
