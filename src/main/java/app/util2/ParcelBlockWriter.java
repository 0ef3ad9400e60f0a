/*
 * Length-prefixed Parcel writing: the stored count leaves out the 4-byte prefix, e.g. content from
 * offset 104 to 124 records 20, and the position ends after the content.
 */
package app.util2;

import android.os.Parcel;

public abstract class ParcelBlockWriter {
    // 先写入长度占位，写完内容后回填内容的字节数
    public static void writeWithLength(Parcel dest, int flags, ParcelWriter writer) {
        int startPosition = dest.dataPosition();

        dest.writeInt(0);
        int contentPosition = dest.dataPosition();
        writer.write(dest, flags);
        int newPosition = dest.dataPosition();
        dest.setDataPosition(startPosition);
        dest.writeInt(newPosition - contentPosition);
        dest.setDataPosition(newPosition);
    }
}
