/*
 * Checks that device-security encryption works for the signed-in account by calling a content
 * provider: it encrypts a fixed sample, then decrypts the returned ciphertext and logs each
 * outcome. Before the checked attempt it makes one encrypt call whose result is ignored. It then
 * invalidates the peeked oauth2.0 service token and fetches a new one with the device-check
 * option, and sends that fresh token. The exchange runs under a static lock so concurrent runs
 * cannot interleave token invalidation with provider calls. An account-change listener re-runs the
 * check through AccountInfoTask.
 */
package account.tasks;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.xiaomi.account.receiver.AccountChangedReceiver;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

import task.AccountInfoTask;

public class PSecurityInitTask implements AccountInfoTask.AccountInfoSource {

    /**
     * Static, so one lock is shared by every instance, including those created by the
     * account-change callback.
     */
    private static Object sLock = new Object();

    public final Context context;

    public PSecurityInitTask(Context context) {
        this.context = context;
    }

    @Override
    public Void run() {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        String serviceToken = "fake-service-token";
        // The sample is Base64 with NO_WRAP, as the argument key names it. The same args bundle is
        // later reused and extended for the decrypt call.
        String toEncryptDataBase64NoWrap = Base64.encodeToString("any-string".getBytes(), Base64.NO_WRAP);
        // A fixed 16-character string whose bytes serve as both the encrypt and the decrypt IV, so
        // decryption uses the same IV as encryption.
        String iv = "1122334455667788";

        Account account = helper.getXiaomiAccount();
        // Without an account there is no token to invalidate or fetch, so no provider call is
        // made.
        if (account == null) {
            // 没有账号时跳过设备安全检测
            return null;
        }

        Bundle args = new Bundle();
        args.putString("serviceId", "oauth2.0");
        args.putString("serviceToken", serviceToken);
        args.putString("toEncryptDataBase64NoWrap", toEncryptDataBase64NoWrap);
        args.putByteArray("aesEncryptIV", iv.getBytes());

        synchronized (sLock) {
            Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.xiaomi.account.provider.AccountDataProvider").build();
            // The result of this first call is discarded; only the call made with the refreshed
            // token is checked.
            context.getContentResolver().call(uri, "encryptWithCheckedDeviceSecurity", null, args);

            // 失效旧的serviceToken后重新获取
            Bundle options = new Bundle();
            options.putBoolean("requestDeviceCheckedSecurity", true);
            helper.invalidateServiceToken(helper.peekServiceToken(account, "oauth2.0", options));
            // get() waits on the returned future for the new token. args is then updated, so the
            // second provider call carries this token instead of the initial placeholder.
            serviceToken = helper.getServiceToken(account, "oauth2.0", options).get().serviceToken;

            args.putString("serviceToken", serviceToken);
            Bundle result = context.getContentResolver().call(uri, "encryptWithCheckedDeviceSecurity", null, args);
            Logger.info("InitPSecurityTask", "encryptWithCheckedDeviceSecurity result=" + result);
            boolean encryptResult = result.getBoolean("result");
            if (encryptResult && result.getInt("code") == 0) {
                String encryptResultDataBase64NoWrap = result.getString("encryptedDataBase64NoWrap");
                Logger.info("InitPSecurityTask", "encrypt result=" + encryptResultDataBase64NoWrap);
                args.putString("toDecryptDataBase64NoWrap", encryptResultDataBase64NoWrap);
                args.putByteArray("aesDecryptIV", iv.getBytes());
                Bundle decryptResult = context.getContentResolver().call(uri, "decryptWithCheckedDeviceSecurity", null, args);
                // Decryption counts as successful only when the result flag is true and the code
                // is 0; anything else is routed to the code logger.
                if (decryptResult.getBoolean("result") && decryptResult.getInt("code") == 0) {
                    String decryptResultDataBase64NoWrap = decryptResult.getString("decryptedDataBase64NoWrap");
                    Logger.info("InitPSecurityTask", "decrypt result=" + decryptResultDataBase64NoWrap + ", base64decode=" + new String(Base64.decode(decryptResultDataBase64NoWrap, Base64.NO_WRAP)));
                } else {
                    logResultCode(decryptResult);
                }
            } else {
                logResultCode(result);
            }
        }

        return null;
    }

    /**
     * Receives either the encrypt or the decrypt result bundle and maps its code to a log line;
     * unlisted codes fall to a generic failure message. In the token-mismatch case it logs only
     * whether a token came back, never the token itself.
     */
    private void logResultCode(Bundle decryptResult) {
        switch (decryptResult.getInt("code")) {
            case 1004:
                Logger.info("InitPSecurityTask", "servicetoken not matched, use peeked servicetoken or returned service token");
                String returnedServiceToken = decryptResult.getString("serviceToken");
                Logger.info("InitPSecurityTask", "returnedServiceToken present=" + (returnedServiceToken != null));
                break;
            case 1002:
                Logger.info("InitPSecurityTask", "passtoken device checked security not valid, retry call provider");
                break;
            case 1003:
                Logger.info("InitPSecurityTask", "servicetoken device checked security not valid, refresh servicetoken");
                break;
            case 1000:
            case 1001:
                Logger.info("InitPSecurityTask", "account not valid, need login first");
                break;
            case 1005:
                Logger.info("InitPSecurityTask", "en/decrypt failed, error=" + decryptResult.getString("message"));
                break;
            default:
                Logger.info("InitPSecurityTask", "encrypt failed");
                break;
        }
    }

    public static void registerAccountChangeListener(Context context) {
        AccountChangedReceiver.register(context, new AccountChangedCallback(context));
    }

    private static class AccountChangedCallback implements AccountChangedReceiver.Callback {
        private Context context;

        private AccountChangedCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAccountChanged(Account account, Intent intent) {
            // Passes the application context so the new task does not hold the context the
            // receiver was registered with.
            new AccountInfoTask(new PSecurityInitTask(context.getApplicationContext()), null, null).start();
        }
    }
}
