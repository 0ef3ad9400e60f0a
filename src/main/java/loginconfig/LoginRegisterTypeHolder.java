package loginconfig;

import accountconfig.AccountConfigHelper;
import accountconfig.ConfigKey;
import accountconfig.FetchAccountConfigTask;

/**
 * The login and register flow that one sign-in runs with. The first read takes it from the stored
 * config and keeps it until {@link #reset()}, so a config refresh in the middle of a sign-in does
 * not switch its pages; the next read after a reset takes the newest config.
 */
public class LoginRegisterTypeHolder {
    private static LoginRegisterTypeHolder sInstance;

    private final LoginRegisterConfig config;

    private LoginRegisterTypeHolder(LoginRegisterConfig config) {
        this.config = config;
    }

    public static synchronized LoginRegisterTypeHolder getInstance() {
        if (sInstance == null) {
            sInstance = new LoginRegisterTypeHolder(LoginRegisterConfig.parse(
                    AccountConfigHelper.getConfigJsonStr(ConfigKey.LOGIN_AND_REGISTER_FLOW)));
        }
        return sInstance;
    }

    public static LoginRegisterConfig getConfig() {
        return getInstance().config;
    }

    public static synchronized void reset() {
        sInstance = null;
    }

    /**
     * Asks the server for the login and register config; the answer is stored where
     * {@link #getInstance()} reads it after the next reset.
     */
    public static FetchAccountConfigTask fetchAccountConfig(boolean force, FetchAccountConfigTask.Callback callback) {
        return AccountConfigHelper.requestConfigsFor(force, callback, ConfigKey.LOGIN_AND_REGISTER_FLOW);
    }

    public int getLoginRegisterType() {
        return config.getLoginRegisterType();
    }

    public int getType() {
        return config.getLoginRegisterType();
    }

    /**
     * Types 1 and 3 sign in by password only; every other flow offers the SMS code.
     */
    public boolean isPhoneVerifyCodeAllowed() {
        int type = config.getLoginRegisterType();
        return type != 1 && type != 3;
    }
}
