/*
 * Hosts one social-network sign-in inside an activity and reports its outcome to a cross-process
 * callback. createIntent packs the callback, platform and session id. onCreate unpacks them from
 * the intent on first launch or from saved state after re-creation, and both paths call startAuth.
 * startAuth builds a login provider for the platform and also uses it as the handler that receives
 * the lifecycle and activity-result events forwarded below. The activity finishes on any outcome
 * the provider reports.
 */
package com.xiaomi.passport.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.callback.SNSAuthCallback;
import com.xiaomi.passport.callback.SNSLoginHandler;

import snslogin.FacebookLogin;
import snslogin.GoogleLogin;
import snslogin.QQLogin;
import snslogin.SNSApiHandler;
import snslogin.SNSLoginProvider;
import com.xiaomi.account.sns.lib.SNSPlatform;
import snslogin.WeiboLogin;

public class SNSAuthActivity extends Activity {
    /**
     * May be null; each outcome callback checks it before notifying.
     */
    private SNSAuthResponse response;
    private SNSLoginProvider loginProvider;
    private SNSLoginHandler loginHandler;
    private String sessionId;
    private SNSPlatform snsType;

    /**
     * The extra keys here must match those read in onCreate and written in onSaveInstanceState.
     */
    public static Intent createIntent(Context context, String sid, SNSPlatform type, SNSAuthResponse response) {
        Intent intent = new Intent();
        intent.setClass(context, SNSAuthActivity.class);
        intent.putExtra("extra_callback", response);
        intent.putExtra("sns_type", type);
        intent.putExtra("sid", sid);
        return intent;
    }

    public void startAuth(Context context) {
        // snsType must be non-null, since switching on a null enum throws NullPointerException;
        // any platform outside these five ends in IllegalStateException.
        switch (snsType) {
            case GOOGLE:
                loginProvider = new GoogleLogin(context, sessionId);
                break;
            case FACEBOOK:
                loginProvider = new FacebookLogin(context, sessionId);
                break;
            case WEIXIN:
                loginProvider = new SNSApiHandler(context, sessionId);
                break;
            case WEIBO:
                loginProvider = new WeiboLogin(context, sessionId);
                break;
            case QQ:
                loginProvider = new QQLogin(context, sessionId);
                break;
            default:
                throw new IllegalStateException("unknown type " + snsType);
        }
        SNSLoginProvider provider = this.loginProvider;
        // The provider doubles as the lifecycle handler, and it is set during onCreate so it is in
        // place before the later lifecycle callbacks use it.
        this.loginHandler = provider;
        // Each outcome forwards to the response, if there is one, and then finishes the activity,
        // so one notification goes out per outcome call.
        provider.login(this, new SNSAuthCallback() {
            @Override // com.xiaomi.passport.callback.SNSAuthCallback
            public void onResult(SNSAuthResult result) {
                if (response != null) {
                    response.notifyResult(result);
                }
                finish();
            }

            @Override // com.xiaomi.passport.callback.SNSAuthCallback
            public void onCancel() {
                if (response != null) {
                    response.notifyCancel();
                }
                finish();
            }

            @Override // com.xiaomi.passport.callback.SNSAuthCallback
            public void onError() {
                if (response != null) {
                    response.notifyError();
                }
                finish();
            }
        });
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results received here are passed on to the provider so it can consume them.
        this.loginHandler.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a first launch, so the values come from the intent extras.
        if (savedInstanceState == null) {
            this.response = (SNSAuthResponse) getIntent().getParcelableExtra("extra_callback");
            this.snsType = (SNSPlatform) getIntent().getSerializableExtra("sns_type");
            this.sessionId = getIntent().getStringExtra("sid");
            startAuth(this);
            return;
        }
        // After re-creation the values come from onSaveInstanceState, and startAuth runs again,
        // starting a new login with a fresh provider.
        this.response = (SNSAuthResponse) savedInstanceState.getParcelable("extra_callback");
        this.snsType = (SNSPlatform) savedInstanceState.getSerializable("sns_type");
        this.sessionId = savedInstanceState.getString("sid");
        startAuth(this);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // Tear-down callbacks forward before the super call, as in onPause and onStop, while
        // start-up callbacks forward after it.
        this.loginHandler.onDestroy(this);
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onPause() {
        this.loginHandler.onPause(this);
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
        this.loginHandler.onRestart(this);
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        this.loginHandler.onResume(this);
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same three values that onCreate reads back, under the same keys; the response
        // is parceled as its binder.
        outState.putParcelable("extra_callback", this.response);
        outState.putSerializable("sns_type", this.snsType);
        outState.putString("sid", this.sessionId);
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        this.loginHandler.onStart(this);
    }

    @Override // android.app.Activity
    public void onStop() {
        this.loginHandler.onStop(this);
        super.onStop();
    }
}
