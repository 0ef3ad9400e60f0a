/*
 * Public, reassignable string resource ids that WeixinAuth reads for its config, scope and state.
 */
package com.xiaomi.account.sns.weixin;

import com.xiaomi.account.R;

public abstract class WeixinResources {
	public static int appNameRes = R.string.sns_app_name_wx;
	public static int scopeRes = R.string.sns_scope_wx;
	public static int stateRes = R.string.sns_state_wx;
}
