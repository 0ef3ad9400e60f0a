/*
 * Immutable pair of a version code and a required non-null version name. For example, toString on
 * (10, "1.0") gives "VersionName: 1.0 VersionCode: 10".
 */
package com.xiaomi.continuity.netbus;

import java.util.Objects;

public class VersionInfo {
    private final int versionCode;
    private final String versionName;

    public VersionInfo(int versionCode, String versionName) {
        Objects.requireNonNull(versionName);
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String toString() {
        return "VersionName: " + this.versionName + " VersionCode: " + this.versionCode;
    }
}
