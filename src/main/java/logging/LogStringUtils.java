package logging;

import android.content.Intent;
import android.os.Bundle;

import util.IntentUtils;

/**
 * Text of bundles and intents for log lines.
 */
public class LogStringUtils {

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Bundle{");
        boolean first = true;
        for (String key : bundle.keySet()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Object value = bundle.get(key);
            sb.append(key).append('=').append(value instanceof Bundle ? bundleToString((Bundle) value) : value);
        }
        return sb.append('}').toString();
    }

    public static String intentToString(Intent intent) {
        return IntentUtils.toLogString(intent);
    }
}
