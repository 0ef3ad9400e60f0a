/*
 * Provides three separate probes that each decide whether the running package is held back from
 * the network. One reads a per-package background-control flag from a content provider, one reads
 * the platform's per-uid network policy, and one asks the extra network API about mobile-data
 * restriction. Each probe returns a CheckResult and turns any Throwable into FINE, so a probe that
 * cannot run never reports a restriction. The probes share only the log tag. The order they run in
 * is set by their caller.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.NetworkPolicyManager;
import android.net.Uri;

import com.xiaomi.accountsdk.utils.AccountLog;

import miui.provider.ExtraNetwork;

class MiuiNetworkPolicyUtils {

    private static final String TAG = "MiuiNetworkPolicyContro";

    /**
     * Reads the package's background-control setting from the configure provider under
     * PCONTENT_URI.
     */
    static class HiddenModeUtils {

        private static final String AUTHORITY = "com.miui.powerkeeper.configure";

        /**
         * The content:// style URL for the powerkeeper configure provider
         */
        private static final Uri PCONTENT_URI = Uri.parse("content://" + AUTHORITY);

        /**
         * Only the values "noBg" and "restrictBg" count as restricted. A null, empty or other
         * value gives FINE.
         */
        static NetworkPolicyUtils.CheckResult check(final Context context) {
            try {
                // Looked up by this app's own package name, so the result describes the caller's
                // package only.
                final String hiddenMode = queryAppConfigure(context, context.getPackageName());
                AccountLog.d(TAG, "hiddenMode=" + hiddenMode);
                if (UserConfigure.BG_CONTROL_NO_BG.equals(hiddenMode)
                        || UserConfigure.BG_CONTROL_RESTRICT_BG.equals(hiddenMode)) {
                    //hidden mode
                    return NetworkPolicyUtils.CheckResult.RESTRICTED;
                }
                return NetworkPolicyUtils.CheckResult.FINE;
            } catch (Throwable e) {
                //ignored
                AccountLog.d(TAG, "HiddenModeUtils", e);
                // Catching Throwable also covers the case where the row or column is missing. The
                // query then throws inside queryAppConfigure, and the result is FINE rather than a
                // crash.
                return NetworkPolicyUtils.CheckResult.FINE;
            }
        }

        /**
         * Queries the user table for rows whose package column equals pkgName and returns the
         * background-control string of the first row. It returns "" when the provider gives no
         * cursor.
         */
        private static String queryAppConfigure(final Context ctx, final String pkgName) {
            String bgControl = "";

            final String PKGNAME_STR = UserConfigure.Columns.PACKAGE_NAME + " = ?";
            final String where = PKGNAME_STR;
            final String[] args = new String[]{pkgName};

            // A null projection asks for all columns. The package name is bound through the
            // selection argument rather than concatenated into the where clause.
            final Cursor cursor = ctx.getContentResolver()
                    .query(UserConfigure.CONTENT_URI, null, where, args, null);
            if (cursor != null) {
                try {
                    // getColumnIndex returns -1 if the provider lacks the column. The later
                    // getString then throws, and check() catches it.
                    final int indexofBgControl = cursor.getColumnIndex(UserConfigure.Columns.BG_CONTROL);

                    // The result of moveToFirst is not checked. With no matching row, getString
                    // throws and check() reports FINE.
                    cursor.moveToFirst();
                    bgControl = cursor.getString(indexofBgControl);
                } finally {
                    // Closing in finally releases the cursor even when reading the column throws.
                    cursor.close();
                }
            }

            return bgControl;
        }

        /**
         * User configure table
         */
        private static class UserConfigure {

            private static final String TABLE = "userTable";

            private static final String BG_CONTROL_NO_BG = "noBg";

            private static final String BG_CONTROL_RESTRICT_BG = "restrictBg";

            /**
             * The content:// style URL for this table
             */
            private static final Uri CONTENT_URI = Uri.withAppendedPath(PCONTENT_URI, TABLE);

            /**
             * Column names of the provider's user table. Only PACKAGE_NAME and BG_CONTROL are read
             * here.
             */
            private interface Columns {
                /**
                 * Unique ID
                 * <P>
                 * Type: INTEGER (long)
                 * </P>
                 */
                static final String ID = "_id";

                /**
                 * Package name
                 * <P>
                 * Type: TEXT
                 * </P>
                 */
                static final String PACKAGE_NAME = "pkgName";

                /**
                 * BgControl interface control flag
                 *
                 */
                static final String BG_CONTROL = "bgControl";
            }

        }
    }

    /**
     * check if app is background restricted by network policy
     */
    static class BgNetworkRestrictUtils {
        /**
         * Reads the uid policy of this process from NetworkPolicyManager.
         */
        static NetworkPolicyUtils.CheckResult check(Context context) {
            try {
                final NetworkPolicyManager networkPolicyManager = NetworkPolicyManager.from(context);
                final int uid = android.os.Process.myUid();
                final int networkPolicy = networkPolicyManager.getUidPolicy(uid);
                AccountLog.d(TAG, String.format("networkpolicy=%d", networkPolicy));
                // The check is exact equality. If other policy bits are set alongside
                // POLICY_REJECT_METERED_BACKGROUND, the value differs and the result is FINE.
                if (networkPolicy == NetworkPolicyManager.POLICY_REJECT_METERED_BACKGROUND) {
                    return NetworkPolicyUtils.CheckResult.RESTRICTED;
                }
                return NetworkPolicyUtils.CheckResult.FINE;
            } catch (Throwable e) {
                //ingore any exception
                AccountLog.d(TAG, "BgNetworkRestrictUtils", e);
                return NetworkPolicyUtils.CheckResult.FINE;
            }
        }
    }

    /**
     * check if app is restrict by security center mobile new policy
     */
    static class MobileNetworkRestrictUtils {
        /**
         * Asks ExtraNetwork whether mobile data is restricted for this package. True maps to
         * RESTRICTED.
         */
        static NetworkPolicyUtils.CheckResult check(Context context) {
            try {
                final String packageName = context.getPackageName();
                final boolean mobileResitriced = ExtraNetwork.isMobileRestrict(context, packageName);
                AccountLog.d(TAG, "mobileResitriced=" + mobileResitriced);
                if (mobileResitriced) {
                    return NetworkPolicyUtils.CheckResult.RESTRICTED;
                }
                return NetworkPolicyUtils.CheckResult.FINE;
            } catch (Throwable t) {
                //ingore any exception
                AccountLog.d(TAG, "MobileNetworkRestrictUtils", t);
                // Any failure, including the API being absent on the device, is logged at debug
                // level and treated as FINE.
                return NetworkPolicyUtils.CheckResult.FINE;
            }
        }
    }

}
