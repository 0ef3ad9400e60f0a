/*
 * Holds the process-wide Application so static helpers can reach a context; getApplication returns
 * null until setApplication has run.
 */
package account.cloud;

import android.app.Application;

public abstract class AppContextHolder {
    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application2) {
        application = application2;
    }
}
