package utils;

import java.security.SecureRandom;

/**
 * One-time values for signed requests: a random number and the time it was made, in
 * milliseconds, joined by ':'.
 */
public abstract class NonceGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate() {
        return Math.abs(RANDOM.nextLong()) + ":" + System.currentTimeMillis();
    }
}
