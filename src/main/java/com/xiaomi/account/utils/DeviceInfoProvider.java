/*
 * Builds a Bundle of device identifiers chosen by bit flags and gives cached, lowercase-hex MD5
 * digests of two telephony device ids. getDeviceInfo reads the flag bits and calls the hashed-id
 * and Android-id helpers. getImei1Md5 and getImei2Md5 each look up an id through the MIUI
 * telephony API, fall back to the platform TelephonyManager, and hash the result with MD5_32 and
 * byte2Hex. The two digests are kept in static fields shared by all callers.
 */
package com.xiaomi.account.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import miui.telephony.TelephonyManager;

public class DeviceInfoProvider {
    /**
     * Returned by getImei1 and getImei2 when both id lookups throw.
     */
    private static final String EMPTY_STR = "0";

    /**
     * Hold the digests after the first successful lookup; they stay null until then.
     */
    private static String sImei1MD5;
    private static String sImei2MD5;

    private DeviceInfoProvider() {
    }

    /**
     * Each set bit adds one key. For example flag 3 adds both keys, flag 2 adds only "android_id",
     * and flag 0 returns an empty Bundle.
     */
    public static Bundle getDeviceInfo(Context context, int flag) {
        Bundle bundle = new Bundle();

        // bit 0: hashed device id
        if ((flag & 1) != 0) {
            String hashedDeviceId = getHashedDeviceId();
            bundle.putString("hashed_device_id", hashedDeviceId);
        }

        // bit 1: android id
        if ((flag & 2) != 0) {
            bundle.putString("android_id", getAndroidId(context));
        }
        return bundle;
    }

    private static String getHashedDeviceId() {
        // Uses the passport SDK's application context rather than the caller's context.
        HashedDeviceIdUtil hashedDeviceIdUtil = new HashedDeviceIdUtil(XMPassportSettings.getApplicationContext());
        return hashedDeviceIdUtil.getHashedDeviceId(false);
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        // A null context gives a null value, which is still stored under "android_id".
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // 获取小卡槽设备id
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImei1(Context context) {
        // Any exception from the MIUI call, including a missing default instance, falls through to
        // the platform API. A null context or a denied permission there also ends in EMPTY_STR.
        try {
            return TelephonyManager.getDefault().getSmallDeviceId();
        } catch (Exception e) {
            try {
                android.telephony.TelephonyManager manager =
                        (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return manager.getDeviceId();
            } catch (Exception e1) {
                return EMPTY_STR;
            }
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImei2(Context context) {
        try {
            return TelephonyManager.getDefault().getMiuiDeviceId();
        } catch (Exception e) {
            try {
                android.telephony.TelephonyManager manager =
                        (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return manager.getDeviceId();
            } catch (Exception e1) {
                return EMPTY_STR;
            }
        }
    }

    /**
     * Only a non-empty id is hashed and cached. While the id is empty, each call repeats the
     * lookup and returns the cached null.
     */
    static String getImei1Md5(Context context) {
        if (TextUtils.isEmpty(sImei1MD5)) {
            String imei1 = getImei1(context);
            if (!TextUtils.isEmpty(imei1)) sImei1MD5 = MD5_32(imei1);
        }
        return sImei1MD5;
    }

    static String getImei2Md5(Context context) {
        if (TextUtils.isEmpty(sImei2MD5)) {
            String imei2 = getImei2(context);
            if (!TextUtils.isEmpty(imei2)) sImei2MD5 = MD5_32(imei2);
        }
        return sImei2MD5;
    }

    private static String byte2Hex(byte bByte) {
        // Turns the signed byte into 0..255. For example -1 gives 127 + 128 = 255, and 10 stays
        // 10.
        int nIntValue = (bByte & 0x7F) + (bByte < 0 ? 1 << 7 : 0);
        final String sHex = "0";
        // Left-pads values below 16, so 10 becomes "0a" and 255 becomes "ff". Each byte therefore
        // always yields exactly two characters.
        return (nIntValue < 16 ? sHex : "") + Integer.toHexString(nIntValue).toLowerCase();
    }

    /**
     * The 16-byte digest becomes a 32-character hex string. Returns null for null input or when
     * MD5 is unavailable.
     */
    private static String MD5_32(String sInput) {
        if (sInput == null) return null;

        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsAE) {
            return null;
        }
        StringBuilder sRet = new StringBuilder();
        digester.update(sInput.getBytes(), 0, sInput.length());
        byte byteRet[] = digester.digest();
        for (byte bR : byteRet) {
            sRet.append(byte2Hex(bR));
        }
        return sRet.toString();
    }
}
