/*
 * Binds JSON text to Java objects and back by reflection over fields, with org.json as parser and
 * tree. fromJson hands the first parsed value to unWrapObj, unWrapArray or unWrapPrimitive, which
 * recurse through unWrapMap and unWrapCollection guided by each target's declared Java type.
 * toJson runs wrap, which turns collections and arrays into JSONArray and maps and plain objects
 * into JSONObject, then strips some escapes from the text. Objects come from newObj, and fields,
 * private and inherited ones included, are read or written directly, with accessibility restored
 * after use.
 */
package com.xiaomi.fido2sdk.utils;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Own declared fields come first, then each superclass's in turn; static fields are included
     * since nothing filters by modifier, and a name declared in both a subclass and a superclass
     * appears twice, both copies mapping to the same JSON key.
     */
    private static List<Field> extractFields(Class clazz) {
        List<Field> fields = new ArrayList<Field>();
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            fields.add(field);
        }

        while (clazz.getSuperclass() != null) {
            clazz = clazz.getSuperclass();
            Field[] superFields = clazz.getDeclaredFields();
            for (Field field : superFields) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns null for null or empty text, a top-level JSON null, or text with no parsable value.
     * Arrays need an array Class, so fromJson("[1]", List.class) yields null while int[].class
     * yields {1}.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        FidoLogger.d(TAG, "fromJson type:" + type);
        return unWrap(json, type);
    }

    private static Object newArray(Class componentType, int length) {
        Object o = Array.newInstance(componentType, length);
        FidoLogger.d(TAG, "newArray:" + o);
        return o;
    }

    /**
     * Instantiates through the first entry of getDeclaredConstructors, an order reflection leaves
     * unspecified, passing zero-like values for primitive parameters (false for boolean, the digit
     * '0' for char) and null for reference ones. An interface has no constructors and gives null;
     * an abstract class or a throwing constructor ends in a printed stack trace and null.
     */
    private static <T> T newObj(Class<T> type) {
        FidoLogger.d(TAG, "newObj: type:" + type);

        // 使用第一个声明的构造函数 基本类型参数填默认值
        Constructor<?>[] allConstructor = type.getDeclaredConstructors();
        if (allConstructor.length > 0) {
            Constructor<?> cmd = allConstructor[0];
            boolean accessible = cmd.isAccessible();
            // Allows private constructors; the finally block restores the previous flag whether
            // instantiation succeeds or throws.
            cmd.setAccessible(true);
            try {
                Class<?>[] parameterTypes = cmd.getParameterTypes();
                Object[] paramVal = new Object[parameterTypes.length];

                for (int i = 0; i < parameterTypes.length; i++) {
                    Class<?> parameterType = parameterTypes[i];
                    if (parameterType.isPrimitive()) {
                        if (short.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = (short) 0;
                        } else if (int.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = 0;
                        } else if (long.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = (long) 0;
                        } else if (float.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = (float) 0;
                        } else if (double.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = (double) 0;
                        } else if (byte.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = (byte) 0;
                        } else if (char.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = '0';
                        } else if (boolean.class.isAssignableFrom(parameterType)) {
                            paramVal[i] = false;
                        }
                    }
                }

                Object o = cmd.newInstance(paramVal);
                FidoLogger.d(TAG, "newObj: new success");
                return (T) o;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } finally {
                cmd.setAccessible(accessible);
            }

        }

        return null;
    }

    /**
     * Removes three escapes in this order: \/ to /, a doubled backslash to one, then \" to a bare
     * quote; for example the text a\/b becomes a/b.
     */
    private static String replaceQuotation(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            origin = origin.replace("\\/", "/");
            origin = origin.replace("\\\\", "\\");
            origin = origin.replace("\\\"", "\"");
        }
        return origin;
    }

    /**
     * Only containers produce text: a top-level string, number, boolean or enum gives null, as do
     * a top-level null (wrapped to JSONObject.NULL) and an empty map, which wrap turns into null.
     */
    public static String toJson(Object o) {
        FidoLogger.d(TAG, "toJson");
        o = wrap(o);
        if (o == null) {
            return null;
        }
        if (o instanceof JSONObject) {
            return replaceQuotation(o.toString());
        }
        if (o instanceof JSONArray) {
            return replaceQuotation(o.toString());
        }
        return null;
    }

    /**
     * Only the first value that parses decides the result; the loop repeats only when nextValue
     * throws, leaving obj null, which is logged.
     */
    private static <T> T unWrap(String jsonStr, Class<T> type) {

        if (TextUtils.isEmpty(jsonStr)) {
            FidoLogger.d(TAG, "unWrap: jsonStr empty");
            return null;
        }

        JSONTokener tokener = new JSONTokener(jsonStr);

        while (tokener.more()) {
            Object obj = null;
            try {
                obj = tokener.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj == null) {
                FidoLogger.e(TAG, "unWrap: nextValue failed");
                continue;
            }

            if (obj == JSONObject.NULL) {
                return null;
            }

            // Strings, numbers and booleans fall through to unWrapPrimitive; for example the text
            // 5 parses as an Integer and with Long.class comes back as 5L.
            if (obj instanceof JSONObject) {
                return unWrapObj((JSONObject) obj, type);
            }

            if (obj instanceof JSONArray) {
                return (T) unWrapArray((JSONArray) obj, type);
            }

            //处理基本类型
            return (T) unWrapPrimitive(obj, type);
        }

        return null;
    }

    /**
     * Accepts only array Classes; a null or empty JSON array gives a zero-length array. Elements
     * are converted by JSON kind against the component type and stored with Array.set, so a null
     * result in a primitive array, as from ["x"] into int[], throws IllegalArgumentException out
     * of fromJson.
     */
    private static Object unWrapArray(JSONArray array, Class type) {

        //type 应该是一个数组类型
        if (type == null) {
            FidoLogger.e(TAG, "unWrapArray: type is null");
            return null;
        }
        if (!type.isArray()) {
            FidoLogger.e(TAG, "unWrapArray: it is array , not object");
            return null;
        }

        Class componentType = type.getComponentType();  //数组元素类型

        if (array == null) {
            FidoLogger.e(TAG, "unWrapArray: array is null");
            return newArray(componentType, 0);
        }
        if (array.length() == 0) {
            FidoLogger.e(TAG, "unWrapArray: array length is 0");
            return newArray(componentType, 0);
        }


        Object newArray = newArray(componentType, array.length());
        for (int i = 0; i < array.length(); i++) {
            Object o = array.opt(i);
            Object value = null;

            if (o instanceof JSONObject) {
                JSONObject object = (JSONObject) o;
                if (Map.class.isAssignableFrom(componentType)) {
                    value = unWrapMap(object, componentType, null);
                } else if (Object.class.isAssignableFrom(componentType)) {
                    value = unWrapObj(object, componentType);
                }
            } else if (o instanceof JSONArray) {
                JSONArray array1 = (JSONArray) o;
                // Nested arrays become nested arrays, or collections whose elements are converted
                // as Object since no element type is passed on.
                if (componentType.isArray()) {
                    value = unWrapArray(array1, componentType);
                } else if (Collection.class.isAssignableFrom(componentType)) {
                    value = unWrapCollection(array1, componentType, null);
                }
            } else {
                value = unWrapPrimitive(o, componentType);
            }
            Array.set(newArray, i, value);
        }
        return newArray;
    }

    private static Object unWrapCollection(JSONArray array, Class type, Class componentType) {
        if (array == null) {
            FidoLogger.e(TAG, "unWrapCollection: jsonArray is null");
            return null;
        }
        // List, Set and Queue, and a null type, are replaced by concrete classes so newObj has a
        // constructor to call; any other type is instantiated as given.
        if (type == null || type == List.class) {
            type = ArrayList.class;
        } else if (type == Set.class) {
            type = HashSet.class;
        } else if (type == Queue.class) {
            type = ArrayBlockingQueue.class;
        }

        // With no element type, scalars keep the boxed type the parser produced, such as Integer
        // or Double.
        if (componentType == null) {
            FidoLogger.e(TAG, "unWrapCollection: componentType is null");
            componentType = Object.class;
        }

        Collection o = (Collection) newObj(type);
        if (array.length() == 0) {
            return o;
        }
        for (int i = 0; i < array.length(); i++) {
            Object obj = array.opt(i);
            Object value = null;
            if (obj instanceof JSONObject) {
                JSONObject object = (JSONObject) obj;
                if (Map.class.isAssignableFrom(componentType)) {
                    value = unWrapMap(object, componentType, null);
                } else if (Object.class.isAssignableFrom(componentType)) {
                    value = unWrapObj(object, componentType);
                }
            } else if (obj instanceof JSONArray) {
                JSONArray array1 = (JSONArray) obj;
                if (componentType.isArray()) {
                    value = unWrapArray(array1, componentType);
                } else if (Object.class.isAssignableFrom(componentType)) {
                    value = unWrapCollection(array1, componentType, null);
                }

            } else {
                //基本类型
                value = unWrapPrimitive(obj, componentType);
            }
            o.add(value);
        }

        return o;
    }

    /**
     * Builds a HashMap unless type is a concrete Map class, which newObj instantiates instead, and
     * converts each value against componentType, or Object when none is given. For example
     * {"a":1,"b":[2]} with no component type maps a to Integer 1 and b to an Object[] holding 2.
     */
    private static Map unWrapMap(JSONObject jsonObject, Class type, Class componentType) {
        if (jsonObject == null) {
            FidoLogger.e(TAG, "unWrapMap: jsonObject is null");
            return null;
        }

        if (componentType == null) {
            componentType = Object.class;
        }

        Map map = new HashMap();
        if (type != null && Map.class.isAssignableFrom(type) && !type.isInterface()) {
            map = (Map) newObj(type);
        }
        Iterator<String> ite = jsonObject.keys();
        while (ite.hasNext()) {
            Object keyObj = ite.next();
            if (keyObj == null) {
                FidoLogger.e(TAG, "unWrapMap: key is null");
                continue;
            }
            if (!(keyObj instanceof String)) {
                FidoLogger.e(TAG, "unWrapMap: key is not string:" + keyObj.getClass());
                continue;
            }
            String key = (String) keyObj;
            Object obj = jsonObject.opt(key);
            Object value = null;
            if (obj instanceof JSONObject) {
                JSONObject object = (JSONObject) obj;
                if (Map.class.isAssignableFrom(componentType)) {
                    value = unWrapMap(object, componentType, null);
                } else if (Object.class.isAssignableFrom(componentType)) {
                    value = unWrapObj(object, componentType);
                }
            } else if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;

                if (componentType.isArray()) {
                    value = unWrapArray(array, componentType);
                } else if (Collection.class.isAssignableFrom(componentType)) {
                    value = unWrapCollection(array, componentType, null);
                } else {
                    // Fallback when the value type is neither an array nor a Collection, including
                    // the default Object.
                    value = unWrapArray(array, Object[].class);
                }

            } else {
                //基本类型
                value = unWrapPrimitive(obj, componentType);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Creates the instance with newObj, then looks up each field, inherited ones included, under
     * the JSON key equal to its name. A missing key leaves the constructor's value; a present key
     * is written even when conversion gave null, and a JSON null becomes null through
     * unWrapPrimitive. Returns null for an array type, a null object, or a failed newObj.
     */
    private static <T> T unWrapObj(JSONObject object, Class<T> type) {
        if (type.isArray()) {
            FidoLogger.e(TAG, "unWrapObj: it is array , not object");
            return null;
        }
        if (object == null) {
            FidoLogger.e(TAG, "unWrapObj: jsonObject is null");
            return null;
        }
        Object obj = newObj(type);
        if (obj == null) {
            FidoLogger.e(TAG, "unWrapObj: can't found suitable construct");
            return null;
        }

        List<Field> fields = extractFields(type);
        for (Field declaredField : fields) {
            String fieldName = declaredField.getName();
            Class fieldType = declaredField.getType();
            FidoLogger.d(TAG, "unWrapObj: fieldName:" + fieldName + " fieldType:" + fieldType);
            Object attrVal = object.opt(fieldName);
            if (attrVal == null) {
                FidoLogger.d(TAG, "unWrapObj: null array");
                continue;
            }
            boolean accessible = declaredField.isAccessible();
            declaredField.setAccessible(true);

            Object value = null;

            if (attrVal instanceof JSONObject) {

                JSONObject json = (JSONObject) attrVal;
                if (Map.class.isAssignableFrom(fieldType)) {
                    // The declared value type, argument index 1, drives conversion; the casts
                    // require concrete class arguments such as Map<String, Foo>, so a raw Map, a
                    // wildcard or a nested generic argument throws ClassCastException.
                    Type genericType = declaredField.getGenericType();
                    ParameterizedType parameterizedType = (ParameterizedType) genericType;
                    Class argument = (Class) parameterizedType.getActualTypeArguments()[1];
                    value = unWrapMap(json, fieldType, argument);
                } else if (Object.class.isAssignableFrom(fieldType)) {
                    value = unWrapObj(json, fieldType);
                }
            } else if (attrVal instanceof JSONArray) {
                JSONArray array = (JSONArray) attrVal;
                // A JSON array for a field that is neither an array nor a Collection leaves value
                // null.
                if (fieldType.isArray()) {
                    value = unWrapArray(array, fieldType);
                } else if (Collection.class.isAssignableFrom(fieldType)) {

                    // Same rule with index 0 for the element type; a List<Integer> field receiving
                    // [1,2] gets an ArrayList holding 1 and 2.
                    Type genericType = declaredField.getGenericType();
                    ParameterizedType parameterizedType = (ParameterizedType) genericType;
                    Class argument = (Class) parameterizedType.getActualTypeArguments()[0];
                    value = unWrapCollection(array, fieldType, argument);
                }
            } else {
                //基本类型
                value = unWrapPrimitive(attrVal, fieldType);
            }
            // Only IllegalAccessException is caught, so other failures from set, such as null into
            // a primitive field, propagate.
            try {
                declaredField.set(obj, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            declaredField.setAccessible(accessible);
        }
        return (T) obj;
    }

    /**
     * Converts a parsed scalar by its source kind; any pairing not listed here, and
     * JSONObject.NULL, gives null.
     */
    private static Object unWrapPrimitive(Object object, Class type) {
        Object value = null;
        if (object instanceof String) {
            if (type.isEnum()) {
                // Needs the exact constant name; an unknown name throws IllegalArgumentException
                // from Enum.valueOf.
                value = Enum.valueOf(type, (String) object);
            } else if (String.class.isAssignableFrom(type) || CharSequence.class.isAssignableFrom(type)) {
                value = object;
            } else if (char.class.isAssignableFrom(type) || Character.class.isAssignableFrom(type)) {
                String stringAttr = (String) object;
                if (!TextUtils.isEmpty(stringAttr)) {
                    // Takes the first character, so "abc" gives 'a'; an empty string gives null.
                    value = stringAttr.charAt(0);
                }
            } else if (type == Object.class) {
                value = object;
            }

        } else if (object instanceof Integer) {
            Integer integerAttr = (Integer) object;
            // Converts to any numeric type with Java's casts, so 300 read as a byte becomes 44.
            if (Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
                value = integerAttr;
            } else if (Short.class.isAssignableFrom(type) || short.class.isAssignableFrom(type)) {
                value = integerAttr.shortValue();
            } else if (Byte.class.isAssignableFrom(type) || byte.class.isAssignableFrom(type)) {
                value = integerAttr.byteValue();
            } else if (Long.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
                value = integerAttr.longValue();
            } else if (Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
                value = integerAttr.doubleValue();
            } else if (Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
                value = integerAttr.floatValue();
            } else if (type == Object.class) {
                value = integerAttr;
            }

        } else if (object instanceof Double) {
            Double attr = (Double) object;
            // Doubles map only to float or double, so 1.5 aimed at an int field gives null.
            if (Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
                value = attr.floatValue();
            } else if (Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
                value = attr;
            } else if (type == Object.class) {
                value = attr;
            }

        } else if (object instanceof Long) {
            Long attr = (Long) object;
            // Longs map only to long or Object; a Long aimed at an int field gives null.
            if (Long.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
                value = attr;
            } else if (type == Object.class) {
                value = attr;
            }

        } else if (object instanceof Boolean) {
            Boolean attr = (Boolean) object;
            if (Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
                value = attr;
            } else if (type == Object.class) {
                value = attr;
            }

        } else {
            //JSONObject.NULL 可能也在这儿
            FidoLogger.d(TAG, "unWrapPrimitive: value unknown");
        }
        return value;
    }

    /**
     * Converts a Java value to org.json form: null to JSONObject.NULL, collections and arrays
     * element by element to JSONArray, maps to JSONObject, boxed scalars and strings unchanged,
     * enums to their name, anything else through wrapObj. Any exception is swallowed and the value
     * becomes null.
     */
    private static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        if (o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                JSONArray result = new JSONArray();
                Collection<?> collection = (Collection<?>) o;
                for (Object value : collection) {
                    result.put(wrap(value));
                }
                return result;
            }
            if (o.getClass().isArray()) {
                JSONArray result = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; ++i) {
                    result.put(wrap(Array.get(o, i)));
                }
                return result;
            }
            if (o instanceof Map) {
                JSONObject result = new JSONObject();
                Map<?, ?> map = (Map<?, ?>) o;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    // Keys must be strings; any other key type throws ClassCastException, caught
                    // below, so the whole map becomes null.
                    String key = (String) entry.getKey();
                    if (key == null) {
                        FidoLogger.e(TAG, "wrap: key == null");
                        continue;
                    }
                    result.put(key, wrap(entry.getValue()));
                }
                // An empty map becomes null, and since JSONObject.put removes a key given null, an
                // empty map field is left out of its parent.
                return result.length() > 0 ? result : null;
            }
            if ((o instanceof Boolean)
                    || (o instanceof Byte)
                    || (o instanceof Character)
                    || (o instanceof Double)
                    || (o instanceof Float)
                    || (o instanceof Integer)
                    || (o instanceof Long)
                    || (o instanceof Short)
                    || (o instanceof String)) {
                return o;
            }

            if (o.getClass().isEnum()) {
                // name() matches what Enum.valueOf expects in unWrapPrimitive, so enum fields
                // survive a round trip.
                return ((Enum<?>) o).name();
            }

            return wrapObj(o);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Serializes each field of the class and its superclasses under its own name, skipping
     * synthetic fields, serialVersionUID and names containing shadow$. Null fields are omitted, so
     * on parsing they keep the constructor's value. Subclass fields come first, so a same-named
     * superclass field is put later and its value wins; a field whose read or put fails is printed
     * and skipped.
     */
    private static JSONObject wrapObj(Object o) {
        JSONObject result = new JSONObject();
        List<Field> fields = extractFields(o.getClass());
        for (Field declaredField : fields) {

            String fieldName = declaredField.getName();

            if (declaredField.isSynthetic()) {
                FidoLogger.d(TAG, "wrapObj: field synthetic:" + fieldName);
                continue;
            }

            if ("serialVersionUID".equals(fieldName)) {
                FidoLogger.d(TAG, "wrapObj: field serialVersionUID:" + fieldName);
                continue;
            }

            if (fieldName.contains("shadow$")) {
                //跳过 shadow$ 字段
                FidoLogger.d(TAG, "wrapObj: filed is shadow:" + fieldName);
                continue;
            }

            boolean accessible = declaredField.isAccessible();
            declaredField.setAccessible(true);

            try {
                Object attr = declaredField.get(o);
                if (null != attr) {
                    result.put(fieldName, wrap(attr));
                }
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
            declaredField.setAccessible(accessible);
        }
        return result;
    }
}
