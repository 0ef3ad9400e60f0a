/*
 * Loads this device's registered FIDO2 list as the phone accounts and stores it in the login load
 * state. loadData keeps the helper it creates so that cancelLoad can release it. Both the success
 * and the error callback call finishLoad, which passes the list, or null on error, through
 * onResult into the state's phone accounts.
 */
package account;

import com.xiaomi.account.XiaomiAccountApp;

import java.util.ArrayList;
import java.util.List;

import account.fido2.AccountFido2Helper;
import callback.ResultCallback;
import passport.login.LoginDataLoadManager;

/**
 * Loading phone accounts.
 */
public class AccountListLoader extends AccountLoader {

    /**
     * Set by loadData and set back to null by cancelLoad, so a later recycle does not release the
     * same helper twice.
     */
    private AccountFido2Helper fido2Helper;

    @Override
    public long getTimeout() {
        return 5 * 1000;
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    protected void loadData() {
        fido2Helper = new AccountFido2Helper(XiaomiAccountApp.getApp());
        fido2Helper.queryValidRegisteredList(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((ArrayList) data);
            }

            @Override
            public void onError(Throwable error) {
                // A failed query still finishes the load, and null is stored as the phone
                // accounts.
                finishLoad(null);
            }

            public void handleResult(ArrayList list) {
                finishLoad(list);
            }
        });
    }

    @Override
    protected void onResult(Object data) {
        savePhoneAccounts((List) data);
    }

    protected void savePhoneAccounts(List accounts) {
        LoginDataLoadManager.getInstance().getState().setPhoneAccounts(accounts);
    }

    @Override
    public void cancelLoad() {
        if (fido2Helper != null) {
            fido2Helper.release();
            fido2Helper = null;
        }
    }
}
