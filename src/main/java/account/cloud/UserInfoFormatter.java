package account.cloud;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

/**
 * Phone numbers, emails and names as the screens show them: kept left to right inside right to
 * left text, and phone numbers masked where the screen must not show them whole.
 */
public abstract class UserInfoFormatter {

    public static String format(String text) {
        if (text == null) {
            return null;
        }
        return BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristics.LTR);
    }

    /**
     * Keeps the first and last few characters and stars the middle, as in 138****5678.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 3) {
            return format(phone);
        }
        int length = phone.length();
        int prefix = Math.min(3, length / 3);
        int suffix = Math.min(4, (length + 1) / 3);
        StringBuilder masked = new StringBuilder(phone.substring(0, prefix));
        for (int i = prefix; i < length - suffix; i++) {
            masked.append('*');
        }
        return format(masked.append(phone.substring(length - suffix)).toString());
    }
}
