/*
 * Callback invoked before a task starts running.
 */
package com.xiaomi.account.task;

public  interface TaskPreRunnable {
    void onTaskPreRun();
}
