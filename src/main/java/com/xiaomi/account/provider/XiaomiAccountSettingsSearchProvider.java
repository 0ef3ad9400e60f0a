/*
 * Serves a fixed set of account-settings search entries to a settings search client as a read-only
 * cursor. Each query reads one string-array resource per entry (title, summary, keywords) and
 * pairs it with a ProxyIntentSpec whose only extra is a proxy_type value naming the entry. The row
 * order follows the order of the addRowToCursor calls in query. Build flags choose between two
 * array resources for one entry and drop several entries on international builds. The insert,
 * delete and update methods change nothing.
 */
package com.xiaomi.account.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import account.cloud.BuildInfo;
import account.cloud.OperatorUtil;
import res.ResArrays;
import res.ResIds;
import common.Logger;

public class XiaomiAccountSettingsSearchProvider extends ContentProvider {
    private static final String TAG = "AccountSettingsSearchProvider";

    /**
     * Every row's intentAction column carries this action, so a chosen result is opened through
     * this one action and told apart only by its proxy_type extra.
     */
    public static final String INTENT_ACTION = "com.xiaomi.account.SETTINGS_SEARCH_RESULT_PROXY";

    /**
     * Key of the single extra each row carries; its value is one of the EXTRA_VAL_ strings below.
     */
    public static final String EXTRA_KEY_STRING_PROXY_TYPE = "proxy_type";

    public static final String EXTRA_VAL_USER_INFORMATION = "user_information";
    public static final String EXTRA_VAL_LOGIN_AND_SECURITY = "login_and_security";
    public static final String EXTRA_VAL_SECURITY_PHONE_NUMBER = "security_phone_number";
    public static final String EXTRA_VAL_SECURITY_EMAIL_ADDRESS = "security_email_address";
    public static final String EXTRA_VAL_CHANGE_PERSONAL_CODE = "change_personal_code";
    public static final String EXTRA_VAL_ACCOUNT_AND_AUTHORITY = "account_and_authority";
    public static final String EXTRA_VAL_MANAGE_DEVICE = "manage_device";
    public static final String EXTRA_VAL_HELP_CENTER = "help_center";
    public static final String EXTRA_VAL_USER_PROTOCOL = "user_protocol";
    public static final String EXTRA_VAL_PRIVACY_POLICY = "privacy_policy";
    public static final String EXTRA_VAL_SYSTEM_AD = "system_ad";

    /**
     * These two values are added to the cursor only when BuildInfo.isInternationalBuild is false.
     */
    public static final String EXTRA_VAL_FAMILY_SERVICE = "family_service";
    public static final String EXTRA_VAL_CLOUD_SPACE_SHARE = "cloud_space_share";

    /**
     * Column names are matched by name in MatrixCursor.RowBuilder.add, so each name used in
     * addRowToCursor must also appear in getResultColumns.
     */
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_SUMMARY_ON = "summaryOn";
    private static final String COLUMN_SUMMARY_OFF = "summaryOff";
    private static final String COLUMN_KEYWORDS = "keywords";
    private static final String COLUMN_ICON_RESID = "iconResId";
    private static final String COLUMN_INTENT_ACTION = "intentAction";
    private static final String COLUMN_INTENT_TARGET_PACKAGE = "intentTargetPackage";
    private static final String COLUMN_INTENT_TARGET_CLASS = "intentTargetClass";
    /**
     * Listed in the result columns but never set by addRowToCursor, so every row holds null here
     * and in COLUMN_OTHER.
     */
    private static final String COLUMN_URI_STRING = "uriString";
    private static final String COLUMN_EXTRAS = "extras";

    private static final String COLUMN_OTHER = "other";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        // The cursor is built before the ownership check, so even the early return hands back the
        // full column set with zero rows.
        final MatrixCursor cursor = new MatrixCursor(getResultColumns());
        if (OperatorUtil.isManagedNotOwned(getContext())) {
            Logger.log(TAG, "needHideAccountEntrance");
            return cursor;
        }

        // Each call reads one string array and appends one row. A non-international build yields
        // 13 rows: 5 here and just below, 1 account-and-authority, 3 help and policy rows and 3 in
        // the final block. An international build yields 10.
        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.userInformation), ProxyIntentSpec.ofProxyType(EXTRA_VAL_USER_INFORMATION));
        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.loginAndSecurity), ProxyIntentSpec.ofProxyType(EXTRA_VAL_LOGIN_AND_SECURITY));

        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.securityPhoneNumber), ProxyIntentSpec.ofProxyType(EXTRA_VAL_SECURITY_PHONE_NUMBER));
        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.securityEmailAddress), ProxyIntentSpec.ofProxyType(EXTRA_VAL_SECURITY_EMAIL_ADDRESS));
        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.changePersonalCode), ProxyIntentSpec.ofProxyType(EXTRA_VAL_CHANGE_PERSONAL_CODE));

        // Both branches use the same proxy type; only the resource array with the title, summary
        // and keywords differs.
        if (BuildInfo.isInternationalBuild) {
            addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.accountAndAuthorityInternational), ProxyIntentSpec.ofProxyType(EXTRA_VAL_ACCOUNT_AND_AUTHORITY));
        } else {
            addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.accountAndAuthority), ProxyIntentSpec.ofProxyType(EXTRA_VAL_ACCOUNT_AND_AUTHORITY));
        }

        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.manageDevice), ProxyIntentSpec.ofProxyType(EXTRA_VAL_MANAGE_DEVICE));

        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.helpCenter), ProxyIntentSpec.ofProxyType(EXTRA_VAL_HELP_CENTER));
        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.userProtocol), ProxyIntentSpec.ofProxyType(EXTRA_VAL_USER_PROTOCOL));
        addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.privacyPolicy), ProxyIntentSpec.ofProxyType(EXTRA_VAL_PRIVACY_POLICY));

        // The system-ad row is also limited to non-international builds, together with the two
        // rows the comment below covers.
        if(!BuildInfo.isInternationalBuild) {
            addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.systemAd), ProxyIntentSpec.ofProxyType(EXTRA_VAL_SYSTEM_AD));
            // 家庭服务和云可享空间分享不在国际版展示
            addRowToCursor(cursor,
                    new SearchEntry(getContext(), ResArrays.familyService), ProxyIntentSpec.ofProxyType(EXTRA_VAL_FAMILY_SERVICE));
            addRowToCursor(cursor, new SearchEntry(getContext(), ResArrays.cloudSpaceShare),
                    ProxyIntentSpec.ofProxyType(EXTRA_VAL_CLOUD_SPACE_SHARE));
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type; callers only use query on this provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Writes one row. The single summary fills both summaryOn and summaryOff, and the icon id is
     * stored as its decimal string. The extras are flattened by extrasToString into one text
     * column.
     */
    private static void addRowToCursor(MatrixCursor cursor, SearchEntry searchEntry, ProxyIntentSpec proxyIntent) {
        cursor.newRow()
                .add(COLUMN_TITLE, searchEntry.title)
                .add(COLUMN_SUMMARY_ON, searchEntry.summary)
                .add(COLUMN_SUMMARY_OFF, searchEntry.summary)
                .add(COLUMN_KEYWORDS, searchEntry.keywords)
                .add(COLUMN_ICON_RESID, String.valueOf(searchEntry.iconResId))
                .add(COLUMN_INTENT_ACTION, proxyIntent.intentAction)
                .add(COLUMN_INTENT_TARGET_PACKAGE, proxyIntent.intentTargetPackage)
                .add(COLUMN_INTENT_TARGET_CLASS, proxyIntent.intentTargetClass)
                .add(COLUMN_EXTRAS, proxyIntent.extrasToString());
    }

    /**
     * Defines the 11 result columns in their fixed order; query builds every cursor from this
     * list.
     */
    private static String[] getResultColumns() {
        return new String[] {
                COLUMN_TITLE,
                COLUMN_SUMMARY_ON,
                COLUMN_SUMMARY_OFF,
                COLUMN_KEYWORDS,
                COLUMN_ICON_RESID,
                COLUMN_INTENT_ACTION,
                COLUMN_INTENT_TARGET_PACKAGE,
                COLUMN_INTENT_TARGET_CLASS,
                COLUMN_URI_STRING,
                COLUMN_EXTRAS,
                COLUMN_OTHER
        };
    }

    /**
     * Holds the text of one entry, read from a string array resource, and the icon shared by all
     * entries.
     */
    private static class SearchEntry {
        public final String title;
        public final String summary;
        public final String keywords;
        public final int iconResId;

        /**
         * The array must hold at least three items; a shorter one makes the index reads below
         * throw ArrayIndexOutOfBoundsException and fails the whole query.
         */
        public SearchEntry(Context context, int resArraysId) {
            // The string array holds title, summary and keywords in this order
            String[] arr = context.getResources().getStringArray(resArraysId);
            this.title = arr[0];
            this.summary = arr[1];
            this.keywords = arr[2];
            // Every entry gets the same icon; it does not come from the array.
            this.iconResId = ResIds.settingsSearchIcon;
        }
    }

    /**
     * Describes the intent a search row launches: an action, empty target package and class, and a
     * map of string extras.
     */
    private static class ProxyIntentSpec {
        public final String intentAction;
        public final String intentTargetPackage;
        public final String intentTargetClass;

        /**
         * HashMap iteration order is not fixed, so if more than one extra were put, the order of
         * pairs in extrasToString would not be fixed either.
         */
        private final Map extrasMap = new HashMap();

        public ProxyIntentSpec(String intentAction) {
            this.intentAction = intentAction;
            // Empty strings rather than null, so these columns always hold a value and the intent
            // is matched by action alone.
            this.intentTargetPackage = "";
            this.intentTargetClass = "";
        }

        public static ProxyIntentSpec ofProxyType(String type) {
            // For example, ofProxyType("help_center") gives the shared action with extras
            // serialized as "proxy_type:help_center".
            return new ProxyIntentSpec(INTENT_ACTION).putExtra(EXTRA_KEY_STRING_PROXY_TYPE, type);
        }

        public ProxyIntentSpec putExtra(String key, String val) {
            extrasMap.put(key, val);
            return this;
        }

        // Joins the extras as space-separated "key:value" pairs
        public String extrasToString() {
            StringBuilder sb = new StringBuilder();
            Iterator it = extrasMap.entrySet().iterator();
            // The first flag puts a space only between pairs: two entries give "a:1 b:2", and an
            // empty map gives "".
            boolean first = true;
            while (it.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(' ');
                }
                Map.Entry entry = (Map.Entry) it.next();
                sb.append((String) entry.getKey()).append(':').append((String) entry.getValue());
            }

            return sb.toString();
        }
    }

}
