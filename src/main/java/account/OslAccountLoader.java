/*
 * Gathers the accounts offered for one-step login and saves them as the OSL accounts of the login
 * load state. An AccountInfoTask runs only when the device has telephony and the sync state is
 * above zero; otherwise the load finishes at once with null. The task's result pairs phone
 * accounts with app account infos, and these are merged into one list of login items. An error
 * stores null, as the skipped case does. cancelLoad cancels and drops the running task.
 */
package account;

import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.data.PhoneAccount;

import java.util.ArrayList;
import java.util.List;

import account.cloud.MiCloudHelper;
import account.cloud.TelephonyChecker;
import account.tasks.GetAllAccountsTask;
import passport.login.LoginDataLoadManager;

import task.AccountInfoTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import onestep.AppAccountLogin;
import onestep.PhoneAccountLogin;

import common.Logger;

/**
 * Loading OSL accounts.
 */
public class OslAccountLoader extends AccountLoader {

    /**
     * Kept so that cancelLoad can cancel it; it is null until loadData starts one and again after
     * cancelLoad.
     */
    private AccountInfoTask loader;

    @Override
    public long getTimeout() {
        return 10 * 1000;
    }

    @Override
    public boolean isOptional() {
        return true;
    }

    @Override
    protected void loadData() {
        if (TelephonyChecker.hasTelephony(XiaomiAccountApp.getApp()) && MiCloudHelper.getSyncState() > 0) {
            loader = new AccountInfoTask(
                    new GetAllAccountsTask(XiaomiAccountApp.getApp(), "passportapi"),
                    new AccountInfoTask.AccountInfoCallback() {
                        @Override
                        public void run(Object result) {
                            Pair<List<PhoneAccount>, List<AccountInfo>> data = (Pair<List<PhoneAccount>, List<AccountInfo>>) result;
                            // Phone accounts go first, each wrapped as a PhoneAccountLogin. Then
                            // each app account is added as an AppAccountLogin only if its userId
                            // matches no phone account's registered userId. Example: phones A and
                            // B with app accounts A and C give [phone A, phone B, app C].
                            List newList = new ArrayList<>();
                            // Put all phone accounts to avoid filter duplicate os accounts
                            for (PhoneAccount phone : data.first) {
                                PhoneAccountLogin um = new PhoneAccountLogin(phone);
                                newList.add(um);
                            }
                            // Put os account who is not in phone accounts
                            for (AccountInfo osl : data.second) {
                                boolean hasInPhone = false;
                                for (PhoneAccount phone : data.first) {
                                    // TextUtils.equals also counts two null ids as equal, so an
                                    // app account with no userId is dropped when any phone account
                                    // also lacks one.
                                    if (TextUtils.equals(osl.userId, phone.registerUserInfo.userId)) {
                                        hasInPhone = true;
                                        break;
                                    }
                                }
                                if (!hasInPhone) {
                                    AppAccountLogin um = new AppAccountLogin(osl);
                                    newList.add(um);
                                }
                            }
                            finishLoad(newList);
                        }
                    },
                    new AccountInfoTask.AccountInfoErrorCallback() {
                        @Override
                        public void run(Throwable error) {
                            Logger.logWithThrowable("LoadOSLAccountRunnable", "onLoad>>>osl account load err: ", error);
                            // Stores null as the OSL accounts, which replaces any earlier list.
                            finishLoad(null);
                        }
                    });
            loader.start();
        } else {
            finishLoad(null);
        }
    }

    @Override
    protected void onResult(Object data) {
        saveOslAccounts((List) data);
    }

    protected void saveOslAccounts(List accounts) {
        LoginDataLoadManager.getInstance().getState().setOslAccounts(accounts);
    }


    @Override
    public void cancelLoad() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }
}
