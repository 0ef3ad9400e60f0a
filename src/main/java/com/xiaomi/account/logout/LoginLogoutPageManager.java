/*
 * Collects pages that other apps want shown around login or logout, by asking their content
 * providers over a call interface. queryLoginPageProviders finds the providers for an action and
 * keeps only those whose app passes the AppWhiteListManager check. invokeProviders then calls each
 * kept provider with the origin intent and turns the returned intents into RequestForResultPage
 * objects. mergePages folds duplicates together and sorts them by priority. The three public
 * getters differ only in the action, method name, result key and whether a provider error aborts
 * the whole request.
 */
package com.xiaomi.account.logout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider;

import account.cloud.ErrorReporter;

import common.Logger;
import logging.LogStringUtils;

import app.whitelist.AppWhiteListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class LoginLogoutPageManager {

    /**
     * Returns the providers resolved for the action, with the list changed in place through its
     * iterator; a null query result becomes an empty list, so callers can always iterate.
     */
    private static List queryLoginPageProviders(Context context, String providerActionName) {
        Intent intent = new Intent(providerActionName);
        List queryResults = context.getPackageManager().queryIntentContentProviders(intent, 0);
        if (queryResults == null) {
            return new ArrayList();
        }
        final Iterator it = queryResults.iterator();
        while (it.hasNext()) {
            ResolveInfo ri = (ResolveInfo) it.next();
            // The check uses the provider app's own uid and package name, so permission is decided
            // per providing app rather than per caller of this class.
            AppWhiteListManager appWhiteListManager = AppWhiteListManager.getInstance(context);
            AppWhiteListManager.CheckParams checkParams = new AppWhiteListManager.CheckParams.Builder(
                    ri.providerInfo.applicationInfo.uid)
                    .callerPackage(ri.providerInfo.applicationInfo.packageName).build();
            AppWhiteListManager.CheckResult checkResult = appWhiteListManager.checkPermission(context, checkParams);
            // Anything other than ALLOW drops the provider, so its app is never called.
            if (checkResult != AppWhiteListManager.CheckResult.ALLOW) {
                Logger.log("LoginLogoutPageManager",
                        "WITHOUT permission, skip -> " + ri.providerInfo.applicationInfo.packageName);
                it.remove();
            } else {
                Logger.log("LoginLogoutPageManager",
                        "WITH permission, " + ri.providerInfo.applicationInfo.packageName);
            }
        }
        Logger.log("LoginLogoutPageManager",
                "WITH permission providerCount=" + queryResults.size());
        return queryResults;
    }

    /**
     * Every provider is called in turn with a Bundle holding the origin intent under
     * "originPageIntent"; pages from all providers are collected in provider order and then
     * merged. A provider can be skipped for four reasons: the call threw, it returned null, it
     * reported an error message, or it returned no intent list.
     */
    private static ArrayList invokeProviders(Context context, Intent originIntent,
                                             String providerActionName, String method, boolean throwIfFailed, String resultIntentsName)
            throws XiaomiAccountLogoutPageProvider.LogoutPageException {
        Logger.log("LoginLogoutPageManager", "invoke " + method + " for " + providerActionName);
        final Bundle callArgs = new Bundle();
        // A null origin intent is sent as an empty Intent, so providers always find a value under
        // that key.
        callArgs.putParcelable("originPageIntent",
                originIntent == null ? new Intent() : originIntent);
        final ArrayList intents = new ArrayList();
        List<ResolveInfo> queryResults = queryLoginPageProviders(context, providerActionName);
        for (ResolveInfo ri : queryResults) {
            Uri uri = new Uri.Builder()
                    .scheme("content")
                    .authority(ri.providerInfo.authority)
                    .build();
            Bundle result = null;
            long t1 = SystemClock.elapsedRealtime();
            try {
                Logger.log("LoginLogoutPageManager",
                        "call authority=" + ri.providerInfo.authority + ", method=" + method
                        + ", bundle=" + LogStringUtils.bundleToString(callArgs));
                result = context.getContentResolver().call(uri, method, null, callArgs);
            } catch (Exception e) {
                Logger.logException("LoginLogoutPageManager", e);
                ErrorReporter.reportError("Logout", e);
            } finally {
                // Elapsed time is logged in finally, so slow or failing provider calls are both
                // timed.
                long t2 = SystemClock.elapsedRealtime();
                Logger.log("LoginLogoutPageManager",
                        "authority=" + ri.providerInfo.authority + ", ret=" + LogStringUtils.bundleToString(result)
                        + ", timecost=" + (t2 - t1));
            }
            if (result == null) {
                continue;
            }
            String errorMsg = result.getString("loginLogoutPageProviderErrorMessage");
            if (!TextUtils.isEmpty(errorMsg)) {
                Logger.log("LoginLogoutPageManager",
                        "get from " + ri + " failed: " + errorMsg + " authority=" + ri.providerInfo.authority);
                // When throwIfFailed is true, one provider's error stops the loop and discards
                // pages already gathered from earlier providers.
                if (throwIfFailed) {
                    throw new XiaomiAccountLogoutPageProvider.LogoutPageException(errorMsg);
                }
                continue;
            }
            ArrayList<Intent> resultIntents = result.getParcelableArrayList(resultIntentsName);
            if (resultIntents == null) {
                Logger.log("LoginLogoutPageManager",
                        "no page intents in result authority=" + ri.providerInfo.authority);
                continue;
            }
            for (Intent resultIntent : resultIntents) {
                Logger.log("LoginLogoutPageManager",
                        "get page intent " + LogStringUtils.intentToString(resultIntent)
                        + " in result authority=" + ri.providerInfo.authority);
                // Intents that fromIntent rejects with null are dropped one by one, without losing
                // the rest of that provider's list.
                RequestForResultPage page = RequestForResultPage.fromIntent(context, resultIntent);
                if (page != null) {
                    intents.add(page);
                } else {
                    Logger.log("LoginLogoutPageManager", "not a valid intent");
                }
            }
        }
        return mergePages(intents);
    }

    public static ArrayList getLoginPostPages(Context context, Intent originIntent)
            throws XiaomiAccountLogoutPageProvider.LogoutPageException {
        // Passes false for throwIfFailed, so provider errors are only logged and the declared
        // exception is not raised on this path.
        return invokeProviders(context, originIntent, "com.xiaomi.account.action.LOGIN_PAGE_PROVIDER",
                "getLoginPostPages", false,
                "loginPostPageIntents");
    }

    public static ArrayList getLoginPrePages(Context context, Intent originIntent)
            throws XiaomiAccountLogoutPageProvider.LogoutPageException {
        // Passes true, so any provider that reports an error message fails the whole pre-login
        // step.
        return invokeProviders(context, originIntent, "com.xiaomi.account.action.LOGIN_PAGE_PROVIDER",
                "getLoginPrePages", true,
                "loginPrePageIntents");
    }

    public static ArrayList getLogoutPrePages(Context context, Intent originIntent)
            throws XiaomiAccountLogoutPageProvider.LogoutPageException {
        return invokeProviders(context, originIntent, "com.xiaomi.account.action.LOGOUT_PAGE_PROVIDER",
                "getLogoutPrePages", true,
                "logoutPrePageIntents");
    }

    /**
     * Keeps the first occurrence of each page, where duplicates are found with indexOf and so by
     * RequestForResultPage equality. A later duplicate copies its extras over the kept intent and
     * lowers the kept priority to the smaller of the two. Example: A(80), B(20), then a duplicate
     * A(10) gives A with priority 10, then B with 20, sorted to A, B.
     */
    public static ArrayList mergePages(List pages) {
        final ArrayList out = new ArrayList();
        for (int i = 0; i < pages.size(); i++) {
            RequestForResultPage item = (RequestForResultPage) pages.get(i);
            final int index = out.indexOf(item);
            if (index != -1) {
                // overwrite extras in original intent with extras in duplication
                Bundle extras = item.intent.getExtras();
                RequestForResultPage original = (RequestForResultPage) out.get(index);
                if (extras != null) {
                    // putExtras overwrites keys, so for repeated keys the later duplicate's values
                    // win.
                    original.intent.putExtras(extras);
                }
                // A missing priority extra counts as 0x32 on either side before taking the
                // minimum.
                int priority = Math.min(
                        original.intent.getIntExtra("loginLogoutPagePriority", 0x32),
                        item.intent.getIntExtra("loginLogoutPagePriority", 0x32));
                original.intent.putExtra("loginLogoutPagePriority", priority);
                Logger.log("LoginLogoutPageManager", "merge " + item);
            } else {
                // add
                out.add(item);
            }
        }
        // The sort is ascending, so lower priority numbers come first, and Collections.sort is
        // stable, so pages with equal priority keep their merge order.
        Collections.sort(out, new Comparator<RequestForResultPage>() {
            @Override
            public int compare(RequestForResultPage lhs, RequestForResultPage rhs) {
                return Integer.compare(mergedPriority(lhs), mergedPriority(rhs));
            }
        });
        return out;
    }

    /**
     * The merged priority from the intent extra, clamped like RequestForResultPage does.
     */
    private static int mergedPriority(RequestForResultPage page) {
        int priority = page.intent.getIntExtra("loginLogoutPagePriority", 0x32);
        // Out-of-range values fall back to the default: 150 or -1 both sort as 0x32, while 0 and
        // 100 are kept.
        return priority < 0 || priority > 100 ? 0x32 : priority;
    }
}
