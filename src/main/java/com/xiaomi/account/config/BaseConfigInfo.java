/*
 * Base for each config section: subclasses supply the key, the defaults and the parsing, while the
 * final methods fix how cached JSON is read at startup and how server JSON is stored and then
 * parsed.
 */
package com.xiaomi.account.config;

import android.text.TextUtils;

import com.xiaomi.account.config.AccountConfigConstants.ConfigKey;

import org.json.JSONException;

public abstract class BaseConfigInfo {

    public final void loadLocalDataOrDefValue() {
        String jsonDataStr = AccountConfigHelper.getConfigJsonStr(getConfigKey());
        // Both a missing or empty cache and an unparsable one end in defaults, so building a
        // section does not fail on bad stored data.
        if (TextUtils.isEmpty(jsonDataStr)) {
            //初始化默认值
            initDefValue();
        } else {
            try {
                parseInfo(jsonDataStr);
            } catch (JSONException e) {
                //本地数据解析错误，初始化默认值
                initDefValue();
            }
        }
    }

    public final void parseConfigInfoAndSaveToSp(String jsonStr) throws JSONException {
        //保存到本地 sp
        AccountConfigHelper.saveConfigJsonStr(jsonStr, getConfigKey());
        // Runs after the save, so text that fails to parse here is still kept, and the next
        // loadLocalDataOrDefValue falls back to defaults for it.
        parseInfo(jsonStr);
    }

    /**
     * 初始化默认值
     */
    protected abstract void initDefValue();

    /**
     * 解析数据
     *
     * @param dataJsonStr json 数据
     * @throws JSONException Json 解析异常
     */
    protected abstract void parseInfo(String dataJsonStr) throws JSONException;

    /**
     * 获取 ConfigKey，可用于 sp 的 Key 记录
     *
     * @return ConfigKey
     */
    public abstract ConfigKey getConfigKey();
}
