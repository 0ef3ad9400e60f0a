package com.xiaomi.account.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import accountserver.AccountServer;

/**
 * A5: on an account change the app's device-security check (PSecurityInitTask) encrypts and decrypts its sample
 * through the account data provider; a caller with a stale service token is given the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDataProviderTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.account.provider.AccountDataProvider");

    @Test
    public void theCheckRoundTripsAfterSignInAndAStaleTokenGetsTheCurrentOne() throws Exception {
        AccountServer server = TestAccounts.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the app's idle init registers its account-change listener; the system tells it of the new account
            new Handler(Looper.getMainLooper()).post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            TestAccounts.registerAndSignIn(server, "+8613800000171");

            assertTrue(TestAccounts.waitFor(() -> decryptLog() != null, 500));
            assertTrue(decryptLog(), decryptLog().endsWith("base64decode=any-string"));

            Bundle args = new Bundle();
            args.putString("serviceId", "oauth2.0");
            args.putString("serviceToken", "stale-service-token");
            Bundle stale = app.getContentResolver().call(URI, "encryptWithCheckedDeviceSecurity", null, args);
            AccountManagerHelper helper = AccountManagerHelper.getInstance(app);
            assertEquals(1004, stale.getInt("code"));
            assertEquals(helper.peekServiceToken(helper.getXiaomiAccount(), "oauth2.0", null).serviceToken,
                    stale.getString("serviceToken"));
        } finally {
            server.stop();
        }
    }

    private static String decryptLog() {
        return ShadowLog.getLogsForTag("InitPSecurityTask").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("decrypt result=")).findFirst().orElse(null);
    }
}
