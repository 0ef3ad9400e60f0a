package j8;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.webview.PassportJsbWebPageLifecycleListener;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

/**
 * What the passport web page opens and how: the URL, the account cookies and headers to fill, the
 * action bar, and the caller's own bridge methods, URL interceptors, prepare tasks and lifecycle
 * listener. It travels in the page's intent: {@link #fillBundle} writes it and {@link #fromIntent}
 * reads it back, from the extras or, for a page opened by a xiaomiaccount://webview link, from
 * the link's query (plain values only there).
 */
public class PassportParams {
    private static final String KEY_URL = "url";
    private static final String KEY_LAUNCHED_BY_URI = "launched_by_uri";
    private static final String KEY_REMOVE_ALL_COOKIES = "remove_all_cookies";
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_FILL_DEFAULT_COOKIES = "fill_default_cookies";
    private static final String KEY_AUTO_LOGIN_SID = "auto_login_sid";
    private static final String KEY_COOKIE_FILL_DEVICE = "cookie_fill_device";
    private static final String KEY_COOKIE_AUTO_LOGIN_URL = "cookie_auto_login_url";
    private static final String KEY_COOKIE_AUTO_LOGIN_OPTIONS = "cookie_auto_login_options";
    private static final String KEY_HEADER_FILL_ACTIVATOR_TOKEN = "header_fill_activator_token";
    private static final String KEY_STYLE = "style";
    private static final String KEY_TITLE = "title";
    private static final String KEY_INTERCEPTORS = "url_interceptors";
    private static final String KEY_PREPARE_TASKS = "url_load_prepare_tasks";
    private static final String KEY_JSB_METHODS = "jsb_methods";
    private static final String KEY_LIFECYCLE_LISTENER = "lifecycle_listener";
    private static final String KEY_SHOW_SKIP = "extra_show_skip_login";
    private static final String KEY_NEED_SETUP = "need_setup";

    public final String url;
    public final boolean launchedByUri;
    public final boolean removeAllCookies;
    public final PassportParamsHelper defaultParams;
    public final CookieParams cookieParams;
    public final HeaderParams headerParams;
    public final RequestOptionsParams requestOptions;
    public final ExtraParams extraParams;
    public final PassportJsbWebPageLifecycleListener lifecycleListener;
    public final boolean showSkip;
    public final boolean needSetup;

    private PassportParams(PassportParamsBuilder builder) {
        url = builder.url;
        launchedByUri = builder.launchedByUri;
        removeAllCookies = builder.removeAllCookies;
        defaultParams = builder.defaultParams;
        cookieParams = builder.cookieParams;
        headerParams = builder.headerParams;
        requestOptions = builder.requestOptions;
        extraParams = builder.extraParams;
        lifecycleListener = builder.lifecycleListener;
        showSkip = builder.showSkip;
        needSetup = builder.needSetup;
    }

    public Bundle fillBundle(Bundle bundle) {
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_LAUNCHED_BY_URI, launchedByUri);
        bundle.putBoolean(KEY_REMOVE_ALL_COOKIES, removeAllCookies);
        if (defaultParams != null) {
            bundle.putString(KEY_APP_INFO, defaultParams.appInfo.packageName);
            bundle.putBoolean(KEY_FILL_DEFAULT_COOKIES, defaultParams.fillCookies);
            putIfNotNull(bundle, KEY_AUTO_LOGIN_SID, defaultParams.autoLoginSid);
        }
        if (cookieParams != null) {
            bundle.putBoolean(KEY_COOKIE_FILL_DEVICE, cookieParams.fillDeviceParams);
            putIfNotNull(bundle, KEY_COOKIE_AUTO_LOGIN_URL, cookieParams.autoLoginUrl);
            putIfNotNull(bundle, KEY_COOKIE_AUTO_LOGIN_OPTIONS, cookieParams.autoLoginOptions);
        }
        if (headerParams != null) {
            bundle.putBoolean(KEY_HEADER_FILL_ACTIVATOR_TOKEN, headerParams.fillActivatorToken);
        }
        if (requestOptions != null) {
            putIfNotNull(bundle, KEY_STYLE, requestOptions.style);
            putIfNotNull(bundle, KEY_TITLE, requestOptions.title);
        }
        if (extraParams != null) {
            putArray(bundle, KEY_INTERCEPTORS, extraParams.urlInterceptors);
            putArray(bundle, KEY_PREPARE_TASKS, extraParams.urlLoadPrepareTasks);
            putArray(bundle, KEY_JSB_METHODS, extraParams.jsbMethods);
        }
        if (lifecycleListener != null) {
            bundle.putParcelable(KEY_LIFECYCLE_LISTENER, lifecycleListener);
        }
        bundle.putBoolean(KEY_SHOW_SKIP, showSkip);
        bundle.putBoolean(KEY_NEED_SETUP, needSetup);
        return bundle;
    }

    private static void putIfNotNull(Bundle bundle, String key, String value) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }

    private static void putArray(Bundle bundle, String key, Parcelable[] array) {
        if (array != null && array.length > 0) {
            bundle.putParcelableArray(key, array);
        }
    }

    /** The page's parameters as the intent carries them. */
    public static PassportParamsBuilder fromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        // The caller's interceptors, tasks and methods are this app's classes.
        bundle.setClassLoader(PassportParams.class.getClassLoader());
        Uri data = intent.getData();
        if (data != null && data.isHierarchical()) {
            // A link carries every value as text.
            for (String name : data.getQueryParameterNames()) {
                if (!bundle.containsKey(name)) {
                    bundle.putString(name, data.getQueryParameter(name));
                }
            }
        }
        PassportParamsBuilder builder = new PassportParamsBuilder()
                .setUrl(bundle.getString(KEY_URL))
                .setLaunchedByUri(readBoolean(bundle, KEY_LAUNCHED_BY_URI))
                .setRemoveAllCookies(readBoolean(bundle, KEY_REMOVE_ALL_COOKIES))
                .setShowSkip(readBoolean(bundle, KEY_SHOW_SKIP))
                .setNeedSetup(readBoolean(bundle, KEY_NEED_SETUP));
        String appInfo = bundle.getString(KEY_APP_INFO);
        if (appInfo != null) {
            builder.setHelper(PassportParamsHelper.create(new AppInfo(appInfo),
                    readBoolean(bundle, KEY_FILL_DEFAULT_COOKIES), bundle.getString(KEY_AUTO_LOGIN_SID)));
        }
        if (bundle.containsKey(KEY_COOKIE_FILL_DEVICE) || bundle.containsKey(KEY_COOKIE_AUTO_LOGIN_URL)) {
            builder.setCookieParams(CookieParams.create(bundle.getString(KEY_COOKIE_AUTO_LOGIN_URL),
                    readBoolean(bundle, KEY_COOKIE_FILL_DEVICE), bundle.getString(KEY_COOKIE_AUTO_LOGIN_OPTIONS)));
        }
        if (bundle.containsKey(KEY_HEADER_FILL_ACTIVATOR_TOKEN)) {
            builder.setHeaderParams(HeaderParams.create(readBoolean(bundle, KEY_HEADER_FILL_ACTIVATOR_TOKEN)));
        }
        if (bundle.containsKey(KEY_STYLE) || bundle.containsKey(KEY_TITLE)) {
            builder.setRequestOptions(RequestOptionsParams.create(bundle.getString(KEY_STYLE), bundle.getString(KEY_TITLE)));
        }
        UrlInterceptor[] interceptors = readArray(bundle, KEY_INTERCEPTORS, UrlInterceptor.class);
        UrlLoadPrepareTask[] tasks = readArray(bundle, KEY_PREPARE_TASKS, UrlLoadPrepareTask.class);
        ParcelablePassportJsbMethod[] methods = readArray(bundle, KEY_JSB_METHODS, ParcelablePassportJsbMethod.class);
        if (interceptors != null || tasks != null || methods != null) {
            builder.setExtraParams(ExtraParams.create(interceptors, tasks, methods));
        }
        Parcelable listener = bundle.getParcelable(KEY_LIFECYCLE_LISTENER);
        if (listener instanceof PassportJsbWebPageLifecycleListener) {
            builder.setPageLoadListener((PassportJsbWebPageLifecycleListener) listener);
        }
        return builder;
    }

    private static boolean readBoolean(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    private static <T> T[] readArray(Bundle bundle, String key, Class<T> type) {
        Parcelable[] array = bundle.getParcelableArray(key);
        if (array == null) {
            return null;
        }
        Object copy = java.lang.reflect.Array.newInstance(type, array.length);
        for (int i = 0; i < array.length; i++) {
            java.lang.reflect.Array.set(copy, i, array[i]);
        }
        @SuppressWarnings("unchecked")
        T[] result = (T[]) copy;
        return result;
    }

    public static class PassportParamsBuilder {
        private String url;
        private boolean launchedByUri;
        private boolean removeAllCookies;
        private PassportParamsHelper defaultParams;
        private CookieParams cookieParams;
        private HeaderParams headerParams;
        private RequestOptionsParams requestOptions;
        private ExtraParams extraParams;
        private PassportJsbWebPageLifecycleListener lifecycleListener;
        private boolean showSkip;
        private boolean needSetup;

        public PassportParamsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public PassportParamsBuilder setLaunchedByUri(boolean launchedByUri) {
            this.launchedByUri = launchedByUri;
            return this;
        }

        public PassportParamsBuilder setRemoveAllCookies(boolean removeAllCookies) {
            this.removeAllCookies = removeAllCookies;
            return this;
        }

        public PassportParamsBuilder setHelper(PassportParamsHelper defaultParams) {
            this.defaultParams = defaultParams;
            return this;
        }

        public PassportParamsBuilder setCookieParams(CookieParams cookieParams) {
            this.cookieParams = cookieParams;
            return this;
        }

        public PassportParamsBuilder setHeaderParams(HeaderParams headerParams) {
            this.headerParams = headerParams;
            return this;
        }

        public PassportParamsBuilder setRequestOptions(RequestOptionsParams requestOptions) {
            this.requestOptions = requestOptions;
            return this;
        }

        public PassportParamsBuilder setExtraParams(ExtraParams extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public PassportParamsBuilder setPageLoadListener(PassportJsbWebPageLifecycleListener listener) {
            this.lifecycleListener = listener;
            return this;
        }

        /** The service that the web page signs in to, with the app's default cookies. */
        public PassportParamsBuilder setSid(String sid) {
            this.defaultParams = PassportParamsHelper.create(AppInfo.DEFAULT, true, sid);
            return this;
        }

        public PassportParamsBuilder setShowSkip(boolean showSkip) {
            this.showSkip = showSkip;
            return this;
        }

        public PassportParamsBuilder setNeedSetup(boolean needSetup) {
            this.needSetup = needSetup;
            return this;
        }

        public PassportParams build() {
            return new PassportParams(this);
        }
    }

    /** The account's default cookies: the hosting app, whether to fill them, and the service to sign in to. */
    public static class PassportParamsHelper {
        public final AppInfo appInfo;
        public final boolean fillCookies;
        public final String autoLoginSid;

        private PassportParamsHelper(AppInfo appInfo, boolean fillCookies, String autoLoginSid) {
            this.appInfo = appInfo;
            this.fillCookies = fillCookies;
            this.autoLoginSid = autoLoginSid;
        }

        public static PassportParamsHelper create(AppInfo appInfo, boolean fillCookies, String autoLoginSid) {
            return new PassportParamsHelper(appInfo, fillCookies, autoLoginSid);
        }
    }

    /** Cookies filled before the load: the device's, and a signed-in service's for the auto-login URL. */
    public static class CookieParams {
        public final String autoLoginUrl;
        public final boolean fillDeviceParams;
        public final String autoLoginOptions;

        private CookieParams(String autoLoginUrl, boolean fillDeviceParams, String autoLoginOptions) {
            this.autoLoginUrl = autoLoginUrl;
            this.fillDeviceParams = fillDeviceParams;
            this.autoLoginOptions = autoLoginOptions;
        }

        public static CookieParams create(String autoLoginUrl, boolean fillDeviceParams, String autoLoginOptions) {
            return new CookieParams(autoLoginUrl, fillDeviceParams, autoLoginOptions);
        }
    }

    public static class HeaderParams {
        public final boolean fillActivatorToken;

        private HeaderParams(boolean fillActivatorToken) {
            this.fillActivatorToken = fillActivatorToken;
        }

        public static HeaderParams create(boolean fillActivatorToken) {
            return new HeaderParams(fillActivatorToken);
        }
    }

    /** The action bar: style "none", "web" or "native", and its title. */
    public static class RequestOptionsParams {
        public final String style;
        public final String title;

        private RequestOptionsParams(String style, String title) {
            this.style = style;
            this.title = title;
        }

        public static RequestOptionsParams create(String style, String title) {
            return new RequestOptionsParams(style, title);
        }

        /** No style and no title: the page keeps its own action bar. */
        public static RequestOptionsParams createDefault() {
            return create(null, null);
        }
    }

    /** The caller's own URL interceptors, prepare tasks and bridge methods. */
    public static class ExtraParams {
        public final UrlInterceptor[] urlInterceptors;
        public final UrlLoadPrepareTask[] urlLoadPrepareTasks;
        public final ParcelablePassportJsbMethod[] jsbMethods;

        private ExtraParams(UrlInterceptor[] urlInterceptors, UrlLoadPrepareTask[] urlLoadPrepareTasks,
                            ParcelablePassportJsbMethod[] jsbMethods) {
            this.urlInterceptors = urlInterceptors;
            this.urlLoadPrepareTasks = urlLoadPrepareTasks;
            this.jsbMethods = jsbMethods;
        }

        public static ExtraParams create(UrlInterceptor[] urlInterceptors, UrlLoadPrepareTask[] urlLoadPrepareTasks,
                                         ParcelablePassportJsbMethod[] jsbMethods) {
            return new ExtraParams(urlInterceptors, urlLoadPrepareTasks, jsbMethods);
        }
    }
}
