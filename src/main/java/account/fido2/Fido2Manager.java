/*
 * Process-wide holder for cached FIDO2 state: whether fingerprint FIDO2 is supported, whether the
 * current account is registered, the supported authenticator list, and each user's last login
 * time. The per-user times are persisted in shared preferences and kept at no more than 30
 * entries. AccountFido2Helper writes these values from its task completions and reads the login
 * times to order credentials. preCheckFidoStatus uses its own helper to refresh the support and
 * registration flags for the signed-in account.
 */
package account.fido2;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;

import account.cloud.SharedPrefsUtils;

import common.Logger;

public class Fido2Manager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile Fido2Manager instance;
    private final Context context;
    private final AccountFido2Helper helper;

    /**
     * 缓存每个uid最近登录时间
     */
    private final Map loginTimes = new HashMap<>();

    /**
     * null means not yet determined; the getters report it as false.
     */
    private volatile Boolean fido2Supported = null;
    private volatile Boolean fidoRegistered = null;
    /**
     * null means not yet queried; an empty list marks the client as unsupported.
     */
    private volatile List supportedAuthenticators;

    /**
     * Login times are loaded before the helper is created.
     */
    private Fido2Manager() {
        context = XiaomiAccountApp.getApp();
        loadLoginTimes();
        helper = new AccountFido2Helper(context);
    }

    public static Fido2Manager getInstance() {
        if (instance == null) {
            synchronized (Fido2Manager.class) {
                if (instance == null) {
                    instance = new Fido2Manager();
                }
            }
        }
        return instance;
    }

    private void loadLoginTimes() {
        // Every stored entry is read as a user id mapped to a long login time.
        Map loginTimesMap = SharedPrefsUtils.getAll2("sp_name_account_fido2");
        for (Object o : loginTimesMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String uid = (String) entry.getKey();
            long loginTime = (long) entry.getValue();
            loginTimes.put(uid, loginTime);
        }
    }

    /**
     * Users with no recorded login get 0, which sorts them last in the helper's newest-first
     * ordering.
     */
    public long getLoginTime(String uid) {
        Long loginTime = (Long) loginTimes.get(uid);
        return loginTime == null ? 0 : loginTime;
    }

    public List getSupportedAuthenticators() {
        return supportedAuthenticators;
    }

    public boolean isFido2Supported() {
        return fido2Supported != null && fido2Supported;
    }

    public boolean isFidoRegistered() {
        return fidoRegistered != null && fidoRegistered;
    }

    public void preCheckFidoStatus() {
        Logger.i("Fido2Manager", "preCheckFidoStatus>>>");
        final Account account = AccountManagerHelper.get(context).getAccount();
        if (account == null) {
            return;
        }
        helper.getSupportedAuthenticators(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean supported) {
                if (supported) {
                    // Skipped when unsupported or on error. The null callback means only the
                    // cached registration flag changes.
                    helper.checkRegistered(account.name, true, AccountFido2Helper.UsageScene.USER_SECURITY.value, false, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public void saveAccountLoginTime(String accountName) {
        Logger.i("Fido2Manager", "saveAccountLoginTime>>>userId=" + accountName);

        // At 30 entries, the key first in HashMap iteration order is evicted from memory and
        // preferences. This happens even when accountName is already present, leaving 29 entries
        // after the put.
        if (loginTimes.size() >= 30) {
            Iterator iterator = loginTimes.keySet().iterator();
            if (iterator.hasNext()) {
                String uidKeyToBeRemove = (String) iterator.next();
                Logger.i("Fido2Manager", "saveAccountLoginTime>>>to much account record, remove key: " + uidKeyToBeRemove);
                iterator.remove();
                SharedPrefsUtils.removeKeys("sp_name_account_fido2", new String[]{uidKeyToBeRemove});
            }
        }

        long loginTime = System.currentTimeMillis();
        loginTimes.put(accountName, loginTime);
        SharedPrefsUtils.putValue("sp_name_account_fido2", accountName, loginTime);
    }

    public void setFido2Supported(boolean fido2Supported) {
        Logger.i("Fido2Manager", "setFido2Supported>>>supported=" + fido2Supported);
        this.fido2Supported = fido2Supported;
    }

    public void setFidoRegistered(boolean fidoRegistered) {
        Logger.i("Fido2Manager", "setFidoRegistered>>>registered=" + fidoRegistered);
        this.fidoRegistered = fidoRegistered;
    }

    public void setSupportedAuthenticators(List supportedAuthenticators) {
        Logger.i("Fido2Manager", "setSupportedAuthenticators>>>supportedAuthenticators:" + supportedAuthenticators);
        this.supportedAuthenticators = supportedAuthenticators;
    }
}
