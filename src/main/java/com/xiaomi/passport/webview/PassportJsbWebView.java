package com.xiaomi.passport.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import common.Logger;
import jsbridge.JsbMethodException;
import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;
import passport.jsb.GetSnsAuthResultMethod;
import passport.jsb.GetSupportedSnsListMethod;
import passport.jsb.GetSystemInfoMethod;
import passport.jsb.GoBackMethod;
import passport.jsb.GoBacksMethod;
import passport.jsb.GoForwardAndSetResultMethod;
import passport.jsb.GoForwardMethod;
import passport.jsb.GoForwardsMethod;
import passport.jsb.InvalidateAccountMethod;
import passport.jsb.IsInDarkModeMethod;
import passport.jsb.IsInTalkBackModeMethod;
import z8.UrlLoadListener;

/**
 * The passport web page. Its page calls the registered {@link PassportJsbMethod}s by name through
 * the JavaScript interface {@value #JS_INTERFACE_NAME}:
 * {@code PassportJsb.invoke("goBack", "{...}")} answers a JSON string,
 * {@code {"code":0,"data":...}} on success or {@code {"code":N,"message":"..."}} on failure.
 * Before each navigation the URL interceptors may take the URL over; before a load, the prepare
 * tasks fill its headers and cookies.
 */
public class PassportJsbWebView extends WebView {
    private static final String TAG = "PassportJsbWebView";
    public static final String JS_INTERFACE_NAME = "PassportJsb";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_METHOD = 104;
    public static final int CODE_BAD_PARAMS = 105;
    public static final int CODE_ERROR = 106;

    private static final ExecutorService PREPARE_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Map<String, PassportJsbMethod> mJsbMethods = new HashMap<>();
    private final List<UrlInterceptor> mUrlInterceptors = new ArrayList<>();
    private UrlLoadListener mUrlLoadListener;
    private boolean mFloatingWindowMode;
    private int mRadius;
    private boolean mDestroyed;
    private boolean mStateDestroyed;
    private Bundle mDestroyedStateBundle;

    public PassportJsbWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new PageClient());
        setWebChromeClient(new PageChromeClient(this));
        addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);
        // The methods every passport page may call; a page's own methods added later replace one
        // of the same name. Account removal is not among them: only a host that checks the page
        // (app.jsb.RemoveAccountMethod) adds it.
        addJsbMethod(new GetSystemInfoMethod());
        addJsbMethod(new GoBackMethod());
        addJsbMethod(new GoBacksMethod());
        addJsbMethod(new GoForwardMethod());
        addJsbMethod(new GoForwardsMethod());
        addJsbMethod(new GoForwardAndSetResultMethod());
        addJsbMethod(new InvalidateAccountMethod());
        addJsbMethod(new IsInDarkModeMethod());
        addJsbMethod(new IsInTalkBackModeMethod());
        addJsbMethod(new GetSupportedSnsListMethod());
        addJsbMethod(new GetSnsAuthResultMethod());
    }

    public void addJsbMethod(PassportJsbMethod method) {
        synchronized (mJsbMethods) {
            PassportJsbMethod old = mJsbMethods.put(method.getName(), method);
            if (old != null && old != method) {
                old.release(this);
            }
        }
    }

    public void addUrlInterceptor(UrlInterceptor interceptor) {
        mUrlInterceptors.add(interceptor);
    }

    public void setUrlLoadListener(UrlLoadListener listener) {
        mUrlLoadListener = listener;
    }

    /** A floating window shows the page with rounded corners of the set radius. */
    public void setFloatingWindowMode(boolean floatingWindowMode) {
        mFloatingWindowMode = floatingWindowMode;
        updateCorners();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        updateCorners();
    }

    private void updateCorners() {
        boolean rounded = mFloatingWindowMode && mRadius > 0;
        if (rounded) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
                }
            });
        }
        setClipToOutline(rounded);
    }

    public void setCacheEnabled(boolean enabled) {
        getSettings().setCacheMode(enabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    /** True once the page's renderer went away; the page's state is then in the destroyed-state bundle. */
    public boolean isStateDestroyed() {
        return mStateDestroyed;
    }

    public Bundle getDestroyedStateBundle() {
        return mDestroyedStateBundle;
    }

    /**
     * Runs the tasks off the main thread, sets the cookies they filled for url, then loads url
     * with the headers they filled.
     */
    public void loadUrlWithTasks(final String url, final List<UrlLoadPrepareTask> tasks) {
        final Context appContext = getContext().getApplicationContext();
        final WeakReference<Context> pageContext = new WeakReference<>(getContext());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        PREPARE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> headers = new HashMap<>();
                final Map<String, String> cookies = new LinkedHashMap<>();
                for (UrlLoadPrepareTask task : tasks) {
                    try {
                        task.execute(appContext, pageContext, headers, cookies);
                    } catch (RuntimeException e) {
                        Logger.error(TAG, "prepare task failed: " + task, e);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        CookieManager cookieManager = CookieManager.getInstance();
                        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
                        }
                        loadUrl(url, headers);
                    }
                });
            }
        });
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        synchronized (mJsbMethods) {
            for (PassportJsbMethod method : mJsbMethods.values()) {
                method.release(this);
            }
            mJsbMethods.clear();
        }
        for (UrlInterceptor interceptor : mUrlInterceptors) {
            interceptor.release();
        }
        mUrlInterceptors.clear();
        super.destroy();
    }

    /** Calls the method the page named with its JSON params, and gives the page's answer. */
    String invokeJsbMethod(String name, String params) {
        PassportJsbMethod method;
        synchronized (mJsbMethods) {
            method = mJsbMethods.get(name);
        }
        if (method == null || mDestroyed) {
            return error(CODE_NO_METHOD, "no method " + name);
        }
        try {
            JSONObject request = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            PassportJsbMethodResult result = method.invoke(this, request);
            JSONObject answer = new JSONObject();
            answer.put("code", CODE_SUCCESS);
            answer.put("data", result == null ? JSONObject.NULL : result.result);
            return answer.toString();
        } catch (JsbMethodException e) {
            return error(e.code, e.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            return error(CODE_BAD_PARAMS, e.getMessage());
        } catch (RuntimeException e) {
            Logger.error(TAG, "jsb method " + name + " failed", e);
            return error(CODE_ERROR, String.valueOf(e));
        }
    }

    private static String error(int code, String message) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            answer.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }

    /**
     * The object the page sees as {@value #JS_INTERFACE_NAME}. The page's call arrives on a
     * browser thread; the method runs on the main thread, and the page waits for its answer.
     */
    public final class JsBridge {
        @JavascriptInterface
        public String invoke(final String name, final String params) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return invokeJsbMethod(name, params);
            }
            FutureTask<String> task = new FutureTask<>(() -> invokeJsbMethod(name, params));
            post(task);
            try {
                return task.get();
            } catch (Exception e) {
                Logger.error(TAG, "jsb call " + name + " interrupted", e);
                return error(CODE_ERROR, String.valueOf(e));
            }
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            for (UrlInterceptor interceptor : new ArrayList<>(mUrlInterceptors)) {
                if (interceptor.shouldIntercept(getContext(), url)) {
                    Logger.info(TAG, "url intercepted by " + interceptor.getClass().getSimpleName());
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mUrlLoadListener != null) {
                mUrlLoadListener.onLoadMainFrameStart(PassportJsbWebView.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mUrlLoadListener != null) {
                mUrlLoadListener.onLoadMainFrameFinish(PassportJsbWebView.this, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (mUrlLoadListener == null) {
                return;
            }
            if (request.isForMainFrame()) {
                mUrlLoadListener.onLoadMainFrameError(PassportJsbWebView.this, request);
            } else {
                mUrlLoadListener.onLoadResourceError(PassportJsbWebView.this, request);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The page is rebuilt from this state when its activity resumes.
            Bundle state = new Bundle();
            saveState(state);
            mDestroyedStateBundle = state;
            mStateDestroyed = true;
            return true;
        }
    }

    /** Hands the page's title to the load listener. */
    public static class PageChromeClient extends WebChromeClient {
        private final PassportJsbWebView mView;

        public PageChromeClient(PassportJsbWebView view) {
            mView = view;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mView.mUrlLoadListener != null) {
                mView.mUrlLoadListener.onReceiveUrlTitle(mView, title);
            }
        }
    }
}
