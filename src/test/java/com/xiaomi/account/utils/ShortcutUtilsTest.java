package com.xiaomi.account.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen shortcut is pinned once asked for, and found by its id afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {

    @Test
    public void createShortcutPinsTheLauncherShortcut() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ShortcutUtils.hasShortcutInLauncher(context));
        ShortcutUtils.createShortcut(context);
        assertTrue(ShortcutUtils.hasShortcutInLauncher(context));
    }
}
