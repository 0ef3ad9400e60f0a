package devicetype;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The kind of device, as the platform's UI mode type tells it (Configuration.UI_MODE_TYPE_*: 1
 * normal, 2 desk, 3 car, 4 television, 5 appliance, 6 watch, 7 VR headset).
 */
public class DeviceTypeUtils {

    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    }
}
