/*
 * Stand-in for the cloud service SDK's env.ServiceEnvironment (a system cloud service, not
 * rebuilt): keeps the context its client calls run with.
 */
package env;

import android.content.Context;

public class ServiceEnvironment {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
