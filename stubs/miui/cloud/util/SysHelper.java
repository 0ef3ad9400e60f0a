/*
 * Stand-in for the maker's cloud SDK class miui.cloud.util.SysHelper (not served).
 */
package miui.cloud.util;

import android.content.Context;
import android.text.format.Formatter;

public class SysHelper {
    /** A byte count with its unit, such as "1.5 GB", in the user's locale. */
    public static String getQuantityStringWithUnit(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
