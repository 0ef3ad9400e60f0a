package com.xiaomi.account.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.xiaomi.account.TestAccounts;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManager;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;
import com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService;
import com.xiaomi.phonenum.service.IAccountPhoneNumberResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import account.cloud.UserAgreementRequester;

/**
 * The bound service reads each SIM's line-1 number and answers through the caller's response; another app's
 * client binds it in the account app.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPhoneNumberManagerServiceTest {

    @Test
    public void plainNumbersOfTheSimsComeBackThroughTheResponse() throws Exception {
        Application app = putInSimWithNumber("13800000001");
        IAccountPhoneNumberManagerService service = IAccountPhoneNumberManagerService.Stub.asInterface(
                Robolectric.buildService(AccountPhoneNumberManagerService.class).create().get().onBind(new Intent()));
        CountDownLatch answered = new CountDownLatch(1);
        Parcelable[][] result = new Parcelable[1][];
        service.getPlainPhoneNumbers("passportapi", app.getPackageName(), 4, new IAccountPhoneNumberResponse.Stub() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle.getParcelableArray("numbers");
                answered.countDown();
            }

            @Override
            public void onError(int code, String message) {
                answered.countDown();
            }
        }, "numbers");

        assertEquals(true, answered.await(10, TimeUnit.SECONDS));
        assertEquals(2, result[0].length);
        PlainPhoneNumber number = (PlainPhoneNumber) result[0][0];
        assertEquals(3, number.subId);
        assertEquals("13800000001", number.phoneNumber);
        assertNull("the empty slot has no number", result[0][1]);
    }

    @Test
    public void anotherAppsClientReachesTheAccountAppsService() throws Exception {
        Application app = putInSimWithNumber("13800000002");
        Context client = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.client";
            }
        };
        FutureTask<PlainPhoneNumber[]> ask = new FutureTask<>(() -> new AccountPhoneNumberManager()
                .getPlainPhoneNumbers(client, "passportapi", AccountPhoneNumberSourceFlag.getFlag(4)));
        new Thread(ask).start();
        assertTrue(TestAccounts.waitFor(ask::isDone, 500));
        assertEquals("13800000002", ask.get()[0].phoneNumber);
    }

    /** A phone with two slots and a SIM in the first, whose subscription (id 3) gives its line-1 number. */
    private static Application putInSimWithNumber(String number) {
        Application app = RuntimeEnvironment.getApplication();
        UserAgreementRequester.saveUserAgreement(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo());
        TelephonyManager forSub3 = Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(3, forSub3);
        shadowOf(forSub3).setLine1Number(number);
        return app;
    }
}
