/*
 * Routes a settings-search result to the matching account screen. onCreate reads the proxy_type
 * extra; with an account already signed in it starts the target screen and finishes at once,
 * otherwise it launches login for a result and waits. onActivityResult then starts the target only
 * if login produced an account, and finishes in either case. The switch in
 * startTargetActivityWhenAccountExists maps each extra value to an intent built by one of the
 * small factory methods; an unknown value is logged and the activity finishes without starting
 * anything.
 */
package com.xiaomi.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.account.settings.SystemAdActivity;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.LicenseActivity;

import account.cloud.AccountIntentFactory;
import account.cloud.IntentUtils;
import account.cloud.WebViewIntentFactory;

import common.Logger;

public class SettingsSearchResultProxyActivity extends BaseActivity {
    public static final String TAG = "SettingsSearchResultProxy";
    public static final String INTENT_ACTION = "com.xiaomi.account.SETTINGS_SEARCH_RESULT_PROXY";

    /**
     * Key of the required extra; its value must equal one of the EXTRA_VAL_ constants below to
     * reach a screen.
     */
    public static final String EXTRA_KEY_STRING_PROXY_TYPE = "proxy_type";
    public static final String EXTRA_VAL_MANAGE_DEVICE = "manage_device";
    public static final String EXTRA_VAL_LOGIN_AND_SECURITY = "login_and_security";
    public static final String EXTRA_VAL_SECURITY_PHONE_NUMBER = "security_phone_number";
    public static final String EXTRA_VAL_ACCOUNT_AND_AUTHORITY = "account_and_authority";
    public static final String EXTRA_VAL_USER_INFORMATION = "user_information";
    public static final String EXTRA_VAL_SYSTEM_AD = "system_ad";
    public static final String EXTRA_VAL_FAMILY_SERVICE = "family_service";
    public static final String EXTRA_VAL_CHANGE_PERSONAL_CODE = "change_personal_code";
    public static final String EXTRA_VAL_HELP_CENTER = "help_center";
    public static final String EXTRA_VAL_USER_PROTOCOL = "user_protocol";
    public static final String EXTRA_VAL_PRIVACY_POLICY = "privacy_policy";
    public static final String EXTRA_VAL_CLOUD_SPACE_SHARE = "cloud_space_share";
    public static final String EXTRA_VAL_SECURITY_EMAIL_ADDRESS = "security_email_address";

    /**
     * Request code for the login screen; onActivityResult accepts no other code.
     */
    public static final int REQUEST_CODE = 2792;

    /**
     * Set once in onCreate and non-null afterwards, since a missing extra finishes the activity
     * before any routing.
     */
    private String mProxyType;

    private Intent getLoginAndSecurityIntent() {
        return new Intent(this, AccountSecurityActivity.class);
    }

    private Intent getSecurityPhoneNumberIntent() {
        return new Intent(this, UserPhoneInfoActivity.class);
    }

    private Intent getManageDeviceIntent() {
        return new Intent(this, DeviceSettingListActivity.class);
    }

    private Intent getAccountAndAuthorityIntent() {
        return new Intent(this, SnsListActivity.class);
    }

    private Intent getUserInformationIntent() {
        return new Intent(this, UserDetailInfoActivity.class);
    }

    private Intent getSystemAdIntent() {
        return new Intent(this, SystemAdActivity.class);
    }

    private Intent getFamilyServiceIntent() {
        return WebViewIntentFactory.resolveH5Intent(this);
    }

    private Intent getHelpCenterIntent() {
        return AccountIntentFactory.createAccountIntent(this);
    }

    /**
     * The two license intents open the same activity and differ only in their license_type extra.
     */
    private Intent getUserProtocolIntent() {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("license_type", 1);
        return intent;
    }

    private Intent getPrivacyPolicyIntent() {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("license_type", 0);
        return intent;
    }

    /**
     * Opens a cloud-service page through a custom-scheme URI with ACTION_VIEW, restricted to a
     * single package so only that app can handle it.
     */
    private Intent getCloudSpaceShareIntent() {
        Uri uri = Uri.parse("micloud://com.miui.cloudservice/promotion?a=plsso&u=" +
                "https%3A%2F%2Fservice.example%2Ffamily%3FserviceData%3D%252522%25257B%252522" +
                "sid%252522%25253A%252522micloud%252522%25257D%252522%23%2Fquota");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setPackage("com.miui.cloudservice");
        return intent;
    }

    private void startTargetActivityWhenAccountExists() {
        Intent targetIntent;
        // Several values share a destination: login-and-security, security email and personal-code
        // change all open the account security screen. Example: proxy_type
        // "security_email_address" builds an AccountSecurityActivity intent.
        switch (mProxyType) {
            case EXTRA_VAL_LOGIN_AND_SECURITY:
            case EXTRA_VAL_SECURITY_EMAIL_ADDRESS:
            case EXTRA_VAL_CHANGE_PERSONAL_CODE:
                targetIntent = getLoginAndSecurityIntent();
                break;
            case EXTRA_VAL_SECURITY_PHONE_NUMBER:
                targetIntent = getSecurityPhoneNumberIntent();
                break;
            case EXTRA_VAL_ACCOUNT_AND_AUTHORITY:
                targetIntent = getAccountAndAuthorityIntent();
                break;
            case EXTRA_VAL_USER_INFORMATION:
                targetIntent = getUserInformationIntent();
                break;
            case EXTRA_VAL_FAMILY_SERVICE:
                targetIntent = getFamilyServiceIntent();
                break;
            case EXTRA_VAL_MANAGE_DEVICE:
                targetIntent = getManageDeviceIntent();
                break;
            case EXTRA_VAL_HELP_CENTER:
                targetIntent = getHelpCenterIntent();
                break;
            case EXTRA_VAL_USER_PROTOCOL:
                targetIntent = getUserProtocolIntent();
                break;
            case EXTRA_VAL_PRIVACY_POLICY:
                targetIntent = getPrivacyPolicyIntent();
                break;
            case EXTRA_VAL_CLOUD_SPACE_SHARE:
                targetIntent = getCloudSpaceShareIntent();
                break;
            case EXTRA_VAL_SYSTEM_AD:
                targetIntent = getSystemAdIntent();
                break;
            // Returns before startActivity so nothing is started for an unrecognised value; the
            // activity closes instead.
            default:
                Logger.log(TAG, "miss necessary parameter: EXTRA_KEY_PROXY_TYPE");
                finish();
                return;
        }
        startActivity(targetIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE:
                AccountManagerHelper helper = AccountManagerHelper.get(this);
                // Login may have been cancelled, so the account is checked again before opening
                // the target.
                if (helper.getAccount() != null) {
                    startTargetActivityWhenAccountExists();
                }
                // Finishing in both branches keeps this proxy from staying on the back stack after
                // login.
                finish();
                break;
            default:
                // Any other request code throws, since this activity only ever starts the login
                // request.
                throw new IllegalStateException("unknown request code " + requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes instead of routing again, so the target or login screen is
        // not launched a second time.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        mProxyType = getIntent().getStringExtra(EXTRA_KEY_STRING_PROXY_TYPE);
        // Without a proxy type there is no destination, so the activity logs and closes.
        if (mProxyType == null) {
            Logger.log(TAG, "miss necessary parameter: EXTRA_KEY_PROXY_TYPE");
            finish();
            return;
        }
        AccountManagerHelper helper = AccountManagerHelper.get(this);
        // Without an account the login screen runs first and routing resumes in onActivityResult.
        if (helper.getAccount() == null) {
            Intent intent = IntentUtils.getLoginIntent(this, TAG);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            // With an account, routing happens immediately and the proxy closes right after
            // starting the target.
            startTargetActivityWhenAccountExists();
            finish();
        }
    }
}
