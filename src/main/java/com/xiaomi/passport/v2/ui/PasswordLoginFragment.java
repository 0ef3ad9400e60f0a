/*
 * Password login screen built on PasswordLoginBaseFragment: it inflates a setup-wizard or normal
 * layout and binds the inherited fields (account name, password view, forgot-password link, login
 * button, SNS area). Its own code adds only the license check, stat hooks and two click cases, and
 * every click goes to the base class first. The login type from
 * BaseFragment.getLoginAndRegisterType decides whether SNS sign-in, the email-register link and
 * the SMS-login link appear. In setup-guide mode the content is nested into the base layout's
 * provision container, and ProvisionMode.enabled chooses between the in-page login button and the
 * provision next button. The SMS link opens PhoneTicketLoginFragment2 through
 * SystemHelper.addFragment.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.PasswordLoginBaseFragment;
import com.xiaomi.passport.ui.SNSLoginViewFragment;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.widget.PasswordView;

import account.risk.LicenseHelper;
import setup.ProvisionMode;
import metrics.stats.StatTracker;
import miuix.androidbasewidget.widget.l_2;
import miuix.provision.ProvisionIds;

public class PasswordLoginFragment extends PasswordLoginBaseFragment {

    private CheckBox mAgreeCheckBox;

    private TextView mLicenseView;

    /**
     * Pre-filled account number from the "input_number" argument; it is read in onCreate so it is
     * ready when onInflateView calls initView, and it is trimmed before display.
     */
    private String mInputNumber;

    @Override
    protected String getPageName() {
        return "PasswordLoginFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInputNumber = getArguments().getString("input_number");
        }
        StatTracker.getInstance().track(
                "view",
                "593.31.0.1.17426",
                "ref_tip",
                getReferrer(mOnSetupGuide));
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(mOnSetupGuide ? LayoutRes.ph_login_by_account_password_setupwizard_layout
                : LayoutRes.ph_login_by_account_password_layout, container, false);
        initView(content);
        setCompatActivityActionBarTitle(getString(StringIds.ph_title_login_account));
        setCompatActivityActionBarSubTitle("");
        if (mOnSetupGuide) {
            // In setup guide the base class supplies the outer view; the password content is added
            // to its provision container and the provision header and buttons are configured.
            View view = super.onInflateView(inflater, container, savedInstanceState);
            ViewGroup provisionContentView = (ViewGroup) view.findViewById(ProvisionIds.provision_container);
            provisionContentView.addView(content);
            initProvisionView();
            return view;
        }
        return content;
    }

    private void initProvisionView() {
        setTitle(StringIds.ph_title_login_account);
        setSubTitle("");
        setAnimationView(DrawableRes.ph_account_header_bg);
        initProvisionBackView(true);

        // Without provision mode the provision next button becomes a phone-login option with this
        // fragment as listener, while initView hides the in-page login button; with it, the next
        // button is off and the login button stays.
        if (!ProvisionMode.enabled) {
            initProvisionSkipView(false);
            initProvisionNextView(true, getString(StringIds.ph_title_or_phone), this);
        } else {
            initProvisionSkipView(false);
            initProvisionNextView(false, null);
        }
    }

    private void openPhoneLogin() {
        Fragment fragment = PhoneTicketLoginFragment2.newInstance(getArguments());
        // When this fragment has arguments, the extras below are written into that same Bundle,
        // which then also becomes the new fragment's arguments; a new Bundle is made only when
        // there are none.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("extra_phone_operation_type", "login");
        args.putBoolean("extra_hide_pwd_login", true);
        fragment.setArguments(args);
        SystemHelper.addFragment(getActivity(), fragment, false);
    }

    private void initView(View view) {
        int loginType = BaseFragment.getLoginAndRegisterType();
        // Types 1, 4 and 5 show SNS sign-in; 4 and 5 also get the SMS-login link further down.
        boolean showSNS = loginType == 1 ||
                loginType == 4 ||
                loginType == 5;

        mAccountNameView = (EditText) view.findViewById(IdRes.ph_account_name_phone);
        if (!TextUtils.isEmpty(mInputNumber)) {
            mAccountNameView.setText(mInputNumber.trim());
        }
        mAccountPwdView = (PasswordView) view.findViewById(IdRes.ph_account_password);
        mForgotPasswordView = (TextView) view.findViewById(IdRes.ph_forget_password);
        if (mForgotPasswordView != null) {
            // The forgot-password view is optional per layout and is hidden in setup guide.
            mForgotPasswordView.setVisibility(mOnSetupGuide ? View.GONE : View.VISIBLE);
            mForgotPasswordView.setOnClickListener(this);
        }

        mAgreeCheckBox = (CheckBox) view.findViewById(IdRes.ph_agreement_checkbox);
        mLicenseView = (TextView) view.findViewById(IdRes.ph_agreement_text);
        mLicenseView.setText(LicenseHelper.buildLicenseText(getActivity(), null));
        new LicenseHelper().setLicenseLinks(getActivity(), mLicenseView);
        // Taps anywhere on the checkbox row toggle the box in onClick.
        view.findViewById(IdRes.ph_agreement_checkbox_layout).setOnClickListener(this);
        mLoginButton = (Button) view.findViewById(IdRes.ph_login_btn);
        mLoginButton.setOnClickListener(this);
        // Hidden in exactly the case where initProvisionView shows the provision next button.
        if (mOnSetupGuide && (!ProvisionMode.enabled)) {
            mLoginButton.setVisibility(View.GONE);
        }

        // The standalone Google button takes over from the one inside the SNS fragment: that
        // fragment's own button is hidden when SNS is shown, and onClick forwards this button's
        // taps to its clickGoogleLogin.
        View loginWithGoogle = view.findViewById(IdRes.google_login_button);
        if (loginWithGoogle != null) {
            loginWithGoogle.setOnClickListener(this);
            loginWithGoogle.setVisibility(showSNS ? View.VISIBLE : View.GONE);
        }
        mSNSLoginView = view.findViewById(IdRes.ph_sns_login);
        if (mSNSLoginView != null) {
            mSNSLoginView.setVisibility(showSNS ? View.VISIBLE : View.GONE);
            if (showSNS) {
                ((SNSLoginViewFragment) getChildFragmentManager().
                        findFragmentById(IdRes.ph_sns_login)).hideGoogleLogin();
            }
        }
        TextView actionTextView = (TextView) view.findViewById(IdRes.ph_forgot_password_section);
        if (actionTextView != null) {
            boolean retryLoginAction = false;
            Bundle args = getArguments();
            if (args != null) {
                // These arguments mark a return from a server pass-through error; spte_type may be
                // null, which the literal-first equals calls below handle.
                retryLoginAction = args.getBoolean("spte_is_from_pass_through_error_jump", false);
            }
            String retryType = "";
            if (args != null) {
                retryType = args.getString("spte_type");
            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // Email register shows after a pass-through jump of type
            // login_password_register_phone, or whenever SNS is shown unless the jump's type is
            // login_password. Example: loginType 4 with a login_password jump gives false || (true
            // && (false || false)) = false, so the row reads forgot password | SMS login; without
            // a jump it gets all three links.
            boolean shouldShowEmailRegister =
                    retryLoginAction && "login_password_register_phone".equals(retryType);
            shouldShowEmailRegister |= showSNS &&
                    (!retryLoginAction || !"login_password".equals(retryType));
            if (shouldShowEmailRegister) {
                setAccountOperationClickSpan(spannableString, getString(StringIds.ph_register_email), () -> {
                    switchToEmailRegister();
                    StatTracker.getInstance().track(
                            "click",
                            "593.100.0.1.25892"
                    );
                });
                spannableString.append("  |  ");
            }

            setAccountOperationClickSpan(spannableString, getString(StringIds.ph_forget_password), () -> clickForgetPwd());

            if (loginType == 4 || loginType == 5) {
                spannableString.append("  |  ");
                setAccountOperationClickSpan(spannableString, getString(StringIds.ph_option_sms_tip),
                        () -> {
                            openPhoneLogin();
                            StatTracker.getInstance().track(
                                    "click",
                                    "593.100.0.1.25893"
                            );
                        });
            }
            actionTextView.setText(spannableString);
            // ClickableSpan.onClick only fires when the TextView has a movement method, so without
            // this line the links would not respond to taps.
            actionTextView.setMovementMethod(l_2.getInstance());
        }
    }

    /**
     * Appends text as one clickable link unless the builder already contains it anywhere, so
     * repeated labels are dropped. The span covers exactly the appended text: builder length 19
     * and text length 6 give a span from 19 to 25, and SPAN_EXCLUSIVE_EXCLUSIVE keeps later
     * appends such as separators outside it.
     */
    private void setAccountOperationClickSpan(SpannableStringBuilder spannableStringBuilder, String text, Runnable runnable) {
        if (spannableStringBuilder.toString().contains(text)) {
            return;
        }
        int spanStart = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                runnable.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Links drop the underline and draw in ph_link_color, read each time the span is
                // drawn.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(ColorRes.ph_link_color, null));
            }
        }, spanStart, text.length() + spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    @Override
    protected View getLicenseTextView() {
        return mLicenseView;
    }

    @Override
    protected void statClickForgotPassword() {
        StatTracker.getInstance().track(
                "click",
                "593.31.0.1.17428",
                "ref_tip",
                getReferrer(mOnSetupGuide));
    }

    @Override
    protected void statLoginByPassword(boolean result, String errorCondition) {
        StatTracker.getInstance().track(
                "click",
                "593.31.0.1.17427",
                "ref_tip",
                getReferrer(mOnSetupGuide),
                "result",
                result ? 1 : 0,
                "extra_string",
                TextUtils.isEmpty(errorCondition) ? "None" : errorCondition
        );
    }

    @Override
    public String getLoginTypeStatName() {
        return "ID密码";
    }

    /**
     * Relies on initView having bound mAgreeCheckBox, so it is only valid once the view exists.
     */
    @Override
    public boolean isUserAgreedLicense() {
        return mAgreeCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the two ids below are handled only here.
        super.onClick(v);
        int id = v.getId();
        if (id == IdRes.ph_agreement_checkbox_layout) {
            mAgreeCheckBox.setChecked(!mAgreeCheckBox.isChecked());
        } else if (id == IdRes.google_login_button) {
            ((SNSLoginViewFragment) getChildFragmentManager().
                    findFragmentById(IdRes.ph_sns_login)).clickGoogleLogin();
        }
    }
}
