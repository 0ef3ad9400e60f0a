package resource;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ResourceIds {
    public static int btn_confirm = R.id.btn_confirm;
    public static int et_confirm_password = R.id.et_confirm_password;
    public static int et_password = R.id.et_password;
    public static int password_invalid_prompt = R.id.password_invalid_prompt;
    public static int password_rule = R.id.password_rule;
}
