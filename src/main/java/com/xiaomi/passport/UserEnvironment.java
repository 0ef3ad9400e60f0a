package com.xiaomi.passport;

import android.app.Application;

import java.util.List;

/**
 * What the passport layer asks about this device: the activated SIMs, the SIM ids, the user aliases
 * and the device name. The application supplies a subclass through PassportConfig.EnvironmentHolder.
 * A null answer means the value could not be read.
 */
public abstract class UserEnvironment {

    /**
     * No activation records are known here, so the default has none.
     */
    protected List<String> getActivatedIccids(Application application) {
        return null;
    }

    public abstract List getSimIds();

    protected abstract List<String> getUserAliases(Application application);

    protected abstract String getDeviceName(Application application);
}
