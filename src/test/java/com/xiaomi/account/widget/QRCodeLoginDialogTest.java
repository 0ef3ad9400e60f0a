package com.xiaomi.account.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;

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
import account.cloud.UserAgreementRequester;

/** The QR-code dialog signs this device in once a phone signed in to an account confirms the code it shows. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeLoginDialogTest {
    private static final String PHONE = "+8613800000071";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void confirmingTheShownCodeOnAnotherPhoneSignsThisDeviceIn() throws Exception {
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        String userId = AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(PHONE, server.lastSmsCode(PHONE)).password("s3cret-Pass").build());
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
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
