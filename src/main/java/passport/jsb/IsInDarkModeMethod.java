/*
 * Answers isInDarkMode with the boolean that DarkModeUtils gives for the WebView's context; the
 * value is read anew on every call, not cached.
 */
package passport.jsb;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;
import util.DarkModeUtils;

/**
 * <pre>
 * 获取当前app是否处于暗黑模式
 *
 * 示例：
 *  jsbridge://isInDarkMode
 * </pre>
 */
public class IsInDarkModeMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "isInDarkMode";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        boolean result = DarkModeUtils.isDarkMode(view.getContext());
        return new PassportJsbMethodResult(result);
    }
}
