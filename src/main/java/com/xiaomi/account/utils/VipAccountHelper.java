/*
 * Links the account app with the MiVip app. It builds an intent for the MiVip member page when
 * that package is installed, and otherwise sends the user to MiVip's market listing.
 * queryUserVipInfo fetches the user's VIP info through XMPassport with the passportapi service and
 * saves vipLevel in the account user data under mi_vip_level. getAccountVipLevel reads that saved
 * value back without any network call.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountVipInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.io.IOException;
import java.net.URISyntaxException;

import miui.cloud.common.XLogger;

public class VipAccountHelper {

    private static final String TAG = "VipAccountHelper";

    private static final String APP_ID = "com.xiaomi.account";

    /**
     * MiVIP App Package Name
     */
    public static final String PACKAGE_VIP_ACCOUNT = "com.xiaomi.vipaccount";

    /**
     * MiVip member page
     */
    private static final String MI_VIP_ACCOUNT_PAGE = "mio://vipaccount.miui.com/main?tab=member&ref=account_setting&needCheckAccount=true";

    /**
     * MiVip App pages in the market
     */
    private static final String MI_VIP_MARKET_URI = "mimarket://details/detailmini?id=com.xiaomi.vipaccount";
    private static final String MI_VIP_MARKET_WEB_URI = "https://app.mi.com/details?id=com.xiaomi.vipaccount";

    private VipAccountHelper() {

    }

    public static boolean isVipAccountInstalled() {
        return SysHelper.isPackageInstalled(PACKAGE_VIP_ACCOUNT);
    }

    /**
     * Returns the intent of the MiVip member page, or opens the market page of MiVip and returns null if it is not installed
     */
    public static Intent getVipViewIntentOrInstallMiVipApp(Activity activity) {
        // Callers must handle null, which means the market page, the web page or a toast was shown
        // instead and there is nothing to start.
        if (isVipAccountInstalled()) {
            return getVipMainPageIntent();
        } else {
            // Open the market page to install MiVip
            startMiVipMarketPage(activity);
        }

        return null;
    }

    /**
     * Start Xiaomi Market Page
     */
    private static void startMiVipMarketPage(Activity activity) {
        try {
            // URI_INTENT_SCHEME parses the mimarket string into a view intent. URISyntaxException
            // comes only from a malformed URI string.
            activity.startActivity(Intent.parseUri(MI_VIP_MARKET_URI, Intent.URI_INTENT_SCHEME));
        } catch (URISyntaxException e) {
            AccountToast.showToastMessage(R.string.activity_not_found_notice, Toast.LENGTH_LONG);
            XLogger.error(TAG, "startMiVipMarketPage>>>err msg:" + e.getMessage());
        } catch (ActivityNotFoundException e) {
            // Without a market app, falls back to opening the market web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MI_VIP_MARKET_WEB_URI));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AccountToast.showToastMessage(R.string.activity_not_found_notice, Toast.LENGTH_LONG);
            }
            // The original error is logged whether or not the web fallback opened.
            XLogger.error(TAG, "startMiVipMarketPage>>>err msg:" + e.getMessage());
        }
    }

    private static Intent getVipMainPageIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(MI_VIP_ACCOUNT_PAGE));
        // Setting the package limits resolution to MiVip, so no other app can take the mio link.
        intent.setPackage(PACKAGE_VIP_ACCOUNT);
        return intent;
    }

    /**
     * get login user Mi VIP level
     */
    public static String getAccountVipLevel(Activity activity) {
        return AccountManagerHelper.getUserData(activity, "mi_vip_level");
    }

    /**
     * Queries the user's Mi VIP information from the server and saves the VIP level
     */
    public static AccountVipInfo queryUserVipInfo(Context context) {
        // Replaced so that building the passport info and saving user data both use the
        // application context, whatever context was passed in.
        context = context.getApplicationContext();
        XMPassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        if (passportInfo == null) {
            // Returns null without a network call when no passport info can be built.
            return null;
        }

        try {
            AccountVipInfo accountVipInfo = XMPassport.queryUserVipInfo(passportInfo, "passportapi");
            saveAccountVipInfo(context, accountVipInfo);
            return accountVipInfo;
        } catch (InvalidResponseException | IOException | AccessDeniedException | AuthenticationFailureException | CipherException e) {
            AccountLog.e(TAG, "queryUserVipInfo>>>" + e.getMessage());
            return null;
        }
    }

    private static void saveAccountVipInfo(Context context, AccountVipInfo accountVipInfo) {
        AccountManagerHelper.setUserData(context, "mi_vip_level", accountVipInfo.vipLevel);
    }
}
