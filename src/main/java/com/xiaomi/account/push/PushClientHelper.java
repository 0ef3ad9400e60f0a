/*
 * Static wrappers around MiPushClient for registering, clearing notifications, disabling push,
 * binding account aliases and reading a web view URL from a push intent.
 */
package com.xiaomi.account.push;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;

import java.io.Serializable;

public abstract class PushClientHelper {
    public static void initPush(final Context context) {
        MiPushClient.clearNotification(context);
    }

    public static void setNotifyFlags(final Context context, final int flags) {
        MiPushClient.clearNotification(context, flags);
    }

    /**
     * 从push intent中获取webview url
     *
     * @param intent Intent
     * @return webview url or null
     */
    public static String getWebViewUrl(final Context context, final Intent intent) {
        // Only an extra under key_message that is a MiPushMessage is read; anything else,
        // including a missing extra, returns null.
        Serializable serializable = intent.getSerializableExtra("key_message");
        if (!(serializable instanceof MiPushMessage)) {
            return null;
        }

        MiPushMessage miPushMessage = (MiPushMessage) serializable;
        return miPushMessage.getExtra().get("webViewUrl");
    }

    public static void registerPush(final Context context) {
        MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY", new PushConfiguration());
    }

    /**
     * 绑定账号相关的alias，以便接收推送
     *
     * @param context   上下文
     * @param account   绑定的账号
     * @param aliases   绑定的别名，允许有多个
     */
    public static void bindAccountAliases(final Context context, final Account account, final String... aliases) {
        // A null account makes this a no-op. The user account is set before the aliases, and a
        // null alias array still sets the account.
        if (account != null) {
            MiPushClient.setUserAccount(context, account.name, account.type);

            if (aliases != null) {
                for (String alias : aliases) {
                    // Each alias is set in its own call with a null category, so a duplicate in
                    // the array is simply set twice.
                    MiPushClient.setAlias(context, alias, null);
                }
            }
        }
    }

    /**
     * 禁止推送服务
     *
     * @param context context
     */
    public static void disablePush(final Context context) {
        MiPushClient.disablePush(context);
    }
}
