/*
 * Builds, on a background thread, the display data for a cloud storage and family card. The data
 * covers a storage title, the used/total quota text, a status key, a status code stored in
 * iconRes, a fill ratio, and family and find-device state. loadQuotaInfo queries cloud status, VIP
 * and family info, and falls back to placeholder text if any of the three is null. The result
 * reaches the callback on the main thread through onPostExecute. cancelTask detaches the callback,
 * so a cancelled load delivers nothing.
 */
package account.tasks;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.text.BidiFormatter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.FontScalePreferenceHelper;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import cloud.galrinex.CloudServiceDepend;
import cloud.galrinex.FindDeviceDepend;

import app.util.LocaleUtils;
import common.Logger;

import java.util.Calendar;
import java.util.Locale;

import miui.cloud.sync.data.FamilyInfo;
import miui.cloud.sync.data.MiCloudStatusInfo;
import miui.cloud.sync.data.VipInfo;

import account.cloud.MiCloudHelper;

public class QuotaInfoTask extends AsyncTask<Void, Void, FontScalePreferenceHelper.ItemInfo> {
    private final Context appContext;
    /**
     * Not final because cancelTask clears it to drop any pending result.
     */
    private QuotaCallback callback;

    public interface QuotaCallback {
        void onResult(FontScalePreferenceHelper.ItemInfo itemInfo);
    }

    public QuotaInfoTask(Context appContext, QuotaCallback callback) {
        // Keeps the application context so a running task does not hold on to a shorter-lived
        // context.
        this.appContext = appContext.getApplicationContext();
        this.callback = callback;
    }

    public static SpannableString buildQuotaText(Context appContext, String used, String total) {
        BidiFormatter bdFormatter = BidiFormatter.getInstance();
        // Each part is wrapped by BidiFormatter so numbers and units keep their order when shown
        // in right-to-left text.
        String quota = bdFormatter.unicodeWrap(used) + " / " + bdFormatter.unicodeWrap(total);
        // The separator index splits the sizes: the used part gets one size up to it, and the
        // separator plus the total get the other.
        int splitIdx = quota.indexOf(" / ");

        SpannableString p = new SpannableString(quota);

        //used
        p.setSpan(new AbsoluteSizeSpan(appContext.getResources().getDimensionPixelSize(com.xiaomi.account.DimenRes.quota_used_text_size)), 0,
                splitIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //total
        p.setSpan(new AbsoluteSizeSpan(appContext.getResources().getDimensionPixelSize(com.xiaomi.account.DimenRes.quota_total_text_size)),
                splitIdx, quota.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Copying into a new SpannableString carries the size spans along. The typeface span is
        // then laid over the whole text.
        final SpannableString cloudQuotaString = new SpannableString(p);
        cloudQuotaString.setSpan(new TypefaceSpan("mipro-medium"), 0, quota.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return cloudQuotaString;
    }

    public static String formatQuota(Context appContext, long quota, int accuracy) {
        String unit;
        String quotaStr;
        Logger.info("QueryServiceCardTask", "getQuantity!");
        float quotaRealVal = quota;
        unit = appContext.getString(com.xiaomi.account.StringIds.unit_mb);
        // The threshold is a tenth of a GiB (107374182.4 bytes). For example, 200 MiB (209715200
        // bytes) becomes 0.195 GiB, printed as "0.2" GB with accuracy 1.
        if (quotaRealVal > 1024 * 1024 * 1024 / 10f) {
            quotaRealVal = quotaRealVal / 1024 / 1024 / 1024;
            quotaStr = String.format("%1$." + accuracy + "f", quotaRealVal);
            unit = appContext.getString(com.xiaomi.account.StringIds.unit_gb);
        } else if (quotaRealVal > 1024 * 1024 / 10f) {
            quotaRealVal = quotaRealVal / 1024 / 1024;
            quotaStr = String.format("%1$." + accuracy + "f", quotaRealVal);
        } else if (quotaRealVal > 0) {
            quotaStr = "0.1";
        } else {
            quotaStr = "0";
        }
        Logger.info("QueryServiceCardTask", "the unit is " + unit);
        return quotaStr + unit;
    }

    /**
     * True when the due time is not before the current time and falls strictly before current plus
     * the given days. For example, due in 3 days with days 7 gives true. A due time of 0 (the
     * epoch) is always past, so it gives false.
     */
    private boolean isWithinDays(long dueTime, long currentTime, int days) {
        Calendar dueDate = Calendar.getInstance();
        dueDate.setTimeInMillis(dueTime);

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(currentTime);

        // 比较到期日与当前日期的大小
        if (currentDate.after(dueDate)) {
            return false;
        }
        // Adds calendar days to the current time, so the window follows the calendar rather than a
        // fixed count of milliseconds.
        currentDate.add(Calendar.DAY_OF_YEAR, days);
        return currentDate.after(dueDate);
    }

    /**
     * Maps the quota warn value to colored text. Unknown values give an empty string in the
     * default color.
     */
    private SpannableString styledWarning(String warn) {
        ForegroundColorSpan colorSpan;
        SpannableString s;
        String warnInfo = "";
        switch (warn) {
            case "full":
                warnInfo = appContext.getString(StringIds.storage_full);
                colorSpan = new ForegroundColorSpan(appContext.getColor(ColorRes.warn_text_color));
                break;
            case "low_percent":
                warnInfo = appContext.getString(StringIds.storage_low);
                colorSpan = new ForegroundColorSpan(appContext.getColor(ColorRes.warn_text_color));
                break;
            case "none":
                warnInfo = appContext.getString(StringIds.storage_normal);
                colorSpan = new ForegroundColorSpan(appContext.getColor(ColorRes.normal_text_color));
                break;
            case "over_quota":
                warnInfo = appContext.getString(StringIds.storage_over_quota);
                colorSpan = new ForegroundColorSpan(appContext.getColor(ColorRes.warn_text_color));
                break;
            default:
                colorSpan = new ForegroundColorSpan(appContext.getColor(ColorRes.default_text_color));
                break;
        }
        s = new SpannableString(warnInfo);
        s.setSpan(colorSpan, 0, warnInfo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * The 7-day VIP expiry check takes priority over the storage warning. "none", "over_quota" and
     * unknown values all map to account_service_null.
     */
    private String getStatusKey(String warn, long vipExpiredTime) {
        if (isWithinDays(vipExpiredTime,
                Calendar.getInstance().getTimeInMillis(), 7)) {
            return "account_member_due";
        } else {
            // A positive expiry time is treated as membership, even if that time has already
            // passed.
            boolean isMember = vipExpiredTime > 0;
            switch (warn) {
                case "full":
                    return isMember ? "account_member_full" : "account_full";
                case "low_percent":
                    return isMember ? "account_member_soonfull" : "account_soonfull";
                default:
                    return "account_service_null";
            }
        }
    }

    /**
     * Expiry within 7 days gives 7. Otherwise family sharing outranks membership: for example,
     * "full" gives 10 when sharing, 6 for a member and 3 for others. "low_percent" and every other
     * warn value follow the same pattern.
     */
    private int getStatusCode(boolean isFamilySharing, String warn, long vipExpiredTime) {
        int statusCode;
        if (isWithinDays(vipExpiredTime,
                Calendar.getInstance().getTimeInMillis(), 7)) {
            //7天内到期
            statusCode = 7;
        } else {
            boolean isMember = vipExpiredTime > 0;
            switch (warn) {
                case "full":
                    if (isFamilySharing) {
                        statusCode = 10;
                    } else {
                        statusCode = isMember ? 6 : 3;
                    }
                    break;
                case "low_percent":
                    if (isFamilySharing) {
                        statusCode = 9;
                    } else {
                        statusCode = isMember ? 5 : 2;
                    }
                    break;
                default:
                    if (isFamilySharing) {
                        statusCode = 8;
                    } else {
                        statusCode = isMember ? 4 : 1;
                    }
                    break;
            }
        }
        return statusCode;
    }

    /**
     * The callback is cleared before cancel so that deliverResult drops the result even if it runs
     * afterwards.
     */
    public void cancelTask() {
        callback = null;
        cancel(true);
    }

    protected FontScalePreferenceHelper.ItemInfo loadQuotaInfo(Void... voids) {
        FontScalePreferenceHelper.ItemInfo itemInfo = new FontScalePreferenceHelper.ItemInfo();
        AccountManagerHelper helper = AccountManagerHelper.getInstance(appContext);
        Account account = helper.getXiaomiAccount();
        // With no account, an ItemInfo with default fields is returned, so the callback still
        // fires.
        if (account == null) {
            return itemInfo;
        }
        SpannableString usedAndTotalStorage, title;
        String unit;
        String usedStorageStr;
        String totalStorageStr;
        String quotaKey;
        int quotaIconResId;
        float scale = 0;
        MiCloudStatusInfo statusInfo = CloudServiceDepend.getMiCloudStatusInfo(appContext, account.name,
                null, LocaleUtils.getLocaleString(Locale.getDefault()));
        VipInfo vipInfo = CloudServiceDepend.getVipInfo(appContext, account.name,
                LocaleUtils.getLocaleString(Locale.getDefault()));
        FamilyInfo familyInfo = CloudServiceDepend.getFamilyInfo(appContext,
                LocaleUtils.getLocaleString(Locale.getDefault()));

        // If any one source is missing, the card shows the unavailable title, "-" with the GB unit
        // for both quota parts, key account_service_null and code 0.
        if (statusInfo == null || vipInfo == null || familyInfo == null) {
            title = new SpannableString(appContext.getString(StringIds.storage_unavailable));
            title.setSpan(new ForegroundColorSpan(appContext.getColor(ColorRes.normal_text_color)),
                    0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            //set -/-
            unit = appContext.getString(StringIds.unit_gb);
            usedStorageStr = "-" + unit;
            totalStorageStr = "-" + unit;
            usedAndTotalStorage = buildQuotaText(appContext, usedStorageStr, totalStorageStr);
            quotaKey = "account_service_null";
            quotaIconResId = 0;
        } else {
            // show space warning
            String warn = statusInfo.getQuotaInfo().getWarn();
            title = styledWarning(warn);

            // vip warning
            long vipExpireTime = vipInfo.expireTime;
            // The expiring-VIP title replaces the storage warning only for a member who is not
            // sharing a family plan and has no auto-renew.
            if (!familyInfo.isFamilySharerSharing() && (vipExpireTime > 0) && !vipInfo.autoRenew) {
                if (isWithinDays(vipExpireTime, Calendar.getInstance().getTimeInMillis(), 7)) {
                    title = new SpannableString(appContext.getString(StringIds.vip_expiring_soon));
                    title.setSpan(new ForegroundColorSpan(appContext.getColor(ColorRes.warn_text_color)),
                            0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            long used = statusInfo.getQuotaInfo().getUsed();
            long total = statusInfo.getQuotaInfo().getTotal();
            // Guards against division by zero. Usage beyond the quota is clamped, so used 30 with
            // total 20 gives a scale of 1.
            if (total == 0) {
                scale = 0;
            } else {
                scale = Math.min(used * 1.0f / total, 1);
            }

            usedStorageStr = formatQuota(appContext, statusInfo.getQuotaInfo().getUsed(), 1);
            // total storage is shown without decimals
            totalStorageStr = formatQuota(appContext, statusInfo.getQuotaInfo().getTotal(), 0);

            usedAndTotalStorage = buildQuotaText(appContext, usedStorageStr, totalStorageStr);
            // The key and the code reuse the same warn value and the same 7-day check as the
            // title, so all three stay consistent.
            quotaKey = getStatusKey(statusInfo.getQuotaInfo().getWarn(), vipExpireTime);
            quotaIconResId = getStatusCode(familyInfo.isFamilySharerSharing(),
                    statusInfo.getQuotaInfo().getWarn(), vipExpireTime);
        }

        //assign the final values
        itemInfo.title = title;
        itemInfo.summary = usedAndTotalStorage;
        itemInfo.key = quotaKey;
        itemInfo.iconRes = quotaIconResId;
        itemInfo.selected = MiCloudHelper.isEnabled(appContext, MiCloudHelper.getSyncState());
        itemInfo.scale = scale;

        // show family status
        String count = AccountManagerHelper.getInstance(appContext).getUserData(account, "acc_family_count");
        String familyStatus = "";
        int order = 0;
        boolean isFamilyInUse = false;
        if (!TextUtils.isEmpty(count)) {
            order = Integer.parseInt(count);
            isFamilyInUse = order > 0;
        }
        // The plural text is used only for more than one member. A count of 1 still marks the
        // family as in use but shows the default status text.
        if (order > 1) {
            familyStatus = appContext.getResources().
                    getQuantityString(com.xiaomi.account.PluralsRes.family_member_count,
                            order, order);
        } else {
            familyStatus = appContext.getString(com.xiaomi.account.StringIds.family_status_default);
        }
        boolean isFindDeviceOpen = FindDeviceDepend.isFindDeviceOpen(appContext);

        itemInfo.enabled = isFamilyInUse;
        itemInfo.order = order;
        itemInfo.value = familyStatus;
        itemInfo.checked = isFindDeviceOpen;
        itemInfo.hint = appContext.getString(isFindDeviceOpen ?
                com.xiaomi.account.StringIds.find_device_on
                : com.xiaomi.account.StringIds.find_device_off);
        return itemInfo;
    }

    @Override
    protected FontScalePreferenceHelper.ItemInfo doInBackground(Void... voids) {
        return loadQuotaInfo(voids);
    }

    protected void deliverResult(FontScalePreferenceHelper.ItemInfo itemInfo) {
        // The callback is read once into a local, so a concurrent cancelTask cannot clear it
        // between the null check and the call.
        QuotaCallback cb = callback;
        if (cb != null) {
            cb.onResult(itemInfo);
        }
    }

    @Override
    protected void onPostExecute(FontScalePreferenceHelper.ItemInfo itemInfo) {
        deliverResult(itemInfo);
    }
}
