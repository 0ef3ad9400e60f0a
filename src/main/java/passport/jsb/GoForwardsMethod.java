/*
 * Handles goForwards: moves the given number of pages through WebView history and returns true, or
 * returns false and stays put when that offset is out of range; it never finishes the Activity.
 */
package passport.jsb;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import jsbridge.PassportJsbMethod;
import jsbridge.PassportJsbMethodResult;

/**
 * 向前多步. 如果无法前进, 返回false
 */
public class GoForwardsMethod extends PassportJsbMethod {
    @Override
    public String getName() {
        return "goForwards";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject data){
        // The number is passed to WebView unchanged, so a positive value moves forward and a
        // negative one moves back.
        int steps = data.optInt("steps");
        if (view.canGoBackOrForward(steps)) {
            view.goBackOrForward(steps);
            return new PassportJsbMethodResult(true);
        } else {
            return new PassportJsbMethodResult(false);
        }
    }
}
