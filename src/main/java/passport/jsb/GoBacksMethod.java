/*
 * Handles goBacks by moving several pages back in WebView history, or by finishing the hosting
 * Activity when that many back steps are not available; it returns true in every case.
 */
package passport.jsb;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;

/**
 * <pre>
 *   回退多步
 * 示例：
 *   回退5步
 *   jsbridge://goBacks?steps=5
 *
 *   如果已经没有上退的页面了，就当成退出当前activity
 * </pre>
 */
public class GoBacksMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "goBacks";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data) {
        // WebView counts backward moves as negative, so steps=5 becomes -5; a missing steps reads
        // as 0, and a string such as "5" is also accepted because optInt coerces it.
        int steps = -data.optInt("steps");

        if (view.canGoBackOrForward(steps)) {
            view.goBackOrForward(steps);
        } else {
            Context context = view.getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
        return new PassportJsbMethodResult(true);
    }
}
