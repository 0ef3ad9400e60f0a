package res;

import com.xiaomi.account.R;

/**
 * String arrays that the code names through this class; each value is the app's R id of the same array.
 */
public abstract class ResArrays {
    public static int userInformation = R.array.settings_search_user_information;
    public static int loginAndSecurity = R.array.settings_search_login_and_security;
    public static int securityPhoneNumber = R.array.settings_search_security_phone_number;
    public static int securityEmailAddress = R.array.settings_search_security_email_address;
    public static int changePersonalCode = R.array.settings_search_change_personal_code;
    public static int accountAndAuthority = R.array.settings_search_account_and_authority;
    public static int accountAndAuthorityInternational = R.array.settings_search_account_and_authority_international;
    public static int manageDevice = R.array.settings_search_manage_device;
    public static int helpCenter = R.array.settings_search_help_center;
    public static int userProtocol = R.array.settings_search_user_protocol;
    public static int privacyPolicy = R.array.settings_search_privacy_policy;
    public static int systemAd = R.array.settings_search_system_ad;
    public static int familyService = R.array.settings_search_family_service;
    public static int cloudSpaceShare = R.array.settings_search_cloud_space_share;
}
