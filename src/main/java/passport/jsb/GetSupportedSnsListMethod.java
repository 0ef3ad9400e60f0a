/*
 * Answers getSupportedSNSList with a JSON array holding the providerName of each platform that
 * SNSAuthManager reports as supported, in the order it returns them; when no platform is supported
 * the array is empty.
 */
package passport.jsb;

import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthManager;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;

/**
 * <pre>
 * 获取sns列表
 *
 * return: 支持的sns名称数组, 例如['wechat']
 * </pre>
 */
public class GetSupportedSnsListMethod extends PassportJsbMethod {

    @Override
    public String getName() {
        return "getSupportedSNSList";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        JSONArray snsList = new JSONArray();
        for (SNSPlatform platform : SNSAuthManager.getSupportedPlatforms()) {
            // Pages see providerName, not the enum constant name.
            snsList.put(platform.providerName);
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("snslist", snsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PassportJsbMethodResult(snsList);
    }
}
