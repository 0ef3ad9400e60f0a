/*
 * Maps setup-type strings to the screen that sets up each second factor. fromValue picks the
 * constant, and its startSetup opens the matching activity for a result through the caller
 * Fragment. The result then returns to that Fragment with the given request code.
 */
package app.keybox;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.UserPhoneInfoActivity;
import com.xiaomi.account.ui.BindSafeEmailActivity;
import com.xiaomi.account.ui.SetPasswordActivity;

public enum TwoFactorSetupType {

    SET_PASSWORD("set_pwd") {
        @Override
        public boolean startSetup(Fragment caller, int requestCode) {
            // A null caller opens nothing and returns false, and the other constants do the same.
            if (caller == null) {
                return false;
            }
            Context context = caller.getActivity();
            Intent intent = new Intent(context, SetPasswordActivity.class);
            intent.putExtra("TwoFactorAuthHint", context.getResources().getString(StringIds.two_factor_set_password_hint));
            caller.startActivityForResult(intent, requestCode);
            return true;
        }
    },

    SET_PHONE("set_phone") {
        @Override
        public boolean startSetup(Fragment caller, int requestCode) {
            if (caller == null) {
                return false;
            }
            Context context = caller.getActivity();
            Intent intent = new Intent(context, UserPhoneInfoActivity.class);
            // The hint text comes from resources and is passed under TwoFactorAuthHint. SET_EMAIL
            // passes no hint.
            intent.putExtra("TwoFactorAuthHint", context.getResources().getString(StringIds.two_factor_bind_phone_hint));
            caller.startActivityForResult(intent, requestCode);
            return true;
        }
    },

    SET_EMAIL("set_email") {
        @Override
        public boolean startSetup(Fragment caller, int requestCode) {
            if (caller == null) {
                return false;
            }
            Context context = caller.getActivity();
            Intent intent = new Intent(context, BindSafeEmailActivity.class);
            caller.startActivityForResult(intent, requestCode);
            return true;
        }
    };

    /**
     * fromValue matches against this value exactly, for example set_pwd, set_phone or set_email.
     */
    private final String typeValue;

    TwoFactorSetupType(String value) {
        typeValue = value;
    }

    /**
     * 开始创建的入口
     * @return true 成功跳转。false caller为空
     */
    public abstract boolean startSetup(Fragment caller, int request);

    public static TwoFactorSetupType fromValue(String type) {
        for(TwoFactorSetupType t : TwoFactorSetupType.values()) {
            // The match is case-sensitive: "set_phone" returns SET_PHONE, while "SET_PHONE", an
            // unknown string or null falls through to null.
            if (t.typeValue.equals(type)) {
                return t;
            }
        }
        return null;
    }
}
