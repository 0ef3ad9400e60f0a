/*
 * Handles goForwardAndSetResult: turns the page's result number and extraInfo object into an
 * Activity result and finishes the hosting Activity. The fields of extraInfo become the Intent's
 * extras. Five of its string fields are also packed into a NotificationAuthResult stored under
 * notification_auth_end. When the WebView is not inside an Activity, the Intent is built but not
 * delivered; true is returned either way.
 */
package passport.jsb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;

/**
 * <pre>
 * 设置返回值并退出当前activity
 *
 * 示例：
 *  jsbridge://goForwardAndSetResult?result=-1&extraInfo={...}
 * </pre>
 */
public class GoForwardAndSetResultMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "goForwardAndSetResult";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        // -1为RESULT_OK, 1为RESULT_FIRST_USER, 其余为RESULT_CANCELED
        int resultCode = Activity.RESULT_OK;
        // A missing or non-numeric result reads as 0 and therefore maps to RESULT_CANCELED.
        int result = data.optInt("result");
        JSONObject extraInfo = data.optJSONObject("extraInfo");
        if(result != -1){
            if(result == 1){
                resultCode = Activity.RESULT_FIRST_USER;
            }else{
                resultCode = Activity.RESULT_CANCELED;
            }
        }

        Intent resultData = new Intent();
        // The same Bundle is added to the Intent and read below, so the NotificationAuthResult
        // takes userId, passToken, identityAuthToken, location and code from extraInfo;
        // Bundle.getString gives null for any absent key.
        Bundle extras = PassportJsbMethod.jsonToBundle(extraInfo);
        resultData.putExtras(extras);
        // The pages that open a notification (identity) page read what it confirmed as one result.
        resultData.putExtra("notification_auth_end", new NotificationAuthResult.Builder()
                .setUserId(extras.getString("userId")).setPassToken(extras.getString("passToken"))
                .setIdentityAuthToken(extras.getString("identityAuthToken"))
                .setLocation(extras.getString("location")).setCode(extras.getString("code")).build());
        Context context = view.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(resultCode, resultData);
            activity.finish();
        }
        return new PassportJsbMethodResult(true);
    }
}
