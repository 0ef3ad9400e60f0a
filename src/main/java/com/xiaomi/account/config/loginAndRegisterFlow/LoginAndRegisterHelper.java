/*
 * Static entry points for the login and register flow config: they fetch the shared config object
 * from the account config manager and forward transaction calls to it, so begin and end act on the
 * same instance that getType reads.
 */
package com.xiaomi.account.config.loginAndRegisterFlow;

import com.xiaomi.account.config.AccountConfigConstants;
import com.xiaomi.account.config.AccountConfigHelper;
import com.xiaomi.account.config.AccountConfigManager;
import com.xiaomi.account.config.FetchAccountConfigTask;

public class LoginAndRegisterHelper {

    public static LoginAndRegisterFlowConfigInfo getConfigInfo() {
        return AccountConfigManager.getInstance().getAccountConfigInfo().loginAndRegisterFlowConfigInfo;
    }

    /**
     * 异步检测并请求登录和注册配置信息
     */
    public static FetchAccountConfigTask asyncCheckRequestConfigInfo(boolean needCheckRequestStatusFlag) {
        // Passes no task listener; only this config key is requested.
        return AccountConfigHelper.asyncCheckRequestConfigInfo(needCheckRequestStatusFlag, null, AccountConfigConstants.ConfigKey.LOGIN_AND_REGISTER_FLOW);
    }

    public static void beginLoginTransaction() {
        getConfigInfo().beginLoginTransaction();
    }
    public static void endLoginTransaction() {
        getConfigInfo().endLoginTransaction();
    }
}
