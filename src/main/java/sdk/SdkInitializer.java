package sdk;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import app.context.ContextHub;

/**
 * Hands the application context to the account SDK's context listener. AccountSdkConfig must hold
 * the application first.
 */
public class SdkInitializer {

    public static void init() {
        ContextHub.initialize(AccountSdkConfig.getApplication());
    }
}
