package reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import common.Logger;

/**
 * Reads hidden fields and calls hidden methods. Each call gives null when the class, field or
 * method is missing or the call fails.
 */
public abstract class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    public static Object invokeStatic(String className, String methodName, Object... args) {
        try {
            return call(Class.forName(className), null, methodName, args);
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "no class " + className);
            return null;
        }
    }

    public static Object invoke(Object target, String methodName, Object... args) {
        return target == null ? null : call(target.getClass(), target, methodName, args);
    }

    public static Object invokeMethod(Class<?> clazz, Object target, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.w(TAG, "can't call " + methodName, e);
            return null;
        }
    }

    public static Object getFieldValue(Object target, String fieldName) {
        return target == null ? null : readField(target.getClass(), target, fieldName);
    }

    public static Object getStaticFieldValue(Class<?> clazz, String fieldName) {
        return readField(clazz, null, fieldName);
    }

    private static Object readField(Class<?> clazz, Object target, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.w(TAG, "can't read " + fieldName, e);
                return null;
            }
        }
        Logger.w(TAG, "no field " + fieldName);
        return null;
    }

    private static Object call(Class<?> clazz, Object target, String methodName, Object[] args) {
        Object[] actual = args == null ? new Object[0] : args;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), actual)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, actual);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        Logger.w(TAG, "can't call " + methodName, e);
                        return null;
                    }
                }
            }
        }
        Logger.w(TAG, "no method " + methodName);
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
