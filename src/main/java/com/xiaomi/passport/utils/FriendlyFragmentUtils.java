package com.xiaomi.passport.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * {@link FragmentUtils} for the screens built on the framework's own fragments.
 */
public final class FriendlyFragmentUtils {
    private FriendlyFragmentUtils() {
    }

    public static void addFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        fragmentManager.beginTransaction().add(containerViewId, fragment).commitAllowingStateLoss();
    }
}
