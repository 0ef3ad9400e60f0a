/*
 * Stand-in for the cloud sync service's SDK account.micloud.MiCloudSdk (a system cloud service,
 * not rebuilt). There is no cloud service on this machine: nothing is synced, there is no cloud
 * user, and sync is off.
 */
package account.micloud;

import android.content.Context;

public class MiCloudSdk {
    public static final int STATE_NOT_SYNCED = 0;

    public static int getSyncState() {
        return STATE_NOT_SYNCED;
    }

    public static int getDefaultState() {
        return STATE_NOT_SYNCED;
    }

    public static String getUserInfo(Context context, int state) {
        return null;
    }

    public static String getUserAlias(Context context, int syncState) {
        return null;
    }

    public static boolean isEnabled(Context context, int state) {
        return false;
    }
}
