/*
 * Swaps the process's Instrumentation for a subclass that absorbs exceptions caused by the system
 * server dying. installInstrumentation reflects into ActivityThread to replace its
 * mInstrumentation field. From then on, component exceptions the framework passes to onException
 * are checked for a DeadSystemException, direct or as the cause, which is reported and marked
 * handled by returning true. If the reflection fails, the replacement is skipped and only a log
 * line is written.
 */
package account.cloud;

import android.app.Instrumentation;
import android.os.DeadSystemException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import common.Logger;

public abstract class InstrumentationHooker {
    // Replaces the ActivityThread's instrumentation to swallow DeadSystemException
    public static void installInstrumentation() {
        try {
            HookInstrumentation hookInstrumentation = new HookInstrumentation();
            Object activityThread = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread", null).invoke(null, null);
            Field instrumentationField = activityThread.getClass().getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            instrumentationField.set(activityThread, hookInstrumentation);
        } catch (NoSuchFieldException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Logger.log("AccountInstrumentHooker", "Ignore exceptions below, setupDeadSystemHooker failed. " + e.getMessage());
        }
    }

    public static class HookInstrumentation extends Instrumentation {
        @Override // android.app.Instrumentation
        public boolean onException(Object target, Throwable e) {
            // Only the exception itself and its direct cause are checked; a DeadSystemException
            // nested deeper goes to the default handling.
            if (e.getCause() instanceof DeadSystemException || (e instanceof DeadSystemException)) {
                Logger.log("AccountInstrumentHooker", e.getCause() + " have been intercepted. System is about to die and the service will die too, due to system's death, instead of because of the exception.");
                ErrorReporter.reportError("AccountInstrumentation", e);
                return true;
            }
            // Everything else goes to the base class, which returns false, so the framework
            // rethrows it.
            return super.onException(target, e);
        }
    }
}
