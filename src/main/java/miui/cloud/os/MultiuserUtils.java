/*
 * Reads the owner user's id and the calling process's user id from android.os.UserHandle by
 * reflection, logging and returning -1 if the lookup fails.
 */
package miui.cloud.os;

import com.xiaomi.accountsdk.utils.AccountLog;

public class MultiuserUtils {
    private MultiuserUtils() {
    }

    public static int getUserOwner() {
        try {
            Class<?> userHandle = Class.forName("android.os.UserHandle");
            // USER_OWNER is read as a static field, so the argument to get is ignored and the
            // boxed Integer is unboxed by the cast.
            return (int) userHandle.getField("USER_OWNER").get(userHandle);
        } catch (Exception e) {
            AccountLog.e("USER_OWNER", "get failed", e);
            return -1;
        }
    }

    public static int myUserId() {
        try {
            Class<?> userHandle = Class.forName("android.os.UserHandle");
            return (int) userHandle.getMethod("myUserId").invoke(userHandle);
        } catch (Exception e) {
            AccountLog.e("UserId", "get failed", e);
            return -1;
        }
    }
}
