package app.graphics;

/**
 * Mutable tuple of two objects that compares equal to an {@link androidx.core.util.Pair}
 * whose contained objects are equal to its own.
 */
public class MutablePair {
    Object first;
    Object second;

    /**
     * Null-tolerant: two nulls count as equal.
     */
    private static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @SuppressWarnings("unused")
    public void setPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        // Only an androidx Pair can compare equal; another MutablePair never does, even with equal
        // contents.
        if (!(obj instanceof androidx.core.util.Pair)) {
            return false;
        }
        androidx.core.util.Pair p = (androidx.core.util.Pair) obj;
        return equal(p.first, first) && equal(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of both hashes with null as 0, so swapped contents hash alike.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
