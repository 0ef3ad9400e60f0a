/*
 * Handles goBack: moves the WebView one page back in its history, or finishes the hosting Activity
 * when there is no earlier page, so going back from the first page closes the screen. It returns
 * true in every case, even when the context is not an Activity and nothing happens.
 */
package passport.jsb;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;

/**
 * 返回上一层. 如果已经没有上退的页面了, 就当成退出当前activity
 */
public class GoBackMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "goBack";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        if (view.canGoBack()) {
            view.goBack();
        } else {
            Context context = view.getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
        return new PassportJsbMethodResult(true);
    }
}
