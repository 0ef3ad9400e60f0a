/*
 * Holds the remotely configured login and register flow type, with a default chosen by build
 * region, and lets a login flow pin the type it started with. beginLoginTransaction copies the
 * newest value into flowingType, getType returns that copy (starting a transaction if none is
 * open), and endLoginTransaction clears it so the next flow picks up a newer value.
 */
package com.xiaomi.account.config.loginAndRegisterFlow;

import com.xiaomi.account.config.AccountConfigConstants;
import com.xiaomi.account.config.BaseConfigInfo;
import com.xiaomi.account.utils.MiuiBuild;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云控-登录和注册流程
 */
public class LoginAndRegisterFlowConfigInfo extends BaseConfigInfo {

    private int newestFlowType;
    /**
     * Null means no transaction is open; otherwise it holds the type captured at begin, which
     * later config updates do not change.
     */
    private Integer flowingType;

    @Override
    public AccountConfigConstants.ConfigKey getConfigKey() {
        return AccountConfigConstants.ConfigKey.LOGIN_AND_REGISTER_FLOW;
    }

    @Override
    protected void initDefValue() {
        // 国际版默认为0，国内版默认为2
        newestFlowType = MiuiBuild.IS_INTERNATIONAL_BUILD ? 0 : 2;
    }

    @Override
    protected void parseInfo(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // When the key is absent the previous or default value stays.
        if (jsonObject.has("methodsType")) {
            newestFlowType = jsonObject.getInt("methodsType");
        }

    }

    public int getNewestFlowType() {
        return newestFlowType;
    }

    synchronized void beginLoginTransaction() {
        if (flowingType != null) {
            return;
        }
        flowingType = newestFlowType;
    }

    public Integer getType() {
        if (flowingType == null) {
            beginLoginTransaction();
        }
        return flowingType;
    }

    synchronized void endLoginTransaction() {
        if (flowingType == null) {
            return;
        }
        flowingType = null;
    }
}
