package com.xiaomi.accountsdk.utils;

import android.content.Context;

/**
 * Uploads the app's logs when the account SDK asks for them.
 */
public abstract class LogAutoUploader {
    public abstract void uploadLog(Context context);
}
