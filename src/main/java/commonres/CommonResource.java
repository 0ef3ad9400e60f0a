package commonres;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class CommonResource {
    public static int network_error = R.string.network_error;
    public static int service_unavailable_message = R.string.service_unavailable_message;
    public static int service_unavailable_title = R.string.service_unavailable_title;
}
