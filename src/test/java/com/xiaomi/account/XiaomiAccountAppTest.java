package com.xiaomi.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import account.cloud.NetworkEnableHelper;
import account.cloud.UserAgreementRequester;

/** The manifest's Application starts the SDK, keeps the network closed until consent and runs its idle init. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountAppTest {

    @Test
    public void startWiresTheSdkAndOpensTheNetworkOnlyOnConsent() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XiaomiAccountApp);
        assertSame(app, XiaomiAccountApp.getApp());
        assertFalse("no account, no consent yet", NetworkEnableHelper.isNetworkEnabled());

        new Handler(Looper.getMainLooper()).post(() -> { }); // the main thread goes idle after its next message
        shadowOf(Looper.getMainLooper()).idle();
        boolean listening = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            listening |= wrapper.getIntentFilter().hasAction("com.xiaomi.account.user_agreement_agree");
        }
        assertTrue("the idle init waits for the agreement", listening);

        UserAgreementRequester.saveUserAgreement(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkEnableHelper.isNetworkEnabled());
    }
}
