/*
 * Signs in through WeChat. doAuth checks that the WeChat app is installed and enabled, registers
 * this object with WXEntryActivity, and sends an auth request. WXEntryActivity passes the reply
 * intent to handleResult. The SDK then parses it and calls onResp, which maps the reply onto the
 * callback.
 */
package com.xiaomi.account.sns.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;

public class WeixinAuth extends SNSAuthHandler implements IWXAPIEventHandler, WXEntryActivity.ResultHandler {
	private final IWXAPI api;
	private final String scope;
	private final String state;

	public WeixinAuth(Context context, String sid) {
		super(new SNSAuthConfig(SNSPlatform.WEIXIN, sid, context.getString(WeixinResources.appNameRes), null));

		scope = context.getString(WeixinResources.scopeRes);
		state = context.getString(WeixinResources.stateRes);

		// config.clientId comes from the config built in the super call and serves as the SDK app
		// id.
		api = WXAPIFactory.createWXAPI(context, config.clientId, true);
		api.registerApp(config.clientId);
	}

	private String joinDotted(String p1, String p2, String p3) {
		return p1 + "." + p2 + "." + p3;
	}

	@Override
	public void handleResult(Activity activity, Intent data) {
		// Cleared first so a later intent reaching WXEntryActivity is not delivered to this
		// handler again.
		WXEntryActivity.setWeixinResultHandler(null);
		api.handleIntent(data, this);
	}

	@Override
	protected void doAuth(Activity activity) {
		PackageInfo info = null;
		try {
			info = activity.getPackageManager().getPackageInfo(joinDotted("com", "tencent", "mm"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// WeChat may be installed but disabled, so the enabled flag is checked as well
		ApplicationInfo appInfo = info == null ? null : info.applicationInfo;
		if (appInfo == null || !appInfo.enabled) {
			callback.onServiceUnavailable();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = scope;
			req.state = state;

			// Registered before sendReq so the reply, which arrives in a new WXEntryActivity,
			// finds this handler.
			WXEntryActivity.setWeixinResultHandler(this);
			api.sendReq(req);
		}
	}

	@Override
	public void requestAuth(Context context, String sid) {
		// WeChat keeps no sign-in of its own on this side, so there is nothing to sign out of.
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only auth responses are handled; any other response is dropped without a callback.
		if (!(resp instanceof SendAuth.Resp))
			return;

		// Cancel is reported before the state check, so it is sent even when the state does not
		// match.
		if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			callback.onCancel();
			return;
		}

		SendAuth.Resp authResp = (SendAuth.Resp) resp;
		// A reply whose state differs from the one sent is ignored, and no callback is called.
		if (!TextUtils.equals(authResp.state, state))
			return;

		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			String token = authResp.code;
			callback.onSuccess(new SNSAuthResult(config, token));
		} else {
			// Any other code becomes an error: errCode e and errStr s give the message "e : s".
			callback.onError(new SNSAuthError(new IllegalStateException(resp.errCode + " : " + resp.errStr)));
		}
	}
}
