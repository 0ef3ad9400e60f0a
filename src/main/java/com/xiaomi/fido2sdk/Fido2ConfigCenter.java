package com.xiaomi.fido2sdk;

import com.xiaomi.fido2sdk.mifido2api.MiFido2Api;

/**
 * The SDK's settings: the lowest passkey version of the device's FIDO2 client that it works with.
 */
public class Fido2ConfigCenter {
    private static final ConfigInfo CONFIG_INFO = new ConfigInfo();

    public static ConfigInfo getConfigInfo() {
        return CONFIG_INFO;
    }

    public static class ConfigInfo {
        public int miFidoMinPasskeyVersionVersion = MiFido2Api.MiFidoPasskeyVersion.VERSION_1.versionCode;
    }
}
