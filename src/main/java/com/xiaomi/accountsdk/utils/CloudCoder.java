package com.xiaomi.accountsdk.utils;

import java.nio.charset.StandardCharsets;

import account.deviceid.HexMd5Coder;
import account.deviceid.ShortSha1Digest;

/**
 * Hashes that go to the server in place of device data, and the MD5 that signs upload urls.
 */
public abstract class CloudCoder {

    /**
     * The short SHA1 of a device value such as a SIM id, so that the value itself never leaves
     * the device.
     */
    public static String hashDeviceInfo(String plain) {
        return ShortSha1Digest.shortSha1(plain);
    }

    public static String getMd5DigestUpperCase(String text) {
        String hex = HexMd5Coder.md5Digest(text.getBytes(StandardCharsets.UTF_8));
        return hex == null ? null : hex.toUpperCase();
    }
}
