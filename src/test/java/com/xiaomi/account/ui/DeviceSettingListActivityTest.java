package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;
import app.invite2.AccountListAdapter;
import model.DeviceListItem;
import account.cloud.UserAgreementRequester;

/** The bound-devices screen lists the devices the account signed in on, and a row opens that device's details. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingListActivityTest {
    private static final String PHONE = "+8613800000081";
    private AccountServer server;
    private Context context;
    private String userId;

    @Before
    public void signIn() throws Exception {
        server = AccountServer.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        userId = AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(PHONE, server.lastSmsCode(PHONE)).password("s3cret-Pass").serviceId("passportapi").build());
        AccountManagerHelper.getInstance(context).saveAccountInfo(DeviceIdHelper.loginByPassword(
                new PasswordLoginParams.Builder().setUserId(userId).setPassword("s3cret-Pass").setServiceId("passportapi").build()));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theSignedInDevicesAreListedAndARowOpensItsDetails() {
        String serviceToken = XMPassportInfo.build(context, "passportapi").getServiceToken();
        assertTrue(AccountApi.uploadAccountLogin(userId, serviceToken, "phone-a-123456", null, "passportapi", false, null, 0, true));
        assertTrue(AccountApi.uploadAccountLogin(userId, serviceToken, "tablet-b-654321", null, "passportapi", false, null, 0, true));

        ActivityController<DeviceSettingListActivity> controller = Robolectric.buildActivity(DeviceSettingListActivity.class);
        // Opened by this app's own home page.
        shadowOf(controller.get()).setCallingPackage(context.getPackageName());
        DeviceSettingListActivity activity = controller.setup().get();
        AccountListAdapter adapter = (AccountListAdapter) findRecycler(activity.getWindow().getDecorView()).getAdapter();
        // Two devices and the list's end row.
        waitFor(() -> adapter.getItemCount() == 3);
        assertEquals(3, adapter.getItemCount());
        assertEquals("phone-a-123456", ((DeviceListItem) adapter.getItem(0)).deviceInfo.deviceId);

        activity.onItemClick(1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailInfoActivity.class.getName(), details.getComponent().getClassName());
        DeviceInfo device = details.getParcelableExtra("selected_device_info");
        assertEquals("tablet-b-654321", device.deviceId);
        ActivityController<DeviceDetailInfoActivity> detailController = Robolectric.buildActivity(DeviceDetailInfoActivity.class, details);
        shadowOf(detailController.get()).setCallingPackage(context.getPackageName());
        DeviceDetailInfoActivity detail = detailController.setup().get();
        assertFalse(detail.isFinishing());
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the background tasks run and their results reach the main thread, up to four seconds. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
