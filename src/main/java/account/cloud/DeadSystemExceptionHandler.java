/*
 * Wraps the main thread's uncaught-exception handler and the process-wide one, so that a
 * DeadSystemException, thrown directly or as the direct cause, is logged and reported instead of
 * going to the wrapped handler. install places a wrapper only where one is not already in place,
 * so repeated calls don't stack wrappers. When such an exception reaches the main thread, the
 * wrapper restarts the main Looper. Any other exception is passed to the wrapped handler.
 */
package account.cloud;

import android.content.Context;
import android.os.DeadSystemException;
import android.os.Looper;

import common.Logger;

public class DeadSystemExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The wrapped handler may be null when none was set before; then other exceptions are only
     * logged.
     */
    public DeadSystemExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void install(Context context) {
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread mainThread = context.getMainLooper().getThread();
        Thread.UncaughtExceptionHandler mainThreadExceptionHandler = mainThread.getUncaughtExceptionHandler();
        // These instanceof checks make a second install call find the wrappers in place and change
        // nothing.
        if (!(mainThreadExceptionHandler instanceof DeadSystemExceptionHandler)) {
            Logger.info("ExceptionHandlerImpl", "UncaughtExceptionHandler switched");
            mainThread.setUncaughtExceptionHandler(new DeadSystemExceptionHandler(mainThreadExceptionHandler));
        }
        if (!(defaultUncaughtExceptionHandler instanceof DeadSystemExceptionHandler)) {
            Logger.info("ExceptionHandlerImpl", "DefaultUncaughtExceptionHandler switched");
            Thread.setDefaultUncaughtExceptionHandler(new DeadSystemExceptionHandler(defaultUncaughtExceptionHandler));
        }
    }

    private boolean handleDeadSystemException(Throwable throwable) {
        // Only one level of cause is checked, so a DeadSystemException wrapped two levels deep
        // goes to the wrapped handler.
        if (throwable.getCause() instanceof DeadSystemException || throwable instanceof DeadSystemException) {
            Logger.info("ExceptionHandlerImpl", throwable.getCause() + " caught by exceptionHandler");
            ErrorReporter.reportError("DeadSystemException", throwable);
            return true;
        }
        return false;
    }

    private void resumeMainLooper() {
        // On any other thread nothing runs, and that thread ends after the report; only the main
        // thread gets its message loop back.
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        // Looper.loop blocks and keeps dispatching main-thread messages, so this call does not
        // return until the looper quits.
        Looper.loop();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.info("ExceptionHandlerImpl", "uncaughtException occurs:" + throwable);
        if (handleDeadSystemException(throwable)) {
            try {
                resumeMainLooper();
            } catch (Exception exception) {
                Logger.info("ExceptionHandlerImpl", "Cannot resumeMainThreadLooper after DeadSystemException because of " + exception);
                // If the restarted loop throws, the process exits with status 0 instead of handing
                // the exception to the wrapped handler.
                System.exit(0);
            }
        }
        else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
