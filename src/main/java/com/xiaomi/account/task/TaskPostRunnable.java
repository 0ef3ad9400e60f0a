/*
 * Callback that receives a task's result after it finishes running.
 */
package com.xiaomi.account.task;

public interface TaskPostRunnable<T> {
    void onTaskPostRun(T result);
}
