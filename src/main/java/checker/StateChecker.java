package checker;

import android.content.Context;

/**
 * Reads one piece of the phone's state, such as a SIM's line number, as text.
 */
public interface StateChecker {
    String check(Context context, String... params) throws CheckException;
}
