package request;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * What another app sends to get login data for a secondary device: the account it is for.
 */
public class LoginParams {
    public final String accountName;

    private LoginParams(String accountName) {
        this.accountName = accountName;
    }

    /** The params from the caller's bundle: the account name under {@link AccountManager#KEY_ACCOUNT_NAME}. */
    public static LoginParams fromBundle(Bundle bundle) {
        return new LoginParams(bundle == null ? null : bundle.getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    /** Throws when no account is named. */
    public void validate() {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("accountName is empty");
        }
    }
}
