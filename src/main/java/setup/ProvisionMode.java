package setup;

/**
 * Whether the setup wizard shows the sign-in pages with their own login buttons (true) or drives
 * them with its Next button (false, the default).
 */
public final class ProvisionMode {
    public static boolean enabled = false;

    private ProvisionMode() {
    }
}
