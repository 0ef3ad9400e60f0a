package cleanup;

import android.content.Context;

/**
 * Clears the data behind this app's content providers: every database of the app.
 */
public abstract class ProviderCleaner {

    public static void clearProviders(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }
}
