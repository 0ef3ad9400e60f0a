package com.xiaomi.passport.ui.internal.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;

/**
 * The rules of a new password: 8 to 16 characters, as the password pages' hint tells the user.
 */
public abstract class SysHelper {
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final int MAX_PASSWORD_LENGTH = 16;

    /**
     * The password when it keeps the rules, null when it does not.
     */
    public static String checkPasswordPattern(Context context, String password) {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
            return null;
        }
        return password;
    }

    /**
     * Null when the password and its confirmation are accepted; otherwise the message that tells
     * why not.
     */
    public static String checkPassword(Context context, String password, String confirmPassword) {
        if (TextUtils.isEmpty(password)) {
            return context.getString(StringIds.passport_error_pwd_empty);
        }
        if (TextUtils.isEmpty(checkPasswordPattern(context, password))) {
            return context.getString(StringIds.passport_error_pwd_pattern_invalid);
        }
        if (!password.equals(confirmPassword)) {
            return context.getString(StringIds.error_invalid_password);
        }
        return null;
    }
}
