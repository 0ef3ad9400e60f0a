/*
 * Binds the signed-in account and its device-scoped aliases with the push client once registration
 * succeeds, doing the work in an AccountInfoTask. With no account it stops after saving the
 * register time. Otherwise it builds an s_ and a p_ alias from the account name and device id and
 * passes whichever are non-empty to PushClientHelper.bindAccountAliases.
 */
package com.xiaomi.account.push;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import account.cloud.CloudHelper;
import account.error.DeviceIdException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import common.Logger;
import task.AccountInfoTask;

public class MiPushAdapter extends PushMessageHandler {
    @Override
    public void onRegisterSucceed(final Context context, final String token) {
        final Context appContext = context.getApplicationContext();
        AccountInfoTask.AccountInfoSource accountInfoSource = new AccountInfoTask.AccountInfoSource() {
            @Override
            public Void run() throws DeviceIdException {
                PushRegisterUtils.saveRegisterTime(appContext, token);

                AccountManagerHelper amh = AccountManagerHelper.getInstance(appContext);
                Account account = amh.getAccount();

                if (account == null) {
                    Logger.info("MiPushAdapter", "No account while account is required for push. Bail.");
                    return null;
                }

                String deviceId = CloudHelper.getDeviceId();

                // If the device id is empty both builders return null, so the account is still
                // bound but with an empty alias array.
                List<String> aliases = new LinkedList<>();
                String alias = buildSAlias(deviceId, account);
                if (!TextUtils.isEmpty(alias)) {
                    aliases.add(alias);
                }

                alias = buildPAlias(deviceId, account);
                if (!TextUtils.isEmpty(alias)) {
                    aliases.add(alias);
                }

                PushClientHelper.bindAccountAliases(appContext, account, aliases.toArray(new String[0]));
                return null;
            }
        };

        new AccountInfoTask(accountInfoSource, null, null).start();
    }

    protected String buildPAlias(String deviceId, Account account) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        // For account name 123 and device id abc this yields p_123_abc, and buildSAlias gives
        // s_123_abc; both builders are protected so subclasses can change the format.
        return String.format("%s%s_%s", "p_", account.name, deviceId);
    }

    protected String buildSAlias(String deviceId, Account account) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return String.format("%s%s_%s", "s_", account.name, deviceId);
    }
}
