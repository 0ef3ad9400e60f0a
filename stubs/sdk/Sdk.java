/*
 * Stand-in for the A/B test SDK's class sdk.Sdk (an experiment service, not rebuilt): keeps the
 * application context.
 */
package sdk;

import android.content.Context;

public class Sdk {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
