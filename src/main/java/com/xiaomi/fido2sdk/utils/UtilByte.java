package com.xiaomi.fido2sdk.utils;

import android.util.Base64;

public class UtilByte {

    /** URL-safe base64 without padding or line breaks, as WebAuthn servers take binary fields. */
    public static String byte2base64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
