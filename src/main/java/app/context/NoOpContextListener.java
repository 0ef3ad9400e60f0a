/*
 * Default ContextHub listener whose initialize ignores the context it gets.
 */
package app.context;

import android.content.Context;

class NoOpContextListener implements ContextListener {
    @Override
    public void initialize(Context context) {
    }
}
