/*
 * Builds the web-view intent that carries an SNS login on in a web page. The page URL is taken
 * from the bind parameter's refreshToken field, and the account info and bind parameter are
 * attached as a URL interceptor and a URL load-prepare task in the extra params.
 */
package snslogin;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.sns.action.SNSLoginULPT;
import com.xiaomi.passport.sns.action.SNSLoginUrlInterceptor;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import account.cloud.PassportWebViewIntents;
import j8.PassportParams;

public abstract class SnsLoginIntents {
    public static Intent makeLoginIntent(final Context context, final SNSBindParameter snsBindParameter, final AccountInfo accountInfo) {
        return PassportWebViewIntents.createWebViewIntent(context, new PassportParams.PassportParamsBuilder().setUrl(snsBindParameter.refreshToken).setExtraParams(PassportParams.ExtraParams.create(new UrlInterceptor[]{new SNSLoginUrlInterceptor(accountInfo)}, new UrlLoadPrepareTask[]{new SNSLoginULPT(accountInfo, snsBindParameter)}, null)).build());
    }
}
