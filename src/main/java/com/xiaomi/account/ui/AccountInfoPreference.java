package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;

import account.cloud.IntentUtils;
import account.tasks.ResultCallback;

/**
 * The home page's header row: the account's avatar, its user name and its id. The avatar file is
 * read in the background.
 */
public class AccountInfoPreference extends Preference {
    private AvatarLoadTask mAvatarLoadTask;

    public AccountInfoPreference(Context context) {
        super(context);
    }

    public AccountInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the account's user name (its id when it has none) over its id, and its avatar.
     */
    public void bindAccount(Context context, Account account) {
        AccountManager am = AccountManager.get(context);
        String displayName = am.getUserData(account, "acc_user_name");
        setTitle(TextUtils.isEmpty(displayName) ? account.name : displayName);
        setSummary(account.name);
        String avatarFileName = am.getUserData(account, "acc_avatar_file_name");
        release();
        if (!TextUtils.isEmpty(avatarFileName)) {
            mAvatarLoadTask = new AvatarLoadTask(context, avatarFileName, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    setIcon((Drawable) result);
                }
            });
            mAvatarLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stops a load still running, so it no longer touches the row.
     */
    public void release() {
        if (mAvatarLoadTask != null) {
            mAvatarLoadTask.cancel();
            mAvatarLoadTask = null;
        }
    }

    /**
     * Reads an avatar saved under the file name and hands the drawable to the callback, on the
     * main thread; nothing is handed on when there is no such avatar or the task was cancelled.
     */
    public static class AvatarLoadTask extends AsyncTask<Void, Void, Drawable> {
        private final Context mContext;
        private final String mAvatarFileName;
        private final ResultCallback mCallback;

        public AvatarLoadTask(Context context, String avatarFileName, ResultCallback callback) {
            mContext = context.getApplicationContext();
            mAvatarFileName = avatarFileName;
            mCallback = callback;
        }

        public void cancel() {
            cancel(true);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return IntentUtils.getAvatarDrawable(mContext, mAvatarFileName);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null && mCallback != null) {
                mCallback.onResult(drawable);
            }
        }
    }
}
