package setup;

/**
 * The sign-in pages' mode in the setup wizard: with {@code enabled} they use their own login and
 * skip buttons and the provision bar's Skip and Next are off; without it (the default) the
 * provision bar's Skip and Next drive them.
 */
public final class ProvisionMode {
    public static boolean enabled = false;

    private ProvisionMode() {
    }
}
