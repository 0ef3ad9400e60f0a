/*
 * Lets the page end the hosting activity. skipProvision sets result code -100 on the activity
 * passed in, finishes it with an animation, and reports true to the page.
 */
package app.jsb;

import android.app.Activity;

import com.xiaomi.passport.utils.ActivityFinishUtil;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.JsbMethod;
import jsbridge.JsbMethodResult;

public class SkipProvisionMethod extends JsbMethod {

    private final Activity activity;

    public SkipProvisionMethod(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "skipProvision";
    }

    @Override
    public JsbMethodResult invoke(PassportJsbWebView passportJsbWebView, JSONObject jsonObject) {
        activity.setResult(-100);
        ActivityFinishUtil.finishWithAnimation(activity, true);
        return new JsbMethodResult(true);
    }
}
