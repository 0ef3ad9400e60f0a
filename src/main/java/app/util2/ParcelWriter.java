/*
 * Callback that appends content to a Parcel, used by ParcelBlockWriter.
 */
package app.util2;

import android.os.Parcel;

public interface ParcelWriter {
    void write(Parcel dest, int flags);
}
