/*
 * Runs a password sign-in screen for an account that already exists on the phone number being
 * registered, showing its masked id, name and avatar. newInstance packs the account data into
 * arguments, onCreate reads them back into fields, and login sends the stored user id with the
 * typed password. Forgot-password seeds cookies from the user id and the inherited ticket token,
 * then opens the reset page with request code 256. A complete result from that page pushes the
 * set-new-password screen.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.widget.PasswordView;

import com.xiaomi.account.utils.BitmapUtils;

import miuix.provision.ProvisionIds;

public class RegisteredNotRecycledPhoneLoginFragment extends PasswordLoginBaseFragment {
    private static final String TAG = "RegisteredNotRecycledPhoneLoginFragment";

    /**
     * User fields filled in onCreate from the arguments written by newInstance.
     */
    private String mUserId;
    private String mMaskedUserId;
    private String mUserName;
    private String mPhoneNum;
    private boolean mIsUpLinkReg;

    /**
     * Builds a cookie string scoped to the account domain with path "/"; returns null if either
     * part is null.
     */
    private String getCookie(String key, String value) {
        if (key != null && value != null) {
            return key + "=" + value + "; domain = account.example; path=/";
        }
        return null;
    }

    private void initProvisionView(){
        setTitle(R.string.passport_one_account);
        setSubTitle("");
        setAnimationView(R.drawable.passport_one_account_bg);
        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(false, null);
    }

    /**
     * registerUserInfo must be non-null. The options are copied first, so the extra_ keys written
     * afterwards override any keys of the same name.
     */
    public static RegisteredNotRecycledPhoneLoginFragment newInstance(String phoneNum, RegisterUserInfo registerUserInfo,
                                                                      boolean isUpLinkReg, Bundle options,
                                                                      OnLoginInterface loginInterface) {
        Bundle args = new Bundle();
        if (options != null) {
            args.putAll(options);
        }
        args.putString("extra_user_id", registerUserInfo.userId);
        args.putString("extra_masked_user_id", registerUserInfo.maskedUserId);
        args.putString("extra_username", registerUserInfo.userName);
        args.putString("extra_ticket_token", registerUserInfo.ticketToken);
        args.putString("extra_phone", phoneNum);
        args.putBoolean("extra_is_uplink_reg", isUpLinkReg);
        RegisteredNotRecycledPhoneLoginFragment fragment = new RegisteredNotRecycledPhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onForgotPassword() {
        // The sync manager is created before use; all cookies are cleared so that only the user-id
        // and ticket-token cookies set here remain, then they are synced.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        String domain = AccountConstants.ACCOUNT_DOMAIN;
        cookieManager.setCookie(domain, getCookie("userId", mUserId));
        cookieManager.setCookie(domain, getCookie("ticketToken", mTicketToken));
        CookieSyncManager.getInstance().sync();
        Bundle options = new Bundle();
        options.putBoolean("extra_show_skip_login", mOnSetupGuide);
        // The phone number is URI-encoded so characters such as a leading plus survive in the
        // query string.
        String resetPasswordUrl = "https://account.example/pass/auth/resetPassword?user=" + Uri.encode(mPhoneNum);
        Intent intent = AccountManagerHelper.get(getActivity())
                .newNotificationIntent(mServiceId, resetPasswordUrl, options, null);
        // 256: 重置密码页面的请求码
        startActivityForResult(intent, 256);
    }

    @Override
    protected void checkLoginParamsAndStartLogin() {
        String pwd = mAccountPwdView.getPassword();
        // An empty password returns silently, with no error shown on the field.
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        // Logs in with the stored user id rather than the phone number.
        loginByPassword(mUserId, pwd, mServiceId);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            NotificationAuthResult result = data.getParcelableExtra("notification_auth_end");
            // A missing auth result ends handling without further action.
            if (result == null) {
                return;
            }
            String userId = result.userId;
            String passToken = result.passToken;
            String location = result.location;
            String code = result.code;
            // The reset screen opens only when the user id, pass token, location and code are all
            // non-empty.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(passToken) && !TextUtils.isEmpty(location) && !TextUtils.isEmpty(code)) {
                Fragment frag = InputRegisterPasswordFragment.newResetPasswordInstance(userId, mTicketToken, passToken, location, code, getArguments());
                SystemHelper.addFragment(getActivity(), frag, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mForgotPasswordView) {
            onForgotPassword();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUserId = arguments.getString("extra_user_id");
            mMaskedUserId = arguments.getString("extra_masked_user_id");
            mUserName = arguments.getString("extra_username");
            mPhoneNum = arguments.getString("extra_phone");
            mIsUpLinkReg = arguments.getBoolean("extra_is_uplink_reg");
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onInflateView(inflater, container, savedInstanceState);
        ViewGroup contentView = (ViewGroup) view.findViewById(ProvisionIds.provision_container);
        View contentSubView = inflater.inflate(R.layout.passport_fragment_phone_register_account_exist_miui,
                contentView, true);

        mLoginButton = (Button) contentSubView.findViewById(R.id.login_btn);
        mLoginButton.setOnClickListener(this);
        mAccountPwdView = (PasswordView) contentSubView.findViewById(R.id.password);
        TextView phoneRegisterAccountTip = (TextView) contentSubView.findViewById(R.id.phone_register_account_tip);
        // Shows the masked user id in the tip and the user name in the summary, and loads the
        // avatar by user id.
        phoneRegisterAccountTip.setText(getString(R.string.passport_register_hint_phone_user_exist_with_user_id,
                mMaskedUserId));
        TextView phoneRegisterAccountSummary = (TextView)contentSubView.findViewById(R.id.phone_register_account_summary);
        phoneRegisterAccountSummary.setText(getString(R.string.passport_get_authority_to_account_user_name, mUserName));
        ImageView phoneRegisterAccountAvatar = (ImageView)contentSubView.findViewById(R.id.phone_register_account_avatar);
        phoneRegisterAccountAvatar.setImageDrawable(BitmapUtils.getUserAvatar(getActivity(), mUserId));
        initProvisionView();
        return view;
    }

}
