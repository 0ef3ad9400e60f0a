/*
 * Answers isInTalkBackMode with the boolean that TalkBackUtils gives for the WebView's context;
 * the value is queried anew on every call, not cached.
 */
package passport.jsb;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;
import util.TalkBackUtils;

/**
 * <pre>
 * jsb方法：获取当前是否在talkback模式
 * </pre>
 */
public class IsInTalkBackModeMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "isInTalkBackMode";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        boolean isInTalkBackMode = TalkBackUtils.isTalkBackEnabled(view.getContext());
        return new PassportJsbMethodResult(isInTalkBackMode);
    }
}
