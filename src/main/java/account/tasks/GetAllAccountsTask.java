/*
 * Gathers two kinds of accounts in parallel and returns them together. Phone-number accounts from
 * PhoneAccountLoader go in the pair's first list, and other-app accounts from OtherAccountsLoader
 * go in its second. Each loader runs in its own AccountInfoTask. That task's success or error
 * callback records a stat with the elapsed time and then counts down a shared latch of two. run
 * blocks on that latch, and a source that fails leaves its list empty.
 */
package account.tasks;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import common.Logger;

import metrics.stats.StatTracker;

import task.AccountInfoTask;

public class GetAllAccountsTask implements AccountInfoTask.AccountInfoSource {
    public final Context context;
    public final String userId;

    public GetAllAccountsTask(Context context, String currentUserId) {
        this.context = context.getApplicationContext();
        userId = currentUserId;
    }

    @Override
    public Pair run() throws InterruptedException {
        // One count per source task. The success and error callbacks both count down, so a failure
        // still lets run return.
        final CountDownLatch latch = new CountDownLatch(2);
        final Pair result = new Pair(new ArrayList(), new ArrayList());
        final long startTime = SystemClock.elapsedRealtime();
        AccountInfoTask task1 = new AccountInfoTask(new PhoneAccountLoader(context, userId), new AccountInfoTask.AccountInfoCallback() {
            public void onAccountsLoaded(List events) {
                // Success stat: result 1 with the number of accounts found, and a timecost
                // measured from startTime, which is taken before either task starts.
                StatTracker.getInstance().track("request", "593.99.0.1.25088", "result", 1, "category", "手机号账号", "extra_number", events.size(), "timecost", SystemClock.elapsedRealtime() - startTime);
                ((List) result.first).addAll(events);
                latch.countDown();
            }

            // AccountInfoTask delivers an untyped Object, which this casts to a List before
            // reusing the handler above.
            @Override
            public void run(Object o) {
                onAccountsLoaded((List) o);
            }
        }, new AccountInfoTask.AccountInfoErrorCallback() {
            @Override
            public void run(Throwable e) {
                StatTracker.getInstance().track("request", "593.99.0.1.25088", "result", 0, "category", "手机号账号", "timecost", SystemClock.elapsedRealtime() - startTime);
                latch.countDown();
            }
        });
        task1.start();

        AccountInfoTask task2 = new AccountInfoTask(new OtherAccountsLoader(context), new AccountInfoTask.AccountInfoCallback() {
            public void onAccountsLoaded(List events) {
                StatTracker.getInstance().track("request", "593.99.0.1.25088", "result", 1, "category", "其他应用账号", "extra_number", events.size(), "timecost", SystemClock.elapsedRealtime() - startTime);
                ((List) result.second).addAll(events);
                latch.countDown();
            }

            @Override
            public void run(Object o) {
                onAccountsLoaded((List) o);
            }
        }, new AccountInfoTask.AccountInfoErrorCallback() {
            @Override
            public void run(Throwable t) {
                Logger.logException("GetOSLAccountBgRunnable", "get user info and refresh token failed", t);
                StatTracker.getInstance().track("request", "593.99.0.1.25088", "result", 0, "category", "其他应用账号", "timecost", SystemClock.elapsedRealtime() - startTime);
                latch.countDown();
            }
        });
        task2.start();
        // There is no timeout, so this blocks until both callbacks have counted down. It throws
        // InterruptedException if the waiting thread is interrupted.
        latch.await();
        return result;
    }
}
