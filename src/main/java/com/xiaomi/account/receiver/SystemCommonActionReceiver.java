/*
 * Listens for time zone and locale change broadcasts and, for each, runs a CTA check before doing
 * any follow-up work; the follow-up runs only when the check reports the state as legal. Pending
 * follow-ups are parked in a map keyed by action, so broadcasts that arrive while a check is
 * running are all answered by that one check. When the result arrives, every parked callback runs,
 * then the map and the task field are cleared so the next broadcast starts a fresh check.
 */
package com.xiaomi.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.account.AccountCTACheckTask;
import com.xiaomi.account.config.AccountConfigHelper;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.GetCloudCountryCodeJobService;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Receiver for {@link Intent#ACTION_TIMEZONE_CHANGED} and {@link Intent#ACTION_LOCALE_CHANGED}
 */
public class SystemCommonActionReceiver extends BroadcastReceiver {

    private static final String TAG = "SystemCommonActionReceiver";

    /**
     * Keyed by action, so a second broadcast of the same action during a pending check replaces
     * the earlier callback instead of running it twice.
     */
    private final Map<String, CheckCTACallback> mWaitCTAActionCbMap = new HashMap<>();

    /**
     * Non-null only while a check is in flight; the result listener resets it to null.
     */
    private AccountCTACheckTask mAccountCTACheckTask;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        AccountLog.i(TAG, "onReceive>>>action=" + action);
        // A null or empty action is ignored, so no check is started.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case Intent.ACTION_TIMEZONE_CHANGED:
                checkCAT(action, new CheckCTACallback() {
                    @Override
                    public void onCheckResult(boolean isLegal) {
                        if (isLegal) {
                            AccountConfigHelper.asyncForceRequestSensitiveConfigInfo(false, true);
                        }
                    }
                });
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                checkCAT(action, new CheckCTACallback() {
                    @Override
                    public void onCheckResult(boolean isLegal) {
                        if (isLegal) {
                            AccountConfigHelper.asyncForceRequestSensitiveConfigInfo(true, false);
                            GetCloudCountryCodeJobService.scheduleImmediateJobIfNecessary(context);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void checkCAT(String action, CheckCTACallback cb) {
        // Registered before the running-task test, so a broadcast arriving mid-check is still
        // served by that check's result.
        mWaitCTAActionCbMap.put(action, cb);

        // make sure only one task at a time
        if (mAccountCTACheckTask != null) {
            return;
        }

        mAccountCTACheckTask = new AccountCTACheckTask(new AccountCTACheckTask.CheckResultListener() {
            @Override
            public void onCheckResult(boolean isLegal) {
                AccountLog.i(TAG, "checkCAT>>>isLegal=" + isLegal);
                // Callbacks run in HashMap order, not arrival order; with both actions pending,
                // either follow-up may go first.
                for (CheckCTACallback cb : mWaitCTAActionCbMap.values()) {
                    cb.onCheckResult(isLegal);
                }

                mWaitCTAActionCbMap.clear();
                // Cleared only after the callbacks run; a later broadcast then creates a new task
                // rather than attaching to this finished one.
                mAccountCTACheckTask = null;
            }
        });
        mAccountCTACheckTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    private interface CheckCTACallback {
        void onCheckResult(boolean isLegal);
    }
}
