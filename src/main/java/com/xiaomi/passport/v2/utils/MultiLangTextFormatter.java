package com.xiaomi.passport.v2.utils;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

/**
 * 用 unicode 方向标记包装文本，避免多语言混排时出现意外的 Bidi 重新排序。
 */
public class MultiLangTextFormatter {
    /**
     * 以 LTR（从左到右）方向包装字符串。
     *
     * @param text 要包装的字符串。
     * @return 包装在 LTR 格式化标记之间的字符串。
     */
    public static String forceLTR(String text) {
        // The context direction comes from the default locale at call time. LTR fixes how text is
        // judged, so for example a phone number keeps its digit order inside RTL text.
        return BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristics.LTR);
    }

    /**
     * 以 RTL（从右到左）方向包装字符串。
     *
     * @param text 要包装的字符串。
     * @return 包装在 RTL 格式化标记之间的字符串。
     * @see MultiLangTextFormatter#forceLTR(String)
     */
    public static String forceRTL(String text) {
        return BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristics.RTL);
    }

    /**
     * 使用 BidiFormatter 默认的方向启发式包装字符串。
     *
     * @param text 要包装的字符串。
     * @return 包装后的字符串。
     * @see MultiLangTextFormatter#forceLTR(String)
     */
    public static String wrapDefault(String text) {
        // Here the direction of text is estimated from its content rather than forced.
        return BidiFormatter.getInstance().unicodeWrap(text);
    }

}
