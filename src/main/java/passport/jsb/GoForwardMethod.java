/*
 * Handles goForward: moves the WebView one page forward and returns true, or returns false without
 * moving when there is no forward entry; unlike goBack, it never finishes the Activity.
 */
package passport.jsb;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;

/**
 * <pre>
 * 向前. 如果已经没有前进路径了, 返回false
 *
 * return: canGoForward == true: true, else false
 * </pre>
 */
public class GoForwardMethod extends PassportJsbMethod {

    @Override
    public String getName() {
        return "goForward";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        if (view.canGoForward()) {
            view.goForward();
            return new PassportJsbMethodResult(true);
        } else {
            return new PassportJsbMethodResult(false);
        }
    }
}
