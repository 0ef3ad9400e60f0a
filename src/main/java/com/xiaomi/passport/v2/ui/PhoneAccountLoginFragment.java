/*
 * Looks up the phone accounts tied to the device's SIM cards and shows one or two account cards
 * for login or registration, falling back to the default login fragment when there is no network
 * or no usable account. onCreateView inflates the layout, starts GetPhoneAccountTask and calls
 * updateView, and the task callback fills mPhoneAccounts and calls updateView again. updateView
 * switches between a query layout, a single-card layout and a double-card layout, and
 * updatePhoneAccountView binds the cards and the license checkbox they share. Card actions come
 * back through the ActionListener methods, which check the license before handing off to the base
 * class's login or register flow.
 */
package com.xiaomi.passport.v2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.account.phone.AccountCertificationInvalidator;
import com.xiaomi.account.task.GetPhoneAccountTask;
import com.xiaomi.account.utils.PrivacyLicenseAnimHelper;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.NetworkUtils;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.SNSControl;
import com.xiaomi.passport.utils.CommonUtils;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both PhoneAccountCard views, so login, register and license checks all
 * run here rather than in the cards.
 */
public class PhoneAccountLoginFragment extends PhoneTicketBaseFragment implements PhoneAccountCard.ActionListener {
    private static final String TAG = "PhoneAccountLoginFragment";

    /**
     * 10 * 1000 ms, so the skip button on the query layout appears 10 seconds after the view is
     * created.
     */
    private static final long SHOW_SKIP_DELAY_MS = 10 * 1000;

    private View mContentView;

    private View mQueryPhoneAccountLayout;
    private View mSinglePhoneAccountLayout;
    private View mDoublePhoneAccountLayout;

    private View mSnsLoginView;

    /**
     * Stays null while the query is running or after it finds nothing; once set it holds one or
     * two non-null accounts, and every view and stat method branches on its length.
     */
    private PhoneAccount[] mPhoneAccounts;

    /**
     * Non-null only while a query is pending; the callback and onDestroyView both clear it.
     */
    private GetPhoneAccountTask mGetPhoneAccountTask;

    private CharSequence mLicenseText;

    /**
     * Point at the license views of whichever layout updatePhoneAccountView last bound;
     * getLicenseTextView hands the text view to the reminder animation.
     */
    CheckBox licenseCheckBox;
    TextView licenseTextView;
    /**
     * Created only outside the setup guide and only when the layout has a skip button, so it can
     * be null when onPause runs.
     */
    private Runnable mDelaySkipViewUpdater;

    /**
     * Copies extras into a new arguments bundle, so null extras just gives empty arguments.
     */
    public static PhoneAccountLoginFragment newInstance(Bundle extras,
                                                          BaseFragment.OnLoginInterface loginMachine) {
        PhoneAccountLoginFragment fragment = new PhoneAccountLoginFragment();
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        // Paired with the endSection call just before the return, so every path through this
        // method closes the trace section.
        Trace.beginSection("GetPhoneAccountFragCreateView");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // In the setup guide the content is added to the provision container of the base view and
        // the base view is returned; otherwise the content view is returned on its own.
        if (mOnSetupGuide) {
            ViewGroup providerContainer = v.findViewById(R.id.provision_container);
            mContentView = inflater.inflate(
                R.layout.passport_miui_provision_phone_account_login,
                providerContainer,
                false
            );
            providerContainer.addView(mContentView);
        } else {
            mContentView = inflater.inflate(R.layout.passport_phone_account_login, container, false);
        }
        mQueryPhoneAccountLayout = mContentView.findViewById(R.id.query_phone_account);
        mSinglePhoneAccountLayout = mContentView.findViewById(R.id.single_phone_account);
        mDoublePhoneAccountLayout = mContentView.findViewById(R.id.double_phone_account);
        mSnsLoginView = mContentView.findViewById(R.id.sns_login_view);

        if (!mOnSetupGuide) {
            final Button skipQueryBtn = (Button) mContentView.findViewById(R.id.skip_query_account);
            if (skipQueryBtn != null) {
                // Hidden at first and shown only by the delayed runnable, so the user waits
                // through the query before being offered a way to skip it.
                skipQueryBtn.setVisibility(View.INVISIBLE);
                skipQueryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToDefaultLoginFragment(true);
                    }
                });
                mDelaySkipViewUpdater = new Runnable() {
                    @Override
                    public void run() {
                        skipQueryBtn.setVisibility(View.VISIBLE);
                    }
                };
                // Posted on the query layout, so it runs on the UI thread; onPause removes it by
                // the same view.
                mQueryPhoneAccountLayout.postDelayed(mDelaySkipViewUpdater, SHOW_SKIP_DELAY_MS);
            }
        }


        // The task starts before the first updateView, which usually sees mPhoneAccounts as null
        // and shows the query layout; the callback calls updateView again with the results.
        startGetPhoneAccountTask();

        updateView();

        Trace.endSection();

        return mOnSetupGuide ? v : mContentView;
    }

    @Override
    public void onPause() {
        // Only onCreateView posts the reveal, so after a pause the skip button stays hidden until
        // the view is created again.
        mQueryPhoneAccountLayout.removeCallbacks(mDelaySkipViewUpdater);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps the task callback from writing to the views after they are
        // destroyed.
        if (mGetPhoneAccountTask != null) {
            mGetPhoneAccountTask.cancelAndRelease();
            mGetPhoneAccountTask = null;
        }
        super.onDestroyView();
    }

    private int getPhoneAccountIndex(PhoneAccount phoneAccount) {
        for (int i = 0; i < mPhoneAccounts.length; i++) {
            if (phoneAccount == mPhoneAccounts[i]) {
                return i;
            }
        }
        return 0;
    }

    private void login(PhoneAccount phoneAccount) {
        blockingLoginByActivatorPhone(phoneAccount);
    }

    private void blockingLoginByActivatorPhone(final PhoneAccount phoneAccount) {
        // The login runs inside a Runnable handed to blockingForCheckFindDevice, not directly from
        // this method.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByActivatorPhone(phoneAccount);
            }
        });
    }

    private void loginByActivatorPhone(PhoneAccount phoneAccount) {
        if (phoneAccount == null) {
            AccountLog.d(TAG, "no activator phone info");
            return;
        }

        AccountLog.i(TAG, "login directly, and send ticket when login failed");
        // The activator token and hashed number come from the account's certification, and the
        // plain phone number comes from its registered user info.
        final PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder()
            .verifiedActivatorPhone(new ActivatorPhoneInfo.Builder()
                .activatorToken(phoneAccount.accountCertification.activatorToken)
                .phoneHash(phoneAccount.accountCertification.hashedPhoneNumber)
                .phone(phoneAccount.registerUserInfo.phone)
                .build())
            .build();
        loginByPhone(params);
    }

    private void register(PhoneAccount phoneAccount) {
        blockingActivatorPhoneRegister(phoneAccount);

        AccountCertificationInvalidator.invalidate(getActivity().getApplicationContext(),
            mServiceId, phoneAccount.accountCertification);
    }

    private void blockingActivatorPhoneRegister(final PhoneAccount phoneAccount) {
        // Unlike login, the registration params carry only the token and hash plus the service id;
        // the plain phone number goes to registerGivenNeedPwdConfigure as a separate argument.
        final PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
            .phoneHashActivatorToken(new ActivatorPhoneInfo.Builder()
                .activatorToken(phoneAccount.accountCertification.activatorToken)
                .phoneHash(phoneAccount.accountCertification.hashedPhoneNumber)
                .build())
            .serviceId(mServiceId).build();


        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                registerGivenNeedPwdConfigure(phoneAccount.registerUserInfo.phone, params, false);
            }
        });
    }

    @Override
    public void onLogin(@NonNull PhoneAccount phoneAccount) {
        // Both card actions stop here and play the reminder animation on the shared license text
        // when the box is not ticked.
        if (!isUserAgreedLicense()) {
            PrivacyLicenseAnimHelper.privacyLicenseNotCheckedReminder(getActivity(), getLicenseTextView());
            return;
        }
        login(phoneAccount);
    }

    @Override
    public void onRegisterAndLogin(@NonNull PhoneAccount phoneAccount) {
        if (!isUserAgreedLicense()) {
            PrivacyLicenseAnimHelper.privacyLicenseNotCheckedReminder(getActivity(), getLicenseTextView());
            return;
        }
        register(phoneAccount);
    }

    /**
     * 检查隐私条款是否 check，因为两个手机账号卡片公用一个隐私条款，所以统一到外部检查
     */
    @Override
    public boolean isUserAgreedLicense() {
        // Callable only after the query has produced accounts, since the length picks which
        // layout's checkbox to read.
        if (mPhoneAccounts == null) {
            throw new IllegalStateException("error phone account data");
        }
        CheckBox cb = null;
        if (mPhoneAccounts.length == 1) {
            cb = (CheckBox) mSinglePhoneAccountLayout.findViewById(R.id.license);
        } else {
            cb = (CheckBox) mDoublePhoneAccountLayout.findViewById(R.id.license);
        }
        // A checkbox that is missing or not visible counts as agreement, so the cards can still
        // act without it.
        if (cb == null || cb.getVisibility() != View.VISIBLE) {
            return true;
        }
        return cb.isChecked();
    }

    private void updateView() {
        String parentPageEventCode = null;
        // Every layout is hidden first and exactly one of them is shown further down, so repeated
        // calls never leave two layouts visible.
        mQueryPhoneAccountLayout.setVisibility(View.GONE);
        mSinglePhoneAccountLayout.setVisibility(View.GONE);
        mDoublePhoneAccountLayout.setVisibility(View.GONE);
        if (mSnsLoginView != null) {
            mSnsLoginView.setVisibility(View.GONE);
        }
        final boolean isPhoneAccountsNull = mPhoneAccounts == null;
        // The provision footer is added only in the setup guide and only to the single-card
        // layout.
        if (!isPhoneAccountsNull && mOnSetupGuide && mPhoneAccounts.length == 1) {
            final PhoneAccountCard phoneAccount1 = (PhoneAccountCard) mSinglePhoneAccountLayout
                .findViewById(R.id.phone_account_1);
            phoneAccount1.setExtraView(R.layout.passport_provision_phone_account_login_footer);
        }

        if (mOnSetupGuide) {
            setPreviewView(getResources().getDrawable(R.drawable.provision_xiaomiaccount_preview));
            // While the query runs in the setup guide, the title and subtitle are blanked instead
            // of showing the login prompt.
            if (isPhoneAccountsNull) {
                setTitle("");
                setSubTitle("");
            } else {
                setTitle(R.string.passport_login_title);
                setSubTitle(R.string.passport_first_login_prompt);
            }
        } else {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.passport_login_title);
                actionBar.setSubtitle(R.string.passport_first_login_prompt);
            }
        }
        if (mOnSetupGuide) {
            if (isPhoneAccountsNull) {
                initProvisionBackView(true);
                // While querying, the provision skip button gets a listener that switches to
                // default login; once accounts are shown, it is set up without one.
                initProvisionSkipView(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToDefaultLoginFragment(true);
                    }
                });
                initProvisionNextView(false, null);
            } else {
                initProvisionBackView(true);
                initProvisionSkipView(true);
                initProvisionNextView(false, null);
            }
        }

        // For example, a null array shows the query layout, one account shows the single layout
        // with event code 593.27.0.1.17398, and two accounts show the double layout with
        // 593.28.0.1.17404.
        if (isPhoneAccountsNull) {
            mQueryPhoneAccountLayout.setVisibility(View.VISIBLE);
        } else {
            if (mPhoneAccounts.length == 1) {
                mSinglePhoneAccountLayout.setVisibility(View.VISIBLE);
                updatePhoneAccountView(mSinglePhoneAccountLayout);
                parentPageEventCode = "593.27.0.1.17398";
            } else {
                mDoublePhoneAccountLayout.setVisibility(View.VISIBLE);
                updatePhoneAccountView(mDoublePhoneAccountLayout);
                parentPageEventCode = "593.28.0.1.17404";
            }
            AccountStatInterface.getInstance().statEventWithTip("view", parentPageEventCode,
                "ref_tip", getReferrer(mOnSetupGuide));
        }
        // SNS login appears only outside the setup guide and only once the account cards have
        // replaced the query layout.
        if (mSnsLoginView != null) {
            if (mOnSetupGuide) {
                mSnsLoginView.setVisibility(View.GONE);
            } else {
                if (mQueryPhoneAccountLayout.getVisibility() == View.VISIBLE) {
                    mSnsLoginView.setVisibility(View.GONE);
                } else {
                    mSnsLoginView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updatePhoneAccountView(View root) {
        // Card 1 always gets mPhoneAccounts[0], and card 2 is bound only when a second account
        // exists, so the single layout never needs a phone_account_2 view.
        final PhoneAccountCard phoneAccount1 = (PhoneAccountCard) root
            .findViewById(R.id.phone_account_1);
        phoneAccount1.setVisibility(View.VISIBLE);
        phoneAccount1.setActionListener(this);
        phoneAccount1.setPhoneAccount(mPhoneAccounts[0]);

        if (mPhoneAccounts.length > 1) {
            final PhoneAccountCard phoneAccount2 = (PhoneAccountCard) root
                .findViewById(R.id.phone_account_2);
            phoneAccount2.setVisibility(View.VISIBLE);
            phoneAccount2.setActionListener(this);
            phoneAccount2.setPhoneAccount(mPhoneAccounts[1]);
        }

        final Button loginOtherBtn = root.findViewById(R.id.login_other_account);
        if (loginOtherBtn != null) {
            loginOtherBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockingSwitchToDefaultLoginFragment();
                    String eventCode;
                    // The length is read when the button is clicked, so the event code matches the
                    // layout that is showing.
                    if (mPhoneAccounts.length > 1) {
                        eventCode = "593.28.0.1.17416";
                    } else {
                        eventCode = "593.27.0.1.17402";
                    }
                    AccountStatInterface.getInstance().statEventWithTip("click", eventCode,
                        "ref_tip", getReferrer(mOnSetupGuide));
                }
            });
        }

        boolean shouldShowLicense = false;
        for (PhoneAccount account : mPhoneAccounts) {
            if (account.canRegister()) {
                shouldShowLicense = true;
                break;
            }
        }

        // One checkbox per layout serves both cards, which is why the license check lives in this
        // fragment rather than in each card.
        licenseCheckBox = (CheckBox) root.findViewById(R.id.license);
        licenseTextView = (TextView) root.findViewById(R.id.license_text);
        licenseCheckBox.setVisibility(View.VISIBLE);
        licenseTextView.setVisibility(View.VISIBLE);

        mLicenseText = UserLicenseUtils.setLicenseMsg(getActivity(), null);
        licenseTextView.setText(mLicenseText);
        new UserLicenseUtils()
            .setupLicenseStyleAndLink(getActivity(), licenseTextView);
        // Tapping the wider expansion area flips the checkbox as if the box itself was tapped.
        root.findViewById(R.id.license_click_expansion)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    licenseCheckBox.setChecked(!licenseCheckBox.isChecked());
                }
            });

    }

    private void startGetPhoneAccountTask() {
        // Any earlier query is cancelled first, so only one callback can ever update
        // mPhoneAccounts.
        if (mGetPhoneAccountTask != null) {
            mGetPhoneAccountTask.cancelAndRelease();
            mGetPhoneAccountTask = null;
        }

        // With no network the query is skipped entirely: a toast is shown and the fragment
        // switches to default login straight away.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            mGetPhoneAccountTask = GetPhoneAccountTask.start(getActivity(),
                mServiceId,
                new GetPhoneAccountTask.Callback() {
                    @Override
                    public void onResult(PhoneAccount[] accounts) {
                        // Null slots are dropped, so for example a result of [null, A] becomes one
                        // card for A.
                        List<PhoneAccount> validAccounts = new ArrayList<PhoneAccount>();
                        for (int i = 0; i < accounts.length; i++) {
                            if (accounts[i] != null) {
                                validAccounts.add(accounts[i]);
                            }
                        }
                        // With no valid account the activator info in SNSControl is cleared before
                        // switching to default login, and mPhoneAccounts stays null.
                        if (validAccounts.isEmpty()) {
                            AccountLog.w(TAG, "failed to get activate phone or no sim card");
                            SNSControl.get().setActivatorPhoneInfo(null);
                            switchToDefaultLoginFragment(true);
                        } else {
                            final PhoneAccount phoneAccount = validAccounts.get(0);
                            // Only the first valid account's hash and token go to SNSControl, even
                            // when two cards are shown.
                            SNSControl.get().setActivatorPhoneInfo(new ActivatorPhoneInfo.Builder()
                                .phoneHash(phoneAccount.accountCertification.hashedPhoneNumber)
                                .activatorToken(phoneAccount.accountCertification.activatorToken)
                                .build());

                            // At most two accounts are kept: [A, B, C] becomes [A, B], which
                            // matches the two card slots.
                            mPhoneAccounts = validAccounts.size() == 1
                                ? new PhoneAccount[]{validAccounts.get(0)}
                                : new PhoneAccount[]{validAccounts.get(0), validAccounts.get(1)};
                        }
                        // Clearing the reference before updateView marks the query as done, so
                        // onDestroyView has nothing left to cancel.
                        mGetPhoneAccountTask = null;
                        updateView();
                    }
                });
        } else {
            CommonUtils.showNoActiveNetworkToast();
            switchToDefaultLoginFragment(true);
        }
    }

    @Override
    protected View getLicenseTextView() {
        return licenseTextView;
    }

    public int getPhoneAccountNum() {
        // Returns 0 while the query is still running or when it found no account.
        return mPhoneAccounts == null
            ? 0
            : mPhoneAccounts.length;
    }

    @Override
    protected void statLoginByPhone(AccountInfo accountInfo, boolean success) {
        statLogin(success);
    }

    @Override
    protected void statRegisterByPhone(AccountInfo accountInfo, boolean success) {
        statLogin(success);
    }

    private void statLogin(boolean success) {
        String parentPageEventCode = null;
        // With zero accounts no event code is chosen, so the TextUtils check below skips the stat;
        // login and register both report through this same method.
        int phoneAccountNum = mPhoneAccounts == null ? 0 : mPhoneAccounts.length;
        if (phoneAccountNum == 1) {
            parentPageEventCode = "593.27.0.1.17400";
        } else if (phoneAccountNum > 1) {
            parentPageEventCode = "593.28.0.1.17405";
        }
        if (!TextUtils.isEmpty(parentPageEventCode)) {
            AccountStatInterface.getInstance().statEventWithTip("click", parentPageEventCode,
                "ref_tip", getReferrer(mOnSetupGuide), "result", success ? 1 : 0);
        }
    }

    @Override
    protected String getPageName() {
        // The page name is the same string as the log tag.
        return TAG;
    }
}
