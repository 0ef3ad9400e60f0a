/*
 * Checked exception for version errors; its message is checked non-null by Kotlin's intrinsic.
 */
package version;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidVersionException extends Exception {
    public InvalidVersionException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
