package jsbridge;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

/**
 * The account app's bridge methods: a PassportJsbMethod that answers a JsbMethodResult.
 */
public abstract class JsbMethod extends PassportJsbMethod {
    @Override
    public abstract JsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws JsbMethodException;
}
