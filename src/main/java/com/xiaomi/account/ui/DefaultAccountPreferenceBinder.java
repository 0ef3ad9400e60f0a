/*
 * Builds a fixed group of two or three AccountValuePreference rows on a screen, later fills them
 * from one ItemInfo, and turns row clicks into ItemListener callbacks. createPreferences must run
 * before bindData, because bindData writes to the info and action rows without null checks. The
 * third row exists only when FindDeviceJumpHelper reports find-device as available. Each row
 * registers this object as its click listener, and onPreferenceClick tells the rows apart by
 * identity to choose onItemUpdated, onItemClicked or onItemRemoved.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.StringIds;

import account.tasks.QuotaInfoTask;

import account.cloud.FindDeviceJumpHelper;
import account.cloud.IntentUtils;

public class DefaultAccountPreferenceBinder implements AccountPreferenceBinder, Preference.OnPreferenceClickListener {

    private final Context context;
    private AccountValuePreference infoPreference;
    private AccountValuePreference actionPreference;
    private AccountValuePreference extraPreference;
    /**
     * Number of rows added by createPreferences: 2, or 3 with the find-device row. It grows again
     * if createPreferences is called a second time.
     */
    private int preferenceCount = 0;

    /**
     * Last bound item, passed unchanged to every listener callback; it may be null.
     */
    private FontScalePreferenceHelper.ItemInfo pageData;
    private FontScalePreferenceHelper.ItemListener clickListener;

    public DefaultAccountPreferenceBinder(Context context) {
        this.context = context;
    }

    @Override
    public void setClickListener(FontScalePreferenceHelper.ItemListener listener) {
        clickListener = listener;
    }

    @Override
    public void bindData(FontScalePreferenceHelper.ItemInfo itemInfo) {
        pageData = itemInfo;
        // A null item is stored, but the rows keep showing whatever they last displayed.
        if (pageData == null)  return;

        CharSequence infoText = null;
        String actionText = null;
        if (pageData.selected) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            infoText = ssb;
            ssb.append(pageData.title);
            // end marks where the summary starts, so the colored span covers the newline and the
            // summary but not the title; with the title "Plan", end is 4 and the span runs from 4
            // to the full length.
            int end = ssb.length();
            ssb.append("\n");
            ssb.append(pageData.summary);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getColor(ColorRes.r));
            ssb.setSpan(fcs, end, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            actionText = context.getString(StringIds.W);
        } else {
            // Unselected items ignore the item's title and summary and show a fixed string,
            // colored over its whole length.
            SpannableString ss = new SpannableString(context.getString(StringIds.X));
            infoText = ss;
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getColor(ColorRes.b));
            ss.setSpan(fcs, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            actionText = context.getString(StringIds.U6);
        }
        // The row title takes the action string, and the summary takes the composed info text.
        infoPreference.setTitle(actionText);
        infoPreference.setSummary(infoText);

        actionPreference.setText(pageData.value);

        // Present only when the find-device row was created.
        if (extraPreference != null) {
            extraPreference.setText(pageData.hint);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == infoPreference) {
            // clickListener must be set before any click; otherwise this throws
            // NullPointerException.
            clickListener.onItemUpdated(pageData);
        } else if (preference == actionPreference) {
            clickListener.onItemClicked(pageData);
        } else if (preference == extraPreference) {
            clickListener.onItemRemoved(pageData);
        }
        // Returning true marks every click as handled, including clicks on unknown preferences.
        return true;
    }

    @Override
    public void createPreferences(PreferenceScreen screen) {

        infoPreference = new AccountValuePreference(context);
        infoPreference.setIcon(DrawableRes.w);
        infoPreference.setTitle(StringIds.U6);
        // Initial summary shown until bindData runs: a label line followed by quota text built
        // with the same dash-prefixed placeholder for both values.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append((context.getString(StringIds.q6)));
        ssb.append("\n");
        String CVVValue = "-" + context.getString(StringIds.y6);
        ssb.append(QuotaInfoTask.buildQuotaText(context, CVVValue, CVVValue));
        infoPreference.setSummary(ssb);
        infoPreference.setOnPreferenceClickListener(this);
        screen.addPreference(infoPreference);
        preferenceCount++;

        actionPreference = new AccountValuePreference(context);
        actionPreference.setIcon(DrawableRes.y);
        actionPreference.setTitle(StringIds.E0);
        actionPreference.setOnPreferenceClickListener(this);
        screen.addPreference(actionPreference);
        preferenceCount++;

        // extraPreference stays null when find-device is unavailable, and both bindData and
        // onPreferenceClick rely on that.
        if (FindDeviceJumpHelper.isFindDeviceAvailable()) {
            extraPreference = new AccountValuePreference(context);
            int minorVersion = IntentUtils.getHyperOsCode();
            extraPreference.setIcon(minorVersion >= 3 ? DrawableRes.A : DrawableRes.z);
            extraPreference.setTitle(StringIds.k1);
            screen.addPreference(extraPreference);
            extraPreference.setOnPreferenceClickListener(this);
            preferenceCount++;
        }
    }

    @Override
    public int getPreferenceCount() {
        return preferenceCount;
    }
}
