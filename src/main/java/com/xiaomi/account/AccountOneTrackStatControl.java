/*
 * Wraps one OneTrack instance for the app. It records custom events through track, and HTTP
 * quality events through ServiceQualityEvent builders that are filled from a parsed URL. Network
 * upload is switched off when the instance is created and stays off until setAccessNetworkEnable
 * is called. Custom events all pass through track, which adds a language entry and, when given, a
 * tip entry. Varargs parameters must come as String key and value pairs.
 */
package com.xiaomi.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.stat.NetStatParam;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * AccountOneTrackStatControl
 */
public class AccountOneTrackStatControl {
    private static final String APP_ID = "YOUR_ONETRACK_APP_ID";
    private static final String CHANNEL = "com.xiaomi.account";

    private OneTrack mOneTrack;

    public AccountOneTrackStatControl(Context context) {
        initOneTrack(context);
    }

    private void initOneTrack(Context context) {
        mOneTrack = OneTrack.createInstance(context,
                new Configuration.Builder()
                        .setAppId(APP_ID)
                        .setMode(OneTrack.Mode.APP)
                        .setChannel(CHANNEL)
                        .setAutoTrackActivityAction(true)
                        .setExceptionCatcherEnable(true)
                        .setInternational(MiuiBuild.IS_INTERNATIONAL_BUILD)
                        .build());
        // Events are not sent until setAccessNetworkEnable is called later.
        OneTrack.setAccessNetworkEnable(context, false);
        // Debug mode is on only for debuggable builds that are not stable versions.
        OneTrack.setDebugMode(MiuiBuild.IS_DEBUGGABLE && !MiuiBuild.IS_STABLE_VERSION);
    }

    public void setAccessNetworkEnable(Context context) {
        OneTrack.setAccessNetworkEnable(context, true);
    }

    /**
     * 上报耗时信息
     */
    public void statHttpEvent(String url, long duration) {
        // A null or empty URL drops the event, because the builder needs a URL to parse.
        if (TextUtils.isEmpty(url)) {
            // 无法上报
            return;
        }

        ServiceQualityEvent event = getGeneralOneTrackNetEventBuilder(url)
                .setDuration(duration)
                .build();
        mOneTrack.trackServiceQualityEvent(event);
    }

    /**
     * 上报错误信息
     */
    public void statHttpEvent(String url, Exception exception) {
        if (TextUtils.isEmpty(url)) {
            // 无法上报
            return;
        }

        // A null exception gives an empty tag. Otherwise the tag is the simple class name, such as
        // "SocketTimeoutException".
        String exTag = exception == null ? "" : exception.getClass().getSimpleName();

        ServiceQualityEvent event = getGeneralOneTrackNetEventBuilder(url)
                .setExceptionTag(exTag)
                .build();
        mOneTrack.trackServiceQualityEvent(event);
    }

    public void trackNetAvailable(NetStatParam param) {
        // resultType 1 maps to FAILED and 2 maps to TIMEOUT. Any other value is reported as
        // SUCCESS.
        ServiceQualityEvent.ResultType resultType = ServiceQualityEvent.ResultType.SUCCESS;
        if (param.resultType == 1) {
            resultType = ServiceQualityEvent.ResultType.FAILED;
        } else if (param.resultType == 2) {
            resultType = ServiceQualityEvent.ResultType.TIMEOUT;
        }
        ServiceQualityEvent event = getGeneralOneTrackNetEventBuilder(param.url)
                .setResponseCode(param.responseCode)
                .setResultType(resultType)
                .setRequestTimestamp(param.requestStartTime)
                .setRetryCount(param.retryCount)
                .setDuration(param.timeCost)
                .setExceptionTag(param.exception).build();
        mOneTrack.trackServiceQualityEvent(event);
    }

    /**
     * 上报统计事件的统一接口
     *
     * @param eventName          token定义的tip或分配文件配置的表名，
     * @param paramsKeysAndValues 上报事件参数的key或value，key和value必须成对出现
     */
    public void statEvent(String eventName, Object... paramsKeysAndValues) {
        // An odd number of arguments throws IllegalStateException. Passing no arguments yields
        // null, which track replaces with an empty map.
        track(eventName, null, parseStatParamsByArr(paramsKeysAndValues));
    }

    public void statEvent(String eventName, Map<String, Object> map) {
        // The caller's map is passed through as is, so track adds its entries to that same map
        // object.
        track(eventName, null, map);
    }

    /**
     * 上报统计事件的统一接口
     *
     * @param tipName             token定义的tip或分配文件配置的表名，
     * @param eventTip            非空时作为 tip 参数上报
     * @param paramsKeysAndValues 上报事件参数的key或value，key和value必须成对出现
     */
    public void statEventWithTip(String tipName, String eventTip, Object... paramsKeysAndValues) {
        track(tipName, eventTip, parseStatParamsByArr(paramsKeysAndValues));
    }

    public void statEventWithTip(String tipName, String eventTip, Map<String, Object> map) {
        track(tipName, eventTip, map);
    }

    /**
     * A null map is replaced with a new one. "language" is always added, and a non-empty tip
     * overwrites any "tip" key the caller supplied.
     */
    private void track(String eventName, String eventTip, Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        addCommentParam(map);
        if (!TextUtils.isEmpty(eventTip)) {
            map.put("tip", eventTip);
        }
        mOneTrack.track(eventName, map);
    }

    private static ServiceQualityEvent.Builder getGeneralOneTrackNetEventBuilder(String url) {
        Map<String, Object> extraParams = new HashMap<>();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        String host = uri.getHost();

        // Opaque URIs such as "mailto:a@b" are skipped here, because Uri's query methods reject
        // them. They are still reported with an empty extra map.
        if (!uri.isOpaque()) {
            Set<String> params = uri.getQueryParameterNames();
            for (String param : params) {
                // For a parameter that repeats, getQueryParameter returns only the first value.
                String value = uri.getQueryParameter(param);
                extraParams.put(param, value);
            }
        }

        return new ServiceQualityEvent.Builder()
                .setScheme(scheme)
                .setHost(host)
                .setPath(path)
                .setExtraParams(extraParams);
    }

    /**
     * 根据传入的参数数组构造事件参数信息
     *
     * @param paramsKeysAndValues，key和value必须成对出现
     */
    private Map<String, Object> parseStatParamsByArr(Object... paramsKeysAndValues) {
        if (paramsKeysAndValues == null || paramsKeysAndValues.length <= 0) {
            return null;
        }
        // Tests the lowest bit, so a length of 3 throws while a length of 4 is accepted.
        if ((paramsKeysAndValues.length & 1) != 0) {
            throw new IllegalStateException("paramsKeysAndValues length has to be even number!!!");
        }
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < paramsKeysAndValues.length; i += 2) {
            // Only keys are type-checked, and values may be anything, including null. A repeated
            // key keeps its later value: ("a",1,"a",2) gives a=2.
            if (!(paramsKeysAndValues[i] instanceof String)) {
                throw new IllegalStateException("key has to be String!!!");
            }
            params.put((String) paramsKeysAndValues[i], paramsKeysAndValues[i + 1]);
        }
        return params;
    }

    private static void addCommentParam(Map<String, Object> map) {
        // Sends only the language code of the default locale, such as "zh" or "en", with no
        // country.
        Locale local = Locale.getDefault();
        String language = local.getLanguage();
        map.put("language", language);
    }

}
