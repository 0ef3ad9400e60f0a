/*
 * Sends a broadcast limited to the system Settings package with a boolean extra: true shows a
 * red-dot notification and false clears it. Both public methods log and then delegate to the same
 * sender.
 */
package account.cloud;

import android.content.Context;
import android.content.Intent;

import common.Logger;

public abstract class SettingsRedDotHelper {
    public static void notifyRedDotAdded(Context context) {
        Logger.info("SettingsRedDotHelper", "Push red dot added");
        sendRedDotBroadcast(true, context);
    }

    public static void notifyRedDotRemoved(Context context) {
        Logger.info("SettingsRedDotHelper", "Push red dot removed");
        sendRedDotBroadcast(false, context);
    }

    private static void sendRedDotBroadcast(Boolean show, Context context) {
        Intent intent = new Intent("miui.intent.action.SETTINGS_NOTIFICATION_RECEIVER");
        // setPackage limits delivery to receivers in that one package.
        intent.setPackage("com.android.settings");
        intent.putExtra("settings_notification_state", show);
        context.sendBroadcast(intent);
    }
}
