/*
 * Receives WeChat SDK callbacks as a short-lived activity. onCreate passes its intent to the
 * registered ResultHandler if that handler can still be reached, then always finishes.
 */
package com.xiaomi.account.sns.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity {
	public interface ResultHandler {
		public void handleResult(Activity activity, Intent intent);
	}

	/**
	 * Held weakly so this static field never keeps a handler, or its context, alive; reads and
	 * writes both lock the class.
	 */
	private static volatile WeakReference<ResultHandler> sWeiXinResultHandlerRef;

	public static synchronized void setWeixinResultHandler(ResultHandler handler) {
		sWeiXinResultHandlerRef = new WeakReference<ResultHandler>(handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (WXEntryActivity.class) {
			if (sWeiXinResultHandlerRef != null) {
				ResultHandler handler = sWeiXinResultHandlerRef.get();
				if (handler != null) {
					handler.handleResult(this, getIntent());
				}
			}
		}
		finish();
	}
}
