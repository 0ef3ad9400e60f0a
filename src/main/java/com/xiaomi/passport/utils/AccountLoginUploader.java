/*
 * Uploads a record of an account login for a user id and service id to the server, at most once
 * per combination of user, service, device id, user space id and SDK version. Each request runs as
 * a task on a three-thread pool. The task clears any pending retry, hashes the parameters, and
 * returns early if preferences mark that hash uploaded or another task holds it; otherwise it
 * fetches a fresh "deviceinfo" service token and calls the upload API. Results, the last device id
 * per service id and retry timestamps live in three private preference files, and a failed upload
 * reposts itself on the main looper after ten minutes.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountApi;
import account.cloud.AppContextHolder;
import account.cloud.UserAgreementRequester;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;

import account.deviceid.AccountDeviceIdManager;

import common.Logger;
import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;

import utils.HashUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AccountLoginUploader {
    private static final String TAG = "AccountLoginUploader";
    private static final String SDK_VERSION = "6.8.8.master.test.5";
    /**
     * 10 * 60 * 1000 = 600000 ms, the delay before a failed upload is queued again.
     */
    private static final int RETRY_INTERVAL_10_M = 10 * 60 * 1000;

    private static final String SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS = "sp_name_login_success_upload_status";
    private static final String SP_NAME_LOGIN_SUCCESS_SID_AND_DEVICE_ID = "sp_name_login_success_sid_adn_dev_id";
    private static final String SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY = "sp_name_login_success_upload_retry";

    private static final Executor executor = Executors.newFixedThreadPool(3);
    /**
     * Holds a hash while a task uploads that parameter set, so concurrent requests with identical
     * parameters return early instead of uploading twice.
     */
    private static final Set<String> uploadingParamHashes = Collections.synchronizedSet(new HashSet<>());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks queued or running, kept so clearAccountLoginUploadData can cancel them; each task
     * removes itself in its finally block.
     */
    private static final List<CheckSnsLoginTask> uploadTasks = new CopyOnWriteArrayList<>();
    /**
     * Pending retry runnables keyed by "userId|sid", so a new attempt or a clear can take the
     * callback off the main handler.
     */
    private static final Map<String, Runnable> retryTasks = new ConcurrentHashMap<>();

    /**
     * Both notify and force are false here, so a parameter set already marked uploaded is skipped.
     */
    public static void uploadAccountLogin(final String userId, final String sid) {
        doUploadAccountLogin(userId,sid,false,false);
    }

    private static void doUploadAccountLogin(final String userId, final String sid, final boolean notify, final boolean force) {
        Logger.log(TAG, "uploadAccountLogin>>>userId=" + userId + "  sid=" + sid
                + "  notify=" + notify + "  force=" + force);
        final CheckSnsLoginTask[] taskHolder = new CheckSnsLoginTask[1];
        CheckSnsLoginTask task = new CheckSnsLoginTask(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // Runs before the empty check, so a scheduled retry for this pair and its
                    // stored timestamp are dropped even when the call then returns false.
                    removeRetryInfo(userId, sid);
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sid)) {
                        return false;
                    }
                    AccountDeviceIdManager accountDeviceIdManager = AccountDeviceIdManager.getInstance();
                    String deviceId = accountDeviceIdManager.getDeviceId();
                    int deviceIdSrc = accountDeviceIdManager.getDeviceIdSource().code;
                    String rawSpaceId = UserSpaceIdUtil.getUserSpaceId();
                    // A null space id becomes "", so the hash and the upload always get a string.
                    String spaceId = rawSpaceId == null ? "" : rawSpaceId;
                    String paramHash = computeParamHash(userId, sid, deviceId,spaceId);
                    // Skip parameter sets that were already uploaded successfully, unless forced
                    if (!force && hasUploaded(paramHash)) {
                        Logger.log(TAG, "uploadAccountLogin>>>has uploaded, userId=" + userId + "  sid=" + sid
                                + "  paramHash=" + paramHash);
                        return false;
                    }
                    // add returns false when the hash is already present, meaning another task is
                    // uploading the same parameters.
                    if (!uploadingParamHashes.add(paramHash)) {
                        Logger.log(TAG, "uploadAccountLogin>>>is uploading, userId=" + userId + "  sid=" + sid
                                + "  paramHash=" + paramHash);
                        return false;
                    }
                    try {
                        asyncUploadAccountLogin(paramHash, userId, sid, deviceId, spaceId,notify, deviceIdSrc);
                    } finally {
                        uploadingParamHashes.remove(paramHash);
                    }
                    return true;
                } finally {
                    uploadTasks.remove(taskHolder[0]);
                }
            }
        }, null);
        taskHolder[0] = task;
        // Registered before execute, so the task is already listed for cancellation when it starts
        // running and later removes itself.
        uploadTasks.add(task);
        executor.execute(task);
    }

    private static String computeParamHash(String userId, String sid, String deviceId,String spaceId) {
        // Including SDK_VERSION in the hashed string means a change of that constant yields new
        // hashes, so earlier upload records no longer match.
        String result = String.format("%s%s%s%s%s", userId, sid, deviceId,spaceId, SDK_VERSION);
        String paramHash = HashUtils.toHex(HashUtils.hash(result));
        Logger.log(TAG, "getAccountLoginUploadParamHash>>>userId:" + userId + ",sid:" + sid + ",deviceId:" + deviceId
                + ",spaceId:" + spaceId + ",sdkVersion:" + SDK_VERSION + ",paramHash:" + paramHash);
        return paramHash;
    }

    private static void asyncUploadAccountLogin(final String paramHash, final String userId, final String sid,
                                                final String deviceId, String spaceId,final boolean notify,
                                                final int deviceIdSrc) {
        Application app = AppContextHolder.getApplication();
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(app);
        Account account = accountManagerHelper.getXiaomiAccount();
        // Proceeds only when the device account exists and its name equals userId; otherwise it
        // returns without saving status or scheduling a retry.
        if (account == null || !account.name.equals(userId)) {
            Logger.log(TAG, "asyncUploadAccountLogin>>>bad userId, userId=" + userId + "  sid=" + sid);
            return;
        }
        ServiceTokenResult tokenResult;
        // Any cached "deviceinfo" token is invalidated before getServiceToken is called below.
        tokenResult = accountManagerHelper.peekServiceToken(account, "deviceinfo", null);
        if (tokenResult != null) {
            accountManagerHelper.invalidateServiceToken(tokenResult).get();
        }
        tokenResult = accountManagerHelper.getServiceToken(account, "deviceinfo", null).get();

        // Device id saved by the previous upload for this sid, or "" if none, passed to the API as
        // oldDeviceId.
        String oldDeviceId = getSavedDeviceId(sid);
        boolean isAgreement = UserAgreementRequester.isUserAgreed(app);
        boolean uploadRet = AccountApi.uploadAccountLogin(userId, tokenResult.serviceToken, deviceId, spaceId, sid, notify, oldDeviceId, deviceIdSrc, isAgreement);

        Logger.log(TAG, "asyncUploadAccountLogin>>>userId=" + userId + "  sid=" + sid + "  success=" + uploadRet);
        // Stored for both outcomes; only true makes hasUploaded skip later requests with this
        // hash.
        saveUploadStatus(paramHash, uploadRet);
        // Saved whatever the result, so the next upload for this sid sends this deviceId as the
        // old one.
        saveDeviceId(sid, deviceId);
        uploadingParamHashes.remove(paramHash);
        if (!uploadRet) {
            retryAccountLoginUpload(userId, sid, RETRY_INTERVAL_10_M);
        }
    }

    /**
     * Records the current time under the key, then posts a runnable on the main looper after dly
     * ms; the runnable only calls uploadAccountLogin, which queues a new executor task.
     */
    private static void retryAccountLoginUpload(final String userId, final String sid, long dly) {
        String key = makeRetryKey(userId, sid);
        Logger.log(TAG, "retryAccountLoginUpload>>>key=" + key);
        saveRetryTime(key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                uploadAccountLogin(userId, sid);
            }
        };
        mainHandler.postDelayed(runnable, dly);
        retryTasks.put(key, runnable);
    }

    private static String makeRetryKey(String userId, String sid) {
        return userId + "|" + sid;
    }

    /**
     * Cancels each tracked task with interruption, removes pending retries from the main handler,
     * empties the in-memory collections, then clears all three preference files so every parameter
     * set can be uploaded again.
     */
    public static void clearAccountLoginUploadData() {
        Logger.log(TAG, "clearAccountLoginUploadData>>>");
        for (CheckSnsLoginTask task : uploadTasks) {
            task.cancel(true);
        }
        for (Runnable r : retryTasks.values()) {
            mainHandler.removeCallbacks(r);
        }
        uploadingParamHashes.clear();
        uploadTasks.clear();
        retryTasks.clear();
        clearUploadPreferences();
    }

    private static void clearUploadPreferences() {
        getPrefs(SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS).edit().clear().apply();
        getPrefs(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY).edit().clear().apply();
        getPrefs(SP_NAME_LOGIN_SUCCESS_SID_AND_DEVICE_ID).edit().clear().apply();
    }

    private static void removeRetryInfo(String userId, String sid) {
        String key = makeRetryKey(userId, sid);
        Logger.log(TAG, "removeRetryInfo>>>key=" + key);
        removeRetryTime(key);
        Runnable r = retryTasks.remove(key);
        mainHandler.removeCallbacks(r);

    }

    /**
     * False when the hash was never stored or when its last attempt failed.
     */
    private static boolean hasUploaded(String paramHash) {
        return getPrefs(SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS).getBoolean(paramHash, false);
    }

    private static void saveUploadStatus(String paramHash, boolean success) {
        SharedPreferences.Editor editor = getPrefs(SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS).edit();
        editor.putBoolean(paramHash, success);
        editor.apply();
    }

    private static String getSavedDeviceId(String sid) {
        SharedPreferences sp = getPrefs(SP_NAME_LOGIN_SUCCESS_SID_AND_DEVICE_ID);
        return sp.getString(sid, "");
    }

    private static void saveDeviceId(String sid, String deviceId) {
        getPrefs(SP_NAME_LOGIN_SUCCESS_SID_AND_DEVICE_ID).edit().putString(sid, deviceId).apply();
    }

    private static void saveRetryTime(String key) {
        SharedPreferences.Editor editor = getPrefs(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY).edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    private static void removeRetryTime(String key) {
        getPrefs(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY).edit().remove(key).apply();
    }

    /**
     * All three preference files are opened through the application context in private mode.
     */
    private static SharedPreferences getPrefs(String name) {
        Application app = AppContextHolder.getApplication();
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
