package com.xiaomi.account.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.xiaomi.account.sns.lib.SNSAuthConfig;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthHandler;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.lib.SNSPlatform;

/**
 * Google sign-in through Google Play services: the server auth code of the signed-in account is
 * the credential (the platform signs in by CODE). Without Play services the service is unavailable.
 */
public class SNSGoogleAuth extends SNSAuthHandler {
    private static final int REQUEST_CODE_SIGN_IN = 2710;

    public SNSGoogleAuth(Context context, String sid) {
        super(new SNSAuthConfig(SNSPlatform.GOOGLE, sid, null, null));
    }

    private GoogleSignInClient client(Context context) {
        return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(config.clientId).build());
    }

    @Override
    protected void doAuth(Activity activity) {
        Intent intent = client(activity).getSignInIntent();
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            callback.onServiceUnavailable();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            return;
        }
        try {
            callback.onSuccess(new SNSAuthResult(config,
                    GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getServerAuthCode()));
        } catch (ApiException e) {
            if (e.getStatusCode() == GoogleSignIn.SIGN_IN_CANCELLED) {
                callback.onCancel();
            } else {
                callback.onError(new SNSAuthError(e));
            }
        }
    }

    @Override
    public void requestAuth(Context context, String sid) {
        client(context).signOut();
    }
}
