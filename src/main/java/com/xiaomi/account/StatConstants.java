/*
 * String constants used as statistics categories, event names and parameter keys. The class has no
 * methods or state; callers read the fields directly. The STAT_CATEGORY_* values are category
 * names, and the other constants are event or key names grouped under them: user detail info,
 * account settings, auth service and OAuth.
 */
package com.xiaomi.account;

public class StatConstants {
    /**
     * Every field is a static final String initialised with a literal, so the compiler copies the
     * value into each caller. Changing a value therefore only takes effect in callers that are
     * recompiled.
     */
    public static final String STAT_CATEGORY_USER_DETAIL_INFO = "user_detail_info";

    /**
     * Event names for the user detail info category; the phone add, replace and delete events
     * further down share the same USER_DETAIL_INFO_ prefix.
     */
    public static final String USER_DETAIL_INFO_UPDATE_SECURITY_QUESTION = "update_security_question";
    public static final String USER_DETAIL_INFO_VIP_LEVEL_LIST = "vip_level_list";
    public static final String USER_DETAIL_INFO_PHONE = "user_phone";
    public static final String USER_DETAIL_INFO_EMAIL = "user_email";
    public static final String USER_DETAIL_INFO_GENDER = "user_gender";
    public static final String USER_DETAIL_INFO_BIRTHDAY = "user_birthday";
    public static final String USER_DETAIL_INFO_USER_NAME = "user_name";
    public static final String USER_DETAIL_INFO_AVATAR = "user_avatar";
    public static final String USER_DETAIL_INFO_UPDATE_PHONE_SUCCESS = "update_phone_success";
    public static final String USER_DETAIL_INFO_UPDATE_USER_INCOME = "update_user_income";
    public static final String USER_DETAIL_INFO_UPDATE_USER_LOCATION = "update_user_location";
    public static final String USER_DETAIL_INFO_UPDATE_USER_REGION = "update_user_region";
    /**
     * The constant name is spelled QUALIFICAITON while its value spells qualification; callers
     * must use the name exactly as written.
     */
    public static final String USER_DETAIL_INFO_UPDATE_USER_EDUCATIONAL_QUALIFICAITON = "update_user_educational_qualification";

    /**
     * Category value for account settings events; the ACCOUNT_SETTINGS_* constants below carry the
     * action names.
     */
    public static final String STAT_CATEGORY_ACCOUNT_SETTINGS = "account_settings";
    public static final String ACCOUNT_SETTINGS_MI_FAMILY = "mi_family";
    public static final String ACCOUNT_SETTINGS_MI_PASS = "mi_pass";
    public static final String ACCOUNT_SETTINGS_SNS_ACCOUNTS = "sns_accounts";
    public static final String ACCOUNT_SETTINGS_DEVICES = "devices";
    public static final String ACCOUNT_SETTINGS_ACCOUNT_PROTECTION = "account_protection";
    public static final String ACCOUNT_SETTINGS_CLICK_SIGN_OUT_BTN = "click_sign_out_btn";
    public static final String ACCOUNT_SETTINGS_SIGN_OUT_SUCCESS = "sign_out_success";
    public static final String ACCOUNT_SETTINGS_SCAN_BARCODE = "scan_barcode";
    public static final String ACCOUNT_SETTINGS_CLOUD_SERVICE = "cloud_service";
    public static final String ACCOUNT_SETTINGS_MY_FAVORITE = "my_favorite";
    public static final String ACCOUNT_SETTINGS_MI_PAY = "mi_pay";
    public static final String ACCOUNT_SETTINGS_MI_INSURANCE = "mi_insurance";
    public static final String ACCOUNT_SETTINGS_MI_BI = "mi_bi";

    /**
     * Each phone action (add, replace, delete) has three event values sharing one stem: the plain
     * action, a _success suffix and an _identity_success suffix, for example delete_phone,
     * delete_phone_success and delete_phone_identity_success.
     */
    public static final String USER_DETAIL_INFO_MI_PAY_IDENTITY = "mi_pay_identity";
    public static final String USER_DETAIL_INFO_ADD_PHONE = "add_phone";
    public static final String USER_DETAIL_INFO_ADD_PHONE_SUCCESS = "add_phone_success";
    public static final String USER_DETAIL_INFO_ADD_PHONE_IDENTITY_SUCCESS = "add_phone_identity_success";
    public static final String USER_DETAIL_INFO_REPLACE_PHONE = "replace_phone";
    public static final String USER_DETAIL_INFO_REPLACE_PHONE_SUCCESS = "replace_phone_success";
    public static final String USER_DETAIL_INFO_REPLACE_PHONE_IDENTITY_SUCCESS = "replace_phone_identity_success";
    public static final String USER_DETAIL_INFO_DELETE_PHONE = "delete_phone";
    public static final String USER_DETAIL_INFO_DELETE_PHONE_SUCCESS = "delete_phone_success";
    public static final String USER_DETAIL_INFO_DELETE_PHONE_IDENTITY_SUCCESS = "delete_phone_identity_success";
	
    /**
     * Parameter keys rather than event names; they name fields attached to an event, such as the
     * page or calling package.
     */
    public static final String KEY_PAGE_NAME = "page_name";
    public static final String STAT_CATEGORY_AUTH_SERVICE = "auth_service";
    public static final String METHOD_NAME = "method_name";
    /**
     * PACKAGE_NAME and KEY_PACKAGE_NAME both hold "package_name", so a value stored under either
     * key reads back under the other.
     */
    public static final String PACKAGE_NAME = "package_name";
    public static final String CALLING_APP_OF_ACCOUNT = "calling_app_of_account";
    public static final String KEY_PACKAGE_NAME = "package_name";
    
    /**
     * This is the only category value that ends in _category; the OAUTH_* constants that follow
     * are keys and events recorded with it.
     */
    public static final String STAT_CATEGORY_OAUTH = "oauth_category";
    public static final String OAUTH_NATIVE = "oauth_native";
    public static final String OAUTH_TIME = "oauth_time";
    public static final String OAUTH_SCOPE = "oauth_scope";
    public static final String OAUTH_RESPONSE_TYPE = "oauth_response_type";
    public static final String OAUTH_CALL = "oauth_call";
    public static final String OAUTH_ADD_ACCOUNT_BY_ME= "oauth_add_account_by_me";
    public static final String OAUTH_GET_TOKEN_CALL = "oauth_get_token_call";
    public static final String OAUTH_RESULT_CODE = "oauth_result_code";
    public static final String OAUTH_SKIP_CONFIRM = "oauth_skip_confirm";
    public static final String OAUTH_WEBVIEW = "oauth_webview";
    public static final String OAUTH_QUIETLY = "oauth_quietly";
    public static final String OAUTH_JAR_VERSION = "oauth_jar_version";
    /**
     * BUILD_VERSION has no OAUTH_ prefix, and its value is not prefixed either.
     */
    public static final String BUILD_VERSION = "build_version";
}
