package accountconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeCheckerTest {
    @Test
    public void eachCheckerAcceptsZeroToItsBoundExclusive() {
        assertTrue(Range3Checker.isValid(0));
        assertTrue(Range3Checker.isValid(2));
        assertFalse(Range3Checker.isValid(3));
        assertFalse(Range3Checker.isValid(-1));
        assertTrue(Range5Checker.isValid(4));
        assertFalse(Range5Checker.isValid(5));
        assertTrue(Range6Checker.isValid(5));
        assertFalse(Range6Checker.isValid(6));
        assertFalse(Range6Checker.isValid(-1));
    }
}
