package com.xiaomi.account.upgrade;

/**
 * A newer version of this app that the app store offers: its notes, name and code, and where its
 * full and its diff package are.
 */
public class ApkUpdateInfo {
    public final String updateLog;
    public final String versionName;
    public final int versionCode;
    public final String apkUrl;
    public final String apkHash;
    public final long apkSize;
    public final String diffUrl;
    public final long diffSize;

    public ApkUpdateInfo(String updateLog, String versionName, int versionCode, String apkUrl, String apkHash,
            long apkSize, String diffUrl, long diffSize) {
        this.updateLog = updateLog;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.apkUrl = apkUrl;
        this.apkHash = apkHash;
        this.apkSize = apkSize;
        this.diffUrl = diffUrl;
        this.diffSize = diffSize;
    }

    @Override
    public String toString() {
        return "ApkUpdateInfo{versionName=" + versionName + ", versionCode=" + versionCode + "}";
    }
}
