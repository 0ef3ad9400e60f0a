/*
 * Turns a UI-hidden trim signal into a stronger trim request, scheduled on the app's own
 * application thread.
 */
package account.cloud;

import android.app.ActivityThread;
import android.app.IApplicationThread;
import android.os.Build;
import android.os.RemoteException;

import common.Logger;

public abstract class MemoryTrimmer {
    public MemoryTrimmer() {
    }

    public static void trimMemory(int level) {
        // Only level 20 (UI hidden) triggers anything; all other levels are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            IApplicationThread app = ActivityThread.currentActivityThread().getApplicationThread();
            try {
                // API 33 and below request the complete level 80, while newer APIs request the
                // background level 40.
                if (Build.VERSION.SDK_INT <= 33) {
                    app.scheduleTrimMemory(TRIM_MEMORY_COMPLETE);
                } else {
                    app.scheduleTrimMemory(TRIM_MEMORY_BACKGROUND);
                }
            } catch (RemoteException e) {
                Logger.error("MemoryTrimmer", e);

            }
        }
    }

    private static final int TRIM_MEMORY_COMPLETE = 80;
    private static final int TRIM_MEMORY_UI_HIDDEN = 20;
    private static final int TRIM_MEMORY_BACKGROUND = 40;
}
