/*
 * Chooses a preference binder by font size and forwards screen binding, item counts and item
 * updates to it. With no context, on an international build, or when BuildInfo is disabled, no
 * binder is made. In that case every method does nothing and getItemCount returns 0. The listener
 * is attached once, in the constructor.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.text.SpannableString;

import androidx.preference.PreferenceScreen;

import account.cloud.BuildInfo;
import miuix.preference.PreferenceFragment;

public class FontScalePreferenceHelper {
    private AccountPreferenceBinder delegate;

    /**
     * Plain data holder passed to the binder's bindData and to the listener; the three flags start
     * false.
     */
    public static class ItemInfo {
        public int iconRes;

        public String key;

        public int order;

        public SpannableString title;

        public SpannableString summary;

        public String value;

        public String hint;

        public boolean selected = false;

        public boolean enabled = false;

        public boolean checked = false;

        public float scale;
    }

    public interface ItemListener {
        void onItemClicked(ItemInfo item);
        void onItemUpdated(ItemInfo item);
        void onItemRemoved(ItemInfo item);
    }

    public FontScalePreferenceHelper(PreferenceFragment fragment, ItemListener listener) {
        Context context = fragment.getContext();
        if (context == null || BuildInfo.isInternationalBuild || !BuildInfo.isEnabled()) {
            return;
        }
        if (isLargeFont(context)) {
            delegate = new DefaultAccountPreferenceBinder(context);
        } else {
            delegate = new ServiceInfoNormalSizePreference(context);
        }
        delegate.setClickListener(listener);
    }

    private boolean isLargeFont(Context context) {
        // For example, a fontScale of 1.5 picks the normal-size binder, and 1.55 or above picks
        // DefaultAccountPreferenceBinder.
        return context.getResources().getConfiguration().fontScale >= 1.55F;
    }

    public void bindScreen(PreferenceScreen screen) {
        if (delegate != null) {
            delegate.createPreferences(screen);
        }
    }

    public int getItemCount() {
        if (delegate != null) {
            return delegate.getPreferenceCount();
        }
        return 0;
    }

    public void update(ItemInfo item) {
        if (delegate != null) {
            delegate.bindData(item);
        }
    }
}
