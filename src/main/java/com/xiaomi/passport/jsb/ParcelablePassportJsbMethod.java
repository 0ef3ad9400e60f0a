package com.xiaomi.passport.jsb;

import android.os.Parcelable;

import jsbridge.PassportJsbMethod;

/**
 * A bridge method that a caller hands to the web page inside the page's intent.
 */
public abstract class ParcelablePassportJsbMethod extends PassportJsbMethod implements Parcelable {
}
