/*
 * Maps each locked entry type to its settings UI data: a preference category key and resource ids
 * for the category title, the view-all title, the delete title and the delete confirmation. Each
 * constant overrides the five abstract getters with its own body, so the choice of constant fixes
 * all five values together. fromLockedDeviceType turns a LockedDeviceInfo.LockedDeviceType into
 * the matching constant, and callers then read the getters.
 */
package com.xiaomi.account.data;

import com.xiaomi.account.R;

public enum LockedDeviceUIMetaInfo {
    DEVICE {
        // Key for the preference category that groups this type's entries; each constant keeps a
        // different key.
        private static final String PREF_CATEGORY_VERIFIED_DEVICES = "pref_verified_devices";

        @Override
        public String getPrefCategoryKey() {
            return PREF_CATEGORY_VERIFIED_DEVICES;
        }

        @Override
        public int getPrefCategoryTitle() {
            return R.string.verified_devices;
        }

        @Override
        public int getViewAllLockedDevicesTitle() {
            // A plurals id rather than a string id, so it must be resolved with a quantity.
            return R.plurals.view_all_devices;
        }

        @Override
        public int getDeleteTitle() {
            return R.string.delete_device;
        }

        @Override
        public int getConfirmDeleteMessage() {
            return R.string.confirm_delete_device_message;
        }
    },
    APP {
        private static final String PREF_CATEGORY_VERIFIED_APPS = "pref_verified_apps";

        @Override
        public String getPrefCategoryKey() {
            return PREF_CATEGORY_VERIFIED_APPS;
        }

        @Override
        public int getPrefCategoryTitle() {
            return R.string.verified_apps;
        }

        @Override
        public int getViewAllLockedDevicesTitle() {
            return R.plurals.view_all_apps;
        }

        @Override
        public int getDeleteTitle() {
            return R.string.delete_app;
        }

        @Override
        public int getConfirmDeleteMessage() {
            return R.string.confirm_delete_app_message;
        }
    },
    BROWSER {
        private static final String PREF_CATEGORY_TRUSTED_BROWSERS = "pref_trusted_browser";

        @Override
        public String getPrefCategoryKey() {
            return PREF_CATEGORY_TRUSTED_BROWSERS;
        }

        @Override
        public int getPrefCategoryTitle() {
            return R.string.trusted_browsers;
        }

        @Override
        public int getViewAllLockedDevicesTitle() {
            return R.plurals.view_all_browsers;
        }

        @Override
        public int getDeleteTitle() {
            return R.string.delete_browser;
        }

        @Override
        public int getConfirmDeleteMessage() {
            return R.string.confirm_delete_browser_message;
        }
    };

    /**
     * Compares by identity in three branches; a null type, or any constant added to
     * LockedDeviceType without a branch here, reaches the IllegalStateException.
     */
    public static LockedDeviceUIMetaInfo fromLockedDeviceType(LockedDeviceInfo.LockedDeviceType type) {
        if (type == LockedDeviceInfo.LockedDeviceType.DEVICE) {
            return DEVICE;
        } else if (type == LockedDeviceInfo.LockedDeviceType.APP) {
            return APP;
        } else if (type == LockedDeviceInfo.LockedDeviceType.BROWSER) {
            return BROWSER;
        }
        throw new IllegalStateException("this is not expected type!");
    }

    /**
     * Each constant returns its own key, so keys never overlap between types.
     */
    public abstract String getPrefCategoryKey();

    public abstract int getPrefCategoryTitle();

    /**
     * Returns a plurals resource id, unlike the plain string ids from the other getters.
     */
    public abstract int getViewAllLockedDevicesTitle();

    public abstract int getDeleteTitle();

    public abstract int getConfirmDeleteMessage();
}
