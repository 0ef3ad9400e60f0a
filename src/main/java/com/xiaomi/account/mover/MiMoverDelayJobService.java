package com.xiaomi.account.mover;

import android.accounts.Account;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.xiaomi.account.logout.LoginLogoutPageManager;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import account.cloud.IntentUtils;
import account.cloud.XiaomiAccountManagerHelper;

import u6.LoginResult;
import u6.PasswordHelper;

public class MiMoverDelayJobService extends JobService {
    private static final String TAG = "MiMoverDelayJobService";

    private final String KEY_INT_HAS_RETRY_COUNT = "has_retry_count";
    private final int MAX_RETRY_COUNT = 5;

    public static void schedule(Context context, long minLatencyMillis, PersistableBundle data) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(48, new ComponentName(context, MiMoverDelayJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setMinimumLatency(minLatencyMillis);
        builder.setExtras(data);
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Logger.info(TAG,"start change token job service");
        final PersistableBundle extras = jobParameters.getExtras();
        if (reachMaxCount(extras)){
            Logger.info(TAG,"reach max count, skip");
            jobFinished(jobParameters,false);
            return true;
        }
        final String userId = extras.getString(MiMoverProvider.KEY_USER_ID);
        final PasswordHelper passwordHolder = PasswordHelper.parse(extras.getString(MiMoverProvider.KEY_PASSWORD));
        if (passwordHolder == null) {
            Logger.info(TAG,"error password, stop");
            jobFinished(jobParameters, false);
            return true;
        }
        CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            @Override
            public void call(CheckSnsLoginTask task) {
                try {
                    task.get();
                    jobFinished(jobParameters,false);
                } catch (InterruptedException e) {
                    Logger.warn(TAG, "change token failed", e);
                    reschedule(extras,jobParameters);
                } catch (ExecutionException e){
                    handleExecutionException(e, extras, jobParameters);
                }
            }
        };
        CheckSnsLoginTask refreshTokenTask = new CheckSnsLoginTask(new Callable<Void>() {
            @Override
            public Void call() throws AuthFailedException, InvalidResponseException, IOException {
                LoginResult loginResult;
                AccountManagerHelper accountManagerHelper = AccountManagerHelper.get(getApplicationContext());
                try {
                    loginResult = AccountApi.refreshPassToken(userId, passwordHolder.value, "mi_mover_transfer_data");
                } catch (Exception e) {
                    Logger.info(TAG,"refreshPassToken failed");
                    addUserIdIfRefreshPasstokenFail(accountManagerHelper,userId,extras);
                    throw e;
                }
                if (IntentUtils.getHyperOsCode() >= 3 && loginResult.needCta) {
                    try {
                        Logger.info(TAG,"getLoginPrePages");
                        LoginLogoutPageManager.getLoginPrePages(getApplicationContext(),null);
                    } catch (Exception e) {
                        Logger.warn(TAG, "getLoginPrePages err", e);
                    }
                }
                Logger.info(TAG,"refreshPassToken success");
                AccountInfo info = new AccountInfo.Builder()
                        .passToken(loginResult.tokenInfo.first)
                        .tokenSecret(loginResult.tokenInfo.second)
                        .userId(userId)
                        .build();
                addAccountAndSetData(accountManagerHelper,info,extras);
                return null;
            }
        }, completionCallback);
        ExecutorUtil.getExecutor().submit(refreshTokenTask);
        return true;
    }

    private void addUserIdIfRefreshPasstokenFail(AccountManagerHelper accountManagerHelper, String userId, PersistableBundle persistableBundle) {
        AccountInfo info = new AccountInfo.Builder().userId(userId).build();
        addAccountAndSetData(accountManagerHelper, info, persistableBundle);
    }

    private void addAccountAndSetData(AccountManagerHelper accountManagerHelper, AccountInfo info, PersistableBundle persistableBundle) {
        accountManagerHelper.saveAccountInfo(info);
        Account account = accountManagerHelper.getXiaomiAccount();
        if (account == null) {
            Logger.info(TAG, "account is null, error added, skip");
            return;
        }

        // KEY_USER_DATA is always put into the job extras by MiMoverProvider
        PersistableBundle userData = persistableBundle.getPersistableBundle(MiMoverProvider.KEY_USER_DATA);
        for (String key : userData.keySet()) {
            Object value = userData.get(key);
            if (value instanceof String) {
                XiaomiAccountManagerHelper.setUserDataForAccount(accountManagerHelper, account, key, (String) value);
            }
        }
    }

    private boolean reachMaxCount(PersistableBundle extras) {
        return extras.getInt(KEY_INT_HAS_RETRY_COUNT) > MAX_RETRY_COUNT;
    }

    private void reschedule(PersistableBundle extras, JobParameters jobParameters) {
        if (extras.getInt(KEY_INT_HAS_RETRY_COUNT) >= MAX_RETRY_COUNT){
            Logger.info(TAG,"reach max count, skip");
            jobFinished(jobParameters, false);
            return;
        }
        int retryCount = extras.getInt(KEY_INT_HAS_RETRY_COUNT) + 1;
        Logger.info(TAG,"retry "+retryCount+"/"+ MAX_RETRY_COUNT);
        extras.putInt(KEY_INT_HAS_RETRY_COUNT,retryCount);
        MiMoverDelayJobService.schedule(getApplicationContext(), 10 * 1000, extras);
    }

    private void handleExecutionException(ExecutionException e, PersistableBundle extras, JobParameters jobParameters) {
        Logger.warn(TAG, "Change token failed", e);
        final Throwable cause = e.getCause();
        if (cause instanceof InvalidResponseException || cause instanceof AccessDeniedException) {
            reschedule(extras,jobParameters);
        } else if (cause instanceof AuthFailedException) {
            jobFinished(jobParameters, false);
        } else {
            reschedule(extras,jobParameters);
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
