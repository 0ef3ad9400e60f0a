package accountconfig;

/**
 * Accepts only 0 through 4; negatives and 5 upward fail.
 */
public abstract class Range5Checker {
    public static boolean isValid(int value) {
        return value > -1 && value < 5;
    }
}
