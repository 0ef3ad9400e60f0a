package tasks;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;

import account.cloud.ToastUtils;
import common.Logger;
import passport.ProfileFieldType;
import profile.Gender;

/**
 * Uploads one field of the account's profile (its user name or its gender), keeps the new value in
 * the account's user data, and tells the listener on the main thread. A failure shows a toast and
 * leaves the stored value as it was.
 */
public class ProfileFieldUploadTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "ProfileFieldUploadTask";
    private static final int RESULT_OK = 0;

    public interface UploadListener {
        /** newName is null unless the name was uploaded; newGender is null unless the gender was. */
        void onFinishUploading(String newName, Gender newGender);
    }

    private final Context appContext;
    private final String userName;
    private final Gender gender;
    private UploadListener listener;

    public ProfileFieldUploadTask(Context context, ProfileFieldType type, String userName, Gender gender, UploadListener listener) {
        this.appContext = context.getApplicationContext();
        this.userName = type == ProfileFieldType.TYPE_USER_NAME ? userName : null;
        this.gender = type == ProfileFieldType.TYPE_GENDER ? gender : null;
        this.listener = listener;
    }

    /** Stops the upload; the listener hears nothing more. */
    public void cancelTask() {
        listener = null;
        cancel(true);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(appContext);
        Account account = helper.getAccount();
        XMPassportInfo passportInfo = XMPassportInfo.build(appContext, "passportapi");
        if (account == null || passportInfo == null || (userName == null && gender == null)) {
            Logger.w(TAG, "no account or nothing to upload");
            return StringIds.request_error;
        }
        // A second attempt follows only an auth failure, with a fresh token.
        for (int i = 0; i < 2; i++) {
            try {
                XMPassport.uploadXiaomiUserProfile(passportInfo, userName, gender == null ? null : gender.getValue());
                if (userName != null) {
                    helper.setUserData(account, "acc_user_name", userName);
                }
                if (gender != null) {
                    helper.setUserData(account, "acc_user_gender", gender.getValue());
                }
                return RESULT_OK;
            } catch (AuthenticationFailureException e) {
                Logger.e(TAG, "upload profile", e);
                passportInfo.refreshAuthToken(appContext);
            } catch (IOException e) {
                Logger.e(TAG, "upload profile", e);
                return StringIds.network_error;
            } catch (AccessDeniedException e) {
                Logger.e(TAG, "upload profile", e);
                return StringIds.access_denied;
            } catch (InvalidResponseException | CipherException e) {
                Logger.e(TAG, "upload profile", e);
                return StringIds.server_error;
            } catch (InvalidParameterException e) {
                Logger.e(TAG, "upload profile", e);
                return StringIds.request_error;
            }
        }
        return StringIds.auth_failed;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != RESULT_OK) {
            ToastUtils.showToast(result);
            return;
        }
        if (listener != null) {
            listener.onFinishUploading(userName, gender);
        }
    }
}
