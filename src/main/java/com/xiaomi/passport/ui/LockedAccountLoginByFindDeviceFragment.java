/*
 * Shows the login screen for an account tied to find device, where only the password and possibly
 * a captcha are entered for a fixed user id. The factory packs the user id and display id into
 * arguments; onCreate reads them back, onCreateView picks the setup-guide or normal layout, and
 * onViewCreated writes a status line with the user id partly masked. The activate button, enabled
 * by the license checkbox, validates input and hands the fixed user id to the base class login;
 * the mIsFindDeviceStatusOpen, mOnSetupGuide, mServiceId and mIck fields it uses come from
 * LoginBaseFragment.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;

public class LockedAccountLoginByFindDeviceFragment extends LoginBaseFragment {
    private static final String EXTRA_OPEN_FIND_DEVICE_USER_ID = "open_find_device_user_id";
    private static final String EXTRA_FIND_DEVICE_DISPLAY_ID = "find_device_display_id";

    /**
     * Passed as the ratio argument to SysHelper.maskMiddle together with '*' when building the
     * status text.
     */
    private static final int USER_ID_MASK_RATIO = 3;

    private String mLockedUserId;
    private TextView mFindDeviceStatusView;
    private Button mActivateAccountButton;
    private String mFindDeviceDisplayId;

    /**
     * The factory always sets arguments, so onCreate always finds them; only the two EXTRA_ keys
     * are read back in this class.
     */
    public static LockedAccountLoginByFindDeviceFragment getLockedAccountLoginByFindDeviceFragment(
            String lockedUserId, String serviceId, boolean onSetupGuide, boolean isFindPwdOnPc,
            String findDeviceDisplayId) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_OPEN_FIND_DEVICE_USER_ID, lockedUserId);
        extras.putString("extra_service_id", serviceId);
        extras.putBoolean("extra_show_skip_login", onSetupGuide);
        extras.putBoolean("extra_find_pwd_on_pc", isFindPwdOnPc);
        extras.putString(EXTRA_FIND_DEVICE_DISPLAY_ID, findDeviceDisplayId);
        LockedAccountLoginByFindDeviceFragment lockedAccountLoginByFindDeviceFragment = new
                LockedAccountLoginByFindDeviceFragment();
        lockedAccountLoginByFindDeviceFragment.setArguments(extras);
        return lockedAccountLoginByFindDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // Set to true whenever arguments are present, marking that find device is open for
            // this account.
            mIsFindDeviceStatusOpen = true;
            mLockedUserId = extras.getString(EXTRA_OPEN_FIND_DEVICE_USER_ID);
            mFindDeviceDisplayId = extras.getString(EXTRA_FIND_DEVICE_DISPLAY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts differ between the setup guide and normal login; the license checkbox and
        // display id views may be absent, which is why both are null-checked.
        View lockedAccountLoginView = inflater.inflate(mOnSetupGuide ?
                        R.layout.passport_miui_provision_locked_account_login :
                        R.layout.passport_locked_account_login,
                container, false);

        CheckBox licenseCheckBox = (CheckBox) lockedAccountLoginView.findViewById(R.id.license);
        // Runs before mActivateAccountButton is assigned below; the listener reads the field only
        // when the box is toggled, by which time it is set.
        initLicenseCheckBox(licenseCheckBox);

        mFindDeviceStatusView = (TextView) lockedAccountLoginView.findViewById(R.id.find_device_status);
        mAccountPwdView = (PassportGroupEditText) lockedAccountLoginView.findViewById(R.id.et_account_password);
        mAccountPwdView.setStyle(PassportGroupEditText.Style.SingleItem);
        mCaptchaCodeView = (PassportGroupEditText) lockedAccountLoginView.findViewById(R.id.et_captcha_code);
        mCaptchaCodeView.setStyle(PassportGroupEditText.Style.SingleItem);
        mCaptchaIckView = (ImageView) lockedAccountLoginView.findViewById(R.id.et_captcha_image);
        mCaptchaIckView.setOnClickListener(this);
        mCaptchaLayoutView = lockedAccountLoginView.findViewById(R.id.et_captcha_area);
        mShowPwdImageView = (ImageView) lockedAccountLoginView.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        updateShowPasswordState(mShowPassword);
        mActivateAccountButton = (Button) lockedAccountLoginView.findViewById(R.id.btn_activate_account);
        mActivateAccountButton.setOnClickListener(this);

        {
            TextView displayIdTextView = (TextView) lockedAccountLoginView.findViewById(R.id.display_id);
            if (displayIdTextView != null) {
                // An empty or missing display id is shown as "N/A"; the same fallback is used in
                // onViewCreated.
                displayIdTextView.setText(getString(R.string.passport_find_device_display_id,
                        TextUtils.isEmpty(mFindDeviceDisplayId) ? "N/A" : mFindDeviceDisplayId));
            }
        }
        return lockedAccountLoginView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView, so a null status view means the layout lacks it;
        // an empty user id means the arguments lacked it. Both throw.
        if (mFindDeviceStatusView == null || TextUtils.isEmpty(mLockedUserId)) {
            throw new IllegalStateException("Normally not reachable.");
        }
        String maskedLockedAccount = SysHelper.maskMiddle(mLockedUserId,
                USER_ID_MASK_RATIO, '*');

        String fullStatusText;
        // The setup-guide text includes both the masked account and the display id, while the
        // normal text shows only the masked account.
        if (mOnSetupGuide) {
            fullStatusText = getString(R.string.passport_miui_provision_find_status_text,
                    maskedLockedAccount,
                    TextUtils.isEmpty(mFindDeviceDisplayId) ? "N/A" : mFindDeviceDisplayId);
        } else {
            fullStatusText = getString(R.string.passport_login_find_device_bind,
                    maskedLockedAccount);
        }
        mFindDeviceStatusView.setText(fullStatusText);
    }

    @Override
    public void onClick(View target) {
        if (target == mActivateAccountButton) {
            PassportStatHelper.statLoginCountEvent("click_activate_account_btn", mOnSetupGuide);
            checkLoginParamsAndStartLogin();
        }
        // super.onClick is called for every target, including the activate button, so clicks on
        // the captcha image and password toggle that were registered here also reach the base
        // class.
        super.onClick(target);
    }

    @Override
    protected void statLoginSuccessCount() {
        PassportStatHelper.statLoginCountEvent("login_success_by_open_find_device_account", mOnSetupGuide);
    }

    @Override
    protected void checkLoginParamsAndStartLogin() {
        String accountPwd = mAccountPwdView.getText().toString();
        // The password is checked first; a captcha error is shown only once a password is present.
        if (TextUtils.isEmpty(accountPwd)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
        } else {
            String captchaCode = mCaptchaCodeView.getText().toString();
            // A captcha is required only while the captcha area is visible; when hidden, an empty
            // captcha string is passed on.
            if (mCaptchaLayoutView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaCode)) {
                mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
            } else {
                // Logs in with the locked user id from the arguments, not with any account the
                // user typed.
                startLogin(mLockedUserId, accountPwd, captchaCode, mIck, mServiceId);
            }
        }
    }

    private void initLicenseCheckBox(CheckBox licenseCheckBox) {
        if (licenseCheckBox == null) {
            return;
        }
        SysHelper.setLicense(getActivity(), licenseCheckBox);
        licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The activate button's enabled state follows the checkbox from then on; its
                // starting state depends on what SysHelper.setLicense leaves.
                mActivateAccountButton.setEnabled(isChecked);
            }
        });
    }
}
