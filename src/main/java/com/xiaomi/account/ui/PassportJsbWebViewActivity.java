/*
 * Hosts a JS-bridge web page inside an activity. It checks the caller, the URL and free disk
 * space, builds the page config from the intent, and creates a PassportJsbWebView with
 * interceptors, bridge methods and load-prepare tasks. The URL is then loaded behind a full-screen
 * loading dialog. The UrlLoadListener callbacks and the page's notifyWebLoadFinish call all meet
 * in realLoadFinish, which mUrlHasLoadFinish lets run once per load. A close-loading meta tag can
 * delay that reveal until a timer fires or the page calls in. After the reveal, a second meta tag
 * picks between injected CSS safe-area values and native margins, and a root insets listener
 * resizes the view around the soft keyboard.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.util.LocaleUtils;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.StyleIds;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.accountsdk.account.PassportEnvironment;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.utils.ClipboardUtil;
import com.xiaomi.passport.utils.UriUtil;
import com.xiaomi.passport.webview.CookieFillAccountDefaultParamsULPT;
import com.xiaomi.passport.webview.CookieFillAccountDeviceParamsULPT;
import com.xiaomi.passport.webview.CookieFillAutoLoginULPT;
import com.xiaomi.passport.webview.CookieLoginUrlInterceptor;
import com.xiaomi.passport.webview.DeeplinkUrlInterceptor;
import com.xiaomi.passport.webview.HeaderFillActivatorTokenULPT;
import com.xiaomi.passport.webview.PassportJsbWebPageLifecycleListener;
import com.xiaomi.passport.webview.PassportJsbWebView;
import com.xiaomi.passport.webview.RedirectControlInterceptor;
import com.xiaomi.passport.webview.RemoveAllCookiesULPT;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import network.NetworkUtils;

import f6.SNSSupportChecker;

import common.AccessChecker;
import g7.ExtraInfoMap;
import common.Logger;
import util.DarkModeUtils;

import ib.NavigationBarUtils;

import app.jsb.BasicJsbMethod;
import app.jsb.InviteMemberMethod;
import app.jsb.NearFieldSupportMethod;
import app.jsb.RemoveAccountMethod;
import app.jsb.SkipProvisionMethod;

import jsbridge.JsbCallbackUtil;
import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;
import j8.PassportParams;

import reflection.ReflectionUtils;

import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IntegerIds;

import app.webcache.SettingsAccess;

import account.fido2.Fido2AuthJsMethod;
import account.fido2.IsFido2RegisteredJsMethod;

import z8.UrlLoadListener;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miuix.appcompat.app.ActionBar;
import miuix.core.util.SystemProperties;

import org.json.JSONObject;

import account.cloud.CallerPackageResolver;
import account.cloud.DebugUtils;
import account.cloud.DiskSpaceUtils;
import account.cloud.EdgeToEdgeHelper;
import account.cloud.PassportWebViewIntents;
import account.cloud.SettingsUtils;
import account.cloud.ToastUtils;
import account.cloud.WebFileChooserHelper;

/**
 * Jsb WebViewActivity
 */
public class PassportJsbWebViewActivity extends BaseActivity implements UrlLoadListener, OnAccountsUpdateListener {
    /**
     * Public so the nested timeout runnable and other classes can log under the same tag.
     */
    public static final String TAG = "PassportJsbWebViewActivity";

    /**
     * Used when the close-loading meta tag exists but its content gives no positive timeout. For
     * example, content "true" parses to 0, so the wait is 6000 ms.
     */
    private static final int DEFAULT_LOADING_TIMEOUT = 6000; // Default timeout: 6 seconds
    /**
     * Returns the tag's content, an empty string when the attribute is missing, or null when there
     * is no tag. evaluateJavascript hands the value back JSON-encoded, so the callback sees quoted
     * text or the bare word null.
     */
    private static final String CHECK_LOADING_ADAPTATION_SCRIPT =
            "(function() {" +
                    "  const metaTag = document.querySelector('meta[name=\"mi-web-close-loading\"]');" +
                    "  if (metaTag !== null) {" +
                    "    return metaTag.getAttribute('content') || '';" +
                    "  }" +
                    "  return null;" +  // null if there is no adaptation
                    "})()";

    // check if the page has the meta tag indicating edge-to-edge adaptation
    private static final String CHECK_ADAPTATION_SCRIPT =
        "(function() {" +
        "  const metaTag = document.querySelector('meta[name=\"mi-edge-to-edge-adapted\"]');" +
        "  return metaTag !== null;" +
        "})()";

    /**
     * Built from the intent in initParams and read by nearly every method. It is null only before
     * internalCreate runs, which is why onDestroy guards it.
     */
    private PassportParams mPageConfig;

    /**
     * Replaced by initWebViewAndLoadUrl, which destroys any earlier instance, and set to null in
     * onDestroy. The timeout runnable reads this field when it runs rather than holding its own
     * view.
     */
    private PassportJsbWebView mWebView;

    private boolean mIsKeyboardVisible = false;
    /**
     * A value of 0 means no pre-keyboard height is saved. It is set on the first keyboard show and
     * cleared when the keyboard hides or the configuration changes.
     */
    private int mOriginalWebViewHeight = 0;
    private int mLastKeyboardHeight = 0;

    /**
     * Kept so cleanupWindowAdapter can tell whether a listener is installed on the root view.
     */
    private OnApplyWindowInsetsListener mWindowInsetsListener;

    /**
     * Non-null while a back press waits for the page to respond. It also blocks repeated clicks in
     * handleBackButtonClick.
     */
    private Runnable mBackButtonTimeoutRunnable;
    private final long TIMEOUT_MILLIS = 5000; // Back button timeout: 5 seconds

    /**
     * Read once, when the class loads. It decides whether setViewSmoothCornerDisable does
     * anything.
     */
    private static final boolean IS_SUPPORT_SMOOTH_CORNER =
            SystemProperties.getBoolean("persist.sys.support_view_smoothcorner", false);
    /**
     * Passed to WebFileChooserHelper.attach. onActivityResult forwards every result to the
     * chooser, which can match on this code.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;

    /**
     * True means no main-frame load is in progress. It starts true so the first loadWebUrl is not
     * skipped, becomes false in onLoadMainFrameStart, and returns to true only in realLoadFinish.
     */
    private boolean mUrlHasLoadFinish = true;
    /**
     * Cleared at each main-frame start and set by onLoadMainFrameError. realLoadFinish reads it to
     * choose between the failure view and the web view.
     */
    private boolean mUrlHasLoadError = false;
    /**
     * Set in onSaveInstanceState so onDestroy can tell a recreation from a real exit. initParams
     * clears it again.
     */
    private boolean mActivityRequestRecreateFlag;

    /**
     * Created in initWebViewAndLoadUrl. onActivityResult uses it without a null check.
     */
    private WebFileChooserHelper.FileChooser mWebFileTransfer;
    /**
     * Fires the page reveal after a deadline. The activity is held weakly, so a message still
     * waiting in the handler does not keep it alive. The view passed to the constructor is
     * ignored.
     */
    private static class LoadingTimeoutRunnable implements Runnable {
        private final WeakReference activityRef;
        private final int timeoutMillis;

        LoadingTimeoutRunnable(PassportJsbWebViewActivity activity, PassportJsbWebView unused, int timeoutMs) {
            this.activityRef = new WeakReference(activity);
            this.timeoutMillis = timeoutMs;
        }

        @Override
        public void run() {
            // The WeakReference is raw, so a cast is needed.
            PassportJsbWebViewActivity activity = (PassportJsbWebViewActivity) activityRef.get();
            if (activity == null) {
                Logger.info(PassportJsbWebViewActivity.TAG, "LoadingTimeoutRunnable: activity released, skip");
                return;
            }

            // Reads the field at run time, so a view that was recreated in the meantime is the one
            // revealed.
            PassportJsbWebView webView = activity.mWebView;
            if (webView == null) {
                Logger.info(PassportJsbWebViewActivity.TAG, "LoadingTimeoutRunnable: webView released, skip");
                return;
            }

            Logger.info(PassportJsbWebViewActivity.TAG,
                    "Loading timeout reached (" + timeoutMillis + "ms), calling doNext");
            // Harmless if the load already finished, because realLoadFinish returns early when
            // mUrlHasLoadFinish is true.
            activity.realLoadFinish(webView);
        }
    }

    @Override
    public void onLoadMainFrameError(PassportJsbWebView view, WebResourceRequest webResourceRequest) {
        Logger.info(TAG, "onLoadMainFrameError: mUrlHasLoadError=" + mUrlHasLoadError);
        // Set before the finish path runs, so realLoadFinish shows the failure view instead of the
        // page.
        mUrlHasLoadError = true;

        // Errors go through the same meta-tag check as a normal finish, with shouldDismissLoading
        // false.
        onLoadMainFrameFinish(view, webResourceRequest.getUrl().toString());
    }

    @Override
    public void onLoadMainFrameStart(PassportJsbWebView view, String url, Bitmap bitmap) {
        // Starting a navigation marks the load unfinished. Until realLoadFinish runs, loadWebUrl
        // skips new loads and every finish path is allowed to reveal once.
        mUrlHasLoadFinish = false;
        mUrlHasLoadError = false;
        Logger.info(TAG, "start load -> " + url);
    }

    @Override
    public void onLoadMainFrameFinish(PassportJsbWebView view, String url) {
        Logger.info(TAG, "=== onLoadMainFrameFinish === url: " + url);
        // A native finish never forces dismissal, so a page that carries the meta tag keeps the
        // loading dialog until its timer fires or it calls notifyWebLoadFinish.
        onLoadMainFrameFinish(view, url, false);
    }

    /**
     * Shared by the native finish callbacks and the notifyWebLoadFinish bridge method. No tag
     * means an immediate reveal. A tag with shouldDismissLoading true also reveals at once. A tag
     * without it starts a timer: content "timeout=2000" waits 2000 ms, and any other content waits
     * DEFAULT_LOADING_TIMEOUT.
     */
    public void onLoadMainFrameFinish(PassportJsbWebView view,String url, boolean shouldDismissLoading ) {
        Logger.info(TAG, "=== onLoadMainFrameFinish === url: " + url + ", shouldDismiss: " + shouldDismissLoading);
        // Check the page for the close-loading meta tag
        view.evaluateJavascript(CHECK_LOADING_ADAPTATION_SCRIPT, result -> {
            try {

                Logger.info(TAG, "evaluateJavascript finish");

                // Removes the JSON quotes. A missing tag yields the word null, and an empty
                // attribute yields "". Both are treated as no tag.
                String content = result.replace("\"", "");

                Logger.info(TAG, "JavaScript result: " + result + ", parsed content: " + content);

                if (!"null".equals(content) && !TextUtils.isEmpty(content)) {
                    if(shouldDismissLoading){
                        Logger.info(TAG, "JavaScript: shouldDismissLoading=true -> calling realLoadFinish immediately");
                        // The timer is cancelled here too because realLoadFinish only cancels when
                        // the load is still unfinished.
                        cancelTimeout();
                        realLoadFinish(view);
                    } else {
                        int timeoutValue = parseTimeoutFromContent(content);
                        Logger.info(TAG, "JavaScript: parsed timeout=" + timeoutValue + " from content: " + content);
                        if (timeoutValue > 0) {
                            Logger.info(TAG, "JavaScript: setting up timeout handler for " + timeoutValue + "ms");
                            // setupLoadingTimeout replaces any earlier timer, so a later finish
                            // callback restarts the wait instead of adding a second timer.
                            setupLoadingTimeout(view, timeoutValue);
                        } else {
                            Logger.info(TAG, "JavaScript: Meta tag found but no timeout specified, using default timeout");
                            setupLoadingTimeout(view, DEFAULT_LOADING_TIMEOUT);
                        }
                    }
                } else {
                    Logger.info(TAG, "JavaScript: NO meta tag found -> calling realLoadFinish immediately");
                    realLoadFinish(view);
                }

            } catch (Exception e) {
                // This also catches the NumberFormatException rethrown by parseTimeoutFromContent.
                // For example, "timeout=abc" reveals the page immediately instead of waiting.
                Logger.error(TAG, "Error parsing loading adaptation result: " + result, e);
                realLoadFinish(view);
            }
        });
    }

    /**
     * Subresource failures are ignored. Only main-frame errors change the load state.
     */
    @Override
    public void onLoadResourceError(PassportJsbWebView view, WebResourceRequest webResourceRequest) {

    }
    @Override
    public void onReceiveUrlTitle(PassportJsbWebView view, String title) {

    }

    /**
     * Safe to call repeatedly. Once the field is null, later calls do nothing.
     */
    private void cancelTimeout() {
        if (mTimeoutRunnable != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
            Logger.info(TAG, "Loading timeout cancelled");
        }
    }

    // Timeout handling
    private Runnable mTimeoutRunnable;
    /**
     * Bound to the main looper so the timer's realLoadFinish runs on the UI thread that owns the
     * views.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper());


    /**
     * The single reveal point for each load, whichever source arrives first: the timer, a native
     * callback or the bridge method. Setting mUrlHasLoadFinish makes every later caller return
     * without effect until the next main-frame start.
     */
    private void realLoadFinish(PassportJsbWebView view){
        Logger.info(TAG, "realLoadFinish: mUrlHasLoadFinish=" + mUrlHasLoadFinish + ", mUrlHasLoadError=" + mUrlHasLoadError);
        if (mUrlHasLoadFinish) {
            return;
        }
        if (EdgeToEdgeHelper.isEdgeToEdgeSupported()) {
            // Asynchronous. Margins or CSS values are applied when the script result arrives,
            // after the view has been made visible below.
            checkPageAdaptation(view);
        }
        cancelTimeout();
        dismissFullScreenLoadingDialog();
        mUrlHasLoadFinish = true;

        if (mUrlHasLoadError) {
            setupPageLoadFailed();
        } else {
            setupPageLoadWebView();
        }

        Logger.info(TAG, "finish load has error ? " + mUrlHasLoadError);
    }

    /**
     * Keeps at most one pending timer, because the previous one is removed before the new one is
     * posted.
     */
    private void setupLoadingTimeout(PassportJsbWebView webView,int timeout) {
        // Cancel any existing timeout
        cancelTimeout();
        mTimeoutRunnable = new LoadingTimeoutRunnable(this, webView, timeout);
        mTimeoutHandler.postDelayed(mTimeoutRunnable, timeout);
        Logger.info(TAG, "Loading timeout set for " + timeout + "ms");
    }

    /**
     * Accepts only the exact "timeout=<int>" form. "timeout=2000" gives 2000, while "timeout" or
     * "a=b=c" give 0. "timeout=-5" gives -5, which the caller treats like 0 and replaces with the
     * default.
     */
    private int parseTimeoutFromContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }

        // for key-value pair: "timeout=2000"
        try {
            String[] parts = content.split("=");
            if (parts.length == 2 && "timeout".equals(parts[0])) {
                return Integer.parseInt(parts[1]);
            }
        } catch (NumberFormatException e) {
            Logger.error(TAG, "Error parsing timeout value from: " + content, e);
            // Rethrown, so the caller's catch reveals the page at once.
            throw e;
        }

        return 0;
    }

    public PassportJsbWebViewActivity() {
        mUrlHasLoadFinish = true;
        mUrlHasLoadError = false;

    }

    /**
     * The script returns the text true or false. Boolean.parseBoolean turns anything other than
     * true, ignoring case, into false, so a failed evaluation counts as not adapted.
     */
    private void checkPageAdaptation(WebView webView) {
        webView.evaluateJavascript(CHECK_ADAPTATION_SCRIPT, result -> {
            try {
                boolean isAdapted = Boolean.parseBoolean(result);
                Logger.info(TAG, "Page adaptation result: " + result + ", isAdapted: " + isAdapted);

                handleAdaptationResult(isAdapted, webView);
            } catch (Exception e) {
                Logger.error(TAG, "Error parsing adaptation result: " + result, e);
                handleAdaptationResult(false, webView);
            }
        });
    }

    /**
     * An adapted page lays out around the system bars itself, so native margins are cleared and
     * CSS variables are supplied. Any other page gets native margins instead.
     */
    private void handleAdaptationResult(boolean isAdapted, WebView webView) {
        if (isAdapted) {
            Logger.info(TAG, "Page is already adapted");
            resetNavigationBarAvoidance(webView);
            injectSafeAreaInsets(webView);
        } else {
            Logger.info(TAG, "Page needs adaptation");
            applyNavigationBarAvoidance(webView);
        }
    }

    /**
     * Runs only on API 29 and above. Older devices get no CSS variables.
     */
    private void injectSafeAreaInsets(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(webView);
            Insets systemBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
            Insets statusBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).toPlatformInsets();

            // Takes the larger of the combined bars-plus-cutout top and the status-bar top, so a
            // cutout taller than the status bar is still covered.
            int statusBarHeight = Math.max(systemBars.top, statusBars.top);
            // get navigation bar height
            int navigationBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            float density = getResources().getDisplayMetrics().density;

            // CSS px matches Android dp, so the pixel inset is divided by density. For example, 96
            // px at density 3.0 becomes 32.
            int statusBarHeightInDp = Math.round(statusBarHeight / density);
            int navigationBarHeightInDp = Math.round(navigationBarHeight / density);
            // set status bar inset to 0 if the page has an action bar
            if (isInFloatingWindowMode() || showActionBar() || mOnSetupGuide) {
                statusBarHeightInDp = 0;
            }
            Logger.info(TAG, "navigation bar dp: " + navigationBarHeightInDp + "; status bar dp: " + statusBarHeightInDp);

            // inject into webView top
            String justInjectJs = String.format(Locale.US,
                    "(function() {" +
                            "    const style = document.createElement('style');" +
                            "    style.textContent = `" +
                            "        :root {" +
                            "            --mi-safe-area-inset-top: %dpx;" +
                            "            --mi-safe-area-inset-bottom: %dpx;" +
                            "            --mi-safe-area-inset-left: 0px;" +
                            "            --mi-safe-area-inset-right: 0px;" +
                            "        }" +
                            "    `;" +
                            "    document.head.appendChild(style);" +
                            "})();",
                    statusBarHeightInDp,
                    navigationBarHeightInDp
            );

            // Each call appends a new style element. For equal selectors, CSS lets the last rule
            // win, so the newest values apply.
            webView.evaluateJavascript(justInjectJs, null);
        }
    }

    /**
     * Works in raw pixels, unlike the dp values injected into CSS. For example, a 110 px status
     * bar and a 130 px navigation bar give margins of 110 and 130.
     */
    private void applyNavigationBarAvoidance(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(webView);
            if (windowInsets != null) {
                Insets systemBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
                Insets statusBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars()).toPlatformInsets();
                Insets navigationBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars()).toPlatformInsets();

                // Use the larger of system bars and status bars for top avoidance,
                // and the larger of system bars and navigation bars for bottom avoidance
                int topInset = Math.max(systemBars.top, statusBars.top);
                int bottomInset = Math.max(systemBars.bottom, navigationBars.bottom);

                // Apply top margin for status bar avoidance
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                if (lp != null) {
                    boolean needUpdateLayout = false;

                    // Apply status bar avoidance (top inset)
                    // Skip when in floating window mode or show action bar, as they don't need status bar margin
                    if (!isInFloatingWindowMode() && !showActionBar() && !mOnSetupGuide && topInset > 0) {
                        lp.topMargin = topInset;
                        needUpdateLayout = true;
                        Logger.info(TAG, "Applied status bar avoidance: " + topInset + "px");
                    }

                    // Apply bottom margin for navigation bar avoidance
                    if (bottomInset > 0 && !NavigationBarUtils.isHidden(this)) {
                        lp.bottomMargin = bottomInset;
                        needUpdateLayout = true;
                        Logger.info(TAG, "Applied navigation bar avoidance: " + bottomInset + "px");
                    }

                    if (needUpdateLayout) {
                        // setLayoutParams triggers a new layout, so it is called only when a
                        // margin actually changed.
                        webView.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * Has no API-level check. Both margins go to 0 whenever the page declares itself adapted.
     */
    private void resetNavigationBarAvoidance(WebView webView) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        if (lp != null) {
            // Reset both status bar and navigation bar margins
            lp.topMargin = 0;
            lp.bottomMargin = 0;
            webView.setLayoutParams(lp);
        }
        Logger.info(TAG, "Reset navigation bar and status bar avoidance, margins cleared");
    }

    public static void start(Context context, String url) {
        // The intent builder chooses the component and extras. This method only starts it.
        Intent intent = PassportWebViewIntents.createWebViewIntentForUrl(context, url);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        Logger.info(TAG, "passportWebViewActivity finish");
        super.finish();
    }

    @Override
    public int getThemIdInSetupGuide() {
        return StyleIds.setup_guide_theme;
    }

    @Override
    protected boolean isOnSetupGuide() {
        // A missing setting reads as 0, which counts as setup guide. Only the value 1 means the
        // device is provisioned.
        return SettingsUtils.getGlobalInt(this,
                "device_provisioned", 0) != 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The access check runs before anything else. On failure onCreate returns before
        // mPageConfig is built.
        if (!new AccessChecker().check(this)) {
            finish();
            return;
        }
        setExtraPaddingApplyToContentEnable(false);
        // internalCreate may finish the activity early, but it builds mPageConfig first, so the
        // lifecycle-listener read below does not see null.
        internalCreate(savedInstanceState);
        setupWindowAdapter();

        PassportJsbWebPageLifecycleListener lifecycleListener = mPageConfig.lifecycleListener;
        // onPageEntered fires only on a fresh start. A recreation with saved state skips it, just
        // as onDestroy skips onPageExited for the matching teardown.
        if (lifecycleListener != null && savedInstanceState == null) {
            lifecycleListener.onPageEntered(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the view from the bundle it kept when its state was destroyed. This is the same
        // path as a normal create.
        if (mWebView != null && mWebView.isStateDestroyed()) {
            initWebViewAndLoadUrl(mWebView.getDestroyedStateBundle());
        }

    }

    private void initParams() {
        Intent intent = getIntent();
        mPageConfig = PassportParams.fromIntent(intent).build();
        // Cleared here because onNewIntent runs internalCreate again, and a new page must not
        // inherit a pending recreation mark.
        mActivityRequestRecreateFlag = false;
    }

    /**
     * Each gate (empty URL, disallowed caller or URL, low disk space) finishes the activity before
     * the layout is set. This ordering is why later code can assume the layout exists only when
     * these checks passed.
     */
    private void internalCreate(Bundle savedInstanceState) {
        initParams();
        if (TextUtils.isEmpty(mPageConfig.url)) {
            finish();
            return;
        }

        if (!hasPermission(mPageConfig.url)) {
            finish();
            return;
        }

        try {
            DiskSpaceUtils.checkDiskSpace(this);
        } catch (DiskSpaceUtils.NotEnoughSpaceException e) {
            finish();
            return;
        }

        setContentView(LayoutRes.passport_jsb_web_view_activity);
        showInitialActionBar();
        SNSSupportChecker.check(this);

        // A null bundle means a fresh load. A non-null bundle restores history instead.
        initWebViewAndLoadUrl(savedInstanceState);
    }

    /**
     * Installed on the window root so IME and system-bar insets arrive for the whole window. It
     * drives keyboard resizing and, without edge-to-edge support, the status-bar padding.
     */
    private void setupWindowAdapter() {
        View contentView = findViewById(android.R.id.content);
        View windowRootView = contentView.getRootView();

        mWindowInsetsListener = new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int currentKeyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                boolean isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

                // Handle keyboard visibility/height change
                if (isKeyboardVisible != mIsKeyboardVisible || currentKeyboardHeight != mLastKeyboardHeight) {
                    mLastKeyboardHeight = currentKeyboardHeight;

                    // Shown with a positive height means resize. Hidden after being visible means
                    // restore. Visible with height 0 only records the state.
                    if (isKeyboardVisible && currentKeyboardHeight > 0) {
                        // Keyboard is shown or height changed
                        onKeyboardShown(currentKeyboardHeight, insets);
                    } else if (!isKeyboardVisible && mIsKeyboardVisible) {
                        // Keyboard is hidden
                        onKeyboardHidden();
                    }

                    mIsKeyboardVisible = isKeyboardVisible;
                }

                if(!EdgeToEdgeHelper.isEdgeToEdgeSupported()){
                    // Handle top padding for status bar
                    int topPadding = insets.getSystemWindowInsetTop();
                    // Without edge-to-edge support, the root is padded by the status-bar height so
                    // content starts below it.
                    v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
                }
                // Passes the insets on to the default handling, so children still receive them.
                return ViewCompat.onApplyWindowInsets(v, insets);
            }
        };

        // onNewIntent calls this again. A view holds only one such listener, so the new one
        // replaces the old.
        ViewCompat.setOnApplyWindowInsetsListener(windowRootView, mWindowInsetsListener);
    }

    private void cleanupWindowAdapter() {
        if (mWindowInsetsListener != null) {
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                View windowRootView = contentView.getRootView();
                ViewCompat.setOnApplyWindowInsetsListener(windowRootView, null);
            }
            mWindowInsetsListener = null;
        }
    }

    /**
     * Sizes the view from the height saved at the first show, not from its current shrunken
     * height, so several height changes in one keyboard session do not compound.
     */
    private void onKeyboardShown(int keyboardHeight, WindowInsetsCompat insets) {
        if (mWebView == null) return;

        int webViewHeight = mWebView.getHeight();
        if (webViewHeight == 0) {
            // WebView not yet laid out, post to handle after layout
            mWebView.post(() -> onKeyboardShown(keyboardHeight, insets));
            return;
        }

        if (mOriginalWebViewHeight == 0) {
            // First time showing keyboard, save original height
            mOriginalWebViewHeight = webViewHeight;
            Logger.info(TAG, "Original WebView height: " + mOriginalWebViewHeight);
        }

        // Calculate adjusted keyboard height if system bars are present
        int adjustedKeyboardHeight = calculateAdjustedKeyboardHeight(keyboardHeight, insets);

        // Adjust WebView position to keep bottom visible
        ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
        // Example: original 2000 px, keyboard 900 px and navigation bar 120 px give an adjusted
        // 780 and a new height of 1220. A result of 100 or less leaves the height unchanged.
        int newHeight = mOriginalWebViewHeight - adjustedKeyboardHeight;
        if (newHeight > 100) { // Minimum height threshold
            lp.height = newHeight;
            mWebView.setLayoutParams(lp);
        }
    }

    /**
     * The navigation-bar height is subtracted from the IME inset. If that leaves 0 or less, the
     * full keyboard height is used. Example: keyboard 100 and bar 120 give -20, so 100 is
     * returned.
     */
    private int calculateAdjustedKeyboardHeight(int originalKeyboardHeight, WindowInsetsCompat insets) {
        // Get bottom insets of system bars and navigation bars
        int systemBarsBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        int bottomBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        boolean isNavigationBarMode = bottomBarHeight > 0;
        Logger.info(TAG, "System bars bottom: " + systemBarsBottom + ", Navigation bars bottom: " + bottomBarHeight
                + ", Is navigation bar mode: " + isNavigationBarMode);

        // If system bars are at bottom (navigation bars mode), subtract from keyboard height
        if (isNavigationBarMode) {
            int adjustedHeight = originalKeyboardHeight - bottomBarHeight;
            return adjustedHeight > 0 ? adjustedHeight : originalKeyboardHeight;
        }

        return originalKeyboardHeight;
    }

    private void onKeyboardHidden() {
        // Returns early when no height was saved, so a hide event without a prior resize changes
        // nothing.
        if (mWebView == null || mOriginalWebViewHeight == 0) return;

        // Restore WebView to original height
        ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
        lp.height = mOriginalWebViewHeight;
        mWebView.setLayoutParams(lp);
        // Cleared so the next keyboard show measures the view again.
        mOriginalWebViewHeight = 0;
        mLastKeyboardHeight = 0;
    }

    /**
     * Reset keyboard adaptation state, used when configuration changes
     * In case user rotates screen during keyboard state
     */
    private void resetKeyboardAdaptationState() {
        if (mWebView == null) return;
        ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
        if (lp != null) {
            // MATCH_PARENT is used instead of the saved height because that height belongs to the
            // previous configuration.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mWebView.setLayoutParams(lp);
        }

        // Reset state variables
        mOriginalWebViewHeight = 0;
        mLastKeyboardHeight = 0;
        mIsKeyboardVisible = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reset keyboard state when configuration changes (e.g., screen rotation)
        // Because screen rotation will disrupt original WebView height recording
        resetKeyboardAdaptationState();
    }
    /**
     * Sets the bar shown while the page loads. setupPageLoadWebView or setupPageLoadFailed replace
     * it once the load ends.
     */
    private void showInitialActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }

        if (mOnSetupGuide) {
            showWebActionBar(actionBar);
        } else {
            showNoneActionBar(actionBar);
        }
    }

    /**
     * Order matters here. Interceptors, bridge methods, the load listener and the file chooser are
     * all attached before any URL is loaded, so the first navigation already passes through them.
     * The two FIDO2 methods are registered before the collected list.
     */
    private void initWebViewAndLoadUrl(Bundle savedInstanceState) {
        if (mWebView != null) {
            mWebView.destroy();
        }

        mWebView = new PassportJsbWebView(this);
        // Stays invisible until realLoadFinish calls setupPageLoadWebView.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setFloatingWindowMode(isInFloatingWindowMode());
        int radius = getResources().getDimensionPixelSize(DimenIds.web_view_corner_radius);
        mWebView.setRadius(radius);
        setViewSmoothCornerDisable(mWebView);

        ViewGroup webViewContainer = findViewById(IdRes.web_view_container);
        webViewContainer.addView(mWebView);

        for (UrlInterceptor urlInterceptor : collectUrlInterceptors(mPageConfig)) {
            mWebView.addUrlInterceptor(urlInterceptor);
        }
        mWebView.addJsbMethod(new Fido2AuthJsMethod());
        mWebView.addJsbMethod(new IsFido2RegisteredJsMethod());

        for (PassportJsbMethod method : collectJsbMethods(mPageConfig)) {
            mWebView.addJsbMethod(method);
        }

        mWebView.setUrlLoadListener(this);
        mWebFileTransfer = WebFileChooserHelper.attach(mWebView, PassportJsbWebViewActivity.this,
                FILE_CHOOSER_REQUEST_CODE);

        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);

            // A restored state may hold no page, for example when the activity was saved before
            // anything loaded. In that case the load starts fresh.
            if (TextUtils.isEmpty(mWebView.getUrl())) {
                Logger.info(TAG, "recreate no load ever and reload");
                loadWebUrl();
            }
        } else {
            loadWebUrl();
        }

        // Applied after loading starts. The setting comes from the cache config's clear-cache
        // flag.
        boolean useCache = !SettingsAccess.getCacheConfig().getClearCache();
        mWebView.setCacheEnabled(useCache);
    }

    /**
     * Offline means the failure view is shown right away. Otherwise the failure view is hidden and
     * the loading dialog shown, and then the load is skipped if one is still running. The target
     * is the view's current URL, so a retry reloads the page that failed, or the configured URL
     * with _locale added.
     */
    private void loadWebUrl() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(StringIds.network_unavailable);
            setupPageLoadFailed();
            return;
        }

        findViewById(IdRes.load_failed_view).setVisibility(View.INVISIBLE);
        showFullScreenLoadingDialog();

        // Prevents overlapping loads. A retry tapped during a pending load only shows the dialog,
        // and that load's finish will dismiss it.
        if(!mUrlHasLoadFinish){
            Logger.info(TAG, "has not load finish, skip");
            return;
        }

        String mTargetUrl = mWebView.getUrl();
        if (TextUtils.isEmpty(mTargetUrl)) {
            String targetUrl = appendCommonParams(mPageConfig.url);
            mTargetUrl = targetUrl;
        }

        ExtraInfoMap extraInfo = new ExtraInfoMap().append("uLocale", Locale.getDefault().toString());
        AppInfo.recordUrl(mTargetUrl, extraInfo);

        // Prepare tasks are collected again on every load, so cookie and header tasks read the
        // current config and user agent.
        mWebView.loadUrlWithTasks(mTargetUrl, collectUrlLoadPrepareTasks(mPageConfig));
    }


    /**
     * Shows the failure state: the web view is hidden, the failure view shown, and the action bar
     * set to the failure title.
     */
    private void setupPageLoadFailed() {
        Logger.info(TAG, "setup page load failed");
        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
        }

        findViewById(IdRes.load_failed_view).setVisibility(View.VISIBLE);

        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }

        showPageLoadFailedActionBar(actionBar);
    }

    /**
     * Picks the bar from the request options. Null options or style "none" give the web bar during
     * setup guide and no bar otherwise. "web" gives the web bar and "native" the native bar. Any
     * other style leaves the bar as it was.
     */
    private void setupPageLoadWebView() {
        Logger.info(TAG, "setup page load webview");
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }

        findViewById(IdRes.load_failed_view).setVisibility(View.INVISIBLE);

        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }
        PassportParams.RequestOptionsParams options = mPageConfig.requestOptions;
        if (options == null) {
            if (isOnSetupGuide()) {
                showWebActionBar(actionBar);
            } else {
                showNoneActionBar(actionBar);
            }
            return;
        }

        if ("none".equals(options.style)) {
            if (isOnSetupGuide()) {
                showWebActionBar(actionBar);
            } else {
                showNoneActionBar(actionBar);
            }
        } else if ("web".equals(mPageConfig.requestOptions.style)) {
            showWebActionBar(actionBar);
        } else if ("native".equals(mPageConfig.requestOptions.style)) {
            showNativeActionBar(actionBar);
        }
    }

    /**
     * A collapsed, non-resizable bar with a title, a close button that finishes the activity, and
     * a back button. The back button either hands the back action to the page or uses the normal
     * back handling.
     */
    private void showWebActionBar(ActionBar actionBar) {
        actionBar.show();
        actionBar.setExpandState(0); // collapse state

        PassportParams.RequestOptionsParams options = mPageConfig.requestOptions;
        // Falls back to the default title when there are no options or the title is empty.
        if (options == null || TextUtils.isEmpty(options.title)) {
            actionBar.setTitle(getString(StringIds.default_web_title));
        } else {
            actionBar.setTitle(mPageConfig.requestOptions.title);
        }

        actionBar.setResizable(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(8);
        final ImageView imageCloseView = new ImageView(this);
        final boolean isDark = DarkModeUtils.isDarkMode(this);
        // Each icon matches the current dark-mode state, read once when the bar is built.
        imageCloseView.setImageResource(isDark ? DrawableIds.close_dark : DrawableIds.close_light);
        imageCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageCloseView.setContentDescription(getString(IntegerIds.close));
        actionBar.setEndView(imageCloseView);

        final ImageView backView = new ImageView(this);
        backView.setImageResource(isDark ? DrawableIds.back_dark : DrawableIds.back_light);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages whose URL carries _customBackAction handle back themselves.
                if (isShouldHandleBackByFrontend()) {
                    handleBackButtonClick();
                } else {
                    onBackPressed();
                }
            }
        });
        backView.setContentDescription(getString(StringIds.back));
        actionBar.setStartView(backView);
    }

    private void showPageLoadFailedActionBar(ActionBar actionBar) {
        actionBar.show();
        actionBar.setExpandState(0);
        actionBar.setTitle(StringIds.page_load_failed);
        actionBar.setResizable(false);
    }

    /**
     * An expanded bar with a title only. It sets no start or end views.
     */
    private void showNativeActionBar(ActionBar actionBar) {
        actionBar.show();
        actionBar.setExpandState(1); // expand state
        PassportParams.RequestOptionsParams options = mPageConfig.requestOptions;
        if (options != null && !TextUtils.isEmpty(options.title)) {
            // has title
            actionBar.setTitle(mPageConfig.requestOptions.title);
        } else {
            // no title
            actionBar.setTitle(getString(StringIds.default_web_title));
        }
    }

    private void showNoneActionBar(ActionBar actionBar) {
        actionBar.hide();
    }

    /**
     * True only when request options exist and their style is not "none". The inset code uses it
     * to drop the top inset.
     */
    private boolean showActionBar() {
        return mPageConfig.requestOptions != null && !"none".equals(mPageConfig.requestOptions.style);
    }
    /**
     * Caller-supplied methods come first, then the built-in ones, and the webview receives them in
     * this order.
     */
    protected List<PassportJsbMethod> collectJsbMethods(PassportParams params) {
        List<PassportJsbMethod> list = new ArrayList<>();
        PassportParams.ExtraParams extraParams = params.extraParams;
        if (extraParams != null) {
            ParcelablePassportJsbMethod[] methods = extraParams.jsbMethods;
            if (methods != null) {
                for (ParcelablePassportJsbMethod method : methods) {
                    list.add(method);
                }
            }
        }

        list.add(new SkipProvisionMethod(PassportJsbWebViewActivity.this));
        list.add(new BasicJsbMethod());
        list.add(new RemoveAccountMethod());
        list.add(new InviteMemberMethod(PassportJsbWebViewActivity.this));
        list.add(new NearFieldSupportMethod());
        // Lets the page end its own loading state. With shouldDismissLoading true and the meta tag
        // present, the page is revealed at once. With false, the timeout starts again.
        list.add(new PassportJsbMethod() {
            @Override
            public String getName() {
                return "notifyWebLoadFinish";
            }

            @Override
            public PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject jsonObject) {
                Logger.info("PassportJsbMethod", "invoke notifyWebLoadFinish：" + jsonObject.optBoolean("shouldDismissLoading",false));
                // Uses the activity's current view and URL, not the webView argument.
                onLoadMainFrameFinish(mWebView, mWebView.getUrl(), jsonObject.optBoolean("shouldDismissLoading",false));
                return new PassportJsbMethodResult(true);
                }
            });
        return list;
    }

    /**
     * Caller interceptors come first, then cookie login, deeplink and redirect control. Redirect
     * targets are checked by isUrlValid.
     */
    protected List<UrlInterceptor> collectUrlInterceptors(PassportParams params) {
        List<UrlInterceptor> list = new ArrayList<>();
        PassportParams.ExtraParams extraParams = params.extraParams;
        if (extraParams != null) {
            UrlInterceptor[] interceptors = extraParams.urlInterceptors;
            if (interceptors != null) {
                for (UrlInterceptor interceptor : interceptors) {
                    list.add(interceptor);
                }
            }
        }

        list.add(new CookieLoginUrlInterceptor(PassportJsbWebViewActivity.this, mPageConfig.defaultParams));
        list.add(new DeeplinkUrlInterceptor());
        list.add(new RedirectControlInterceptor(new RedirectControlInterceptor.UrlValidator() {
            @Override
            public boolean isUrlValid(String url) {
                return PassportJsbWebViewActivity.this.isUrlValid(url);
            }
        }));

        return list;
    }

    /**
     * Tasks run in the order added. Caller tasks come first, then cookie removal, device params,
     * auto-login and the activator-token header, then any separate internal tasks, and the default
     * account params come last.
     */
    protected List<UrlLoadPrepareTask> collectUrlLoadPrepareTasks(PassportParams params) {
        List<UrlLoadPrepareTask> list = new ArrayList<>();
        PassportParams.ExtraParams extraParams = params.extraParams;
        if (extraParams != null) {
            UrlLoadPrepareTask[] extraTasks = extraParams.urlLoadPrepareTasks;
            if (extraTasks != null) {
                for (UrlLoadPrepareTask task : extraTasks) {
                    list.add(task);
                }
            }
        }

        if (mPageConfig.removeAllCookies) {
            list.add(new RemoveAllCookiesULPT());
        }

        if (mPageConfig.cookieParams != null) {
            if (mPageConfig.cookieParams.fillDeviceParams) {
                list.add(new CookieFillAccountDeviceParamsULPT(mWebView.getSettings().getUserAgentString()));
            }
            if (!TextUtils.isEmpty(mPageConfig.cookieParams.autoLoginUrl)) {
                list.add(new CookieFillAutoLoginULPT(mPageConfig.cookieParams.autoLoginUrl,
                        mPageConfig.cookieParams.autoLoginOptions));
            }
        }

        if (mPageConfig.headerParams != null && mPageConfig.headerParams.fillActivatorToken) {
            list.add(new HeaderFillActivatorTokenULPT());
        }

        PassportParams.ExtraParams internalParams = mPageConfig.extraParams;
        // internalParams is mPageConfig.extraParams. loadWebUrl passes mPageConfig itself, so this
        // block adds nothing there and only acts when a different params object is passed.
        if (internalParams != null && internalParams != extraParams) {
            UrlLoadPrepareTask[] internalTasks = internalParams.urlLoadPrepareTasks;
            if (internalTasks != null) {
                for (UrlLoadPrepareTask task : internalTasks) {
                    list.add(task);
                }
            }
        }

        // Added last, after any cookie removal, so these default cookies are set after removal has
        // run.
        list.add(new CookieFillAccountDefaultParamsULPT(mPageConfig.defaultParams));
        return list;

    }

    /**
     * Copies the live URL when there is one and otherwise the configured URL, then shows a toast.
     */
    public void onCopyClicked(View view) {
        String urlToCopy;
        if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
            urlToCopy = mWebView.getUrl();
        } else {
            urlToCopy = mPageConfig.url;
        }
        ClipboardUtil.copyToClipboard(this, null, urlToCopy, false);
        ToastUtils.showToast(StringIds.copied_to_clipboard);
    }

    private String appendCommonParams(String url) {
        Map params = new HashMap();
        Locale currentLocale = Locale.getDefault();
        // Adds _locale in the LocaleUtils format of the current default locale.
        params.put("_locale", LocaleUtils.getLocaleString(currentLocale));
        return UriUtil.appendQueryParams(url, params);
    }

    public void onRetryClicked(View view) {
        // Goes through the same network check and load guard as the first load.
        loadWebUrl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
        // Marked before super so onDestroy, which follows save during recreation, skips
        // onPageExited.
        mActivityRequestRecreateFlag = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the chooser is left to match the request code.
        mWebFileTransfer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the view's history first and finishes only when there is nothing left
        // to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Logger.info(TAG, "passportJsbWebViewActivity Finish");
            finish();
        }
    }

    /**
     * True only when the current URL has a non-empty _customBackAction query parameter. A missing
     * view, an empty URL or a parse error all give false.
     */
    private boolean isShouldHandleBackByFrontend() {
        if (mWebView == null) {
            return false;
        }

        String url = mWebView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // 使用 Uri 解析 URL
        try {
            Uri uri = Uri.parse(url);
            String customBackAction = uri.getQueryParameter("_customBackAction");
            boolean result = !TextUtils.isEmpty(customBackAction);
            Logger.info(TAG, "isSkipWebView: url=" + url + ", result=" + result);
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "Failed to parse URL for isSkipWebView", e);
            return false;
        }
    }

    /**
     * Shows the loading dialog, posts a 5-second fallback and sends the customBackAction callback
     * to the page. If the fallback fires, it clears itself and runs onBackPressed, unless the
     * activity is finishing or destroyed.
     */
    private void handleBackButtonClick() {
        // 防止重复点击
        if (mBackButtonTimeoutRunnable != null) {
            Logger.info(TAG, "Back button already clicked, ignoring duplicate click");
            return;
        }

        showFullScreenLoadingDialog();

        // 设置5秒超时的 Runnable
        mBackButtonTimeoutRunnable = () -> {
            mBackButtonTimeoutRunnable = null;
            // 如果 Activity 已经被销毁，不执行任何操作
            if (isFinishing() || isDestroyed()) {
                return;
            }

            Logger.info(TAG, "Frontend did not handle back event within " + TIMEOUT_MILLIS + "ms, execute native back");
            onBackPressed();
        };

        // 延迟 TIMEOUT_MILLIS 执行
        mWebView.postDelayed(mBackButtonTimeoutRunnable, TIMEOUT_MILLIS);

        // 调用前端方法
        Logger.info(TAG, "Calling frontend method: customBackAction");
        JsbCallbackUtil.sendCallback(mWebView, "customBackAction", null);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A null bundle makes internalCreate rebuild the config and the view and load the new URL
        // from scratch.
        internalCreate(null);

        // Installed again because onNewIntent bypasses onCreate, and this replaces the previous
        // root listener.
        setupWindowAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onPageShown here pairs with onPageHidden in onStop.
        PassportJsbWebPageLifecycleListener lifecycleListener = mPageConfig.lifecycleListener;
        if (lifecycleListener != null) {
            lifecycleListener.onPageShown(this);
        }

        // Registered only while started, and removed in onStop.
        AccountManagerHelper.get(this).addOnAccountsUpdatedListener(this, null, false);
    }

    @Override
    protected void onStop() {
        AccountManagerHelper.get(this).removeOnAccountsUpdatedListener(this);

        PassportJsbWebPageLifecycleListener lifecycleListener = mPageConfig.lifecycleListener;
        if (lifecycleListener != null) {
            lifecycleListener.onPageHidden(this);
        }

        super.onStop();
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Any account change starts a user-data query, but only while an account is present.
        if (AccountManagerHelper.get(this).getXiaomiAccount() != null) {
            XiaomiAccountTaskService.startQueryUserData(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clean up window insets listener
        cleanupWindowAdapter();

        // Clean up WebView reference to prevent memory leak
        cancelTimeout();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        PassportJsbWebPageLifecycleListener lifecycleListener =
                mPageConfig != null ? mPageConfig.lifecycleListener : null;
        if (lifecycleListener != null) {
            // 由于此方式下Activity调用链为onSaveInstanceState()->onStop()->onDestroy()，
            // 要排除这种情况才能判断Activity真正被销毁
            if (!mActivityRequestRecreateFlag) {
                lifecycleListener.onPageExited(this);
            }
        }
        super.onDestroy();
    }

    /**
     * Turns off smooth corners through reflection, only when the system property enables them.
     * Failures are logged and ignored.
     */
    private static void setViewSmoothCornerDisable(View view) {
        if (!IS_SUPPORT_SMOOTH_CORNER) {
            return;
        }
        try {
            ReflectionUtils.invokeMethod(View.class, view, "setSmoothCornerEnabled",
                    new Class[]{boolean.class}, new Object[]{false});
        } catch (Exception e) {
            Logger.info(TAG, "setViewSmoothCornerEnable fail " + e);
        }
    }

    /**
     * Used by the redirect interceptor. It needs a parseable URI, and it also needs https unless
     * the environment allows http.
     */
    private boolean isUrlValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            URI uri = new URI(url);

            if (!PassportEnvironment.isHttpAllowed(PassportJsbWebViewActivity.this)) {
                String scheme = uri.getScheme();
                if (!"https".equalsIgnoreCase(scheme)) {
                    Logger.info(TAG, "http is not permitted here, use https instead: " + url);
                    return false;
                }
            }

            return true;
        } catch (URISyntaxException e) {
            Logger.error(TAG, "URL format error: " + url, e);
            return false;
        }
    }

    private boolean hasPermission(String url) {

        String packageName = CallerPackageResolver.getPackageNameFallback(this);
        if (!TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, getPackageName())) {
            Logger.info(TAG, "self call, pass any url");
            return true;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? null : uri.getHost().toLowerCase();
        String protocol = uri.getScheme() == null ? null : uri.getScheme().toLowerCase();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(protocol)) {
            Logger.info(TAG, "not valid url, forbid " + uri);
            return false;
        }

        if ("https".equalsIgnoreCase(protocol)) {
            // https is always allowed
        } else if (!DebugUtils.isDebuggable(this)) {
            Logger.info(TAG, "only allow https when not debuggable");
            return false;
        } else if ("http".equalsIgnoreCase(protocol)) {
            Logger.info(TAG, "allow http when debuggable");
        } else {
            Logger.info(TAG, "not allow non-http(s) when debuggable");
            return false;
        }

        if (!host.endsWith(".mi.com")
                && !host.endsWith(".xiaomi.com")) {
            Logger.info(TAG, "not xiaomi domain, forbid other app start " + getCallingPackage());
            return false;
        }

        Logger.info(TAG, "xiaomi domain, allowed any app start");

        return true;
    }

    /**
     * Prefix match against the view's current URL. Off the main thread the read is posted to the
     * main thread, and the caller waits up to one second.
     */
    public boolean isUrlMatchCurrent(String url) {
        boolean urlExistFlag = mWebView != null && !TextUtils.isEmpty(url);
        if (!urlExistFlag) {
            return false;
        }

        // On the main thread read the url directly; otherwise post to the main thread and wait
        if (Looper.myLooper() == Looper.getMainLooper()) {
            String currentUrl = mWebView.getUrl();
            return !TextUtils.isEmpty(currentUrl) && currentUrl.startsWith(url);
        } else {
            // An array gives the lambda somewhere to write its result.
            final boolean[] tempResult = new boolean[]{false};
            final CountDownLatch latch = new CountDownLatch(1);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    String currentUrl = mWebView != null ? mWebView.getUrl() : null;
                    Logger.info(TAG, "currentUrl:" + currentUrl + " ,url:" + url);
                    tempResult[0] = !TextUtils.isEmpty(currentUrl) && currentUrl.startsWith(url);
                } finally {
                    latch.countDown();  // Finally to ensure countDown() always called
                }
            });

            try {
                // The await result is not checked. If the main thread does not answer within one
                // second, the default false is returned.
                latch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                Logger.error(TAG, "wait result err", ie);
            }
            return tempResult[0];
        }
    }
}
