/*
 * Base for parameter and result objects that keep their state in an Android Bundle, copying its
 * mappings into a new Bundle on the way in and on the way out.
 */
package app.guestaccount;

import android.os.Bundle;

abstract class BundleBacked {
    protected final Bundle bundle;

    /**
     * A null source Bundle is rejected; the class loader is set so parcelable values can be read
     * back from the copy.
     */
    protected BundleBacked(Bundle bundle) {
        if (bundle != null) {
            this.bundle = new Bundle(bundle);
            this.bundle.setClassLoader(getClass().getClassLoader());
        } else {
            throw new IllegalArgumentException("srcBundle == null");
        }
    }

    protected BundleBacked() {
        this.bundle = new Bundle();
    }

    public Bundle toBundle() {
        return new Bundle(this.bundle);
    }
}
