package common;

import android.content.Context;

/**
 * The application's fragment navigation, bound to the application context.
 */
public class FragmentNavigatorDelegate {
    private final Context mContext;

    public FragmentNavigatorDelegate(Context context) {
        mContext = context.getApplicationContext();
    }
}
