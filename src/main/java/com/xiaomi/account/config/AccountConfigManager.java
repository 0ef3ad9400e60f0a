/*
 * Keeps one process-wide AccountConfigInfo, built on the first getInstance() call, and applies
 * fetched server data to it. The double-checked lock relies on sInstance being volatile so other
 * threads see a fully built instance.
 */
package com.xiaomi.account.config;

import com.xiaomi.accountsdk.utils.AccountLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountConfigManager {
    private final AccountConfigInfo mAccountConfigInfo;
    private static volatile AccountConfigManager sInstance;

    public static AccountConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountConfigManager();
                }
            }
        }
        return sInstance;
    }

    private AccountConfigManager() {
        mAccountConfigInfo = new AccountConfigInfo();
    }

    private static final String TAG = "AccountConfigManager";

    /**
     * 获取缓存在内存中的 AccountConfigInfo 对象结果
     *
     * @return json 数据结果
     */
    public AccountConfigInfo getAccountConfigInfo() {
        return mAccountConfigInfo;
    }


    /**
     * The broadcast is skipped only when parsing throws JSONException; a null result parses as a
     * no-op, so the broadcast is still sent.
     */
    public void updateAccountConfigInfoFromService(JSONObject resultData) {
        try {
            mAccountConfigInfo.parseServiceConfigInfo(resultData);
            AccountConfigHelper.sendConfigInfoChangedBroadcast();
        } catch (JSONException e) {
            //解析错误无法更新本地数据
            AccountLog.e(TAG, e.getMessage());
        }
    }
}
