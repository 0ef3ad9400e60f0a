/*
 * Refreshes the phone account cache as a load step, but only when the device has telephony and the
 * sync state is above zero. In either case loadData calls finishLoad with null before it returns.
 * So deliverAccounts receives null, and cancelLoad has nothing left to stop.
 */
package account;

import com.xiaomi.account.XiaomiAccountApp;

import java.util.List;

import account.cloud.MiCloudHelper;
import account.cloud.TelephonyChecker;
import passport.login.PhoneAccountCache;

/**
 * Refreshes the phone account cache when the device conditions allow it.
 */
public class ResetLoader extends AccountLoader {

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public boolean isOptional() {
        return true;
    }

    @Override
    protected void loadData() {
        if (TelephonyChecker.hasTelephony(XiaomiAccountApp.getApp()) && MiCloudHelper.getSyncState() > 0) {
            PhoneAccountCache.getInstance().refresh();
            finishLoad(null);
        } else {
            finishLoad(null);
        }
    }

    @Override
    protected void onResult(Object data) {
        deliverAccounts((List) data);
    }

    protected void deliverAccounts(List accounts) {

    }

    @Override
    protected void cancelLoad() {

    }

}
