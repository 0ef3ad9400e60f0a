/*
 * Runs one sign-in inside a transparent activity. onCreate rebuilds the handler named by the
 * intent's short name, takes the remote callback out of the parcelled SNSAuthResponse, and starts
 * the handler with this activity as its callback. Lifecycle steps and onActivityResult are
 * forwarded to the handler. Each outcome (success, error, cancel or service unavailable) is
 * relayed to the remote callback, and then the activity finishes.
 */
package com.xiaomi.account.sns.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.account.sns.lib.ISNSAuthResponse;
import com.xiaomi.account.sns.lib.SNSAuthCallback;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResponse;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;

public class SNSAuthProxyActivity extends Activity implements SNSAuthCallback {
	public static final String TAG = "SNSAuthProxyActivity";

	private static final String KEY_PARCEL_SNS_AUTH_RESPONSE = "sns_auth_response";
	private static final String KEY_STRING_SNS_TYPE_KEY = "sns_type_key";
	private static final String KEY_STRING_SID = "sid";

	/**
	 * It is created in onCreate before the response check, so it is set even when that check
	 * finishes early, and onDestroy can still forward to it.
	 */
	private SNSAuthHandler mSNSAuth;
	/**
	 * A Binder proxy to the callback given to SNSAuthManager.start; calls on it can throw
	 * RemoteException.
	 */
	private ISNSAuthResponse mSNSAuthResponse;

	public static Intent makeIntent(Context context, String sid, SNSPlatform type, SNSAuthResponse response) {
		Intent intent = new Intent(context, SNSAuthProxyActivity.class);
		// The short name is stored rather than the enum, and createAuth maps it back.
		intent.putExtra(KEY_STRING_SNS_TYPE_KEY, type.shortName);
		intent.putExtra(KEY_STRING_SID, sid);
		intent.putExtra(KEY_PARCEL_SNS_AUTH_RESPONSE, response);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from this one are passed on to the handler.
		mSNSAuth.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCancel() {
		try {
			mSNSAuthResponse.onCancel();
		} catch (RemoteException e) {
			// A failed remote call is only logged; the activity still finishes.
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// draw behind transparent system bars
		Window window = getWindow();
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);

		Intent intent = getIntent();

		mSNSAuth = SNSAuthManager.createAuth(this, intent.getStringExtra(KEY_STRING_SNS_TYPE_KEY),
				intent.getStringExtra(KEY_STRING_SID));

		// The handler sees the saved state before the response is read, even on the path that
		// finishes early.
		mSNSAuth.onCreate(this, savedInstanceState);

		try {
			SNSAuthResponse response = intent.getParcelableExtra(KEY_PARCEL_SNS_AUTH_RESPONSE);
			// A ClassCastException here ends the activity without starting the flow and without
			// reporting to any callback.
			mSNSAuthResponse = response.callback;
		} catch (ClassCastException e) {
			Log.i(TAG, Log.getStackTraceString(e));
			finish();
			return;
		}

		if (savedInstanceState != null) {
			// The activity was recreated from saved state; cancel instead of restarting the auth flow.
			onCancel();
		} else {
			// This activity is the handler's callback, so the handler's results arrive in the onX
			// methods below and are relayed.
			mSNSAuth.start(this, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSNSAuth.onDestroy(this);
	}

	@Override
	public void onError(SNSAuthError error) {
		try {
			mSNSAuthResponse.onError(error);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSNSAuth.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mSNSAuth.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSNSAuth.onResume(this);
	}

	@Override
	public void onServiceUnavailable() {
		try {
			mSNSAuthResponse.onServiceUnavailable();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSNSAuth.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSNSAuth.onStop(this);
	}

	@Override
	public void onSuccess(SNSAuthResult result) {
		try {
			mSNSAuthResponse.onSuccess(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			onCancel();
		}
	}
}
