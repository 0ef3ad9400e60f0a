package com.xiaomi.account.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;

/** The QR-code dialog signs this device in once a phone signed in to an account confirms the code it shows. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginDialogTest {
    private static final String PHONE = "+8613800000071";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = TestAccounts.startServer();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void confirmingTheShownCodeOnAnotherPhoneSignsThisDeviceIn() throws Exception {
        String userId = TestAccounts.register(server, PHONE, TestAccounts.PASSWORD);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        final AccountInfo[] signedIn = new AccountInfo[1];
        QRCodeLoginDialog dialog = QRCodeLoginDialog.create2(activity, new QRCodeLoginDialog.LoginCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                signedIn[0] = accountInfo;
            }
        });

        dialog.show();
        assertFalse("no code is confirmed before one is shown", server.confirmNewestQrCode("+8613899999999"));
        waitFor(() -> server.confirmNewestQrCode(PHONE));
        waitFor(() -> signedIn[0] != null);

        assertNotNull(signedIn[0]);
        assertEquals(userId, signedIn[0].getUserId());
        assertNotNull(signedIn[0].getServiceToken());
        Bundle state = new Bundle();
        dialog.saveState(state);
        assertFalse("the dialog closes once signed in", state.getBoolean("qrcode_login_dialog_showing"));
    }

    /** Lets the background tasks run and their results reach the main thread, up to five seconds. */
    private static void waitFor(BooleanSupplier done) {
        TestAccounts.waitFor(done, 250);
    }
}
