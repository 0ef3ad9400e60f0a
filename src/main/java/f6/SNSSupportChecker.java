package f6;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds which social sign-ins this device can offer and hands them to {@link SNSAuthManager}'s
 * active set, which the sign-in pages read: WeChat needs its app installed.
 */
public abstract class SNSSupportChecker {

    public static void init(Context context) {
        check(context);
    }

    public static void check(Context context) {
        Set<String> active = new HashSet<>();
        if (WXAPIFactory.createWXAPI(context, null, true).isWXAppInstalled()) {
            active.add(SNSPlatform.WEIXIN.shortName);
        }
        SNSAuthManager.setActiveSet(active);
    }
}
