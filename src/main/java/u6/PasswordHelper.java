package u6;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

/**
 * The pass token in an account's stored password ("passToken" or "passToken,pSecurity").
 */
public class PasswordHelper {
    public final String value;

    private PasswordHelper(String value) {
        this.value = value;
    }

    /** The pass token of the stored password, or null when there is none. */
    public static PasswordHelper parse(String password) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        ExtendedAuthToken token = ExtendedAuthToken.parse(password);
        return new PasswordHelper(token != null ? token.authToken : password);
    }
}
