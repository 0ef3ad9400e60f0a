package com.xiaomi.account;

import android.app.Instrumentation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as Robolectric hosts it (robolectric.properties names it): onCreate runs in full;
 * then the host's own Instrumentation, which InstrumentationHooker swapped for its DeadSystemException hook, is put
 * back, since Robolectric starts activities and tears the test down through it. The phone's SIM activation service
 * (HostSimActivateService) is installed for it.
 */
public class RobolectricXiaomiAccountApp extends XiaomiAccountApp {
    @Override
    public void onCreate() {
        Object thread = RuntimeEnvironment.getActivityThread();
        Instrumentation host = ReflectionHelpers.getField(thread, "mInstrumentation");
        HostSimActivateService.install(this);
        super.onCreate();
        ReflectionHelpers.setField(thread, "mInstrumentation", host);
    }
}
