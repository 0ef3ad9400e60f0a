package uihelpers;

import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

/**
 * A phone number as a menu shows it: kept left to right inside right-to-left text; nothing for none.
 */
public final class CountryDisplayHelper {
    private CountryDisplayHelper() {
    }

    public static String getDisplayName(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        return BidiFormatter.getInstance().unicodeWrap(phoneNumber, TextDirectionHeuristics.LTR);
    }
}
