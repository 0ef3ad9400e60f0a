package com.xiaomi.passport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The sign-in pages replace each other in the content view; back returns to the previous one unless the stack was cleared. */
@RunWith(RobolectricTestRunner.class)
public class SystemHelperTest {
    @Test
    public void addedPageReplacesTheShownOneAndPoppingClearsTheBackStack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        SystemHelper.addFragment(activity, first, false);
        SystemHelper.addFragment(activity, second, false);
        ShadowLooper.idleMainLooper();
        assertSame(second, SystemHelper.getContentFragment(activity));
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.getSupportFragmentManager().popBackStackImmediate();
        assertSame(first, SystemHelper.getContentFragment(activity));

        Fragment third = new Fragment();
        SystemHelper.addFragment(activity, third, true);
        ShadowLooper.idleMainLooper();
        assertSame(third, SystemHelper.getContentFragment(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        SystemHelper.removeFragment(activity, third);
        ShadowLooper.idleMainLooper();
        assertEquals(null, SystemHelper.getContentFragment(activity));
    }
}
