/*
 * Builds an Intent that opens the account page URL in a web view, via PassportWebViewIntents,
 * using the given context.
 */
package account.cloud;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.AccountConstants;

public abstract class AccountIntentFactory {
    public static Intent createAccountIntent(Context context) {
        return PassportWebViewIntents.createWebViewIntentForUrl(context, AccountConstants.ACCOUNT_PAGE_URL);
    }
}
