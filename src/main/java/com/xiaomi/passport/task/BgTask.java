package com.xiaomi.passport.task;

import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.utils.ReferenceHolder;
import com.xiaomi.passport.utils.ExecutorUtil;

/**
 * simple AsyncTask for doing simple background task.
 * <p>
 * Your task will run on XiaomiPassportExecutor, so don't
 * try running task that will block the background executor.
 */
public class BgTask<T> extends AsyncTask<Void, Void, T> {

    /**
     * The runnables sit in holders so cancelAndRelease can clear them. After that, both callbacks
     * do nothing.
     */
    private final ReferenceHolder<DoInBackgroundRunnable<T>> mDoInBackgroundRunnableRef;
    private final ReferenceHolder<OnPostExecuteRunnable<T>> mOnPostExecuteRunnableRef;

    /**
     * constructor
     *
     * @param doInBackgroundRunnable runnable to run at background
     * @param postExecuteRunnable    runnable to run at ui thread
     */
    public BgTask(DoInBackgroundRunnable<T> doInBackgroundRunnable,
                  OnPostExecuteRunnable<T> postExecuteRunnable) {
        mDoInBackgroundRunnableRef = new ReferenceHolder<>(doInBackgroundRunnable);
        mOnPostExecuteRunnableRef = new ReferenceHolder<>(postExecuteRunnable);
    }

    @Override
    protected T doInBackground(Void... bgt) {
        // If cancelAndRelease already cleared the runnable, the task returns null and does no
        // work.
        DoInBackgroundRunnable<T> runnable = mDoInBackgroundRunnableRef.get();
        if (runnable != null) {
            return runnable.run();
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // This is skipped after release, so nothing is passed to the UI once the task is
        // cancelled.
        OnPostExecuteRunnable<T> runnable = mOnPostExecuteRunnableRef.get();
        if (runnable != null) {
            runnable.run(result);
        }
    }

    /**
     * run on XiaomiPassportExecutor
     */
    public void execute() {
        // The task runs on the shared passport executor, not AsyncTask's default one. A long
        // blocking run delays other tasks queued there.
        executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * cancel back task and release reference
     */
    public void cancelAndRelease() {
        // A run that already fetched its runnable still finishes with that reference. Clearing the
        // holders only stops later lookups.
        cancel(true);
        mDoInBackgroundRunnableRef.set(null);
        mOnPostExecuteRunnableRef.set(null);
    }

    /**
     * this will be called first, at background thread.
     */
    public interface DoInBackgroundRunnable<T> {
        T run();
    }

    /**
     * this will be called when DoInBackgroundRunnable finished, at UI thread.
     */
    public interface OnPostExecuteRunnable<T> {
        void run(T result);
    }
}
