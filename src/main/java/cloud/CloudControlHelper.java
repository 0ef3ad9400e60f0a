package cloud;

import android.os.SystemProperties;

/**
 * Whether the device turns off the server-driven (cloud control) jobs, by the system property
 * persist.sys.cloud_control_disabled.
 */
public class CloudControlHelper {
    public static boolean isCloudControlDisabled() {
        return SystemProperties.getBoolean("persist.sys.cloud_control_disabled", false);
    }
}
