package com.xiaomi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import account.cloud.UserAgreementRequester;

/** A SIM put in whose number is not the account's phone raises the SIM-change warning. */
@RunWith(RobolectricTestRunner.class)
public class SimStateChangedReceiverTest {
    @Test
    public void aSimWithAnotherNumberIsWarnedOf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(() -> { }); // the app's idle init runs after it
        UserAgreementRequester.saveUserAgreement(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        AccountManagerHelper helper = AccountManagerHelper.get(app);
        helper.saveAccountInfo(new AccountInfo.Builder().userId("1000161").passToken("pass-token").build());
        helper.setUserData(helper.getXiaomiAccount(), "acc_user_phone", "13800000161");

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(1);
        shadowOf(telephony).setActiveModemCount(1);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(5).setSimSlotIndex(0).setIccId("89860000000000000161").buildSubscriptionInfo());
        TelephonyManager sim = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(5, sim);
        shadowOf(sim).setLine1Number("13900000162");

        app.sendBroadcast(new Intent("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED")
                .putExtra("extra_sim_inserted", true).putExtra("extra_sim_index", 0));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(1003) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Notification warning = shadowOf(notifications).getNotification(1003);
        assertNotNull(warning);
        assertEquals(app.getString(StringIds.unactivatedSimTitle), shadowOf(warning).getContentTitle().toString());
    }
}
