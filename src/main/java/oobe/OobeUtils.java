package oobe;

import android.text.TextUtils;

/** The service token that an OAuth page signs in with, as the token fetch hands it on. */
public class OobeUtils {
    public final String serviceToken;

    private OobeUtils(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    /** Null when there is no token. */
    public static OobeUtils parse(String serviceToken) {
        return TextUtils.isEmpty(serviceToken) ? null : new OobeUtils(serviceToken);
    }
}
