/*
 * Supplies account and SIM details to the passport user environment by overriding hooks of
 * UserEnvironment. On tablets the ICCID lookup falls back to the superclass and aliases are
 * skipped. Otherwise values come from SimActivateDepend and from MiCloudHelper, walking indexes 0
 * up to but not including MiCloudHelper.getDefaultState(). Empty or failed lookups usually yield
 * null rather than an empty list, so callers must handle null.
 */
package com.xiaomi.account;

import android.app.Application;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.passport.UserEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.galrinex.SimActivateDepend;
import account.cloud.AppContextHolder;
import account.cloud.BuildInfo;
import account.cloud.DeviceNameUtils;
import account.cloud.MiCloudHelper;
import common.Logger;

public class XiaomiAccountEnvironment extends UserEnvironment {
    @Override
    protected List<String> getActivatedIccids(Application application) {
        // Tablets reuse the superclass lookup unchanged.
        if (BuildInfo.isTablet) {
            return super.getActivatedIccids(application);
        }

        List<MiuiActivatorInfo> list = SimActivateDepend.getActivatorInfos(application);
        // No activator info gives null, not an empty list.
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<String> iccids = new ArrayList<>();
        // Each info adds its simId in list order, and duplicates are kept.
        for (int i = 0; i < list.size(); i++) {
            MiuiActivatorInfo info = list.get(i);
            iccids.add(info.simId);
        }
        return iccids;
    }

    @Override
    public List getSimIds() {
        try {
            Application application = AppContextHolder.getApplication();
            List users = new ArrayList<>();
            // Only enabled indexes add an entry, so with a count of 2 and only index 1 enabled the
            // result holds one element.
            for (int i = 0; i < MiCloudHelper.getDefaultState(); i++) {
                boolean enabled = MiCloudHelper.isEnabled(application, i);
                if (enabled) {
                    Object user = MiCloudHelper.getUserInfo(application, i);
                    users.add(user);
                }
            }
            return users;
        } catch (SecurityException e) {
            Logger.w("XiaomiAccountUserEnviro", "failed to get simid", e);
            return null;
        }
    }

    @Override
    protected List<String> getUserAliases(Application application) {
        // Tablets get null rather than an empty list.
        if (BuildInfo.isTablet) {
            return null;
        }

        List<String> aliases = new ArrayList<>();
        for (int i = 0; i < MiCloudHelper.getDefaultState(); i++) {
            String userAlias = MiCloudHelper.getUserAlias(application, i);
            // TextUtils.isEmpty rejects both null and "" aliases, so neither is added.
            if (!TextUtils.isEmpty(userAlias)) {
                aliases.add(userAlias);
            }
        }
        return aliases;
    }

    @Override
    protected String getDeviceName(Application application) {
        // A null application returns null without calling DeviceNameUtils.
        if (application == null) {
            return null;
        }
        return DeviceNameUtils.getDeviceName(application);
    }
}
