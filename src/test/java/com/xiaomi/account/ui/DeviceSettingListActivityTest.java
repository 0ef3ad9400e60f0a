package com.xiaomi.account.ui;

import static com.xiaomi.account.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.utils.AccountLoginUploader;
import com.xiaomi.passport.widget.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import account.cloud.AppContextHolder;
import miuix.appcompat.app.AlertDialog;
import accountserver.AccountServer;
import app.invite2.AccountListAdapter;
import model.DeviceListItem;

/** The bound-devices screen lists the devices the account signed in on; this phone is renamed there and another one unbound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingListActivityTest {
    private static final String PHONE = "+8613800000081";
    private AccountServer server;
    private Context context;
    private String userId;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        userId = TestAccounts.register(server, PHONE, TestAccounts.PASSWORD);
        TestAccounts.signIn(userId, "s3cret-Pass", null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void thisPhoneIsListedAfterSignInRenamedAndAnotherDeviceUnboundAfterThePasswordConfirm() throws Exception {
        // The sign-in is reported as the app reports it; another phone of the account reported its own.
        AccountLoginUploader.uploadAccountLogin(userId, "passportapi");
        String serviceToken = XMPassportInfo.build(context, "passportapi").getServiceToken();
        assertTrue(AccountApi.uploadAccountLogin(userId, serviceToken, "tablet-b-654321", null, "passportapi", false, null, 0, true));

        AccountListAdapter adapter = openListUntil(list -> list.getItemCount() == 3); // two devices and the end row
        assertEquals(3, adapter.getItemCount());
        DeviceInfo thisPhone = device(adapter, true);
        assertEquals("tablet-b-654321", device(adapter, false).deviceId);

        // Renamed: this phone's page sends the name the phone now has.
        Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME, "Kitchen phone");
        DeviceDetailInfoActivity own = openDetails(thisPhone);
        // This phone is not unbound from its own page: no Unbind there.
        assertNull(own.getWindow().getDecorView().findViewById(IdRes.unbind_button));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XiaomiAccountTaskService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(XiaomiAccountTaskService.class, upload).create().startCommand(0, 1);
        AccountListAdapter renamed = openListUntil(list -> device(list, true) != null
                && "Kitchen phone".equals(device(list, true).deviceName));
        assertEquals("Kitchen phone", device(renamed, true).deviceName);

        // Unbound: the other phone's page asks for the password first.
        DeviceDetailInfoActivity other = openDetails(device(renamed, false));
        RecyclerView rows = findRecycler(other.getWindow().getDecorView());
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        other.getWindow().getDecorView().findViewById(IdRes.unbind_button).performClick();
        waitFor(() -> shadowOf(other).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(other).getNextStartedActivityForResult();
        // A normal permission that the manifest asks for: the phone grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.HIDE_OVERLAY_WINDOWS);
        QuickLoginActivity quickLogin = TestAccounts.startReferred(QuickLoginActivity.class, confirm.intent);
        shadowOf(Looper.getMainLooper()).idle(); // the dialog is shown and its buttons set
        AlertDialog passwordDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PasswordView) passwordDialog.findViewById(IdRes.password_view)).setPassword("s3cret-Pass");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(quickLogin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(quickLogin).getResultCode());
        shadowOf(other).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != passwordDialog); // "unbound"
        AccountListAdapter after = openListUntil(list -> list.getItemCount() == 2);
        assertEquals(2, after.getItemCount());
        assertTrue(device(after, true).isCurrentDevice);
    }

    /** The listed device that is (or is not) this phone. */
    private static DeviceInfo device(AccountListAdapter adapter, boolean current) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof DeviceListItem
                    && ((DeviceListItem) adapter.getItem(i)).deviceInfo.isCurrentDevice == current) {
                return ((DeviceListItem) adapter.getItem(i)).deviceInfo;
            }
        }
        return null;
    }

    /** Opens the list again (as the user does) until it shows what the background work is to leave there. */
    private AccountListAdapter openListUntil(java.util.function.Predicate<AccountListAdapter> shown) {
        AccountListAdapter list = null;
        for (int i = 0; i < 10 && (list == null || !shown.test(list)); i++) {
            AccountListAdapter opened = openList();
            waitFor(() -> opened.getItemCount() > 0);
            list = opened;
        }
        return list;
    }

    private AccountListAdapter openList() {
        // Opened by this app's own home page.
        DeviceSettingListActivity activity = TestAccounts.startOwn(DeviceSettingListActivity.class, null);
        return (AccountListAdapter) findRecycler(activity.getWindow().getDecorView()).getAdapter();
    }

    private DeviceDetailInfoActivity openDetails(DeviceInfo device) {
        Intent details = new Intent(context, DeviceDetailInfoActivity.class).putExtra("selected_device_info", device);
        DeviceDetailInfoActivity detail = TestAccounts.startOwn(DeviceDetailInfoActivity.class, details);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        return detail;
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
}
