/*
 * StatTracker backed by a OneTrack instance. The constructor configures and creates the tracker,
 * sets common properties from StatTracker.buildCommonProperties and installs a
 * NetworkStatsReporter as the network listener. That reporter feeds results through the
 * StatTracker singleton into trackNetworkResult. trackServiceQuality and trackNetworkResult both
 * split the URL with buildEvent into scheme, host, path and query parameters before sending a
 * service quality event.
 */
package metrics.stats;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.NetworkReportRegistry;

public class OneTrackStatsTracker extends StatTracker {
    private final OneTrack tracker;

    public OneTrackStatsTracker(Context context, boolean isInternational, OneTrack.Mode mode) {
        Configuration configuration = new Configuration.Builder()
                .setAppId("YOUR_ONETRACK_APP_ID")
                .setMode(mode)
                .setChannel("default")
                .setAutoTrackActivityAction(true)
                .setExceptionCatcherEnable(true)
                .setInternational(isInternational)
                .build();
        // tracker must be assigned before setCommonProperties runs, because that method calls
        // tracker.setCommonProperty.
        tracker = OneTrack.createInstance(context, configuration);
        setCommonProperties(StatTracker.buildCommonProperties(context));
        // The reporter forwards to StatTracker.getInstance(), not to this object directly.
        NetworkReportRegistry.setListener(new NetworkStatsReporter());
    }

    private ServiceQualityEvent.Builder buildEvent(String urlString) {
        Map<String, Object> extraParams = new HashMap<>();
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        // Opaque URIs such as "mailto:a@b" make getQueryParameterNames throw
        // UnsupportedOperationException, so they are skipped.
        if (!uri.isOpaque()) {
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                extraParams.put(name, uri.getQueryParameter(name));
            }
        }
        return new ServiceQualityEvent.Builder().setScheme(scheme).setHost(host).setPath(path).setExtraParams(extraParams);
    }

    @Override
    public void disableBasicMode() {
        OneTrack.setGlobalBasicModeEnable(false);
    }

    @Override
    public void enableNetworkAccess(Context context) {
        OneTrack.setAccessNetworkEnable(context, true);
    }

    @Override
    public void setCommonProperties(Map commonProperties) {
        tracker.setCommonProperty(commonProperties);
    }

    @Override
    public void trackServiceQuality(String urlString, long duration) {
        // A null or empty URL drops the event without sending anything.
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        ServiceQualityEvent event = buildEvent(urlString).setDuration(duration).
                build();
        tracker.trackServiceQualityEvent(event);
    }

    @Override
    public void trackEvent(String event, Map paraMap) {
        // A null map is replaced by an empty one before it is passed to OneTrack.
        if (paraMap == null) {
            paraMap = new HashMap();
        }
        tracker.track(event, paraMap);
    }

    @Override
    public void trackNetworkResult(NetworkEvent networkEvent) {
        // status: 1 = failed, 2 = timeout, anything else = success
        ServiceQualityEvent.ResultType resultType = ServiceQualityEvent.ResultType.SUCCESS;
        if (networkEvent.status == 1) {
            resultType = ServiceQualityEvent.ResultType.FAILED;
        } else if (networkEvent.status == 2) {
            resultType = ServiceQualityEvent.ResultType.TIMEOUT;
        }
        ServiceQualityEvent event = buildEvent(networkEvent.url).setResponseCode(networkEvent.responseCode).setResultType(resultType).
                setRequestTimestamp(networkEvent.requestTimestamp).
                setRetryCount(networkEvent.retryCount).setDuration(networkEvent.duration).setExceptionTag(networkEvent.exceptionTag).build();
        tracker.trackServiceQualityEvent(event);
    }
}
