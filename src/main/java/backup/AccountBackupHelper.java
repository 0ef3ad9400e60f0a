package backup;

import android.accounts.Account;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import common.Logger;
import f8.UserDataKeys;

/**
 * The account's part of the app's backup. prepareBackup copies the Xiaomi account (its id, its password as
 * the account manager keeps it, and the user data that moves with it to a new phone) into one file, which
 * this helper backs up as one entity and restores; prepareRestore adds the restored account when the
 * device has none and then drops the file.
 */
public class AccountBackupHelper implements BackupHelper {
    private static final String TAG = "AccountBackupHelper";
    public static final String KEY = "account";
    private static final String FILE_NAME = "account_backup.json";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_DATA = "user_data";

    private final Context context;

    public AccountBackupHelper(Context context) {
        this.context = context;
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /** Writes the signed-in account into the file; without an account the file is removed. */
    public static void prepareBackup(Context context) throws IOException {
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            file(context).delete();
            return;
        }
        try {
            JSONObject userData = new JSONObject();
            for (String key : UserDataKeys.getKeys(context)) {
                userData.putOpt(key, helper.getUserData(account, key));
            }
            JSONObject json = new JSONObject().put(KEY_USER_ID, account.name)
                    .putOpt(KEY_PASSWORD, helper.getPassword(account)).put(KEY_USER_DATA, userData);
            try (FileOutputStream out = new FileOutputStream(file(context))) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Adds the account of the restored file unless the device has a Xiaomi account already. */
    public static void prepareRestore(Context context) throws IOException {
        File file = file(context);
        if (!file.exists()) {
            return;
        }
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        try {
            JSONObject json = new JSONObject(new String(read(file), StandardCharsets.UTF_8));
            if (helper.getXiaomiAccount() != null) {
                Logger.info(TAG, "device has an account, restored one skipped");
                return;
            }
            String password = json.optString(KEY_PASSWORD, null);
            ExtendedAuthToken token = ExtendedAuthToken.parse(password);
            helper.saveAccountInfo(new AccountInfo.Builder().userId(json.getString(KEY_USER_ID))
                    .passToken(token != null ? token.authToken : password)
                    .pSecurity(token != null ? token.security : null).build());
            Account account = helper.getXiaomiAccount();
            JSONObject userData = json.getJSONObject(KEY_USER_DATA);
            for (String key : UserDataKeys.getKeys(context)) {
                helper.setUserData(account, key, userData.optString(key, null));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    private static byte[] read(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        }
    }

    @Override
    public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
        File file = file(context);
        if (!file.exists()) {
            return;
        }
        try {
            byte[] bytes = read(file);
            data.writeEntityHeader(FILE_NAME, bytes.length);
            data.writeEntityData(bytes, bytes.length);
        } catch (IOException e) {
            Logger.error(TAG, "backup failed", e);
        }
    }

    @Override
    public void restoreEntity(BackupDataInputStream data) {
        if (!FILE_NAME.equals(data.getKey())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(context))) {
            byte[] bytes = new byte[data.size()];
            int read = 0;
            while (read < bytes.length) {
                int n = data.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            out.write(bytes, 0, read);
        } catch (IOException e) {
            Logger.error(TAG, "restore failed", e);
        }
    }

    @Override
    public void writeNewStateDescription(ParcelFileDescriptor newState) {
    }
}
