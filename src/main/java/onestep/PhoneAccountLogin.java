package onestep;

import android.text.TextUtils;

import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;

import accountitem.AccountItem;

/**
 * One-step login with a SIM's certified number: picking it signs in to the account on the number,
 * or registers one when the number has none.
 */
public class PhoneAccountLogin extends AccountItem {

    public interface Listener {
        void activatorTokenInvalid();

        void onRegisteredAccount(PhoneAccount account);

        void onUnregisteredAccount(PhoneAccount account);
    }

    public final PhoneAccount account;
    private Listener listener;

    public PhoneAccountLogin(PhoneAccount account) {
        this.account = account;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A number with no token, or whose account may have been recycled, can't be trusted for a
     * one-step login, so the listener falls back to the phone-number login.
     */
    public void start() {
        if (listener == null) {
            return;
        }
        RegisterUserInfo info = account.registerUserInfo;
        if (TextUtils.isEmpty(account.accountCertification.activatorToken)
                || info.status == RegisterUserInfo.RegisterStatus.STATUS_USED_POSSIBLY_RECYCLED) {
            listener.activatorTokenInvalid();
        } else if (info.status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
            listener.onRegisteredAccount(account);
        } else {
            listener.onUnregisteredAccount(account);
        }
    }

    @Override
    public String getIcon() {
        return account.registerUserInfo.avatarAddress;
    }

    @Override
    public String getTitle() {
        String name = account.registerUserInfo.userName;
        return TextUtils.isEmpty(name) ? account.registerUserInfo.phone : name;
    }

    @Override
    public String getSummary() {
        return account.registerUserInfo.phone;
    }

    @Override
    public void performAction() {
        start();
    }
}
