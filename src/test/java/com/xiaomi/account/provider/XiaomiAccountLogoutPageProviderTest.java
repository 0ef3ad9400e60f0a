package com.xiaomi.account.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.ui.LogoutDeleteCardDialogActivity;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;
import miuix.appcompat.app.AlertDialog;

/** The logout pre-page call through the ContentResolver, as the logout flow and other apps make it. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountLogoutPageProviderTest {
    private static final String AUTHORITY = "com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(XiaomiAccountLogoutPageProvider.class, AUTHORITY);
    }

    private Bundle call(String method) {
        return context.getContentResolver().call(Uri.parse("content://" + AUTHORITY), method, null, null);
    }

    @Test
    public void withNoAccountThePrePagesCallAnswersAnError() {
        Bundle result = call("getLogoutPrePages");

        assertNotNull(result.getString("loginLogoutPageProviderErrorMessage"));
        assertFalse(result.containsKey("logoutPrePageIntents"));
        assertNull(call("other"));
    }

    @Test
    public void aSignedInAccountWithFindDeviceOnAndACardGetsTheNoticeThePasswordConfirmAndTheCardPage() throws Exception {
        AccountServer server = TestAccounts.startServer();
        try {
            String phone = "+8613800000093";
            String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
            TestAccounts.signIn(userId, "s3cret-Pass", null);
            // Find Device is on (its stand-in keeps the state in the app's preferences).
            context.getSharedPreferences("find_device_status", Context.MODE_PRIVATE).edit().putBoolean("open", true).commit();
            // A bank card is in the phone's secure element.
            Settings.Secure.putInt(context.getContentResolver(), "key_bank_card_in_ese", 1);

            ArrayList<Intent> pages = call("getLogoutPrePages").getParcelableArrayList("logoutPrePageIntents");

            assertEquals(3, pages.size());
            assertEquals(80, pages.get(0).getIntExtra("loginLogoutPagePriority", 0));
            assertEquals(90, pages.get(1).getIntExtra("loginLogoutPagePriority", 0));
            assertEquals(context.getPackageName(), pages.get(1).getComponent().getPackageName());
            // The card page asks before the cards go; its OK lets the logout go on.
            LogoutDeleteCardDialogActivity cards = Robolectric.buildActivity(LogoutDeleteCardDialogActivity.class,
                    pages.get(2).setClass(context, LogoutDeleteCardDialogActivity.class)).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        } finally {
            server.stop();
        }
    }
}
