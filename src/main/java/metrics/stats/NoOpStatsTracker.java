/*
 * StatTracker in which every method has an empty body, so callers can track unconditionally while
 * nothing is recorded or sent.
 */
package metrics.stats;

import android.content.Context;

import java.util.Map;

public class NoOpStatsTracker extends StatTracker {
    @Override
    public void disableBasicMode() {
    }

    @Override
    public void enableNetworkAccess(Context context) {

    }

    @Override
    public void setCommonProperties(Map commonProperties) {

    }

    @Override
    public void trackServiceQuality(String url, long duration) {

    }

    @Override
    public void trackEvent(String eventName, Map paramMap) {

    }

    @Override
    public void trackNetworkResult(NetworkEvent networkEvent) {

    }
}
