package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.utils.PhoneNumUtils;

import account.risk.LicenseHelper;

/**
 * Page switching, masking of ids shown on screen and the licence box of the sign-in pages.
 */
public final class SysHelper {
    private SysHelper() {
    }

    /**
     * Keeps the first and the last length/ratio characters and masks the rest one for one, so
     * "1234567890" with ratio 3 shows as "123****890".
     */
    public static String maskMiddle(String text, int ratio, char mask) {
        if (TextUtils.isEmpty(text) || ratio <= 0) {
            return text;
        }
        int kept = text.length() / ratio;
        return PhoneNumUtils.maskNumber(text, mask, kept, kept);
    }

    /**
     * The box's text names the agreements, each a link to its page.
     */
    public static void setLicense(Activity activity, CheckBox licenseCheckBox) {
        new LicenseHelper().setLicenseLinks(activity, licenseCheckBox);
    }

    /**
     * Shows the page in the content view; clearing drops the pages before it, otherwise back
     * returns to them.
     */
    public static void replaceToFragment(FragmentActivity activity, Fragment fragment, boolean clearBackStack) {
        SystemHelper.addFragment(activity, fragment, clearBackStack);
    }

    /**
     * A support-library page opened from a page built on the framework's fragments, in the given
     * container of a FragmentActivity.
     */
    public static void replaceToFragment(Activity activity, Fragment fragment, boolean clearBackStack,
                                         int containerViewId) {
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            SystemHelper.addFragmentInContainer((FragmentActivity) activity, fragment, clearBackStack, containerViewId);
        }
    }

    /**
     * The same for the pages built on the framework's fragments, in the given container.
     */
    public static void replaceToFragment(Activity activity, android.app.Fragment fragment, boolean clearBackStack,
                                         int containerViewId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (clearBackStack) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerViewId, fragment);
        if (!clearBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
