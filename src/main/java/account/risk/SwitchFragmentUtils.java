/*
 * Chooses the first login screen from the login/register type in LoginRegisterTypeHolder. Types 1,
 * 4 and 5 get a password login; every other value gets phone-ticket login.
 */
package account.risk;

import android.os.Bundle;

import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;

import common.Logger;
import loginconfig.LoginRegisterTypeHolder;

public abstract class SwitchFragmentUtils {
    public static BaseFragment getDefaultLoginFragment() {
        int loginRegisterType = LoginRegisterTypeHolder.getInstance().getLoginRegisterType();
        Logger.log("SwitchFragmentUtils", "getDefaultLoginFragment>>>loginAndRegisterType=" + loginRegisterType);
        if (!(loginRegisterType == 1 || loginRegisterType == 4 || loginRegisterType == 5)) {
            PhoneTicketLoginFragment2 phoneTicketLoginFragment = new PhoneTicketLoginFragment2();
            Bundle bundle = new Bundle();
            // The key is stored with a null value, so the fragment gets an empty phone number.
            bundle.putString("extra_phone", null);
            phoneTicketLoginFragment.setArguments(bundle);
            return phoneTicketLoginFragment;
        }
        return new PasswordLoginFragment();
    }
}
