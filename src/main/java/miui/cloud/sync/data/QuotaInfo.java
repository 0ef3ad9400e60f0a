/*
 * Holds a storage quota snapshot: total and used amounts, a warning string, yearly package details
 * and a list of per-item ItemInfo entries. The scalar values are fixed at construction, while the
 * item list starts empty and grows only through addItemInfo. isSpaceFull and isSpaceLowPercent
 * classify the state by comparing the warning string with the literal WARN values. toString nests
 * each item's own toString output.
 */
package miui.cloud.sync.data;

import java.util.ArrayList;

public class QuotaInfo {
   /**
    * These are the strings mWarn is compared against; only "full" and "low_percent" have a
    * predicate method here.
    */
   public static final String WARN_FULL = "full";
   public static final String WARN_LOW_PERCENT = "low_percent";
   public static final String WARN_NONE = "none";
   public static final String WARN_OVER_QUOTA = "over_quota";
   private ArrayList<ItemInfo> mItemInfoList;
   private long mTotal;
   private long mUsed;
   private String mWarn;
   private String mYearlyPackageType;
   private long mYearlyPackageSize;
   private long mYearlyPackageCreateTime;
   private long mYearlyPackageExpireTime;

   public QuotaInfo(long total, long used, String warn, String yearlyPackageType, long yearlyPackageSize, long yearlyPackageCreateTime, long yearlyPackageExpireTime) {
      mTotal = total;
      mUsed = used;
      mWarn = warn;
      mYearlyPackageType = yearlyPackageType;
      mYearlyPackageSize = yearlyPackageSize;
      mYearlyPackageCreateTime = yearlyPackageCreateTime;
      mYearlyPackageExpireTime = yearlyPackageExpireTime;
      // The list is created here so that addItemInfo never meets null and a new object reports an
      // empty list.
      mItemInfoList = new ArrayList<>();
   }

   public void addItemInfo(ItemInfo info) {
      mItemInfoList.add(info);
   }

   /**
    * Returns the stored list itself, so changes a caller makes to it change this object's items.
    */
   public ArrayList<ItemInfo> getItemInfoList() {
      return mItemInfoList;
   }

   public long getTotal() {
      return mTotal;
   }

   public long getUsed() {
      return mUsed;
   }

   public String getWarn() {
      return mWarn;
   }

   public long getYearlyPackageCreateTime() {
      return mYearlyPackageCreateTime;
   }

   public long getYearlyPackageExpireTime() {
      return mYearlyPackageExpireTime;
   }

   public long getYearlyPackageSize() {
      return mYearlyPackageSize;
   }

   public String getYearlyPackageType() {
      return mYearlyPackageType;
   }

   /**
    * Calling equals on the literal means a null warning gives false instead of throwing; for
    * example, a warning of "over_quota" makes both this and isSpaceLowPercent return false.
    */
   public boolean isSpaceFull() {
      return "full".equals(getWarn());
   }

   public boolean isSpaceLowPercent() {
      return "low_percent".equals(getWarn());
   }

   public String toString() {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("QuotaInfo{");
      stringBuilder.append("mTotal=");
      stringBuilder.append(mTotal);
      stringBuilder.append(", mUsed=");
      stringBuilder.append(mUsed);
      stringBuilder.append(", mWarn='");
      stringBuilder.append(mWarn);
      stringBuilder.append('\'');
      stringBuilder.append(", mYearlyPackageType='");
      stringBuilder.append(mYearlyPackageType);
      stringBuilder.append('\'');
      stringBuilder.append(", mYearlyPackageSize=");
      stringBuilder.append(mYearlyPackageSize);
      stringBuilder.append(", mYearlyPackageCreateTime=");
      stringBuilder.append(mYearlyPackageCreateTime);
      stringBuilder.append(", mYearlyPackageExpireTime=");
      stringBuilder.append(mYearlyPackageExpireTime);
      stringBuilder.append(", mItemInfoList=");
      // ArrayList.toString wraps each ItemInfo.toString in brackets, giving "[]" when no items
      // were added.
      stringBuilder.append(mItemInfoList);
      stringBuilder.append('}');
      return stringBuilder.toString();
   }

}
