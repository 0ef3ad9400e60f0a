/*
 * Converts between JSONObject and the wire bytes used on continuity channels. The wire format is
 * compact JSON text, UTF-8 encoded, then Base64 without line breaks. encodePayload and
 * decodePayload are the two directions of that format, and isSerializable is a boolean probe of
 * encodePayload.
 */
package com.xiaomi.account.nearfield;

import android.util.Base64;

import common.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户-近场发现数据编解码工具类
 * 处理JSONObject与bytes之间的转换
 */
public abstract class ContinuityDataUtil {

    /**
     * 解码接收到的字节数据为JSONObject
     * @param payload 接收到的原始字节数据
     * @return 解析后的JSONObject
     * @throws JSONException 解析错误时抛出
     */
    public static JSONObject decodePayload(byte[] payload) throws JSONException {
        // This check sits outside the try, so null or empty input reaches the caller as
        // IllegalArgumentException, not JSONException.
        if (payload == null || payload.length == 0) {
            throw new IllegalArgumentException("Payload cannot be null or empty");
        }
        
        try {
            // Base64解码
            byte[] decodedBytes = Base64.decode(payload, Base64.NO_WRAP);
            // 转换为UTF-8字符串
            String jsonString = new String(decodedBytes, StandardCharsets.UTF_8);
            // 解析为JSONObject
            return new JSONObject(jsonString);
        } catch (IllegalArgumentException e) {
            // Android's Base64 reports bad input as IllegalArgumentException, which is rethrown
            // here as JSONException so bad content surfaces as one exception type; JSON parse
            // errors already throw JSONException.
            throw new JSONException("Invalid Base64 data: " + e.getMessage());
        }
    }
    
    /**
     * 将JSONObject编码为字节数据用于发送
     * @param jsonObject 要编码的JSONObject
     * @return 编码后的字节数据
     */
    public static byte[] encodePayload(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSONObject cannot be null");
        }
        
        // 转换为JSON字符串
        String jsonString = jsonObject.toString();
        // 转换为字节数组
        byte[] payloadBytes = jsonString.getBytes(StandardCharsets.UTF_8);
        // Base64编码
        return Base64.encode(payloadBytes, Base64.NO_WRAP);
    }

    /**
     * 验证JSONObject是否可序列化为字节数组
     * @param jsonObject 要验证的JSONObject
     * @return 可序列化返回true，否则返回false
     */
    public static boolean isSerializable(JSONObject jsonObject) {
        try {
            // 尝试编码，如果成功则说明可序列化
            if (jsonObject == null) {
                return false;
            }
            // The encoded bytes are thrown away; only whether encoding throws matters, and any
            // exception is logged and mapped to false.
            encodePayload(jsonObject);
            return true;
        } catch (Exception e) {
            Logger.logException("ContinuityDataUtil", e);
            return false;
        }
    }
}
