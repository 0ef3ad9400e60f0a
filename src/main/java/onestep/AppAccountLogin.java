package onestep;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import accountitem.AccountItem;

/**
 * One-step login with an account another app on the device is signed in to: picking it hands that
 * account to the listener, which exchanges it for this app's sign-in.
 */
public class AppAccountLogin extends AccountItem {

    public interface Listener {
        void onAppAccountSelected(AccountInfo account);
    }

    public final AccountInfo account;
    private Listener listener;

    public AppAccountLogin(AccountInfo account) {
        this.account = account;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getTitle() {
        return account.userId;
    }

    @Override
    public String getSummary() {
        return TextUtils.isEmpty(account.phoneMask) ? "" : account.phoneMask;
    }

    @Override
    public void performAction() {
        if (listener != null) {
            listener.onAppAccountSelected(account);
        }
    }
}
