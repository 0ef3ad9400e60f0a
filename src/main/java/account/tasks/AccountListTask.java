/*
 * Loads activator info on an AsyncTask worker thread through SimActivateDepend.getActivatorInfos
 * and hands the list to an AccountListCallback on the main thread. Callers go Builder(context),
 * setCallback, build, and then start the task with an AsyncTask execute method, because build does
 * not start it. The callback sits in an ObjectHolder that cancelTask clears.
 */
package account.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import cloud.galrinex.SimActivateDepend;

import app.util.ObjectHolder;

public class AccountListTask extends AsyncTask<Void, Void, List> {
    private final Context context;
    private final ObjectHolder callbackHolder;

    private AccountListTask(Builder builder) {
        context = builder.context;
        callbackHolder = new ObjectHolder(builder.callback);
    }

    /**
     * Clears the callback before cancelling, so deliverResult finds no callback and drops any
     * result that arrives afterwards.
     */
    public void cancelTask() {
        callbackHolder.setValue(null);
        cancel(true);
    }

    protected List loadAccounts(Void... params) {
        return SimActivateDepend.getActivatorInfos(context);
    }

    protected void deliverResult(List accounts) {
        super.onPostExecute(accounts);
        AccountListCallback callback = (AccountListCallback) callbackHolder.getValue();
        if (callback != null) {
            callback.onAccountsLoaded(accounts);
        }
    }

    @Override
    protected List doInBackground(Void... params) {
        return loadAccounts(params);
    }

    @Override
    protected void onPostExecute(List accounts) {
        deliverResult(accounts);
    }

    public interface AccountListCallback {
        void onAccountsLoaded(List accounts);
    }

    public static class Builder {
        private Context context;
        private AccountListCallback callback;

        public Builder(Context context) {
            // Keeps only the application context, so the task holds no reference to the context
            // the caller passed in.
            this.context = context.getApplicationContext();
        }

        public AccountListTask build() {
            return new AccountListTask(this);
        }

        public Builder setCallback(AccountListCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
