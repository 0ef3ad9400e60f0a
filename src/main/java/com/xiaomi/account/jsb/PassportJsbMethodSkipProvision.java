/*
 * Exposes a bridge method named skipProvision that a page in the passport web view can call; it
 * ends the host activity with result code 1000 and answers the page with a true result.
 */
package com.xiaomi.account.jsb;

import android.app.Activity;

import com.xiaomi.passport.jsb.PassportJsbMethod;
import jsbridge.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.jsb.PassportJsbWebView;
import com.xiaomi.passport.utils.ActivityFinishUtil;

import org.json.JSONObject;

public class PassportJsbMethodSkipProvision extends PassportJsbMethod {

    private final Activity mHostActivity;

    public PassportJsbMethodSkipProvision(Activity hostActivity) {
        mHostActivity = hostActivity;
    }

    @Override
    public String getName() {
        return "skipProvision";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject message) throws PassportJsbMethodException {
        // The code is set before finishing because Android hands the starting activity only the
        // result set by the time this activity finishes.
        mHostActivity.setResult(1000);
        ActivityFinishUtil.finishWithAnimation(mHostActivity, true);

        return new PassportJsbMethodResult(true);
    }
}
