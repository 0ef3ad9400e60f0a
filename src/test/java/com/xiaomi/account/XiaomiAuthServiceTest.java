package com.xiaomi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.xiaomi.account.ui.AuthAddAccountEntryActivity;
import com.xiaomi.account.ui.AuthorizeNativeActivity;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import accountserver.AccountServer;

/** C8: another app asks the auth service, through its binder, for an OAuth grant of the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAuthServiceTest {
    private AccountServer server;
    private IXiaomiAuthService service;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        Context context = RuntimeEnvironment.getApplication();
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String phone = "+8613800000051";
        String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
        TestAccounts.signIn(userId, "s3cret-Pass", null);
        // the calling app (here this app's own uid) is signed, as on a device
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        service = IXiaomiAuthService.Stub.asInterface(
                Robolectric.buildService(XiaomiAuthService.class).create().get().onBind(new Intent()));
    }

    @After
    public void stop() {
        server.stop();
    }

    private Bundle request(boolean skipConfirm) throws Exception {
        return request(skipConfirm, false, new ArrayBlockingQueue<Bundle>(2));
    }

    private Bundle request(boolean skipConfirm, boolean nativePage, final BlockingQueue<Bundle> results) throws Exception {
        ask(skipConfirm, nativePage, results);
        return next(results);
    }

    private void ask(boolean skipConfirm, boolean nativePage, final BlockingQueue<Bundle> results) throws Exception {
        Bundle params = new Bundle();
        params.putString("extra_client_id", "2882303761517");
        params.putString("extra_redirect_uri", "https://app.example/callback");
        params.putString("extra_response_type", "code");
        params.putString("extra_scope", "1");
        params.putString("extra_state", "st-1");
        params.putBoolean("extra_skip_confirm", skipConfirm);
        params.putBoolean("extra_native_oauth", nativePage);
        service.getAccessTokenInResponse(new IXiaomiAuthResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                results.add(result);
            }

            @Override
            public void onCancel() {
                results.add(new Bundle());
            }
        }, params, 1, 0);
    }

    private static Bundle next(BlockingQueue<Bundle> results) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bundle result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no answer from the auth service");
    }

    @Test
    public void aSkippedConfirmationGrantsACodeForTheAppsState() throws Exception {
        Bundle result = request(true);

        assertEquals(result.getString("extra_error_description"), 0, result.getInt("extra_error_code"));
        assertFalse(TextUtils.isEmpty(result.getString("extra_code")));
        assertEquals("1", result.getString("extra_scope"));
    }

    @Test
    public void withoutSkipTheAppGetsTheAuthorizePageToShow() throws Exception {
        Bundle result = request(false);

        assertEquals(XiaomiAuthService.ERROR_NEED_AUTHORIZE, result.getInt("extra_error_code"));
        Intent page = result.getParcelable("extra_intent");
        assertNotNull(page);
        String url = String.valueOf(page.getExtras().getString("url"));
        assertTrue(url, url.contains("/oauth2/authorize") && url.contains("client_id=2882303761517"));
    }

    @Test
    public void onTheNativePageTheUsersApprovalGrantsTheCode() throws Exception {
        BlockingQueue<Bundle> results = new ArrayBlockingQueue<>(2);
        Intent page = request(false, true, results).getParcelable("extra_intent");
        AuthorizeNativeActivity activity = Robolectric.buildActivity(AuthorizeNativeActivity.class, page).setup().get();

        AlertDialog consent = null;
        for (int i = 0; i < 200 && consent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing()
                    && ((AlertDialog) latest).getButton(Dialog.BUTTON_POSITIVE) != null) {
                consent = (AlertDialog) latest;
            } else {
                Thread.sleep(20);
            }
        }
        assertNotNull("the consent dialog is shown", consent);
        consent.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Bundle result = next(results);

        assertFalse(TextUtils.isEmpty(result.getString("extra_code")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAccountTheRequestWaitsForSignInAndBackingOutCancelsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.get(context).removeAccountExplicitly(AccountManagerHelper.getInstance(context).getXiaomiAccount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        String phone = "13800000052";
        String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);

        // the user backs out of the sign-in screen: the app's request is cancelled
        BlockingQueue<Bundle> results = new ArrayBlockingQueue<>(2);
        ask(true, false, results);
        Activity[] entry = new Activity[1];
        signInScreen(entry).onBackPressed();
        assertTrue(next(results).isEmpty());
        assertTrue(entry[0].isFinishing());

        // signed in there, the service goes on and grants the code
        ask(true, false, results);
        LoginActivity login = signInScreen(entry);
        View page = await(() -> pageOf(login, PhoneTicketLoginFragment2.class));
        ((EditText) page.findViewById(R.id.phone_num)).setText(phone);
        ((CheckBox) page.findViewById(R.id.agree_check)).setChecked(true);
        page.findViewById(R.id.login_btn).performClick();
        View codePage = await(() -> pageOf(login, PhoneTicketLoginFragment.class));
        ((EditText) codePage.findViewById(R.id.sms_code_edit)).setText(server.lastSmsCode(phone));
        codePage.findViewById(R.id.ph_next_btn).performClick();
        Bundle result = next(results);

        assertEquals(result.getString("extra_error_description"), 0, result.getInt("extra_error_code"));
        assertFalse(TextUtils.isEmpty(result.getString("extra_code")));
        assertEquals(userId, AccountManagerHelper.getInstance(context).getXiaomiAccount().name);
        assertTrue(entry[0].isFinishing());
    }

    /** The sign-in screen that the service's add-account entry opens; the entry activity goes to entry[0]. */
    private static LoginActivity signInScreen(Activity[] entry) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent opened = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AuthAddAccountEntryActivity.class.getName(), opened.getComponent().getClassName());
        entry[0] = Robolectric.buildActivity(AuthAddAccountEntryActivity.class, opened).setup().get();
        Intent page = await(() -> shadowOf(entry[0]).getNextStartedActivity());
        return TestAccounts.startReferred(LoginActivity.class, page);
    }

    private static View pageOf(LoginActivity login, Class<?> type) {
        Fragment page = login.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return type.isInstance(page) ? page.getView() : null;
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = value.get();
            if (got != null) {
                return got;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came");
    }
}
