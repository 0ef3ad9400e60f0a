/*
 * Immutable holder pairing an internal name and a display name with a used amount, all set once in
 * the constructor and read back through getters.
 */
package miui.cloud.sync.data;

public class ItemInfo {
   private String mLocalizedName;
   private String mName;
   private long mUsed;


   public ItemInfo(String name, String localizedName, long used) {
      mName = name;
      mLocalizedName = localizedName;
      mUsed = used;
   }

   public String getLocalizedName() {
      return mLocalizedName;
   }

   public String getName() {
      return mName;
   }

   public long getUsed() {
      return mUsed;
   }

   /**
    * Renders all three fields for logging, with mUsed appended as a decimal number, so QuotaInfo's
    * toString can nest it.
    */
   public String toString() {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("ItemInfo{");
      stringBuilder.append("mName=");
      stringBuilder.append(mName);
      stringBuilder.append(", mLocalizedName=");
      stringBuilder.append(mLocalizedName);
      stringBuilder.append(", mUsed='");
      stringBuilder.append(mUsed);
      stringBuilder.append('}');
      return stringBuilder.toString();
   }
}
