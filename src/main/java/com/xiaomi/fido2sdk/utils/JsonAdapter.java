/*
 * Null-guarded entry points: null input returns null, anything else goes to JsonUtil for parsing
 * or serialization.
 */
package com.xiaomi.fido2sdk.utils;

/**
 * Json字符串和对象之间互转 不需要依赖三方库
 */
public class JsonAdapter {

    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        if (jsonString == null) {
            return null;
        }
        return JsonUtil.fromJson(jsonString, clazz);
    }

    public static String toJsonString(Object object) {
        if (object == null) {
            return null;
        }
        return JsonUtil.toJson(object);
    }
}
