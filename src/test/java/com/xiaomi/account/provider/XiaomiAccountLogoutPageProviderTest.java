package com.xiaomi.account.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.cloud.AppContextHolder;

/** The logout pre-page call through the ContentResolver: with no account signed in, logout is blocked with a message. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountLogoutPageProviderTest {

    @Test
    public void withNoAccountThePrePagesCallAnswersAnError() {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String authority = "com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider";
        Robolectric.setupContentProvider(XiaomiAccountLogoutPageProvider.class, authority);

        Bundle result = RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://" + authority), "getLogoutPrePages", null, null);

        assertNotNull(result.getString("loginLogoutPageProviderErrorMessage"));
        assertFalse(result.containsKey("logoutPrePageIntents"));
        assertNull(RuntimeEnvironment.getApplication().getContentResolver()
                .call(Uri.parse("content://" + authority), "other", null, null));
    }
}
