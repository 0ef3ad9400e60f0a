/*
 * Handles removeAccount by running the account removal as an AccountInfoTask and reporting its
 * outcome to the page later. invoke first checks, using the application context, that an account
 * is present, then reads callbackId. It then starts a task whose source, ApplicationContextTask,
 * calls AccountRemovalPolicy.removeAccount. When the task calls back, the Boolean is wrapped as
 * {result: ...} and sent under callbackId; release cancels the task held in the field.
 */
package passport.jsb;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

import removal.AccountRemovalPolicy;
import jsbridge.JsbCallbackUtil;
import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodException;
import jsbridge.PassportJsbMethodResult;
import task.AccountInfoTask;
import task.AccountInfoTask.AccountInfoCallback;
import task.AccountInfoTask.AccountInfoSource;

/**
 * <pre>
 * 移除账户
 *
 * 示例：removeAccount
 * </pre>
 */

public class RemoveAccountMethod extends PassportJsbMethod {
    /**
     * Holds only the most recent task, which is the one release cancels.
     */
    private AccountInfoTask removeAccountTask;
    @Override
    public String getName() {
        return "removeAccount";
    }

    @Override
    public PassportJsbMethodResult invoke(final PassportJsbWebView view, JSONObject data) throws PassportJsbMethodException {
        // The application context serves both the account lookup and the removal source, so
        // neither holds the Activity; the callback still keeps view for sending the result.
        Context context = view.getContext().getApplicationContext();
        Account xmAccount = AccountManagerHelper.get(context).getXiaomiAccount();

        if (xmAccount == null) {
            // With no account, the method fails at once with code 105 and never sends a callback.
            throw new PassportJsbMethodException(105, "no account");
        }

        // callbackId is read only after the account check, so a missing callbackId is reported
        // only when an account exists.
        final String callbackId = getParamsStringFieldOrThrow(data, "callbackId");
        removeAccountTask = new AccountInfoTask(new ApplicationContextTask(context),
                new AccountInfoCallback(){
                    public void onResult(Boolean result) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("result", result);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        JsbCallbackUtil.sendCallback(view, callbackId, response);
                    }

                    @Override
                    public void run(Object result) {
                        // The task passes an Object, cast here to Boolean to match what
                        // ApplicationContextTask.run returns; a null would reach put, which then
                        // removes the key and leaves the response without result.
                        onResult((Boolean) result);
                    }
                }, null);

        removeAccountTask.start();

        // true only means the task was started; whether removal succeeded comes through the
        // callback.
        return new PassportJsbMethodResult(true);
    }

    @Override
    public void release(PassportJsbWebView view) {
        // The null check covers a release with no earlier invoke, and clearing the field lets
        // release be called more than once.
        if(removeAccountTask != null) {
            removeAccountTask.cancel();
            removeAccountTask = null;
        }
    }

    /**
     * Adapts AccountRemovalPolicy.removeAccount to the AccountInfoSource interface that the task
     * runs, holding only the context the call needs.
     */
    private static class ApplicationContextTask implements AccountInfoSource {
        public final Context context;

        public ApplicationContextTask(Context context) {
            this.context = context;
        }

        @Override
        public Boolean run() {
            return AccountRemovalPolicy.removeAccount(context);
        }
    }
}
