/*
 * Callback that receives an Android Context when ContextHub initializes.
 */
package app.context;

import android.content.Context;

public interface ContextListener {
    void initialize(Context context);
}
