package com.xiaomi.passport.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts a screen's page into a container of the screen. The transactions may run after the state
 * was saved (a page shown when data has loaded), so they allow state loss.
 */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    /**
     * Adds the page over what the container holds.
     */
    public static void addFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        fragmentManager.beginTransaction().add(containerViewId, fragment).commitAllowingStateLoss();
    }

    /**
     * Puts the page in place of what the container holds.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
    }

    /**
     * Makes the page the one the container shows.
     */
    public static void showFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        replaceFragment(fragmentManager, containerViewId, fragment);
    }
}
