/*
 * Stand-in for the app store updater's class market.MarketUpdateResult (an app store, not
 * rebuilt): a newer version of the app.
 */
package market;

public class MarketUpdateResult {
    public String updateLog;
    public String versionName;
    public int versionCode;
    public String apkUrl;
    public String apkHash;
    public long apkSize;
    public String diffUrl;
    public long diffSize;
}
