/*
 * Activity-level helpers for the soft keyboard, fragment lookup and swapping, layout direction,
 * and starting the automatic-login activity. Fragment changes go through the support
 * FragmentManager and use commitAllowingStateLoss. They are skipped when the activity is null or
 * finishing, and an IllegalStateException is logged instead of thrown.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.Logger;

import java.util.Locale;

public abstract class SystemHelper {

    /**
     * The keyboard is shown only when show is true and the device is in portrait. In every other
     * case, including show in landscape, it is hidden, and an EditText also loses focus. A null
     * view is logged and ignored.
     */
    public static void toggleSoftInput(Context context, View view, boolean show) {
        if (view == null) {
            Logger.info("PassportSysHelper", "no focused view");
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (view instanceof EditText) {
                view.clearFocus();
            }
        }
    }

    /**
     * Fragment currently attached to the activity's root content view.
     */
    public static Fragment getContentFragment(FragmentActivity activity) {
        return getFragment(activity, android.R.id.content);
    }

    public static Fragment getFragment(FragmentActivity activity, int containerViewId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return fm.findFragmentById(containerViewId);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Starts the login activity within this app's own package and waits for a result with request
     * code 256.
     */
    public static void startXiaomiAccountLogin(Activity activity, String name,
                                               String password, String pkg, String ticketToken) {
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        String packageName = activity.getPackageName();
        intent.setPackage(packageName);
        // The current intent's extras are copied first, so the auto-login extras set below replace
        // any with the same keys.
        intent.putExtras(activity.getIntent());
        intent.putExtra("extra_auto_login_name", name);
        intent.putExtra("extra_auto_login_pwd", password);
        intent.putExtra("extra_auto_login", true);
        intent.putExtra("androidPackageName", pkg);
        intent.putExtra("extra_ticket_token", ticketToken);
        activity.startActivityForResult(intent, 256);
    }

    /**
     * The removal is committed and then the back stack is popped once. Committing allowing state
     * loss avoids an exception after the state has been saved.
     */
    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            fm.popBackStackImmediate();
        } catch (IllegalStateException e) {
            Logger.error("PassportSysHelper", "fragment", e);
        }
    }

    /**
     * This and the next two wrappers differ only in the optionalPop flag and the container id they
     * pass on.
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, boolean popBackStack) {
        addAccountLoginFragment(activity, fragment, popBackStack, false, android.R.id.content);
    }

    public static void addFragmentInContainer(FragmentActivity activity, Fragment fragment, boolean popBackStack,
                                              int containerViewId) {
        addAccountLoginFragment(activity, fragment, popBackStack, false, containerViewId);
    }

    public static void addFragmentOptionalPop(FragmentActivity activity, Fragment fragment,
                                              boolean popBackStack, boolean optionalPop) {
        addAccountLoginFragment(activity, fragment, popBackStack, optionalPop, android.R.id.content);
    }

    public static void addAccountLoginFragment(FragmentActivity activity, Fragment fragment, boolean popBackStack,
                                               boolean optionalPop, int containerViewId) {
        // A null or finishing activity is ignored silently, and fragment must not be null because
        // of the log line below.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Logger.info("PassportSysHelper", "addAccountLoginFragment>>>fragmentName=" + fragment.getClass().getSimpleName());
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The transaction is obtained before the back-stack pops and committed only after
            // them.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // When both flags are set, the stack is popped once here and then size more times below.
            if (optionalPop) {
                fragmentManager.popBackStackImmediate();
            }
            if (popBackStack) {
                // size is read once before the loop, so the stack is popped that many times no
                // matter what each call changes.
                int size = fragmentManager.getBackStackEntryCount();
                // For example, with 3 entries on the stack, optionalPop leaves 2, and popBackStack
                // then pops those 2, which empties the stack.
                while (size-- > 0) {
                    fragmentManager.popBackStackImmediate();
                }
            }
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Replaces whatever fragment the container holds, using a fade transition.
            fragmentTransaction.replace(containerViewId, fragment);
            // Added to the back stack only when the stack was not cleared above.
            if (!popBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // Allowing state loss lets the commit run after the activity has saved its state, at
            // the cost of that change not being restored.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Logger.error("PassportSysHelper", "fragment", e);
        }
    }

}
