/*
 * Represents a major.minor.patch version with an optional description, built from text by
 * Companion.parse. compareTo packs the three numbers into a lazily computed BigInteger, while
 * equals and hashCode compare the fields directly. Descriptions affect neither ordering nor
 * equality.
 */
package version;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class Version implements Comparable<Version> {
    public static final Companion Companion = new Companion(null);
    /**
     * DEFAULT is the same instance as MAJOR_UNIT, 1.0.0; MINOR_UNIT is 0.1.0.
     */
    private static final Version ZERO = new Version(0, 0, 0, "");
    private static final Version MINOR_UNIT = new Version(0, 1, 0, "");
    private static final Version MAJOR_UNIT = new Version(1, 0, 0, "");
    private static final Version DEFAULT = MAJOR_UNIT;
    private final int major;
    private final int minor;
    private final int patch;
    private final String description;
    /**
     * Computed on first comparison and reused afterwards.
     */
    private final Lazy<BigInteger> lazyBigInteger;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Version getMinorUnit() {
            return Version.getMinorUnit();
        }

        /**
         * Returns null for null, blank or non-matching input instead of throwing. The whole string
         * must match, with all three numbers required: "1.2.3-beta" gives 1, 2, 3 and "beta",
         * "1.2.3" an empty description, "1.2" or "v1.2.3" null. Digit runs too large for an int
         * make Integer.parseInt throw NumberFormatException.
         */
        public final Version parse(String versionString) {
            if (versionString != null && !StringsKt.isBlank(versionString)) {
                Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(versionString);
                if (!matcher.matches()) {
                    return null;
                }
                String majorText = matcher.group(1);
                if (majorText != null) {
                    int major = Integer.parseInt(majorText);
                    String minorText = matcher.group(2);
                    if (minorText != null) {
                        int minor = Integer.parseInt(minorText);
                        String patchText = matcher.group(3);
                        if (patchText != null) {
                            int patch = Integer.parseInt(patchText);
                            String description = matcher.group(4) != null ? matcher.group(4) : "";
                            Version.Companion companion = Version.Companion;
                            Intrinsics.checkNotNullExpressionValue(description, "description");
                            return new Version(major, minor, patch, description, null);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * The marker argument is ignored and construction delegates to the private constructor.
     */
    public Version(int major, int minor, int patch, String description, DefaultConstructorMarker marker) {
        this(major, minor, patch, description);
    }

    private Version(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
        // Packs major, minor and patch into one number so versions compare in order.
        final class BigIntegerInitializer extends Lambda<BigInteger> implements Function0<BigInteger> {
            BigIntegerInitializer() {
                super(0);
            }

            @Override
            public final BigInteger invoke() {
                // For non-negative parts this is major times 2^64 plus minor times 2^32 plus
                // patch: 1.2.3 becomes 18446744073709551616 + 8589934592 + 3, so a higher major
                // outranks any minor or patch.
                return BigInteger.valueOf(Version.this.getMajor()).shiftLeft(32).or(BigInteger.valueOf(Version.this.getMinor())).shiftLeft(32).or(BigInteger.valueOf(Version.this.getPatch()));
            }
        }
        this.lazyBigInteger = LazyKt.lazy(new BigIntegerInitializer());
    }

    public static final Version getMinorUnit() {
        return MINOR_UNIT;
    }

    private final BigInteger getBigInteger() {
        Object value = this.lazyBigInteger.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-bigInteger>(...)");
        return (BigInteger) value;
    }

    @Override
    public int compareTo(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Compares packed values, so 1.10.0 ranks above 1.9.0.
        return getBigInteger().compareTo(other.getBigInteger());
    }

    public final int getMajor() {
        return this.major;
    }

    public final int getMinor() {
        return this.minor;
    }

    public final int getPatch() {
        return this.patch;
    }

    public int compare(Version other) {
        return compareTo(other);
    }

    @Override
    public boolean equals(Object obj) {
        // Description is not compared, so 1.2.3-beta equals 1.2.3, consistent with compareTo
        // returning 0.
        if (!(obj instanceof Version)) {
            return false;
        }
        boolean equal = true;
        if (this.major == ((Version) obj).major && this.minor == ((Version) obj).minor && this.patch == ((Version) obj).patch) {
            return equal;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For 1.2.3: (527+1)*31 = 16368, plus 2 is 16370, times 31 is 507470, plus 3 gives 507473.
        return ((((527 + this.major) * 31) + this.minor) * 31) + this.patch;
    }

    @Override
    public String toString() {
        String suffix;
        // A blank description is dropped, giving "1.2.3", while "beta" gives "1.2.3-beta", a form
        // parse accepts back.
        if (StringsKt.isBlank(this.description)) {
            suffix = "";
        } else {
            suffix = "-" + this.description;
        }
        return this.major + "." + this.minor + "." + this.patch + suffix;
    }
}
