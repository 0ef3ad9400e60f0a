/*
 * Exposes showInviteMemberDialog to pages in the web view. The request's optional fields become
 * extras on an Intent for InviteMemberActivity, together with a response binder, and that activity
 * is started. invoke answers true at once. The real answer comes later, when the binder's onResult
 * turns the returned Bundle into JSON and sends it to the page under the request's callbackId.
 */
package app.jsb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.IXiaomiAuthResponse;
import com.xiaomi.account.invitemember.InviteMemberResponse;
import com.xiaomi.account.ui.InviteMemberActivity;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

import jsbridge.JsbCallbackUtil;
import jsbridge.JsbMethod;
import jsbridge.JsbMethodResult;
import common.Logger;

public class InviteMemberMethod extends JsbMethod {

    private final Activity activity;

    public InviteMemberMethod(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "showInviteMemberDialog";
    }

    @Override
    public JsbMethodResult invoke(PassportJsbWebView view, JSONObject request) {
        Context context = view.getContext();
        Intent intent = new Intent(context, InviteMemberActivity.class);
        // callbackId is captured here because the later onResult needs it to address the page that
        // asked.
        final String callbackId = getParamsStringFieldOrThrow(request, "callbackId");

        JSONObject dialogExtraParams = request.optJSONObject("dialogExtraParams");
        if (dialogExtraParams != null) {
            String miniprogramType = dialogExtraParams.optString("miniprogramType");
            // optString gives an empty string for a missing key, so absent and empty values both
            // add no extra. The same holds for the title and both URLs below.
            if (!TextUtils.isEmpty(miniprogramType)) {
                intent.putExtra("extra_invite_member_miniprogram_type", miniprogramType);
            }
        }

        final String title = request.optString("title");
        final String inviteUrl = request.optString("inviteUrl");
        final String inviteWebviewUrl = request.optString("inviteWebviewUrl");

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_invite_member_title", title);
        }

        if (!TextUtils.isEmpty(inviteUrl)) {
            intent.putExtra("extra_invite_member_url", inviteUrl);
        }

        if (!TextUtils.isEmpty(inviteWebviewUrl)) {
            intent.putExtra("extra_invite_member_webview", inviteWebviewUrl);
        }

        intent.putExtra("extra_invite_member_callback", new InviteMemberResponse(new IXiaomiAuthResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                // A missing type reads as -1 and a missing message as an empty string, which then
                // becomes an empty JSON object below.
                int type = result.getInt("extra_callback_invite_type", -1);
                String inviteMsg = result.getString("extra_callback_invite_message", "");
                Logger.info("PassportJsbMethod", "onInviteOperationDone>>>result type=" + type + ", inviteMsg=" + inviteMsg);
                JSONObject retObj = new JSONObject();
                try {
                    // Code 0 is sent on every result, so the page tells outcomes apart by
                    // inviteType.
                    retObj.put("code", 0);
                    retObj.put("inviteType", type);
                    // inviteMsg is parsed as a JSON object. Text that is not one is sent
                    // as an empty object.
                    try {
                        retObj.put("inviteMsg", new JSONObject(inviteMsg));
                    } catch (JSONException e) {
                        retObj.put("inviteMsg", new JSONObject());
                    }
                } catch (JSONException e) {
                    // put on a fresh JSONObject with these keys and values does not fail, so this
                    // branch is not expected to run.
                    throw new IllegalStateException("should never happen", e);
                }
                JsbCallbackUtil.sendCallback(view, callbackId, retObj);
            }
            @Override
            public void onCancel() {
            }
        }));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("PassportJsbMethod", "start InviteMemberActivity", e);
        }
        return new JsbMethodResult(true);
    }

    @Override
    public void release(PassportJsbWebView view) {
        super.release(view);
    }
}
