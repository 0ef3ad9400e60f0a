/*
 * Models the upgrade flow's states as a closed set of nested subclasses of a view-model action.
 * The base has only a private constructor, so only the nested classes can extend it, and they
 * reach it through the marker constructor with null. Seven states carry no data and are shared
 * singletons compared by identity. Logout carries the intent of the page to return to and an
 * optional revoke location, and compares by value.
 */
package app.account.upgrade;

import android.content.Intent;

import com.xiaomi.account.frame.ViewModelAction;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class UpgradeState extends ViewModelAction {

    /**
     * The marker argument is ignored; this only forwards to the private no-argument constructor.
     */
    public UpgradeState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Cancel extends UpgradeState {
        /**
         * Private constructor plus a static instance makes each stateless state a single shared
         * object.
         */
        public static final Cancel INSTANCE = new Cancel();
        private Cancel() {
            super(null);
        }
    }

    public static final class Error extends UpgradeState {
        public static final Error INSTANCE = new Error();
        private Error() {
            super(null);
        }
    }

    public static final class Failure extends UpgradeState {
        public static final Failure INSTANCE = new Failure();
        private Failure() {
            super(null);
        }
    }

    public static final class Idle extends UpgradeState {
        public static final Idle INSTANCE = new Idle();
        private Idle() {
            super(null);
        }
    }

    public static final class Loading extends UpgradeState {
        public static final Loading INSTANCE = new Loading();
        private Loading() {
            super(null);
        }
    }

    public static final class Logout extends UpgradeState {
        private final Intent originPageIntent;
        private final String revokePrivacyPolicyLocation;

        public Logout(Intent originPageIntentClone, String revokePrivacyPolicyLocation) {
            super(null);
            // The intent is required and throws through the Kotlin null check, while the location
            // may be null.
            Intrinsics.checkNotNullParameter(originPageIntentClone, "originPageIntentClone");
            this.originPageIntent = originPageIntentClone;
            this.revokePrivacyPolicyLocation = revokePrivacyPolicyLocation;
        }

        /**
         * Bit 2 of the mask means the location was omitted: i = 2 yields Logout(intent, null),
         * while i = 0 keeps str.
         */
        public Logout(Intent intent, String str, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this(intent, (i & 2) != 0 ? null : str);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Logout)) {
                return false;
            }
            Logout logout = (Logout) other;
            if (!Intrinsics.areEqual(this.originPageIntent, logout.originPageIntent)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.revokePrivacyPolicyLocation, logout.revokePrivacyPolicyLocation)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Multiplies the intent hash by 31 and adds the location hash, or 0 for a null
            // location, matching the fields compared in equals.
            int result = this.originPageIntent.hashCode() * 31;
            String str = this.revokePrivacyPolicyLocation;
            return result + (str == null ? 0 : str.hashCode());
        }

        @Override
        public String toString() {
            return "Logout(originPageIntentClone=" + this.originPageIntent + ", revokePrivacyPolicyLocation=" + this.revokePrivacyPolicyLocation + ')';
        }
    }

    public static final class Retry extends UpgradeState {
        public static final Retry INSTANCE = new Retry();
        private Retry() {
            super(null);
        }
    }

    public static final class Success extends UpgradeState {
        public static final Success INSTANCE = new Success();
        private Success() {
            super(null);
        }
    }

    private UpgradeState() {
    }
}
