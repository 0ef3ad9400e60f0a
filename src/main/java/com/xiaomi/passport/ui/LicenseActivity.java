/*
 * Works out which license document to show and sends the user to it, then finishes itself on every
 * path. The document type comes from the path of a deep-link URI or, when there is no URI, from an
 * int extra. Privacy-policy and user-agreement URLs are built by getUrl, which adds region,
 * build-type and locale query parameters through getRequestUrl. A custom license takes its URL
 * from the caller. Only https URLs are opened: hosts that match an allowed domain suffix open in
 * the in-app web view unless the process runs as the system UID, and all others are handed to
 * ACTION_VIEW.
 */
package com.xiaomi.passport.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;

import account.cloud.BuildInfo;
import account.cloud.DiskSpaceUtils;
import account.cloud.PassportWebViewIntents;
import account.cloud.SystemPropertiesUtils;

import common.AccessChecker;
import app.util.LocaleUtils;
import common.Logger;

import j8.PassportParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import privacy.PrivacyPolicyHelper;

public class LicenseActivity extends com.xiaomi.account.ui.BaseActivity {

    private static final String TAG = "LicenseActivity";

    /**
     * PRIVACY_POLICY and USER_AGREEMENT are also indexes into TITLE. CUSTOM_LICENSE is one past
     * TITLE's end, so isValidLicenseType has to accept it separately.
     */
    public static final int PRIVACY_POLICY = 0;

    public static final int USER_AGREEMENT = 1;

    private static final int CUSTOM_LICENSE = 2;

    /**
     * key for custom license url
     */
    public static final String KEY_LICENSE_URL = "license_url";

    /**
     * key for custom license title.
     */
    public static final String KEY_LICENSE_TITLE = "license_title";

    private static final int[] TITLE = {
            StringIds.privacy_policy,
            StringIds.user_agreement,
    };

    /**
     * onCreate matches only the URI path against these path constants and does not check the
     * scheme or host.
     */
    private static final String SCHEMA_LICENSE = "xmaccount://";
    private static final String HOST_LICENSE = "license.account.vendor.example";
    private static final String PATH_PRIVACY_POLICY = "/privacy_policy";
    private static final String PATH_USER_AGREEMENT = "/user_agreement";
    private static final String PATH_CUSTOM = "/custom";

    private static final String URL_MI_USER_AGREEMENT =
            "https://account.vendor.example/about/protocol/agreement";

    private static final int DIALOG_HOST_UNREACHABLE = 1;

    public static String getDeepLinkMiPrivacyPolicy() {
        return SCHEMA_LICENSE + HOST_LICENSE + PATH_PRIVACY_POLICY;
    }

    public static String getUrlMiPrivacyPolicy(Context context) {
        return getUrl(context, PRIVACY_POLICY);
    }

    public static String getDeepLinkMiUserAgreement() {
        return SCHEMA_LICENSE + HOST_LICENSE + PATH_USER_AGREEMENT;
    }

    public static String getUrlMiUserAgreement(Context context) {
        return getUrl(context, USER_AGREEMENT);
    }

    private static final String CN = "cn";
    private static final String EN = "en";

    /**
     * Each suffix starts with a dot, so only subdomains match. A host equal to a suffix without
     * its leading dot is rejected by isAccountComDomain.
     */
    private static final Set<String> ALLOWED_DOMAINS;
    static {
        ALLOWED_DOMAINS = new HashSet<>(Arrays.asList(".vendor.example", ".vendor-net.example", ".vendor-shop.example"));
    }

    private int mLicenseType;
    private String mTitle;

    /**
     * Starts the query with "?" unless the prefix already contains one, and otherwise joins with
     * "&". Entries with a null key or value are skipped, and values are appended without URL
     * encoding. For example, prefix "p" with only region=cn gives "p?region=cn". Parameter order
     * follows the map's iteration, which a HashMap does not fix.
     */
    private static String getRequestUrl(String prefix, Map<String, String> requestParams) {
        StringBuilder requestUrl = new StringBuilder(prefix);
        boolean paramEmpty = prefix.indexOf('?') < 0;
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            final String k = entry.getKey();
            final String v = entry.getValue();

            if (k != null && v != null) {
                if (paramEmpty) {
                    requestUrl.append("?");
                    paramEmpty = false;
                } else {
                    requestUrl.append("&");
                }
                requestUrl.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return requestUrl.toString();
    }

    /**
     * The region falls back to "default" when the system property is unset, and the international
     * flag is the string "true" or "false". Any type other than USER_AGREEMENT, including
     * CUSTOM_LICENSE, gets the privacy-policy prefix.
     */
    private static String getUrl(Context context, int licenseType) {
        String region = SystemPropertiesUtils.getProperty("ro.miui.region","default");
        String isInternational = BuildInfo.isInternationalBuild ? "true" : "false";
        String locale = LocaleUtils.getLocaleString(Locale.getDefault());

        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("region", region);
        requestParams.put("isInternational", isInternational);
        requestParams.put("_locale", locale);

        String prefix;
        if (licenseType == USER_AGREEMENT) {
            prefix = URL_MI_USER_AGREEMENT;
        } else {
            prefix = PrivacyPolicyHelper.getPrivacyUrl();
        }
        return getRequestUrl(prefix, requestParams);
    }

    /**
     * The package is set to the caller's own package, and the URL travels as an extra that
     * onCreate reads in its no-URI branch.
     */
    public static Intent newCustomLicenseInstance(Context context, String url) {
        Intent i = new Intent("com.xiaomi.account.action.VIEW_LICENSE");
        i.putExtra("license_type", CUSTOM_LICENSE);
        i.putExtra(KEY_LICENSE_URL, url);
        i.setPackage(context.getPackageName());
        return i;
    }

    /**
     * Rejects an empty URL or one without a host, and then accepts only a host ending in one of
     * ALLOWED_DOMAINS.
     */
    private boolean isAccountComDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        for (String domain : ALLOWED_DOMAINS) {
            if (host.endsWith(domain)) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidLicenseType(int type) {
        // True only for 0, 1 and 2.
        return 0 <= type && type < TITLE.length || type == CUSTOM_LICENSE;
    }

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the access check and the disk-space check run before the intent is read, and either
        // failure finishes the activity at once.
        AccessChecker checker = new AccessChecker();
        if (!checker.check(this)) {
            finish();
            return;
        }
        try {
            DiskSpaceUtils.checkDiskSpace(this);
        } catch (DiskSpaceUtils.NotEnoughSpaceException e) {
            Logger.w(TAG, e.getMessage());
            finish();
            return;
        }

        boolean needFinish = false;

        final Intent intent = getIntent();
        final Uri intentUri = intent.getData();
        if (intentUri != null) {
            // Launched from outer.
            final String path = intentUri.getPath();
            switch (path) {
                case PATH_PRIVACY_POLICY:
                    mLicenseType = PRIVACY_POLICY;
                    mUrl = getUrl(this, PRIVACY_POLICY);
                    mTitle = getString(TITLE[mLicenseType]);
                    break;
                case PATH_USER_AGREEMENT:
                    mLicenseType = USER_AGREEMENT;
                    mUrl = getUrl(this, USER_AGREEMENT);
                    mTitle = getString(TITLE[mLicenseType]);
                    break;
                case PATH_CUSTOM:
                    mLicenseType = CUSTOM_LICENSE;
                    // Query parameters are URL-decoded as UTF-8, and the title falls back to the
                    // user-agreement string when its parameter is empty or absent.
                    try {
                        mUrl = URLDecoder.decode(
                                intentUri.getQueryParameter(KEY_LICENSE_URL), "UTF-8");
                        if (TextUtils.isEmpty(intentUri.getQueryParameter(KEY_LICENSE_TITLE))) {
                            mTitle = getString(StringIds.user_agreement);
                        } else {
                            mTitle = URLDecoder.decode(
                                    intentUri.getQueryParameter(KEY_LICENSE_TITLE), "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this branch is
                        // not expected to run.
                        throw new IllegalStateException("should never happen", e);
                    }
                    break;
                default:
                    Logger.w(TAG, "error uri " + intentUri);
                    needFinish = true;
                    break;
            }
        } else {
            // Launched from inner or other application's component.
            mLicenseType = intent.getIntExtra("license_type", -1);
            if (mLicenseType == CUSTOM_LICENSE) {
                mUrl = intent.getStringExtra(KEY_LICENSE_URL);
                mTitle = getString(StringIds.user_agreement);
            } else if (0 <= mLicenseType && mLicenseType < TITLE.length) {
                mTitle = getString(TITLE[mLicenseType]);
                mUrl = getUrl(this, mLicenseType);
            } else {
                Logger.w(TAG, "mLicenseType OutOfBounds: " + mLicenseType);
                needFinish = true;
            }
        }

        // Catches cases the branches above let through, such as a custom license whose URL is
        // missing or empty.
        if (!isValidLicenseType(mLicenseType) || TextUtils.isEmpty(mUrl)) {
            needFinish = true;
        }

        if (needFinish) {
            finish();
        } else {
            final Uri mUriUrl = Uri.parse(mUrl);
            // The scheme is compared case-insensitively, so "HTTPS" is accepted, while "http" or a
            // missing scheme finishes the activity.
            if (!"https".equalsIgnoreCase(mUriUrl.getScheme())) {
                Logger.w(TAG, "invalid url, finish, " + mUrl);
                finish();
                return;
            }
            // The web-view request option is "native" during the setup guide and "none" otherwise,
            // and it carries the resolved title. The ACTION_VIEW fallback clears the task above
            // the target and starts in a new task.
            if (Process.myUid() != Process.SYSTEM_UID && isAccountComDomain(mUrl)) {
                PassportParams passportParams = new PassportParams.PassportParamsBuilder()
                        .setUrl(mUrl)
                        .setRequestOptions(PassportParams.RequestOptionsParams.create(isOnSetupGuide() ? "native" : "none", mTitle))
                        .build();
                startActivity(PassportWebViewIntents.createWebViewIntent(this, passportParams));
                finish();
            } else {
                Intent visitUrlIntent = new Intent(Intent.ACTION_VIEW);
                visitUrlIntent.setData(Uri.parse(mUrl));
                visitUrlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                visitUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(visitUrlIntent);
                finish();
            }
        }
    }
}
