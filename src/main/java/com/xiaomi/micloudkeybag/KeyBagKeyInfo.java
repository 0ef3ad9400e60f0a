/*
 * Parcelable value holding a long version and a short tag. writeToParcel writes the version and
 * then the tag, and the Parcel constructor reads them back in the same order. The tag is widened
 * to an int when written and cast back to a short when read, so any short survives the round trip;
 * for example, -1 is written as int -1 and read back as -1.
 */
package com.xiaomi.micloudkeybag;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyBagKeyInfo implements Parcelable {
   public static final Creator<KeyBagKeyInfo> CREATOR = new Creator<KeyBagKeyInfo>() {
      public KeyBagKeyInfo createFromParcel(Parcel parcel) {
         return new KeyBagKeyInfo(parcel);
      }

      public KeyBagKeyInfo[] newArray(int size) {
         return new KeyBagKeyInfo[size];
      }
   };
   public final long version;
   public final short tag;

   protected KeyBagKeyInfo(Parcel parcel) {
      this.version = parcel.readLong();
      // The cast truncates only values outside the short range, and writeToParcel never writes
      // one.
      this.tag = (short)parcel.readInt();
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("KeyBagKeyInfo{version=");
      builder.append(this.version);
      builder.append(", tag=");
      builder.append(this.tag);
      builder.append('}');
      return builder.toString();
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.version);
      dest.writeInt(this.tag);
   }
}
