package util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Intents in logs: what an intent targets and which extras it carries, without the extras'
 * values, which may hold account data.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static String toLogString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Intent{");
        sb.append("action=").append(intent.getAction());
        if (intent.getComponent() != null) {
            sb.append(", component=").append(intent.getComponent().flattenToShortString());
        } else if (intent.getPackage() != null) {
            sb.append(", package=").append(intent.getPackage());
        }
        sb.append(", flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(", extras=").append(extras.keySet());
        }
        return sb.append('}').toString();
    }
}
