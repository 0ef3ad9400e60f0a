/*
 * Reads a user's plain phone numbers off the main thread and passes the array to a
 * PlainPhoneNumberCallback on the main thread. execute builds the task with the application
 * context and starts it at once. The caller may keep the returned task and call cancelTask, which
 * clears the held callback and cancels the work, so no result is delivered after that.
 */
package account.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import account.cloud.BuildInfo;

import app.util.ObjectHolder;

public class PlainPhoneNumberTask extends AsyncTask<Void, Void, PlainPhoneNumber[]> {
    private final Context context;
    private final String userId;

    private final ObjectHolder callbackHolder;

    private PlainPhoneNumberTask(Context context, String userId, PlainPhoneNumberCallback callback) {
        this.context = context.getApplicationContext();
        this.userId = userId;
        callbackHolder = new ObjectHolder(callback);
    }

    /**
     * Starts at once on the executor from ExecutorUtil.getExecutor(). The task is returned so the caller can call
     * cancelTask.
     */
    public static PlainPhoneNumberTask execute(Context context, String userId, PlainPhoneNumberCallback callback) {
        PlainPhoneNumberTask task = new PlainPhoneNumberTask(context, userId, callback);
        task.executeOnExecutor(ExecutorUtil.getExecutor());
        return task;
    }

    public void cancelTask() {
        callbackHolder.setValue(null);
        cancel(true);
    }

    protected PlainPhoneNumber[] loadPlainPhoneNumbers(Void... params) {
        AccountPhoneNumberSourceFlag flag;
        // International builds use flag value 1 alone, while others combine 1 and 4, unlike the 1
        // and 2 that PhoneAccountLoader passes for certifications.
        if (BuildInfo.isInternationalBuild) {
            flag = AccountPhoneNumberSourceFlag.getFlag(1);
        } else {
            flag = AccountPhoneNumberSourceFlag.getFlag(1, 4);
        }
        return AccountPhoneNumberManagerFactory.createProperManager(context)
                .getPlainPhoneNumbers(context, userId, flag);
    }

    protected void deliverResult(PlainPhoneNumber[] result) {
        // A null callback means the result is dropped, whether it was null from construction or
        // was cleared by cancelTask. Otherwise the array is passed on exactly as the manager
        // returned it.
        PlainPhoneNumberCallback callback = (PlainPhoneNumberCallback) callbackHolder.getValue();
        if (callback != null) {
            callback.onNumbersLoaded(result);
        }
    }

    @Override
    protected PlainPhoneNumber[] doInBackground(Void... params) {
        return loadPlainPhoneNumbers(params);
    }

    @Override
    protected void onPostExecute(PlainPhoneNumber[] result) {
        deliverResult(result);
    }

    public interface PlainPhoneNumberCallback {
        void onNumbersLoaded(PlainPhoneNumber[] plainPhoneNumbers);
    }
}
