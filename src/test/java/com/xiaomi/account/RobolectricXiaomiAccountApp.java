package com.xiaomi.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.Settings;

import com.xiaomi.account.service.AccountPhoneNumberManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as Robolectric hosts it (robolectric.properties names it): onCreate runs in full;
 * then the host's own Instrumentation, which InstrumentationHooker swapped for its DeadSystemException hook, is put
 * back, since Robolectric starts activities and tears the test down through it. The phone's FIDO2 client
 * (RobolectricFido2Client), a device part, is installed before the app starts. As the system does on a
 * phone, a bind to the app's own phone-number service reaches that service, and the
 * phone's SIM activation service (HostSimActivateService) is installed for it. The normal permission that
 * Android grants at install and the app's windows use (HIDE_OVERLAY_WINDOWS) is granted, as on a phone. The
 * phone has an Android id (Settings.Secure.ANDROID_ID), the same at every start.
 */
public class RobolectricXiaomiAccountApp extends XiaomiAccountApp {
    /** This phone's Android id. */
    public static final String ANDROID_ID = "5f3a9c2e7b1d4086";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Object thread = RuntimeEnvironment.getActivityThread();
        Instrumentation host = ReflectionHelpers.getField(thread, "mInstrumentation");
        RobolectricFido2Client.install(this);
        HostSimActivateService.install(this);
        shadowOf(this).grantPermissions(Manifest.permission.HIDE_OVERLAY_WINDOWS);
        super.onCreate();
        ReflectionHelpers.setField(thread, "mInstrumentation", host);
        Intent phoneNumbers = new Intent().setClassName(getPackageName(), AccountPhoneNumberManagerService.class.getName());
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(phoneNumbers, phoneNumbers.getComponent(),
                Robolectric.buildService(AccountPhoneNumberManagerService.class, phoneNumbers).create().get().onBind(phoneNumbers));
    }
}
