package com.xiaomi.account;

import android.Manifest;
import android.app.Instrumentation;

import org.robolectric.Shadows;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as Robolectric hosts it (robolectric.properties names it): onCreate runs in full;
 * then the host's own Instrumentation, which InstrumentationHooker swapped for its DeadSystemException hook, is put
 * back, since Robolectric starts activities and tears the test down through it. The normal permission that
 * Android grants at install and the app's windows use (HIDE_OVERLAY_WINDOWS) is granted, as on a phone.
 */
public class RobolectricXiaomiAccountApp extends XiaomiAccountApp {
    @Override
    public void onCreate() {
        Object thread = RuntimeEnvironment.getActivityThread();
        Instrumentation host = ReflectionHelpers.getField(thread, "mInstrumentation");
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.HIDE_OVERLAY_WINDOWS);
        super.onCreate();
        ReflectionHelpers.setField(thread, "mInstrumentation", host);
    }
}
