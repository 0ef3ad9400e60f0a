/*
 * Exposes the application Context held by the cloud account holder.
 */
package app.whitelist;

import android.content.Context;

public abstract class AppContextHolder {
    public static Context getContext() {
        return account.cloud.AppContextHolder.getApplication();
    }
}
