/*
 * Starts and manages social sign-in: start wraps the caller's callback in a Binder stub and
 * launches the proxy activity. That activity calls createAuth, which maps a platform short name to
 * its handler through typeByKey, built once from SNSPlatform.values(). activeSet is a separate
 * shared set of enabled short names. setActiveSet replaces it, and getSupportedPlatforms and
 * getActiveSet read it. Neither static collection is locked.
 */
package com.xiaomi.account.sns.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.account.sns.facebook.SNSFacebookAuth;
import com.xiaomi.account.sns.google.SNSGoogleAuth;
import com.xiaomi.account.sns.lib.ISNSAuthResponse;
import com.xiaomi.account.sns.lib.SNSAuthCallback;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResponse;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.qq.SNSQQAuth;
import com.xiaomi.account.sns.weibo.SNSWeiboAuth;
import com.xiaomi.account.sns.weixin.WeixinAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SNSAuthManager {
	/**
	 * If two platforms shared a short name, the later one in enum order would win.
	 */
	private static final Map<String, SNSPlatform> typeByKey;
	private static final Set<String> activeSet;

	static {
		typeByKey = new HashMap<String, SNSPlatform>();
		for (SNSPlatform type : SNSPlatform.values()) {
			typeByKey.put(type.shortName, type);
		}

		activeSet = new HashSet<String>();
	}

	public static void start(Context context, String sid, SNSPlatform type, final SNSAuthCallback listener,
			Bundle options) {
		// The listener is wrapped in an ISNSAuthResponse stub so the proxy activity can reach it
		// through the parcelled SNSAuthResponse carried in the intent.
		Intent intent = SNSAuthProxyActivity.makeIntent(context, sid, type, new SNSAuthResponse(
				new ISNSAuthResponse.Stub() {

					public void onCancel() {
						listener.onCancel();
					}

					public void onError(SNSAuthError error) {
						listener.onError(error);
					}

					public void onServiceUnavailable() {
						listener.onServiceUnavailable();
					}

					public void onSuccess(SNSAuthResult result) {
						listener.onSuccess(result);
					}
				}));

		if (options != null) {
			// These are added after makeIntent's extras, so an option with the same key replaces
			// that extra.
			intent.putExtras(options);
		}

		if (!(context instanceof Activity)) {
			// Android needs a new task when an activity is started from a context that is not an
			// Activity, such as an Application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);
	}

	public static SNSAuthHandler createAuth(Context context, String type, String sid) {
		SNSPlatform typeEnum = typeByKey.get(type);
		// A null or unknown key throws instead of returning a null handler.
		if (typeEnum == null)
			throw new IllegalStateException("invalid param " + type);

		switch (typeEnum) {
		case QQ:
			return new SNSQQAuth(context, sid);
		case WEIXIN:
			return new WeixinAuth(context, sid);
		case WEIBO:
			return new SNSWeiboAuth(context, sid);
		case GOOGLE:
			return new SNSGoogleAuth(context, sid);
		case FACEBOOK:
			return new SNSFacebookAuth(context, sid);
		}

		throw new IllegalStateException("should not arrive here");
	}

	/**
	 * The platforms of the active set, in SNSPlatform's order.
	 */
	public static List<SNSPlatform> getSupportedPlatforms() {
		List<SNSPlatform> platforms = new ArrayList<SNSPlatform>();
		for (SNSPlatform platform : SNSPlatform.values()) {
			if (activeSet.contains(platform.shortName)) {
				platforms.add(platform);
			}
		}
		return platforms;
	}

	public static Set<String> getActiveSet() {
	    // Returns a copy, so callers cannot change the shared set through it.
	    return new HashSet<String>(activeSet);
    }

	public static void setActiveSet(Set<String> activeSet) {
	    // Passing null leaves the set empty, and getSupportedPlatforms then returns an empty list.
	    SNSAuthManager.activeSet.clear();
	    if (activeSet != null) {
    	    SNSAuthManager.activeSet.addAll(activeSet);
	    }
    }

	public static void logout(Context context, SNSPlatform platform, String sid) {
		// Builds a fresh handler for the platform and calls its requestAuth; for WEIXIN that
		// method does nothing.
		createAuth(context, platform.shortName, sid).requestAuth(context, sid);
	}
}
