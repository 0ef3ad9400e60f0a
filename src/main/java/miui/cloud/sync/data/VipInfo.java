/*
 * Immutable VIP membership record holding name, level, expiry time and auto-renew flag as public
 * final fields.
 */
package miui.cloud.sync.data;

public class VipInfo {
   public final boolean autoRenew;
   public final long expireTime;
   public final String level;
   public final String vipName;

   public VipInfo(String name, String vipLevel) {
      vipName = name;
      level = vipLevel;
      // The short constructor marks a missing expiry with -1 and sets no auto-renewal.
      expireTime = -1L;
      autoRenew = false;
   }

   public VipInfo(String name, String vipLevel, long expire, boolean renew) {
      vipName = name;
      level = vipLevel;
      expireTime = expire;
      autoRenew = renew;
   }
}
