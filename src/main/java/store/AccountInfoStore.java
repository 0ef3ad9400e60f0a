package store;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

/**
 * Keeps a service token that the authenticator fetched, with its security and the encrypted user id,
 * in the account.
 */
public abstract class AccountInfoStore {
    public static void store(Context context, Account account, String serviceId, String security,
            String encryptedUserId, String serviceToken) {
        AccountManagerHelper.getInstance(context).updateAccountInfo(account, new AccountInfo.Builder()
                .userId(account.name).serviceId(serviceId).serviceToken(serviceToken).security(security)
                .encryptedUserId(encryptedUserId).build());
    }
}
