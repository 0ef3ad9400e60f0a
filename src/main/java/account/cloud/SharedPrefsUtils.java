/*
 * Reads and writes private SharedPreferences files, chosen by file name, of the application held
 * by AppContextHolder. Writes go through one dispatcher that picks the editor method by the
 * value's runtime type, and are saved with apply, so they persist asynchronously. Integer values
 * are stored as longs and getInt narrows them back, so the int and long helpers share one stored
 * form.
 */
package account.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import common.Logger;

public abstract class SharedPrefsUtils {
    public static void clearPrefs(String fileName) {
        SharedPreferences.Editor editor = getEditor(fileName);
        editor.clear();
        // apply writes to disk asynchronously, but a read right after already sees the cleared
        // in-memory state.
        editor.apply();
    }

    public static Map<String, ?> getAll2(String fileName) {
        return getPrefs(fileName).getAll();
    }

    public static int getInt(String fileName, String key, int defaultValue) {
        // Integer values written by this class are stored as longs; a key written elsewhere with
        // putInt would make getLong throw ClassCastException. The cast keeps only the low 32 bits,
        // e.g. 4294967297L becomes 1.
        return (int) getPrefs(fileName).getLong(key, defaultValue);
    }

    public static long getLong2(String fileName, String key, long defaultValue) {
        return getPrefs(fileName).getLong(key, defaultValue);
    }

    private static SharedPreferences getPrefs(String fileName) {
        return AppContextHolder.getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(String fileName) {
        return getPrefs(fileName).edit();
    }

    public static String getString2(String fileName, String key, String defaultValue) {
        return getPrefs(fileName).getString(key, defaultValue);
    }

    public static void putValue(String fileName, String key, Object value) {
        // An empty file name or key makes the call a silent no-op.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = getEditor(fileName);
        putToEditor(editor, key, value);
        editor.apply();
    }

    public static void putValues(String fileName, Object... keyAndValueArr) {
        // Null or empty input is ignored, but an odd count throws, e.g. ("a", 1, "b") has length
        // 3.
        if (TextUtils.isEmpty(fileName) || keyAndValueArr == null || keyAndValueArr.length <= 0) {
            return;
        }
        // length & 1 is nonzero exactly when the length is odd.
        if ((keyAndValueArr.length & 1) != 0) {
            throw new IllegalArgsException("keyAndValueArr length has to be even number!!!");
        }

        SharedPreferences.Editor editor = getEditor(fileName);
        for (int i = 0; i < keyAndValueArr.length; i += 2) {
            Object keyObj = keyAndValueArr[i];
            // A non-String key throws mid-loop; the pairs put before it are lost, because apply is
            // never reached.
            if (!(keyObj instanceof String)) {
                throw new IllegalArgsException("key has to be String!!!");
            }

            putToEditor(editor, (String) keyObj, keyAndValueArr[i + 1]);
        }
        editor.apply();
    }

    private static void putToEditor(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            // Widened to long so that getInt and getLong2 can both read it back.
            editor.putLong(key, (long) ((Integer) value).intValue());
        } else {
            if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else {
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else {
                        if (value instanceof Float) {
                            editor.putFloat(key, (Float) value);
                        } else {
                            // The Set is passed on unchecked, although putStringSet expects a set
                            // of strings.
                            if (value instanceof Set) {
                                editor.putStringSet(key, (Set) value);
                            } else {
                                // Other types, such as Double, are only logged and skipped; a null
                                // value fails every instanceof and throws NullPointerException at
                                // value.getClass().
                                Logger.info("SharedPreferencesUtil", "putDataToEditor>>>illegality data type: key=" + key + "   dataType=" + value.getClass().getSimpleName());
                            }
                        }
                    }
                }
            }
        }
    }

    public static void removeKeys(String fileName, String... keyArr) {
        SharedPreferences.Editor editor = getEditor(fileName);
        // A null key array throws NullPointerException at this loop.
        for (String key : keyArr) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static class IllegalArgsException extends RuntimeException {
        public IllegalArgsException(String detailMessage) {
            super(detailMessage);
        }
    }
}
