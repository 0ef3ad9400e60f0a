/*
 * Stand-in for the maker's cloud SDK class miui.cloud.sync.VipInfo (not served): the user's cloud
 * storage plan.
 */
package miui.cloud.sync;

public class VipInfo {
    public String vipName;
    public String level;
    public long expireTime;
    public boolean autoRenew;
}
