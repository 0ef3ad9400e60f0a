package metrics.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's event and network statistics. init() picks the tracker for the build's channel; until then
 * every call goes to a no-op tracker. An event is a name, a "tip" that says where it happened, and
 * parameters given either as a map or as key-value pairs. The callers use several names for the same
 * call (track, trackEvent, record, ...), all of which end in trackEvent(String, Map).
 */
public abstract class StatTracker {
    public enum Channel {
        ONETRACK, PUBSUB
    }

    private static volatile StatTracker sInstance = new NoOpStatsTracker();

    public static StatTracker getInstance() {
        return sInstance;
    }

    /**
     * OneTrack is the only channel this app has a tracker for; any other channel keeps the no-op tracker.
     */
    public static void init(Context context, Channel channel, boolean isInternational, boolean sdkMode) {
        if (channel == Channel.ONETRACK) {
            sInstance = new OneTrackStatsTracker(context.getApplicationContext(), isInternational,
                    sdkMode ? OneTrack.Mode.SDK : OneTrack.Mode.APP);
        } else {
            sInstance = new NoOpStatsTracker();
        }
    }

    public static void setCommonParams(Map commonParams) {
        sInstance.setCommonProperties(commonParams);
    }

    public static Map<String, Object> buildCommonProperties(Context context) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("package_name", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            properties.put("app_version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed as a package: no version to report
        }
        properties.put("model", Build.MODEL);
        properties.put("os_version", Build.VERSION.INCREMENTAL);
        properties.put("language", Locale.getDefault().getLanguage());
        return properties;
    }

    public abstract void disableBasicMode();

    public abstract void enableNetworkAccess(Context context);

    public abstract void setCommonProperties(Map commonProperties);

    public abstract void trackServiceQuality(String url, long duration);

    public abstract void trackEvent(String eventName, Map paramMap);

    public abstract void trackNetworkResult(NetworkEvent networkEvent);

    public void trackEvent(String eventName, String tip, Map params) {
        Map<Object, Object> map = params == null ? new HashMap<>() : new HashMap<Object, Object>(params);
        map.put("tip", tip);
        trackEvent(eventName, map);
    }

    /** keysAndValues: key, value, key, value...; the keys are strings. */
    public void trackEvent(String eventName, String tip, Object... keysAndValues) {
        if ((keysAndValues.length & 1) != 0) {
            throw new IllegalStateException("keysAndValues length has to be even number");
        }
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        trackEvent(eventName, tip, map);
    }

    public void track(String eventName, String tip, Object... keysAndValues) {
        trackEvent(eventName, tip, keysAndValues);
    }

    public void track(String eventName, String tip, Map params) {
        trackEvent(eventName, tip, params);
    }

    public void record(String eventName, String tip, Object... keysAndValues) {
        trackEvent(eventName, tip, keysAndValues);
    }

    public void trackWithParams(String eventName, String tip, Object... keysAndValues) {
        trackEvent(eventName, tip, keysAndValues);
    }

    public void recordWithParams(String eventName, String tip, Map params) {
        trackEvent(eventName, tip, params);
    }

    public void trackWithMap(String eventName, String tip, Map params) {
        trackEvent(eventName, tip, params);
    }

    public void trackEventWithParams(String eventName, String tip, Map params) {
        trackEvent(eventName, tip, params);
    }

    public void reportEvent(String eventName, String tip, Map params) {
        trackEvent(eventName, tip, params);
    }

    public void recordDuration(String url, long duration) {
        trackServiceQuality(url, duration);
    }

    public void recordRequest(String url, long duration) {
        trackServiceQuality(url, duration);
    }

    /** Once the user has agreed: full tracking, and the tracker may use the network. */
    public void start(Context context) {
        disableBasicMode();
        enableNetworkAccess(context);
    }

    /** Events are handed to the tracker as they come, so nothing is held back to flush. */
    public void flush() {
    }
}
