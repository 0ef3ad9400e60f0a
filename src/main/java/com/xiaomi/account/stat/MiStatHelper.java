/*
 * Installs a statistics implementation as the global AccountStatInterface instance, but only when
 * the build is not flagged international; other builds record nothing through this class. The
 * implementation is an anonymous class created once and kept in a static field. Its init builds an
 * AccountOneTrackStatControl that every other method forwards to. initMiuiStat must run before
 * enableNetworkAccess, which reads the field directly and finds it null otherwise.
 */
package com.xiaomi.account.stat;

import android.content.Context;

import com.xiaomi.account.AccountOneTrackStatControl;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.account.stat.NetStatParam;

import java.util.Map;

public class MiStatHelper {

    /**
     * Null until the first initMiuiStat on a statistics-enabled build.
     */
    private static AccountStatInterface sAccountStatInterface;

    public static void initMiuiStat(Context context) {
        if (isStatEnable()) {
            AccountStatInterface.setInstance(getAccountStatInterface(context));
        }
    }

    public static void enableNetworkAccess(Context context) {
        if (isStatEnable()) {
            sAccountStatInterface.enableNetworkAccess(context);
        }
    }

    private static boolean isStatEnable() {
        return !MiuiBuild.IS_INTERNATIONAL_BUILD;
    }

    /**
     * Creates the implementation on first use only, so the Context from the first call is the one
     * it keeps.
     */
    private static AccountStatInterface getAccountStatInterface(final Context context) {
        if (sAccountStatInterface == null) {
            initStatInterface(context);
        }
        return sAccountStatInterface;
    }

    private static void initStatInterface(final Context context) {
        sAccountStatInterface = new AccountStatInterface() {
            private AccountOneTrackStatControl sOneTrackStatControl;

            @Override
            public void init() {
                // Uses the captured Context, while enableNetworkAccess below uses the one passed
                // to it.
                sOneTrackStatControl = new AccountOneTrackStatControl(context);
            }

            @Override
            public void enableNetworkAccess(Context context) {
                sOneTrackStatControl.setAccessNetworkEnable(context);
            }

            @Override
            public void statHttpEvent(String url, long duration) {
                sOneTrackStatControl.statHttpEvent(url, duration);
            }

            @Override
            public void statHttpEvent(String url, Exception e) {
                sOneTrackStatControl.statHttpEvent(url, e);
            }

            @Override
            public void statEvent(String event, Object... params) {
                sOneTrackStatControl.statEvent(event, params);
            }

            @Override
            public void statEvent(String tip, Map<String, Object> map) {
                sOneTrackStatControl.statEvent(tip, map);
            }

            @Override
            public void statEventWithTip(String tip, String event, Object... param) {
                sOneTrackStatControl.statEventWithTip(tip, event, param);
            }

            @Override
            public void statEventWithTip(String tip, String event, Map<String, Object> map) {
                sOneTrackStatControl.statEventWithTip(tip, event, map);
            }

            @Override
            public void trackNetAvailable(NetStatParam param) {
                sOneTrackStatControl.trackNetAvailable(param);
            }
        };
        // Runs before the field is handed out, so the delegate exists before any forwarded call.
        sAccountStatInterface.init();
    }
}
