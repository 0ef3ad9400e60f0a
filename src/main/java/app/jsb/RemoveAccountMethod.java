/*
 * Handles the page's removeAccount call. After checking the calling page and that a current
 * account exists, it runs RemoveAccountTask through AccountInfoTask and returns true at once. The
 * task first turns off find-device when it was on, then asks AccountRemovalPolicy. Its Boolean, or
 * false on an error, reaches the page as a result field under callbackId.
 */
package app.jsb;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

import removal.AccountRemovalPolicy;
import task.AccountInfoTask;
import cloud.galrinex.FindDeviceDepend;
import jsbridge.JsbCallbackUtil;
import jsbridge.JsbMethod;
import jsbridge.JsbMethodException;
import jsbridge.JsbMethodResult;
import common.Logger;

public class RemoveAccountMethod extends JsbMethod {

    /**
     * Each call replaces this reference with the newly started task.
     */
    private AccountInfoTask task;

    @Override
    public String getName() {
        return "removeAccount";
    }

    @Override
    public JsbMethodResult invoke(final PassportJsbWebView view, JSONObject request) throws JsbMethodException {
        Uri url = Uri.parse(view.getUrl());
        Uri allowUrl = Uri.parse(AccountConstants.baseUrl);
        // A page passes only if its host and scheme both equal those of AccountConstants.baseUrl.
        // Path and port are not compared, so any page on that host qualifies. Others get error
        // 105.
        if (!TextUtils.equals(url.getHost(), allowUrl.getHost()) || !TextUtils.equals(url.getScheme(), allowUrl.getScheme())) {
            throw new JsbMethodException(105, "not permit");
        }
        Context context = view.getContext().getApplicationContext();
        Account account = AccountManagerHelper.getInstance(context).getCurrentAccount();
        // Without a current account there is nothing to remove, so the same code 105 is raised
        // with a different message.
        if (account == null) {
            throw new JsbMethodException(105,"no account");
        }
        final String callbackId = getParamsStringFieldOrThrow(request, "callbackId");
        task = new AccountInfoTask(
                new RemoveAccountTask(context, account),
                new AccountInfoTask.AccountInfoCallback() {
                    public void sendResult(Boolean bool) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("result", bool);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        JsbCallbackUtil.sendCallback(view, callbackId, result);
                    }

                    @Override
                    public void run(Object o) {
                        // The cast matches the Boolean that RemoveAccountTask.run produces.
                        sendResult((Boolean) o);
                    }
                },
                new AccountInfoTask.AccountInfoErrorCallback() {

                    @Override
                    public void run(Throwable ex) {
                        // An error is reported to the page the same way as a refusal, as result
                        // false.
                        JSONObject result = new JSONObject();
                        try {
                            result.put("result", false);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        JsbCallbackUtil.sendCallback(view, callbackId, result);
                    }
                });
        task.start();
        return new JsbMethodResult(true);
    }

    private static class RemoveAccountTask implements AccountInfoTask.AccountInfoSource {
        public final Context context;
        public final Account account;

        public RemoveAccountTask(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        @Override
        public Boolean run() {
            // Find-device is turned off first only when it is supported and was last recorded as
            // open. Otherwise this step is skipped.
            if (FindDeviceDepend.isFindDeviceSupported() && FindDeviceDepend.wasLastStatusOpen(context)) {
                Pair<Boolean, String> ret = FindDeviceDepend.closeFindDevice(context);
                // A null reply counts as success. An explicit failure ends with false before the
                // removal policy is consulted.
                if (ret == null || ret.first) {
                    Logger.info("PassportJsbMethodRemoveSystemAccount", "turn off find device success");
                } else {
                    return false;
                }
            }
            // The answer from AccountRemovalPolicy.canRemove becomes the task's result.
            return AccountRemovalPolicy.canRemove(context, account);
        }
    }
}
