package com.xiaomi.account.tzservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.ISecurityDeviceSignResponse;
import com.xiaomi.passport.ISecurityDeviceSignService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.cloud.UserAgreementRequester;

/** A device whose key store cannot sign gets code 2 with its ids, and the refusal is kept for a day. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDeviceSignServiceTest {

    @Test
    public void aDeviceThatCannotSignIsRefusedWithItsIdsAndTheRetryWindowIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserAgreementRequester.saveUserAgreement(app, true);
        ISecurityDeviceSignService service = ISecurityDeviceSignService.Stub.asInterface(
                Robolectric.buildService(SecurityDeviceSignService.class).create().get().onBind(new Intent()));
        Bundle[] result = new Bundle[1];
        ISecurityDeviceSignResponse response = new ISecurityDeviceSignResponse.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }
        };

        service.sign(response, app.getPackageName(), "content", null);

        assertFalse(result[0].getBoolean("booleanResult"));
        assertEquals(2, result[0].getInt("errorCode"));
        assertTrue(result[0].containsKey("cpuId"));
        assertTrue(result[0].containsKey("deviceId"));
        long retryAfter = app.getSharedPreferences("pref_tz_service", Context.MODE_PRIVATE)
                .getLong("tz_sign_retry_after_when", -1L);
        assertTrue("the refusal is kept for about a day", retryAfter > System.currentTimeMillis() + 3600000L);
    }
}
