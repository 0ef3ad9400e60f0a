package account.cloud;

/**
 * The package of a binder caller.
 */
public abstract class CallerPackageUtils {

    /**
     * The first package of the uid, or null when the uid has none.
     */
    public static String getCallingPackageName(int uid) {
        String[] packages = AppContextHolder.getApplication().getPackageManager().getPackagesForUid(uid);
        return packages == null || packages.length == 0 ? null : packages[0];
    }
}
