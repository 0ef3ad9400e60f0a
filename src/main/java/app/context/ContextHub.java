/*
 * Routes initialize calls to a replaceable static listener; until setDelegate is called, a
 * listener that does nothing receives them.
 */
package app.context;

import android.content.Context;

public abstract class ContextHub {
    private static ContextListener delegate;

    public static void setDelegate(ContextListener delegate2) {
        delegate = delegate2;
    }

    public static void initialize(Context context) {
        delegate.initialize(context);
    }

    static {
        delegate = new NoOpContextListener();
    }
}
