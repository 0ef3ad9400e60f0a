/*
 * Stores whether the user agreed to the app's user instructions in private shared preferences.
 * When the OS code is 3 or higher and AppEnv.skipPrivacyCenter is false, it keeps that flag in
 * step with the privacy center provider's CTA status. isUserAgreed reads the local flag, or
 * imports the provider's status once per app data and saves it. saveUserAgreement stores a value,
 * may pass it to the provider, switches networking to match and broadcasts to this app only. Until
 * device_provisioned reads 1, isUserAgreed asks the provider directly without caching, and no
 * status is sent.
 */
package account.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import common.Logger;

public abstract class UserAgreementRequester {
    private static final String logTag = "UserAgreementRequester";

    private static final String SP_USERAGREEMENT = "user_agreement";

    private static final String SP_USER_INSTRUCTION_AGREE = "user_instruction_agreed";

    private static final String KEY_SEND_CTA_STATUS_BY_PRIVACYCENTER = "send_cta_status_by_privacycenter";

    private static final String KEY_GET_CTA_STATUS_BY_PRIVACYCENTER = "get_cta_status_by_privacycenter";


    /**
     * A failure to open the preferences is logged and yields null, and callers then report not
     * agreed or do nothing.
     */
    private static SharedPreferences getUserAgreementPreferences(Context context) {
        try {
            return context.getSharedPreferences(SP_USERAGREEMENT, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.error(logTag, "getUserAgreementSP: Get SP failed!", e);
            return null;
        }

    }

    /**
     * Compares the logged code with 3, so code 2 gives false and 3 or more gives true.
     */
    public static boolean isAfterOS3() {
        int hyperOSCode = DeviceUtils.getHyperOSCode();
        Logger.info(logTag, "isAfterOS3>>>hyperOSCode=" + hyperOSCode);
        return hyperOSCode >= 3;
    }

    /**
     * Any exception from the provider call, or a null reply, leaves the result false.
     */
    public static boolean isCtaAcceptedByPrivacyCenter() {
        boolean isAgreed = false;
        try {
            Bundle bundle = AppContextHolder.getApplication().getContentResolver().call(Uri.parse("content://com.miui.permcenter.privacycenter"), "queryCTAStatus", null, null);
            if (bundle != null) {
                isAgreed = bundle.getBoolean("is_agreed");
            }
            Logger.info(logTag, "isCtaAcceptByPrivacycenter:" + isAgreed);
        } catch (Exception e) {
            Logger.info(logTag,"queryCTAStatus: fail " + e.getMessage());
        }
        return isAgreed;
    }

    public static boolean isUserAgreed(Context context) {
        SharedPreferences sp = getUserAgreementPreferences(context);
        if (sp == null) {
            return false;
        }
        // On older OS codes, or with the skip flag set, only the local flag counts.
        if (!isAfterOS3() || AppEnv.skipPrivacyCenter) {
            return sp.getBoolean(SP_USER_INSTRUCTION_AGREE, false);
        }
        // A missing device_provisioned setting defaults to 1, so it counts as provisioned.
        boolean isBootCompleted = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 1) == 1;
        Logger.info(logTag, "isBootCompleted:" + isBootCompleted);
        if (!isBootCompleted) {
            return isCtaAcceptedByPrivacyCenter();
        }
        // After the first import, the local flag is trusted and the provider is not asked again.
        boolean hasCheckedCtaStatus = sp.getBoolean(KEY_GET_CTA_STATUS_BY_PRIVACYCENTER, false);
        Logger.info(logTag, "hasCheckedCtaStatus:" + hasCheckedCtaStatus);
        if (hasCheckedCtaStatus) {
            return sp.getBoolean(SP_USER_INSTRUCTION_AGREE, false);
        }
        boolean isUserInstructionAgreed = isCtaAcceptedByPrivacyCenter();
        Logger.info(logTag, "isUserInstructionAgreed:" + isUserInstructionAgreed);
        // The checked flag is set even when the provider query failed and returned false, so that
        // false stays until saveUserAgreement is called again.
        sp.edit().putBoolean(KEY_GET_CTA_STATUS_BY_PRIVACYCENTER, true).apply();
        saveUserAgreement(context,isUserInstructionAgreed);
        return isUserInstructionAgreed;
    }

    /**
     * Saving false stores it, turns networking off and still broadcasts, but the provider is told
     * nothing because sendCtaStatusToPrivacyCenter only sends an agreed status.
     */
    public static void saveUserAgreement(Context context, boolean isAgreed) {
        SharedPreferences sp = getUserAgreementPreferences(context);
        if (sp == null) {
            return;
        }
        sp.edit().putBoolean(SP_USER_INSTRUCTION_AGREE, isAgreed).apply();

        sendCtaStatusToPrivacyCenter(context);

        NetworkEnableHelper.setNetworkEnabled(isAgreed);
        Intent intent = new Intent("com.xiaomi.account.user_agreement_agree");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends "setCTAStatus" with "true" only when all of these hold: OS code 3 or higher, no skip
     * flag, a provisioned device, an agreed local flag, and no earlier send marked.
     */
    public static void sendCtaStatusToPrivacyCenter(Context context) {
        if (isAfterOS3() && !AppEnv.skipPrivacyCenter) {
            boolean isBootCompleted = Settings.Secure.getInt(context.getContentResolver(),
                    "device_provisioned", 1) == 1;
            Logger.info(logTag, "isBootCompleted:" + isBootCompleted);
            if (!isBootCompleted) {
                return;
            }
            SharedPreferences sp = getUserAgreementPreferences(context);
            if (sp == null) {
                return;
            }
            // An agreed status is sent only once per app data. The flag is set before the call, so
            // a failed call is not retried.
            if (sp.getBoolean(KEY_SEND_CTA_STATUS_BY_PRIVACYCENTER, false)) {
                return;
            }
            if (!sp.getBoolean(SP_USER_INSTRUCTION_AGREE, false)) {
                return;
            }
            sp.edit().putBoolean(KEY_SEND_CTA_STATUS_BY_PRIVACYCENTER, true).apply();
            try {
                AppContextHolder.getApplication().getContentResolver().call(Uri.parse("content://com.miui.permcenter.privacycenter"), "setCTAStatus", String.valueOf(true), null);
            } catch (Exception e) {
                Logger.info(logTag, "sendCtaAcceptByPrivacycenter>>>err:" + e.getMessage());
            }
        }
    }

}
