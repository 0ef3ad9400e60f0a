/*
 * Stand-in for the app store updater's class market.MarketInit (an app store, not rebuilt): keeps
 * the context that later checks use.
 */
package market;

import android.content.Context;

public class MarketInit {
    static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
