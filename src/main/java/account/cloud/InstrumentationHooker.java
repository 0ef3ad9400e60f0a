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
            Object invoke = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread", null).invoke(null, null);
            Field declaredField = invoke.getClass().getDeclaredField("mInstrumentation");
            declaredField.setAccessible(true);
            declaredField.set(invoke, hookInstrumentation);
        } catch (NoSuchFieldException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Logger.log("AccountInstrumentHooker", "Ignore exceptions below, setupDeadSystemHooker failed. " + e.getMessage());
        }
    }

    public static class HookInstrumentation extends Instrumentation {
        @Override // android.app.Instrumentation
        public boolean onException(Object obj, Throwable th) {
            if (th.getCause() instanceof DeadSystemException || (th instanceof DeadSystemException)) {
                Logger.log("AccountInstrumentHooker", th.getCause() + " have been intercepted. System is about to die and the service will die too, due to system's death, instead of because of the exception.");
                ErrorReporter.reportError("AccountInstrumentation", th);
                return true;
            }
            return super.onException(obj, th);
        }
    }
}
