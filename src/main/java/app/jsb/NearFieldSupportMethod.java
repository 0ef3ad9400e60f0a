/*
 * Answers the page's isSupportNearField query at once with whether BluetoothUtil reports system
 * support, and ignores every request parameter.
 */
package app.jsb;

import com.xiaomi.account.nearfield.BluetoothUtil;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.JsbMethod;
import jsbridge.JsbMethodResult;

public class NearFieldSupportMethod extends JsbMethod {
    @Override
    public String getName() {
        return "isSupportNearField";
    }

    @Override
    public JsbMethodResult invoke(PassportJsbWebView passportJsbWebView, JSONObject params) {
        return new JsbMethodResult(BluetoothUtil.isSystemSupported());
    }
}
