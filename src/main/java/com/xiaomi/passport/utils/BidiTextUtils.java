/*
 * Wraps text with Android's BidiFormatter so it reads left-to-right even inside right-to-left
 * text.
 */
package com.xiaomi.passport.utils;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

public abstract class BidiTextUtils {
    public static String wrapLtr(String text) {
        return BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristics.LTR);
    }
}
