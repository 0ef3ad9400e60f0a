/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection; the call does nothing where that method cannot be found. The Method objects are
 * looked up once, when the nested MethodCache class is first initialized, and addSuppressed reads
 * them from there.
 */
package app.suppress;

import app.collections.ArraySupport;

import java.lang.reflect.Method;

import app.checks.Preconditions;

import app.report.DefaultErrorReporter;
import app.report.ErrorReporter;

public class SuppressionHelper {
    public ErrorReporter createReporter() {
        return new DefaultErrorReporter();
    }

    /**
     * Both arguments must be non-null. A null, a failure inside invoke (wrapped by reflection as
     * InvocationTargetException) or any other throwable is rethrown unchanged.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Preconditions.checkNotNullParameter(cause, "cause");
            Preconditions.checkNotNullParameter(exception, "exception");
            Method method = MethodCache.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable leaves as is; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

    private static final class MethodCache {
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;
        public static final MethodCache INSTANCE = new MethodCache();

        static {
            Method method;
            Object obj;
            Method[] methods = Throwable.class.getMethods();
            Preconditions.checkNotNullExpressionValue(methods, "throwableMethods");
            int length = methods.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    method = null;
                    break;
                }
                method = methods[i];
                // Accepts addSuppressed only when its single parameter type is Throwable; if
                // nothing matches, the field is null.
                if (Preconditions.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Preconditions.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    if (Preconditions.areEqual(ArraySupport.single(parameterTypes), Throwable.class)) {
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = method;
            int length2 = methods.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    obj = null;
                    break;
                }
                obj = methods[i2];
                // getSuppressed is matched by name alone, taking the first public method with that
                // name.
                if (Preconditions.areEqual(((Method) obj).getName(), "getSuppressed")) {
                    break;
                }
                i2++;
            }
            getSuppressedMethod = (Method) obj;
        }
    }
}
