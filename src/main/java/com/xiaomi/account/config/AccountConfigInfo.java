/*
 * Holds the parsed config for the cloud-service, login/register-flow and notification sections and
 * routes server data to each. The constructor fills every section from its cached JSON or its
 * defaults. parseServiceConfigInfo then hands each section its own value from the server's data
 * object, and the section saves that JSON and re-parses itself.
 */
package com.xiaomi.account.config;

import com.xiaomi.account.config.cloudservice.CloudServiceConfigInfo;
import com.xiaomi.account.config.loginAndRegisterFlow.LoginAndRegisterFlowConfigInfo;
import com.xiaomi.account.config.notification.NotificationConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountConfigInfo {
    /**
     * The order of this list sets the order in which sections are loaded and parsed.
     */
    private final List<BaseConfigInfo> mConfigInfoList = new ArrayList<>();

    public final CloudServiceConfigInfo cloudServiceConfigInfo;
    public final LoginAndRegisterFlowConfigInfo loginAndRegisterFlowConfigInfo;
    public final NotificationConfigInfo notificationConfigInfo;

    public AccountConfigInfo() {
        cloudServiceConfigInfo = new CloudServiceConfigInfo();
        loginAndRegisterFlowConfigInfo = new LoginAndRegisterFlowConfigInfo();
        notificationConfigInfo = new NotificationConfigInfo();

        mConfigInfoList.add(cloudServiceConfigInfo);
        mConfigInfoList.add(loginAndRegisterFlowConfigInfo);
        mConfigInfoList.add(notificationConfigInfo);

        //加载本地化数据
        for (BaseConfigInfo configInfo : mConfigInfoList) {
            configInfo.loadLocalDataOrDefValue();
        }
    }

    /**
     * 解析服务端返回过来的信息
     *
     * @param dataJsonObject {
     *                       "cloudStatus":{
     *                       "status":2
     *                       },
     *                       "accountNotification":{
     *                       "status":1,
     *                       "title":"当前状态",
     *                       "text":"登录密码一致",
     *                       "more":180315,
     *                       "style":2,
     *                       "buttons":[
     *                       {
     *                       "title":"查看修改",
     *                       "text":"方式一，修改密码",
     *                       "action":"modifyPassword"
     *                       },
     *                       {
     *                       "title":"了解升级",
     *                       "text":"方式二，升级账号地址",
     *                       "action":"upgradeEmail"
     *                       }
     *                       ]
     *                       }
     *                       }
     */
    public void parseServiceConfigInfo(JSONObject dataJsonObject) throws JSONException {
        if (dataJsonObject == null) {
            return;
        }

        // Sections whose key is absent keep their current values. A value that is neither a JSON
        // object nor an array throws and stops the loop, while the sections handled before it in
        // this call stay saved and updated.
        for (BaseConfigInfo configInfo : mConfigInfoList) {
            String configKey = configInfo.getConfigKey().value;

            if (!dataJsonObject.has(configKey)) {
                continue;
            }

            Object dataObject = dataJsonObject.get(configKey);
            if (dataObject instanceof JSONObject || dataObject instanceof JSONArray) {
                // Passes the raw JSON text, for example {"status":2} for cloudStatus, which the
                // section stores as-is before parsing it.
                configInfo.parseConfigInfoAndSaveToSp(dataObject.toString());
            } else {
                throw new JSONException("data structure must be json");
            }
        }
    }

}
