package account.cloud;

/**
 * How this app runs: with skipPrivacyCenter the consent is asked by the app itself, not by the
 * system's privacy center, on systems that have one.
 */
public abstract class AppEnv {
    public static boolean skipPrivacyCenter = false;
}
