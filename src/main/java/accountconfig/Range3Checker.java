package accountconfig;

/**
 * Accepts only 0, 1 and 2; negatives and 3 upward fail.
 */
public abstract class Range3Checker {
    public static boolean isValid(int value) {
        return value > -1 && value < 3;
    }
}
