package com.xiaomi.account.authquicklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.R;
import com.xiaomi.account.TestAccounts;
import com.xiaomi.account.authquicklogin.ui.XiaomiAccountOAuthQuickLoginActivity;
import com.xiaomi.account.guestaccount.GuestAccountServiceTest;
import com.xiaomi.account.userverification.ui.UserVerificationActivity;
import com.xiaomi.accountsdk.account.AccountSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import accountserver.AccountServer;

/**
 * C9: another app asks the quick-login service for its sign-in page; on it the user signs in with
 * the system's account, confirms the app once with the SMS code sent to the account's phone, and the
 * app gets an OAuth code.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiAccountAuthServiceTest {

    private static void install(PackageManager pm, String packageName, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.signatures = new Signature[] {new Signature(android.util.Base64.decode(GuestAccountServiceTest.OTHER_APP_CERTIFICATE, 0))};
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setPackagesForUid(uid, packageName);
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("nothing came");
    }

    private static Bundle quickLoginRequest(String operation) {
        Bundle request = new Bundle();
        request.putString("XM_A_Q_L_operation", operation);
        request.putString("XM_A_Q_L_authParamsJson", "{\"loginType\":2,\"clientId\":\"2882303761517\",\"state\":\"st-9\"}");
        request.putString("XM_A_Q_L_privacyPolicyText", "Privacy policy");
        request.putString("XM_A_Q_L_privacyPolicyUrl", "https://app.example/privacy");
        request.putString("XM_A_Q_L_userAgreementText", "User agreement");
        request.putString("XM_A_Q_L_userAgreementUrl", "https://app.example/agreement");
        request.putString("XM_A_Q_L_templateId", "quick-login");
        return request;
    }

    @Test
    public void aSystemAppGetsAnOAuthCodeAfterTheSmsCodeAndAnotherAppIsRefused() throws Exception {
        AccountServer server = TestAccounts.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AccountSdkConfig.setApplication(app);
            String phone = "+8613800000061";
            String userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
            for (String sid : new String[] {"oauth2.0", "passportapi"}) {
                TestAccounts.signIn(userId, "s3cret-Pass", sid);
            }
            PackageManager pm = app.getPackageManager();
            install(pm, "com.example.quickapp", 20011, true);
            install(pm, "com.example.other", 20012, false);
            Intent bind = new Intent().setClassName(app, XiaomiAccountAuthService.class.getName());
            assertNotNull("the manifest names the service", pm.resolveService(bind, 0));
            IXiaomiAccountAuth service = IXiaomiAccountAuth.Stub.asInterface(
                    Robolectric.buildService(XiaomiAccountAuthService.class, bind).create().get().onBind(bind));

            ShadowBinder.setCallingUid(20012);
            assertEquals(AuthErrorCode.NO_PERMISSION.code,
                    service.operation(quickLoginRequest("getQuickLoginIntent"), null).getInt("XM_A_Q_L_code"));

            ShadowBinder.setCallingUid(20011);
            Bundle answer = service.operation(quickLoginRequest("getQuickLoginIntent"), null);
            assertEquals(answer.getString("XM_A_Q_L_message"), AuthErrorCode.SUCCESS.code, answer.getInt("XM_A_Q_L_code"));
            Intent page = answer.getParcelable("XM_A_Q_L_quickLoginIntent");
            final BlockingQueue<Bundle> results = new LinkedBlockingQueue<>();
            Bundle listen = quickLoginRequest("registerLoginListener");
            listen.putParcelable("XM_A_Q_L_quickLoginIntent", page);
            assertEquals(AuthErrorCode.SUCCESS.code, service.operation(listen, new IXiaomiAccountAuthResponse.Stub() {
                @Override
                public void onResult(Bundle result) {
                    results.add(result);
                }
            }).getInt("XM_A_Q_L_code"));

            // the app starts its sign-in page; the user ticks the terms and signs in
            XiaomiAccountOAuthQuickLoginActivity quickLogin =
                    Robolectric.buildActivity(XiaomiAccountOAuthQuickLoginActivity.class, page).setup().get();
            ((CheckBox) quickLogin.findViewById(IdRes.cb_license)).setChecked(true);
            quickLogin.findViewById(IdRes.btn_login).performClick();

            // the server wants the app confirmed: the SMS code goes to the account's phone
            final ShadowActivity shadowQuickLogin = shadowOf(quickLogin);
            Intent verification = await(() -> shadowQuickLogin.getNextStartedActivity());
            Activity verify = Robolectric.buildActivity(UserVerificationActivity.class, verification).setup().get();
            String code = await(() -> server.lastSmsCode(phone));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.sms_code_edit)).setText(code);
            dialog.findViewById(IdRes.confirmButton).performClick();
            await(() -> verify.isFinishing() ? Boolean.TRUE : null);
            assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
            shadowQuickLogin.receiveResult(verification, Activity.RESULT_OK, null);

            Bundle result = await(() -> results.poll());
            assertEquals(result.getString("XM_A_Q_L_message"), AuthErrorCode.SUCCESS.code, result.getInt("XM_A_Q_L_code"));
            assertFalse(TextUtils.isEmpty(result.getString("XM_A_Q_L_authCode")));
            assertEquals("st-9", result.getString("XM_A_Q_L_state"));
        } finally {
            server.stop();
        }
    }
}
