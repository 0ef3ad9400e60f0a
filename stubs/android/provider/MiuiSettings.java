/*
 * Stand-in for the maker's framework class android.provider.MiuiSettings (not in the platform SDK):
 * the settings the code reads, kept in the platform's Settings.
 */
package android.provider;

import android.content.Context;
import android.text.TextUtils;

public final class MiuiSettings {
    private MiuiSettings() {
    }

    public static final class System {
        private System() {
        }

        /** The name the user gave this device, else its model name. */
        public static String getDeviceName(Context context) {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            return TextUtils.isEmpty(name) ? android.os.Build.MODEL : name;
        }
    }
}
