/*
 * Stand-in for the app store updater's class market.MarketUpdater (an app store, not rebuilt). It
 * hands the check on to the updater stand-in com.market.sdk.XiaomiUpdateAgent, which has no app
 * store behind it and answers that there is no newer version.
 */
package market;

import android.content.Context;

import com.market.sdk.UpdateResponse;
import com.market.sdk.XiaomiUpdateAgent;

public class MarketUpdater {
    private static volatile MarketUpdateListener sListener;

    public static void setSilent(boolean silent) {
        XiaomiUpdateAgent.setUpdateAutoPopup(!silent);
    }

    public static void setUpdateListener(MarketUpdateListener listener) {
        sListener = listener;
    }

    public static void cancel() {
        sListener = null;
        XiaomiUpdateAgent.setUpdateListener(null);
    }

    public static void checkUpdate(Context context, boolean onlyWifi) {
        XiaomiUpdateAgent.setUpdateListener((status, response) -> {
            MarketUpdateListener listener = sListener;
            if (listener != null) {
                listener.onUpdateResult(status, toResult(response));
            }
        });
        XiaomiUpdateAgent.update(context, onlyWifi);
    }

    private static MarketUpdateResult toResult(UpdateResponse response) {
        if (response == null) {
            return null;
        }
        MarketUpdateResult result = new MarketUpdateResult();
        result.updateLog = response.updateLog;
        result.versionName = response.versionName;
        result.versionCode = response.versionCode;
        result.apkUrl = response.path;
        result.apkHash = response.apkHash;
        result.apkSize = response.apkSize;
        result.diffSize = response.diffSize;
        return result;
    }
}
