package telephony;

import checker.StateChecker;
import telephony.line.LineNumberProvider;

/**
 * A piece of the phone's telephony state, with the checker that reads it.
 */
public enum TelephonyField {
    LINE_1_NUMBER(new LineNumberProvider());

    final StateChecker checker;

    TelephonyField(StateChecker checker) {
        this.checker = checker;
    }
}
