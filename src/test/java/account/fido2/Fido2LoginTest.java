package account.fido2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.xiaomi.account.fido2.bean.AccountFido2ValidRegisterUser;
import com.xiaomi.account.ui.QuickLoginActivity;
import com.xiaomi.account.ui.QuickLoginByPasswordFragment;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.fido2sdk.mifido2api.MiFido2Api;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.braderix.aidl.IFIDOOperation;
import org.braderix.aidl.IFIDOPrivileged;
import org.braderix.aidl.IFIDOResponseListener;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import account.cloud.AppContextHolder;
import accountserver.AccountServer;
import callback.ResultCallback;
import utils.DeviceIdUtils;
import account.cloud.UserAgreementRequester;

/**
 * Fingerprint sign-in: the security page's switch registers a credential, the login page lists its
 * account and signs it in, and turning the switch off removes it. The device's FIDO2 client is
 * faked here as a bound service that keeps credentials; the account server is its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Fido2LoginTest {
    private static final String PHONE = "+8613800000002";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private AccountServer server;

    /** A FIDO2 client that answers the SDK's requests from the credentials it made. */
    private static final class FakeClient {
        final Map<String, String> userOfCredential = new ConcurrentHashMap<>();

        Intent answer(Intent request) {
            try {
                JSONObject options = new JSONObject(request.getStringExtra("message"));
                JSONObject message = new JSONObject();
                switch (request.getStringExtra("operation")) {
                    case "reg": {
                        if (options.getJSONObject("rp").getString("id").equals("com.fido2.checksupport")) {
                            // The support probe: the authenticators offered, in the GMSupports extension.
                            message.put("authenticatorData", bytes(supportProbeData()));
                            break;
                        }
                        byte[] id = new byte[16];
                        new SecureRandom().nextBytes(id);
                        userOfCredential.put(Base64.encodeToString(id, FLAGS), options.getJSONObject("user").getString("id"));
                        message.put("credentialId", bytes(id)).put("attestationObject", bytes(new byte[]{1, 2, 3}))
                                .put("clientDataJson", clientData("webauthn.create", options.getString("challenge")));
                        break;
                    }
                    case "sign": {
                        String id = options.getJSONArray("allowCredentials").getJSONObject(0).getString("id");
                        message.put("credentialId", bytes(Base64.decode(id, FLAGS))).put("signature", bytes(new byte[]{9}))
                                .put("authenticatorData", bytes(new byte[37]))
                                .put("clientDataJson", clientData("webauthn.get", options.getString("challenge")));
                        break;
                    }
                    case "query": {
                        JSONArray list = new JSONArray();
                        for (Map.Entry<String, String> entry : userOfCredential.entrySet()) {
                            list.put(new JSONObject().put("userId", entry.getValue()).put("credentialId", entry.getKey())
                                    .put("uvsStatus", 0));
                        }
                        message.put("credListJson", bytes(new JSONObject().put("credListJson", list).toString()
                                .getBytes(StandardCharsets.UTF_8)));
                        break;
                    }
                    default: {
                        JSONArray ids = options.getJSONArray("credentials");
                        for (int i = 0; i < ids.length(); i++) {
                            userOfCredential.remove(ids.getString(i));
                        }
                    }
                }
                return new Intent().putExtra("status", 0).putExtra("versionCode", 200)
                        .putExtra("requestid", request.getIntExtra("requestid", 0)).putExtra("message", message.toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** Authenticator data with flag ED and extensions {"GMSupports": CBOR {"0123456789abcdef": 2}}. */
        private static byte[] supportProbeData() {
            byte[] inner = concat(new byte[]{(byte) 0xA1, 0x70}, "0123456789abcdef".getBytes(StandardCharsets.US_ASCII),
                    new byte[]{0x02});
            byte[] extensions = concat(new byte[]{(byte) 0xA1, 0x6A}, "GMSupports".getBytes(StandardCharsets.US_ASCII),
                    new byte[]{(byte) (0x40 + inner.length)}, inner);
            byte[] header = new byte[37];
            header[32] = (byte) 0x80;
            return concat(header, extensions);
        }

        private static byte[] concat(byte[]... parts) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (byte[] part : parts) {
                out.write(part, 0, part.length);
            }
            return out.toByteArray();
        }

        private static JSONArray clientData(String type, String challenge) throws Exception {
            return bytes(new JSONObject().put("type", type).put("challenge", challenge).toString().getBytes(StandardCharsets.UTF_8));
        }

        private static JSONArray bytes(byte[] data) {
            JSONArray array = new JSONArray();
            for (byte b : data) {
                array.put(b);
            }
            return array;
        }
    }

    private void installClient(FakeClient client) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.fido.asm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.fido.asm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("passkeyVersion", 1);
        shadowOf(app.getPackageManager()).installPackage(info);
        IBinder publicOps = new IFIDOOperation.Stub() {
            @Override
            public void process(Intent intent, IFIDOResponseListener listener) throws RemoteException {
                listener.onResult(client.answer(intent));
            }
        };
        IBinder privilegedOps = new IFIDOPrivileged.Stub() {
            @Override
            public void process(Intent intent, IFIDOResponseListener listener) throws RemoteException {
                listener.onResult(client.answer(intent));
            }
        };
        bind("application/fido.fido2_client+json", publicOps);
        bind("application/fido.fido2_privileged+json", privilegedOps);
    }

    private static void bind(String type, IBinder binder) {
        Intent intent = new Intent("org.braderix.aidl.FIDO_OPERATION");
        intent.setPackage("com.fido.asm");
        intent.setType(type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.fido.asm", "FidoService"), binder);
    }

    /** Waits, running the main thread, for what the helper hands its callback. */
    private static Object await(AccountFido2HelperCall call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.run(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                result.set(data == null ? "null" : data);
            }

            @Override
            public void onError(Throwable error) {
                result.set(error);
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return "null".equals(result.get()) ? null : result.get();
    }

    private static Object success(AccountFido2HelperCall call) throws Exception {
        Object result = await(call);
        if (result instanceof Throwable) {
            throw new AssertionError((Throwable) result);
        }
        return result;
    }

    private interface AccountFido2HelperCall {
        void run(ResultCallback callback);
    }

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        // What the app's start sets up (the test's application is a plain one).
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AccountSdkConfig.setApplication(RuntimeEnvironment.getApplication());
        // Whether the device has a FIDO2 client is kept for the process; this test installs one.
        Field supported = MiFido2Api.class.getDeclaredField("IS_MI_FIDO_SUPPORT");
        supported.setAccessible(true);
        supported.set(null, null);
        DeviceIdUtils.setFidSigner(new DeviceIdUtils.Signer() {
            @Override
            public byte[] sign(byte[] data) {
                return data;
            }

            @Override
            public boolean canSign() {
                return true;
            }

            @Override
            public String getFid() {
                return "test-fid";
            }
        });
    }

    @After
    public void tearDown() {
        DeviceIdUtils.setFidSigner(null);
        server.stop();
    }

    @Test
    public void registeredFingerprintListsTheAccountAndSignsItInUntilRemoved() throws Exception {
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        String userId = AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(PHONE, server.lastSmsCode(PHONE)).password("s3cret-Pass").serviceId("passportapi").build());
        AccountManagerHelper store = AccountManagerHelper.get(RuntimeEnvironment.getApplication());
        store.saveAccountInfo(DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(userId).setPassword("s3cret-Pass").setServiceId("passportapi").build()));
        Account account = store.getXiaomiAccount();
        FakeClient client = new FakeClient();
        installClient(client);
        AccountFido2Helper helper = new AccountFido2Helper(RuntimeEnvironment.getApplication());

        Fido2Manager.getInstance().setSupportedAuthenticators(null);
        assertEquals(Boolean.TRUE, success(helper::getSupportedAuthenticators));
        assertEquals(Boolean.TRUE, success(cb -> helper.registration(account, SupportedAuthenticator.Authenticator.FINGERPRINT, null, cb)));
        assertEquals(1, client.userOfCredential.size());

        List users = (List) success(helper::queryValidRegisteredList);
        assertEquals(1, users.size());
        assertEquals(userId, ((AccountFido2ValidRegisterUser) users.get(0)).userId);

        AccountInfo info = (AccountInfo) success(cb -> helper.fidoAuthAndLogin(userId, SupportedAuthenticator.Authenticator.FINGERPRINT, cb));
        assertEquals(userId, info.getUserId());
        assertNotNull(info.getPassToken());
        assertNotNull(info.getServiceToken());

        assertEquals(Boolean.TRUE, success(cb -> helper.deleteRegister(userId, null, cb)));
        assertTrue(client.userOfCredential.isEmpty());
        assertNull(success(helper::queryValidRegisteredList));
        helper.release();
    }

    /** Quick re-login asked to confirm with the fingerprint: the registered one signs in again; without it the password dialog comes. */
    @Test
    public void quickLoginConfirmsWithTheRegisteredFingerprint() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(PHONE).build());
        String userId = AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(PHONE, server.lastSmsCode(PHONE)).password("s3cret-Pass").serviceId("passportapi").build());
        AccountManagerHelper store = AccountManagerHelper.get(app);
        store.saveAccountInfo(DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(userId).setPassword("s3cret-Pass").setServiceId("passportapi").build()));
        String oldPassToken = store.getPassToken(store.getXiaomiAccount());
        FakeClient client = new FakeClient();
        installClient(client);
        Intent intent = store.createQuickLoginIntent(null, null).putExtra("extra_is_use_fido2_confirm", true)
                .putExtra("skip_login_pre_page", true);

        ActivityController<QuickLoginActivity> before = Robolectric.buildActivity(QuickLoginActivity.class, intent);
        shadowOf(before.get()).setCallingPackage(app.getPackageName());
        QuickLoginActivity withoutFingerprint = before.setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (withoutFingerprint.getSupportFragmentManager().findFragmentById(android.R.id.content) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(withoutFingerprint.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof QuickLoginByPasswordFragment);

        AccountFido2Helper helper = new AccountFido2Helper(app);
        Fido2Manager.getInstance().setSupportedAuthenticators(null);
        success(helper::getSupportedAuthenticators);
        assertEquals(Boolean.TRUE, success(cb -> helper.registration(store.getXiaomiAccount(),
                SupportedAuthenticator.Authenticator.FINGERPRINT, null, cb)));
        helper.release();
        ActivityController<QuickLoginActivity> controller = Robolectric.buildActivity(QuickLoginActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(app.getPackageName());
        QuickLoginActivity activity = controller.setup().get();
        end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(userId, store.getXiaomiAccount().name);
        assertNotEquals(oldPassToken, store.getPassToken(store.getXiaomiAccount()));
    }

    @Test
    public void deviceWithoutClientIsNotSupportedAndLaterChecksAnswerAtOnce() throws Exception {
        Fido2Manager.getInstance().setSupportedAuthenticators(null);
        AccountFido2Helper helper = new AccountFido2Helper(RuntimeEnvironment.getApplication());

        Object error = await(helper::getSupportedAuthenticators);

        assertEquals(Fido2ErrorCode.NOT_SUPPORT, ((Fido2Exception) error).getErrorCode());
        assertFalse(Fido2Manager.getInstance().isFido2Supported());
        // The answer is kept: the next check does not ask the device again and answers before returning.
        AtomicReference<Object> again = new AtomicReference<>();
        helper.getSupportedAuthenticators(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                again.set(data);
            }

            @Override
            public void onError(Throwable throwable) {
                again.set(throwable);
            }
        });
        assertEquals(Boolean.FALSE, again.get());
        helper.release();
    }
}
