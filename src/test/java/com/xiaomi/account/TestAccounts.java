package com.xiaomi.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import account.cloud.UserAgreementRequester;
import accountserver.AccountServer;

/**
 * The set-up that many tests share (PasswordLoginTest's is the model): the account server's stand-in with the
 * user agreement accepted, an account registered by phone with the SMS code the server sent, signed in by
 * password and kept on the device, and waiting on the main looper until a condition holds.
 */
public final class TestAccounts {
    public static final String PASSWORD = "s3cret-Pass";

    private TestAccounts() {
    }

    /** Starts the server stand-in, with the user agreement accepted as the user does before signing up. */
    public static AccountServer startServer() throws Exception {
        AccountServer server = AccountServer.start();
        UserAgreementRequester.saveUserAgreement(RuntimeEnvironment.getApplication(), true);
        return server;
    }

    /** Registers {@code phone} with {@code password} by the SMS code the server sent it; returns the user id. */
    public static String register(AccountServer server, String phone, String password) throws Exception {
        AccountApi.sendPhoneRegisterTicket(new SendPhoneTicketParams.Builder().phone(phone).build());
        return AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder()
                .phoneTicketToken(phone, server.lastSmsCode(phone)).password(password).serviceId("passportapi").build());
    }

    /** Signs {@code user} in by password for "passportapi" and keeps the account on the device. */
    public static AccountInfo signIn(String user, String password) throws Exception {
        return signIn(user, password, "passportapi");
    }

    /** Signs {@code user} in by password for {@code serviceId} (none when null) and keeps the account on the device. */
    public static AccountInfo signIn(String user, String password, String serviceId) throws Exception {
        AccountInfo info = DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder()
                .setUserId(user).setPassword(password).setServiceId(serviceId).build());
        AccountManagerHelper.get(RuntimeEnvironment.getApplication()).saveAccountInfo(info);
        return info;
    }

    /** Registers {@code phone} with {@link #PASSWORD} and signs it in on the device; returns the user id. */
    public static String registerAndSignIn(AccountServer server, String phone) throws Exception {
        String userId = register(server, phone, PASSWORD);
        signIn(userId, PASSWORD);
        return userId;
    }

    /** The app's own sign-in intent: its login screen's action, in this package. */
    public static Intent loginIntent() {
        return new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts {@code type} by {@code intent} (its own when null) as this app's own screens open it, and resumes it. */
    public static <T extends Activity> T startOwn(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
        return controller.setup().get();
    }

    /**
     * Starts {@code type} by {@code intent} as another screen of this app starts it (Android gives the starting
     * activity's package as the referrer), and resumes it.
     */
    public static <T extends Activity> T startReferred(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        ReflectionHelpers.setField(Activity.class, controller.get(), "mReferrer",
                RuntimeEnvironment.getApplication().getPackageName());
        return controller.setup().get();
    }

    /** {@link #waitFor(BooleanSupplier, int)} for at most 200 rounds (about 4 seconds). */
    public static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 200);
    }

    /**
     * Runs the main looper every 20 ms until {@code done} holds, for at most {@code rounds} rounds;
     * returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier done, int rounds) {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < rounds && !met; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        return met;
    }
}
