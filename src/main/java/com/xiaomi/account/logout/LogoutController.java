/*
 * Runs logout as a sequence of screens. startLogout loads the logout pre pages in a background
 * task. proceedLogout then opens the head of the queue with request code 256, and each OK result
 * removes that head, gathers its broadcast extras and opens the next page. Once the queue is
 * empty, the remove-account dialog opens with code 257, and an OK result there runs finishAction.
 * A non-OK result from either screen throws LogoutCancelledException. The queue and extras survive
 * activity recreation through saveState and restoreState, and release cancels the task and drops
 * the host.
 */
package com.xiaomi.account.logout;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import network.NetworkUtils;

import account.tasks.DeviceQueryResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import resource.CommonResource;

import account.cloud.ToastUtils;
import account.cloud.MiuiIntentFlags;

import cloud.galrinex.FindDeviceDepend;

import common.Logger;

public final class LogoutController {

    /**
     * Starts the pages; release sets it to null.
     */
    private ActivityHost host;
    private DeviceQueryResults task;
    private Runnable finishAction;

    /**
     * Queue of pending pages; index 0 is the page currently shown and is removed only when that
     * page returns OK.
     */
    private ArrayList logoutPrePages = new ArrayList();
    /**
     * Extras gathered from finished pre pages; they are forwarded to the remove-account dialog.
     */
    private Bundle broadcastExtras = new Bundle();

    public LogoutController(ActivityHost host, Runnable finishAction) {
        this.host = host;
        this.finishAction = finishAction;
    }

    public static class LogoutConfigLoader implements DeviceQueryResults.RecommendSource {

        public final Context appContext;
        /**
         * Does not keep the activity reachable; run uses only appContext and the copied intent.
         */
        public final WeakReference activityRef;
        public final Account account;
        public final Intent intent;

        public LogoutConfigLoader(Activity activity, Account account) {
            this.appContext = activity.getApplicationContext();
            this.activityRef = new WeakReference<>(activity);
            this.account = account;
            // Clears the force-split flag on a clone, so the activity's own intent keeps it.
            this.intent = (Intent) activity.getIntent().clone();
            MiuiIntentFlags.clearForceSplitFlag(this.intent);
        }

        @Override
        public Pair run() {
            try {
                ArrayList pages = LoginLogoutPageManager.getLogoutPrePages(this.appContext, this.intent);
                return new Pair<>(LoginLogoutPageManager.mergePages(pages), null);
            } catch (XiaomiAccountLogoutPageProvider.LogoutPageException e) {
                Logger.logError("LogoutController", "requestLogoutConfig", e);
                return new Pair<>(null, e);
            }
        }
    }

    public void release() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        this.host = null;
        this.finishAction = null;
    }

    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) throws LogoutCancelledException {
        // 256 marks a pre page and 257 the remove-account dialog; any other request code is
        // ignored.
        if (requestCode != 256) {
            if (requestCode == 257) {
                // -1 is RESULT_OK; anything else, including the back key, aborts the logout.
                if (resultCode != -1) {
                    throw new LogoutCancelledException("canceled by RemoveAccountPage");
                }
                if (this.finishAction != null) {
                    this.finishAction.run();
                    return;
                }
                return;
            }
            return;
        }
        if (resultCode != -1) {
            Logger.log("LogoutController", "result code is cancelled, cancel logout");
            // The head is read before clearing, so the exception names the page that was
            // cancelled.
            RequestForResultPage current = null;
            if (!this.logoutPrePages.isEmpty()) {
                current = (RequestForResultPage) this.logoutPrePages.get(0);
            }
            this.logoutPrePages.clear();
            this.broadcastExtras.clear();
            throw new LogoutCancelledException("canceled by " + current);
        }
        if (!this.logoutPrePages.isEmpty()) {
            this.logoutPrePages.remove(0);
        }
        if (data != null) {
            // A full extras Bundle from the page takes precedence; without one, only the two wipe
            // flags are copied, and only when they are true, so an earlier true is never reset to
            // false.
            Bundle extras = data.getBundleExtra("logoutBroadcastExtras");
            if (extras != null) {
                this.broadcastExtras.putAll(extras);
            } else {
                if (data.getBooleanExtra("extra_wipe_data", false)) {
                    this.broadcastExtras.putBoolean("extra_wipe_data", true);
                }
                if (data.getBooleanExtra("extra_wipe_synced_data", false)) {
                    this.broadcastExtras.putBoolean("extra_wipe_synced_data", true);
                }
            }
        } else {
            Logger.log("LogoutController", "result data is null from logout pre page");
        }
        proceedLogout(activity);
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            // Either key may be missing, so null lists or bundles are replaced below with empty
            // ones.
            this.logoutPrePages = state.getParcelableArrayList("logout_pre_pages");
            this.broadcastExtras = state.getBundle("logout_broadcast_extras");
        }
        if (this.logoutPrePages == null) {
            this.logoutPrePages = new ArrayList();
        }
        if (this.broadcastExtras == null) {
            this.broadcastExtras = new Bundle();
        }
    }

    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putParcelableArrayList("logout_pre_pages", this.logoutPrePages);
        outState.putBundle("logout_broadcast_extras", this.broadcastExtras);
    }

    public void startLogout(FragmentActivity activity) {
        Account account = AccountManagerHelper.getInstance(activity).getAccount();
        // With no account there is nothing to remove, so the screen closes at once.
        if (account == null) {
            activity.finish();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(StringIds.unavailableMessage);
            return;
        }
        // A running load is cancelled, and the state is cleared, so results from an older request
        // cannot mix with this one.
        if (this.task != null) {
            this.task.cancel();
        }
        this.logoutPrePages.clear();
        this.broadcastExtras.clear();
        this.task = new DeviceQueryResults.RecommendTaskBuilder().setCancelable(false).setProgressDialog(activity.getSupportFragmentManager(), activity.getString(StringIds.loadingMessage)).setSource(new LogoutConfigLoader(activity, account)).setCallback(new DeviceQueryResults.RecommendCallback() {

            @Override
            public void run(Object pair) {
                handleResult((Pair) pair);
            }

            public void handleResult(Pair pair) {
                // On error, a toast shows the provider's message, or a default text when it is
                // empty; the queue is left unchanged and no page is started.
                if (pair.second != null) {
                    String message = ((Exception) pair.second).getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = activity.getString(CommonResource.defaultErrorMessage);
                    }
                    ToastUtils.showText(message);
                    return;
                }
                LogoutController.this.logoutPrePages.clear();
                LogoutController.this.broadcastExtras.clear();
                // A null page list means no pre pages, so proceedLogout goes straight to the
                // remove-account dialog.
                if (pair.first != null) {
                    LogoutController.this.logoutPrePages.addAll((Collection) pair.first);
                }
                LogoutController.this.proceedLogout(activity);
            }
        }).build();
        this.task.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    public void proceedLogout(FragmentActivity activity) {
        if (this.logoutPrePages.isEmpty()) {
            Logger.log("LogoutController", "no more logout pre pages, logout directly");
            startRemoveAccountPage(activity);
            return;
        }
        RequestForResultPage page = (RequestForResultPage) this.logoutPrePages.get(0);
        // The head is started but not removed; onActivityResult removes it after an OK result.
        this.host.startActivityForResult(page.intent, 256);
        // Passing 0 for both animations makes the switch between pages show no transition.
        this.host.overridePendingTransition(0, 0);
        Logger.log("LogoutController", "start logout pre page " + page);
    }

    private void startRemoveAccountPage(FragmentActivity activity) {
        boolean needTurnOffFindDevice;
        // Turning off find-device is asked for only when the feature is supported and its last
        // known status was on.
        if (!FindDeviceDepend.isFindDeviceSupported() || !FindDeviceDepend.wasLastStatusOpen(activity)) {
            needTurnOffFindDevice = false;
        } else {
            needTurnOffFindDevice = true;
        }
        // Each wipe key is written back with a false default, so the dialog always receives all
        // three keys explicitly.
        this.broadcastExtras.putBoolean("extra_wipe_data", this.broadcastExtras.getBoolean("extra_wipe_data", false));
        this.broadcastExtras.putBoolean("extra_wipe_synced_data", this.broadcastExtras.getBoolean("extra_wipe_synced_data", false));
        this.broadcastExtras.putBoolean("wipeHealthData", this.broadcastExtras.getBoolean("wipeHealthData", false));
        Intent intent = new Intent();
        intent.setClassName(activity, "com.xiaomi.account.ui.RemoveAccountDialogActivity");
        intent.putExtra("need_turn_off_find_device", needTurnOffFindDevice);
        intent.putExtra("remove_account_broadcast_extras", this.broadcastExtras);
        MiuiIntentFlags.setForceSplitFlag(intent);
        // The result arrives in onActivityResult under 257, where OK runs finishAction.
        this.host.startActivityForResult(intent, 257);
        this.host.overridePendingTransition(0, 0);
        Logger.log("LogoutController", "start logout remove account page");
    }

    public interface ActivityHost {
        void overridePendingTransition(int enterAnim, int exitAnim);

        void startActivityForResult(Intent intent, int requestCode);
    }

    public static class LogoutCancelledException extends Exception {
        public LogoutCancelledException(String reason) {
            super(reason);
        }
    }
}
