package runmode;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

/**
 * How this process runs: fully, or, for a user other than the device's owner, with only the
 * components that the component whitelist lets through.
 */
public class RunModeManager {

    public enum RunMode {
        NORMAL, WHITELIST_ONLY
    }

    private static volatile RunModeManager sInstance;

    private final RunMode mRunMode;

    private RunModeManager(Context context) {
        mRunMode = UserHandle.getUserId(Process.myUid()) == 0 ? RunMode.NORMAL : RunMode.WHITELIST_ONLY;
    }

    public static RunModeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RunModeManager.class) {
                if (sInstance == null) {
                    sInstance = new RunModeManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public RunMode getRunMode() {
        return mRunMode;
    }
}
