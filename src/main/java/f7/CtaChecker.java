package f7;

/**
 * The consent gate for the network: a request is sent only while every registered checker allows
 * it (the user accepted the agreement, or an account is signed in).
 */
public interface CtaChecker {
    boolean check();
}
