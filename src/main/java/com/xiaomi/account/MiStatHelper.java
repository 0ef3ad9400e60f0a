/*
 * Sets up the statistics SDK and adapts it to the account SDK's stat interface. The caller is
 * expected to check shouldUploadMiuiStatData, which requires the user-experience program to be on
 * and either CTA consent or a signed-in Xiaomi account. registerMiuiStat initializes the SDK once
 * per process. setDataUploadingEnabled does nothing until that has happened.
 * getAccountStatInterface hands out one cached adapter that forwards HTTP, count and page events
 * to the SDK.
 */
package com.xiaomi.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.utils.GlobalCTAController;
import com.xiaomi.account.utils.SysHelper;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.mistatistic.sdk.CustomSettings;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;
import com.xiaomi.passport.utils.AccountHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MiStatHelper {

    /**
     * Shared by registerMiuiStat and setDataUploadingEnabled so the SDK is initialized once and is
     * not configured before initialization.
     */
    private static AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    static boolean shouldUploadMiuiStatData(Context context) {
        return SysHelper.isUserExperienceProgramEnabled(context)
                && (GlobalCTAController.hasAgreedWithCTADeclaration(context) || AccountHelper.getXiaomiAccount(context) != null);
    }

    static void registerMiuiStat(Context context) {
        if (mIsInitialized.compareAndSet(false, true)) {
            MiStatInterface.initialize(
                    context, "YOUR_APP_ID", "YOUR_APP_KEY", "miui");
            // Sets the SDK's upload policy; the meaning of these argument values is defined by the
            // SDK.
            MiStatInterface.setUploadPolicy(1, 0L);

            // Automatic URL recording and its filter are turned on only outside international
            // builds.
            if (!miui.os.Build.IS_INTERNATIONAL_BUILD) {
                URLStatsRecorder.enableAutoRecord();

                URLStatsRecorder.setEventFilter(new HttpEventFilter() {
                    @Override
                    public HttpEvent onEvent(HttpEvent event) {
                        // Each recorded URL is passed through dropUnusedUrlParams; an empty result
                        // makes the filter return null, which drops the event rather than
                        // recording a blank URL.
                        String urlWithParam = event.getUrl();
                        String url = AccountStatInterface.dropUnusedUrlParams(urlWithParam);
                        if (!TextUtils.isEmpty(url)) {
                            event.setUrl(url);
                        } else {
                            event = null;
                        }

                        return event;
                    }
                });
            }
        }
    }

    public static void setDataUploadingEnabled(boolean enabled) {
        if (mIsInitialized.get()) {
            CustomSettings.setDataUploadingEnabled(enabled);
        }
    }

    private static AccountStatInterface sAccountStatInterface;
    /**
     * Created lazily on the first call and then reused.
     */
    public static AccountStatInterface getAccountStatInterface() {
        if (sAccountStatInterface == null) {
            sAccountStatInterface = new AccountStatInterface() {

                @Override
                public void statHttpEvent(String uri, long timeCost) {
                    URLStatsRecorder.addHttpEvent(new HttpEvent(uri, timeCost));
                }

                @Override
                public void statHttpEvent(String uri, Exception e) {
                    // A null exception records nothing; otherwise only the exception's simple
                    // class name is stored with the URI.
                    if (e != null) {
                        URLStatsRecorder.addHttpEvent(new HttpEvent(uri, e.getClass().getSimpleName()));
                    }
                }

                @Override
                public void statCountEvent(String category, String event) {
                    statCountEvent(category, event, null);
                }

                @Override
                public void statCountEvent(String category, String event, Map<String, String> params) {
                    // A caller-supplied map is changed in place, since the is_international entry
                    // is put into it before recording.
                    if (params == null) {
                        params = new HashMap<>();
                    }
                    params.put("is_international", String.valueOf(miui.os.Build.IS_INTERNATIONAL_BUILD));
                    MiStatInterface.recordCountEvent(category, event, params);
                }

                @Override
                public void statPageStart(Activity activity, String pageName) {
                    // A null activity is skipped, while statPageEnd always forwards with no check.
                    if (activity != null) {
                        MiStatInterface.recordPageStart(activity, pageName);
                    }
                }

                @Override
                public void statPageEnd() {
                    MiStatInterface.recordPageEnd();
                }
            };
        }

        return sAccountStatInterface;
    }

}
