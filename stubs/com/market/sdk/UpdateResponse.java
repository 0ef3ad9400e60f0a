/*
 * Stand-in for the app store updater's class com.market.sdk.UpdateResponse (an app store, not
 * rebuilt): a newer version of the app.
 */
package com.market.sdk;

public class UpdateResponse {
    public String updateLog;
    public String versionName;
    public int versionCode;
    public String path;
    public long apkSize;
    public String apkHash;
    public long diffSize;
    public boolean matchLanguage;
}
