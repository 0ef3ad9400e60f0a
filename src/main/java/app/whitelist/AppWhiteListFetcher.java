/*
 * Loads the white list from local storage or the server and hands each outcome to a FetchCallback.
 * fetchOnline claims a fetching flag under lock, makes the request outside the lock, then under it
 * again delivers the result, runs queued actions and clears the flag, so only one online fetch
 * runs at a time and fetches are skipped within a day of the last success. Actions from callers
 * that arrive during a fetch are queued and run when that fetch ends.
 */
package app.whitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;

import common.Logger;

import task.AccountInfoTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class AppWhiteListFetcher {
    /**
     * Runnables waiting for the current fetch to end; only touched while holding lock.
     */
    private final List pendingActions = new ArrayList();
    private final Object lock = new Object();
    private AccountInfoTask pendingTask;
    private boolean fetching = false;
    private WhiteListRequest api = new WhiteListRequest();

    private void addPending(Runnable... actions) {
        if (actions == null) {
            return;
        }
        for (Runnable action : actions) {
            if (action != null) {
                pendingActions.add(action);
            }
        }
    }

    /**
     * Callers hold lock; each action runs once and the list is then emptied.
     */
    private void runPending() {
        Iterator iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            ((Runnable) iterator.next()).run();
        }
        pendingActions.clear();
    }

    void loadLocal(final FetchCallback callback) {
        AppWhiteList list = LocalWhiteListStore.INSTANCE.loadList();
        if (callback != null) {
            callback.onResult(list);
        }
    }

    void fetchAsync(final FetchCallback callback) {
        Logger.info("AppWhiteListFetcherMana", "async fetch");
        // Cancels the earlier task before creating a new one, so pendingTask only holds the latest
        // task.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
        pendingTask = new AccountInfoTask(new AccountInfoTask.AccountInfoSource() {
            @Override
            public Void run() {
                fetchOnline(callback);
                return null;
            }
        }, null, null);
        pendingTask.start();
    }

    void fetchOnline(final FetchCallback callback, Runnable... pendingAction) {
        AppWhiteList newWhiteList = null;
        synchronized (lock) {
            addPending(pendingAction);
            // Another thread is fetching; it will run the action just queued when it finishes.
            if (fetching) {
                return;
            }
            if (!couldFetchOnlineNow()) {
                // Too soon since the last successful fetch, so waiters are released at once and
                // the callback is not called.
                runPending();
                return;
            }
            fetching = true;
        }
        try {
            Logger.info("AppWhiteListFetcherMana", "fetchOnline start");
            AppWhiteListResponse response = getApi().fetch();
            if (isResponseInvalid(response)) {
                if (response == null) {
                    Logger.info("AppWhiteListFetcherMana", "fetchOnline failed：response == null");
                } else {
                    boolean emptyList = true;
                    if (response.appWhiteList != null) {
                        emptyList = false;
                    }
                    Logger.info("AppWhiteListFetcherMana", "fetchOnline failed：" + "code="
                            + response.code + " ;response.result=" + response.result
                            + ";appWhiteList=" + emptyList);
                }
            } else {
                Logger.info("AppWhiteListFetcherMana", "fetchOnline success");
                // The time is saved only on success, so a failed fetch leaves the one-day limit
                // unchanged and the next check may retry.
                LocalWhiteListStore.INSTANCE.saveUpdateTime(System.currentTimeMillis());
                LocalWhiteListStore.INSTANCE.saveList(response.appWhiteList);
                newWhiteList = response.appWhiteList;
            }
        } catch (Throwable e) {
            // On any exception the callback gets null and queued actions run before the exception
            // goes on, so a thread waiting on one of them is released.
            synchronized (lock) {
                if (callback != null) {
                    callback.onResult(null);
                }
                runPending();
                fetching = false;
            }
            throw e;
        }
        synchronized (lock) {
            // An invalid response leaves newWhiteList null, so the callback is handed null.
            if (callback != null) {
                callback.onResult(newWhiteList);
            }
            runPending();
            fetching = false;
        }
    }

    boolean isResponseInvalid(AppWhiteListResponse resp) {
        // A response is valid only when code is 0, result is exactly "ok" and a list is present.
        return resp == null || resp.code != 0
                || !TextUtils.equals("ok", resp.result) || resp.appWhiteList == null;
    }

    boolean couldFetchOnlineNow() {
        // Absolute difference, so a clock set back also counts; e.g. last update at 10:00 and now
        // 09:00 next day is 23 hours apart and gives false, while no saved time (0) gives true.
        boolean couldFetchOnline = Math.abs(LocalWhiteListStore.INSTANCE.getUpdateTime()
                - System.currentTimeMillis()) > TimeUnit.DAYS.toMillis(1L);
        Logger.info("AppWhiteListFetcherMana", "couldFetchOnlineNow.."
                + "loadUpdateTime=" + LocalWhiteListStore.INSTANCE.getUpdateTime()
                + ";SystemTime=" + System.currentTimeMillis()
                + ";couldFetchOnlineNow=" + couldFetchOnline);
        return couldFetchOnline;
    }

    WhiteListRequest getApi() {
        return api;
    }

    interface FetchCallback {
        void onResult(AppWhiteList list);
    }

    static class LocalWhiteListStore extends SPUtilBase {
        static final LocalWhiteListStore INSTANCE = new LocalWhiteListStore();
        private final Gson gson = new Gson();

        void saveList(AppWhiteList list) {
            putString("appWhiteList", gson.toJson(list));
        }

        AppWhiteList loadList() {
            String json = getString("appWhiteList");
            if (json == null || json.isEmpty()) {
                return null;
            }
            try {
                return gson.fromJson(json, AppWhiteList.class);
            } catch (Exception e) {
                Logger.warn("SPUtilBase", "loadList: JSON parse failed, clearing corrupted data", e);
                putString("appWhiteList", null);
                return null;
            }
        }

        void saveUpdateTime(long time) {
            putLong("updateTime", time);
        }

        long getUpdateTime() {
            return getLong("updateTime", 0L);
        }
    }
}
