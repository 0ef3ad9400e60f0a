package com.xiaomi.passport.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts a page into a container of an activity. The transactions are allowed after the state was
 * saved, so a page that arrives from a late callback is not lost with an exception.
 */
public abstract class FragmentUtils {

    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * The page takes the container's place; what was there goes away.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the page as the container's only one.
     */
    public static void showFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        replaceFragment(fragmentManager, containerId, fragment);
    }
}
