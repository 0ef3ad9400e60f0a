/*
 * Wraps OtherAppAccountGetter.getOtherAppAccounts as an AccountInfoTask source, and
 * GetAllAccountsTask places the list it returns in the second half of its result.
 */
package account.tasks;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import account.cloud.OtherAppAccountGetter;

import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import task.AccountInfoTask;

class OtherAccountsLoader implements AccountInfoTask.AccountInfoSource {
    public final Context context;

    public OtherAccountsLoader(Context context) {
        this.context = context;
    }

    @Override
    public List run() throws AuthFailedException, InvalidResponseException, IOException {
        // Auth, response and IO failures are not caught here and leave run.
        return OtherAppAccountGetter.getOtherAppAccounts(context);
    }
}
