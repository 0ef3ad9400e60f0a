package accountconfig;

/**
 * Accepts only 0 through 5; negatives and 6 upward fail.
 */
public abstract class Range6Checker {
    public static boolean isValid(int value) {
        return value > -1 && value < 6;
    }
}
