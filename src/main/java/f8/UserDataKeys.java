package f8;

import android.content.Context;

/**
 * The account's user data that moves with it to a new phone: its profile as the app keeps it.
 */
public abstract class UserDataKeys {
    private static final String[] KEYS = {
            "encrypted_user_id",
            "has_password",
            "acc_user_name",
            "acc_user_email",
            "acc_user_phone",
            "acc_avatar_url",
            "acc_avatar_file_name",
    };

    public static String[] getKeys(Context context) {
        return KEYS.clone();
    }
}
