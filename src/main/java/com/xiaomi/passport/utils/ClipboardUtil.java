/*
 * Puts plain text on the system clipboard under a label and marks it as sensitive where the
 * platform supports that.
 */
package com.xiaomi.passport.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

public abstract class ClipboardUtil {

    public static void copyToClipboard(Context context, CharSequence label, CharSequence text, boolean isSensitive) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        // ClipDescription.EXTRA_IS_SENSITIVE exists only from API 33 on. On older releases the
        // flag is dropped and the clip is set without extras.
        if (Build.VERSION.SDK_INT >= 33) {
            PersistableBundle persistableBundle = new PersistableBundle();
            String extra = ClipDescription.EXTRA_IS_SENSITIVE;
            persistableBundle.putBoolean(extra, isSensitive);
            clip.getDescription().setExtras(persistableBundle);
        }
        cm.setPrimaryClip(clip);
    }

}
