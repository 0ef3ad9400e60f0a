/*
 * Stand-in for the maker's cloud SDK class miui.cloud.util.DeviceUtils (not served): questions
 * about this device's model, answered from the platform Build.
 */
package miui.cloud.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DeviceUtils {
    /** Whether the model (Build.MODEL) is one of a comma-separated list or matches one as a regular expression. */
    public static boolean isMatchesModel(String models) {
        if (TextUtils.isEmpty(models) || TextUtils.isEmpty(Build.MODEL)) {
            return false;
        }
        for (String model : models.split(",")) {
            String item = model.trim();
            if (item.isEmpty()) {
                continue;
            }
            if (item.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
            try {
                if (Pattern.compile(item, Pattern.CASE_INSENSITIVE).matcher(Build.MODEL).matches()) {
                    return true;
                }
            } catch (PatternSyntaxException ignored) {
                // Not a pattern: only the plain comparison counts.
            }
        }
        return false;
    }

    /** A model of the numbered budget series: the name is the brand followed by a number. */
    public static boolean isRedmiDigitSeries() {
        return Build.MODEL != null && Build.MODEL.matches("(?i)redmi\\s*\\d+.*");
    }
}
