package com.xiaomi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.passport.IPassportServiceTokenService;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import account.error.AccountAuthException;
import accountserver.AccountServer;

/** C2: another app asks the service-token service, through its binder, for the signed-in account's tokens. */
@RunWith(RobolectricTestRunner.class)
public class PassportServiceTokenServiceTest {
    /** The signing certificate of the other apps below (self-signed, valid 2024 to 2123), as a phone's package has one. */
    private static final byte[] OTHER_CERTIFICATE = java.util.Base64.getDecoder().decode(
            "MIIBRDCB66ADAgECAggFdxQH5s/OsDAKBggqhkjOPQQDAjAWMRQwEgYDVQQDEwtFeGFtcGxlIEFwcDAgFw0yNDAxMDEwNDA2NTRaGA8y"
            + "MTIzMTIwODA0MDY1NFowFjEUMBIGA1UEAxMLRXhhbXBsZSBBcHAwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAR9WLHgwBf6+Gvv"
            + "zfRIQwLZRd7Kpw58/VYzsnYpwAWHfu8EFM4XdUUTvagqj2bg/EyATcGvGJ2OOLwTXt2s+r9moyEwHzAdBgNVHQ4EFgQUYKil+Yc5"
            + "E+ZtHAsg45cYbhumDCswCgYIKoZIzj0EAwIDSAAwRQIgf4674/ady/Ip5fZT+px/7Dm7O6MJN2bmhnLs5vagDWACIQCm92hP4b0L"
            + "hhT5xNwYk4k+Q5RB8CrFBov/TbP8ZQGUTg==");
    private AccountServer server;
    private String userId;
    private IPassportServiceTokenService service;

    @Before
    public void signIn() throws Exception {
        server = TestAccounts.startServer();
        server.addToWhiteList("com.example.listed", OTHER_CERTIFICATE, "passportapi");
        Context context = RuntimeEnvironment.getApplication();
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        String phone = "+8613800000061";
        userId = TestAccounts.register(server, phone, TestAccounts.PASSWORD);
        // signed in for two services, so the account holds a token of each
        for (String sid : new String[] {"passportapi", "oauth2.0"}) {
            TestAccounts.signIn(userId, "s3cret-Pass", sid);
        }
        // this app is signed, as on a device; the calling apps come with their own uids
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        service = IPassportServiceTokenService.Stub.asInterface(
                Robolectric.buildService(PassportServiceTokenService.class).create().get().onBind(new Intent()));
    }

    @After
    public void stop() {
        ShadowBinder.reset();
        server.stop();
    }

    private static void callFrom(int uid, String packageName, byte[] signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    @Test
    public void anAppSignedLikeThisOneGetsTokensForTwoServicesAndTheLoginDataForASecondDevice() throws Exception {
        callFrom(20001, "com.example.cloud", new byte[] {1, 2, 3});

        ServiceTokenResult passport = service.getServiceToken("passportapi");
        ServiceTokenResult oauth = service.getServiceToken("oauth2.0");
        Bundle request = new Bundle();
        request.putString(AccountManager.KEY_ACCOUNT_NAME, userId);
        JSONObject loginData = new JSONObject(service.requestSecondaryDeviceLoginData(request).getString("p_s_login_data"));

        assertEquals(passport.errorMessage, ServiceTokenResult.ErrorCode.ERROR_NONE, passport.errorCode);
        assertEquals(oauth.errorMessage, ServiceTokenResult.ErrorCode.ERROR_NONE, oauth.errorCode);
        assertEquals(userId, passport.userId);
        assertFalse(TextUtils.isEmpty(passport.serviceToken) || TextUtils.isEmpty(oauth.serviceToken));
        assertNotEquals(passport.serviceToken, oauth.serviceToken);
        assertEquals(userId, loginData.getString("userId"));
        assertFalse(TextUtils.isEmpty(loginData.optString("passToken")));
    }

    @Test
    public void aPassTokenTheServerNoLongerTakesGivesNoLoginDataButTheSignInPage() throws Exception {
        callFrom(20001, "com.example.cloud", new byte[] {1, 2, 3});
        // a sign-in elsewhere replaces the pass token on the server
        DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder().setUserId(userId).setPassword("s3cret-Pass")
                .setServiceId("passportapi").build());
        Bundle request = new Bundle();
        request.putString(AccountManager.KEY_ACCOUNT_NAME, userId);

        Bundle result = service.requestSecondaryDeviceLoginData(request);

        assertEquals(AccountAuthException.ErrorCode.INVALID_PASS_TOKEN.code, result.getInt("p_s_code"));
        assertNotNull(result.getParcelable("p_s_intent"));
        assertNull(result.getString("p_s_login_data"));
    }

    @Test
    public void anAppSignedOtherwiseGetsItsTokenOnlyWhenTheServersWhiteListNamesIt() throws Exception {
        callFrom(20003, "com.example.listed", OTHER_CERTIFICATE);
        ServiceTokenResult listed = service.getServiceToken("passportapi");
        callFrom(20002, "com.example.other", OTHER_CERTIFICATE);

        ServiceTokenResult result = service.getServiceToken("passportapi");
        Bundle request = new Bundle();
        request.putString(AccountManager.KEY_ACCOUNT_NAME, userId);
        Bundle loginData = service.requestSecondaryDeviceLoginData(request);
        // a uid that no installed package has
        ShadowBinder.setCallingUid(20004);
        ServiceTokenResult unknown = service.getServiceToken("passportapi");

        assertEquals(listed.errorMessage, ServiceTokenResult.ErrorCode.ERROR_NONE, listed.errorCode);
        assertFalse(TextUtils.isEmpty(listed.serviceToken));
        assertEquals(result.errorMessage, ServiceTokenResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN, result.errorCode);
        assertNull(result.serviceToken);
        assertNull(loginData.getString("p_s_login_data"));
        assertEquals(unknown.errorMessage, ServiceTokenResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN, unknown.errorCode);
    }
}
