package auth;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class AuthMessages {
    public static int LOGOUT_ERROR = R.string.LOGOUT_ERROR;
}
