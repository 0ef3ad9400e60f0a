package app.jsb;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.JsbMethod;
import jsbridge.JsbMethodResult;

/**
 * The basic question an account page asks its host: whether an account is signed in on this
 * device. The request body is ignored.
 */
public class BasicJsbMethod extends JsbMethod {
    @Override
    public String getName() {
        return "isLoggedIn";
    }

    @Override
    public JsbMethodResult invoke(PassportJsbWebView view, JSONObject params) {
        return new JsbMethodResult(AccountManagerHelper.getInstance(view.getContext()).getAccount() != null);
    }
}
