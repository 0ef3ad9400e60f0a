/*
 * Shows a one-tap login page for the phone accounts found on the device. It takes the account list
 * from the fragment arguments, or, when none were passed, queries it in the background through
 * AccountInfoTask. It then lays out either a single-card view or a two-card view, each with an
 * agreement view. Clicking a card first requires agreement: an account that can log in starts a
 * login task whose callback finishes the activity or routes back to phone-number input, and any
 * other account opens a dialog that leads to the password-setting register page. The task and
 * dialog fields are cancelled or dismissed when the view is destroyed, and the shown phone and
 * account are saved so the dialog can reappear after recreation.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.internal.util.SysHelper;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.ui.view.PassportDialog;
import com.xiaomi.passport.ui.view.PhoneCard;
import com.xiaomi.passport.ui.view.QueryPhoneAccountViewHolder;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.BidiTextUtils;
import com.xiaomi.passport.utils.PhoneCountryCodes;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import common.Logger;

import java.util.List;

import res.R;

import login.callback.ContextPhoneLoginCallback;

import task.AccountInfoTask;

import account.error.ServerResponseException;

public class PhoneAccountLoginFragment extends BaseLoginFragment {
    private static final String TAG = "PhoneAccountLoginFragment";
    /**
     * Bundle keys under which the register dialog's display phone and account are saved, so the
     * dialog can be rebuilt after recreation.
     */
    private final String KEY_SHOW_PHONE = "show_phone";
    private final String KEY_PHONE_ACCOUNT = "phone_account";
    private PassportDialog registerDialog;
    private String mShowPhone;
    private View mRootView;
    private List<PhoneAccount> mPhoneAccountList;

    /**
     * The login task is replaced on each login click; releaseViews cancels and clears both fields.
     */
    private CheckSnsLoginTask mLoginPhoneAccountTask, mRegisterPhoneAccountTask;

    private AccountInfoTask mQueryPhoneAccountTask;

    private PhoneAccount mPhoneAccount;

    private QueryPhoneAccountViewHolder mQueryPhoneAccountViewHolder;
    private AgreementView mAgreementView;
    private PhoneCard mPhoneAccountCard1;
    private PhoneCard mPhoneAccountCard2;
    private Button mLoginOtherButton;
    /**
     * Read from the arguments in initVars and wrapped in AccountPhoneNumberSourceFlag when
     * querying accounts.
     */
    private int mAccountPhoneNumberSourceFlag;
    /**
     * Stat label returned by getLoginTypeStatName; onCardClicked overwrites it depending on
     * whether the chosen account can log in.
     */
    private String mStatLoginType = "\u4e00\u952e\u767b\u5f55";

    /**
     * Read in updateViews once the account list is known; subclasses override it to hide the SNS
     * entry.
     */
    protected boolean canShowSNS() {
        return true;
    }

    @Override
    protected String getLoginTypeStatName() {
        return mStatLoginType;
    }

    @Override
    protected StatParams getStatParams() {
        // The second stat field depends on the count: one account gives the register-with-phone
        // string, two or more give the other-account string, and zero or a null list gives null.
        int accountNum = getAccountNum();
        if (accountNum == 1) {
            return new StatParams("\u4e00\u952e\u767b\u5f55\u9875\u9762", getString(R.string.passport_register_with_phone_number));
        } else if (accountNum > 1) {
            return new StatParams("\u4e00\u952e\u767b\u5f55\u9875\u9762", getString(R.string.passport_login_other_phone_account));
        }
        return new StatParams("\u4e00\u952e\u767b\u5f55\u9875\u9762", null);
    }

    @Override
    public boolean isUserAgreementSelected() {
        // Before updateViews has bound an agreement view, the agreement counts as accepted.
        return mAgreementView == null ? true : mAgreementView.isUserAgreedProtocol();
    }

    @Override
    public void setUserAgreementState(boolean checked) {
        if (mAgreementView != null) {
            mAgreementView.setUserAgreementSelected(checked);
        }
    }

    @Override
    public String getAgreements() {
        return mAgreementView.getAppAgreement();
    }

    @Override
    public void onCallAgreementConfirm(final OnClickListener onAgreeClick) {
        // The agree click is forwarded to the caller's listener with the same clicked view.
        showAgreementDialog(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClick.onClick(v);
            }
        });
    }

    /**
     * Nulling the field after cancelling lets a later call see that no query is pending.
     */
    private void cancelQueryAccount() {
        if (mQueryPhoneAccountTask != null) {
            mQueryPhoneAccountTask.cancel();
            mQueryPhoneAccountTask = null;
        }
    }

    private int getAccountNum() {
        return mPhoneAccountList == null ? 0 : mPhoneAccountList.size();
    }

    private void initSettings() {
        // A query starts only when no accounts were passed or kept, and SNS stays hidden until
        // updateViews decides.
        if (mPhoneAccountList == null || mPhoneAccountList.isEmpty()) {
            queryPhoneAccount();
        }
        mLoginUIAction.showSNSLoginFragment(false);
    }

    private void initVars() {
        Bundle arguments = getFullArguments();
        mAccountPhoneNumberSourceFlag = arguments.getInt("account_phone_number_source_flag", 0);
        // An existing list, such as one filled by an earlier query on this instance, is preferred
        // over the arguments.
        mPhoneAccountList = mPhoneAccountList == null ? arguments.<PhoneAccount>getParcelableArrayList("phone_accounts") : mPhoneAccountList;
    }

    private void onCardClicked(View view, final PhoneAccount phoneAccount) {
        // One account counts as a direct login and two or more as a single click.
        if (getAccountNum() == 1) {
            statClick(R.string.passport_stat_direct_login);
        } else {
            statClick(R.string.passport_stat_single_click);
        }
        // Without agreement, the dialog's agree action ticks the checkbox and re-enters this
        // method with the same account, which then passes this check.
        if (!mAgreementView.isUserAgreedProtocol()) {
            showAgreementDialog(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAgreementView.setUserAgreementSelected(true);
                    onCardClicked(view, phoneAccount);
                }
            });
            return;
        }
        if (phoneAccount.canLogin()) {
            mStatLoginType = "\u4e00\u952e\u767b\u5f55-\u5df2\u6ce8\u518c\u624b\u673a\u53f7";
            mLoginLoadingDialog.show(R.string.passport_processing);
            // Any previous login task is cancelled before a new one starts, so repeated clicks do
            // not run two logins at once.
            if (mLoginPhoneAccountTask != null) {
                mLoginPhoneAccountTask.cancel(true);
            }

            mLoginPhoneAccountTask = LoginAndRegisterController.loginPhoneAccount(getContext(),
                    mSid, phoneAccount, new _LoginPhoneAccountCallback(getContext()));
        } else {
            mStatLoginType = "\u4e00\u952e\u767b\u5f55-\u672a\u6ce8\u518c\u624b\u673a\u53f7";
            // The phone is formatted and wrapped left-to-right for display. It is kept with the
            // account so onSaveInstanceState can restore the dialog.
            String phone = BidiTextUtils.wrapLtr(PhoneCountryCodes.formatPhone(phoneAccount.registerUserInfo.phone));
            mShowPhone = phone;
            mPhoneAccount = phoneAccount;
            showIsRegisterDialog(phone, phoneAccount);
        }
    }

    private void queryPhoneAccount() {
        // A pending query is cancelled first, so the field only ever holds the latest task.
        cancelQueryAccount();
        mQueryPhoneAccountTask = new AccountInfoTask(new QueryPhoneAccountBgRunnable(getContext().getApplicationContext(), mSid, mAccountPhoneNumberSourceFlag)
                , new AccountInfoTask.AccountInfoCallback<List<PhoneAccount>>() {
            @Override
            public void run(List<PhoneAccount> result) {
                // The result can arrive after the activity has gone, and touching the views would
                // then be invalid.
                if (!isActivityAlive()) {
                    return;
                }
                // A null result sends the user to phone-number input. The list is still assigned,
                // and updateViews then runs with it.
                if (result == null) {
                    mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
                }
                mPhoneAccountList = result;
                updateViews();
            }
        }, null);
        // The task starts only after it is stored in the field, so cancelQueryAccount can reach
        // it.
        mQueryPhoneAccountTask.start();
    }

    /**
     * Binds the views common to both layouts. A subclass that inflates another layout must call
     * this, and that layout must contain these ids.
     */
    protected void initViews(View view) {
        mRootView = view;
        mQueryPhoneAccountViewHolder = new QueryPhoneAccountViewHolder(view.findViewById(R.id.passport_skip_phone_register_view));
        mQueryPhoneAccountViewHolder.setOnActionClickListener(new QueryPhoneAccountViewHolder.OnActionClickListener() {
            @Override
            public void onSkipClicked(View v) {
                // Cancelling the query before leaving keeps its callback from redrawing this page.
                cancelQueryAccount();
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
            }
        });
        mLoginOtherButton = (Button) view.findViewById(R.id.passport_other_phone);
        mLoginOtherButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAccountNum() == 1) {
                    statClick(R.string.passport_stat_other_way_login);
                } else {
                    statClick(R.string.passport_stat_other_phonenum_login);
                }
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, false, false);
            }
        });
    }

    private void registerPhoneUserInfo(String activatorTicket, PhoneAccount phoneAccountInfo) {
        Logger.log(TAG, "start to set password");
        // Activator info comes from the account's certification and is combined with the tickets
        // into the register params for the password page.
        ActivatorPhoneInfo activatorPhoneInfo =
                new ActivatorPhoneInfo.Builder()
                        .phoneHash(phoneAccountInfo.accountCertification.hashedPhoneNumber)
                        .activatorToken(phoneAccountInfo.accountCertification.activatorToken)
                        .build();
        InputRegisterPasswordFragment fragment = InputRegisterPasswordFragment.newInstance(
                new PhoneTokenRegisterParams.Builder()
                        .phoneTicket(activatorTicket, phoneAccountInfo.registerUserInfo.ticket)
                        .activatorPhoneInfo(activatorPhoneInfo)
                        .serviceId(mSid)
                        .build(),
                getArguments(), true);
        // The password page replaces this one inside the container of this fragment's parent view.
        SysHelper.replaceToFragment(getActivity(), fragment, false, true, ((ViewGroup) getView().getParent()).getId());
    }

    /**
     * Runs from onDestroyView so that no task callback or dialog outlives the view.
     */
    private void releaseViews() {
        cancelQueryAccount();
        mQueryPhoneAccountViewHolder.release();
        if (mLoginPhoneAccountTask != null) {
            mLoginPhoneAccountTask.cancel(true);
            mLoginPhoneAccountTask = null;
        }
        if (mRegisterPhoneAccountTask != null) {
            mRegisterPhoneAccountTask.cancel(true);
            mRegisterPhoneAccountTask = null;
        }
        if (registerDialog != null) {
            registerDialog.dismiss();
            registerDialog = null;
        }
    }

    private void updateViews() {
        // A null list means the query has not returned or returned null, so only the query view is
        // shown.
        if (mPhoneAccountList == null) {
            mQueryPhoneAccountViewHolder.setVisible(true);
        } else {
            // SNS visibility is decided here, after initSettings hid it.
            mLoginUIAction.showSNSLoginFragment(canShowSNS());
            int accountsSize = mPhoneAccountList.size();
            if (accountsSize != 0) {
                mQueryPhoneAccountViewHolder.setVisible(false);

                View mQuickLoginSelectView = mRootView.findViewById(R.id.quick_select_phone_single_layout);
                View mQuickLOginMultiSelectView = mRootView.findViewById(R.id.quick_select_phone_layout);
                //显示 单个 或多个帐户 选择界面
                if (mPhoneAccountList.size() == 1) {
                    mQuickLoginSelectView.setVisibility(View.VISIBLE);
                    mQuickLOginMultiSelectView.setVisibility(View.GONE);
                    // mAgreementView is rebound to whichever layout is visible, and the agreement
                    // getters and setters act on that view.
                    mAgreementView = (AgreementView) mQuickLoginSelectView.findViewById(R.id.tv_user_agreement_view);
                    mPhoneAccountCard1 = (PhoneCard) mQuickLoginSelectView.findViewById(R.id.single_phone_card);
                    mPhoneAccountCard1.update(mPhoneAccountList.get(0));
                    mQuickLoginSelectView.findViewById(R.id.single_login).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The account is read from the list at click time rather than captured
                            // when the listener is set.
                            onCardClicked(v, mPhoneAccountList.get(0));
                        }
                    });
                } else {
                    mQuickLoginSelectView.setVisibility(View.GONE);
                    mQuickLOginMultiSelectView.setVisibility(View.VISIBLE);

                    mAgreementView = (AgreementView) mQuickLOginMultiSelectView.findViewById(R.id.multi_user_agreement_view);
                    mPhoneAccountCard1 = (PhoneCard) mQuickLOginMultiSelectView.findViewById(R.id.phone_card1);
                    mPhoneAccountCard2 = (PhoneCard) mQuickLOginMultiSelectView.findViewById(R.id.phone_card2);
                    mPhoneAccountCard1.update(mPhoneAccountList.get(0));
                    mPhoneAccountCard1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardClicked(v, mPhoneAccountList.get(0));
                        }
                    });
                    mPhoneAccountCard2.update(mPhoneAccountList.get(1));
                    mPhoneAccountCard2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardClicked(v, mPhoneAccountList.get(1));
                        }
                    });
                }
                mAgreementView.setLoginAgreementAndPrivacy(mLoginAgreementAndPrivacy);
                // The agreement view receives every account in the list, not only the ones shown
                // as cards.
                mAgreementView.updateUserAgreement(mPhoneAccountList.toArray(new PhoneAccount[0]));
                mAgreementView.setVisibility(mNeedShowUserAgreement ? View.VISIBLE : View.GONE);
            } else {
                // An empty list means there is nothing to pick, so the user goes to phone-number
                // input.
                mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
            }
        }
    }

    /**
     * Runs inside AccountInfoTask and holds only the application context, the service id and the
     * source flag, so it keeps no reference to the fragment.
     */
    private static class QueryPhoneAccountBgRunnable implements AccountInfoTask.AccountInfoSource<List<PhoneAccount>> {
        public final Context appContext;
        public final String sid;
        public final int queryFlag;

        private QueryPhoneAccountBgRunnable(Context appContext, String sid, int queryFlag) {
            this.appContext = appContext;
            this.sid = sid;
            this.queryFlag = queryFlag;
        }

        @Override
        public List<PhoneAccount> run() {
            return PhoneAccount.getAll(appContext, sid, new AccountPhoneNumberSourceFlag(queryFlag));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: arguments are read first, a query may start, and then the views draw with
        // the current list, which shows the query view while the list is null.
        initVars();
        initSettings();
        updateViews();

        //数据恢复
        if (savedInstanceState != null) {
            mShowPhone = savedInstanceState.getString(KEY_SHOW_PHONE);
            mPhoneAccount = savedInstanceState.getParcelable(KEY_PHONE_ACCOUNT);

            // Both values are saved only while the register dialog is showing, so their presence
            // means it should be reopened.
            if (mShowPhone != null && mPhoneAccount != null)
                showIsRegisterDialog(mShowPhone, mPhoneAccount);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_select_phone_main_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Tasks and the dialog are released before the base class tears down the view.
        releaseViews();
        super.onDestroyView();
    }

    /**
     * Each handler returns early once the activity has gone. Invalid token, ticket or sign cases
     * route to phone-number input.
     */
    private class _LoginPhoneAccountCallback extends ContextPhoneLoginCallback {
        protected _LoginPhoneAccountCallback(Context context) {
            super(context);
        }

        @Override
        public void onActivatorTokenInvalid() {
            // The base handler runs even when the activity has gone; only the navigation is
            // skipped.
            super.onActivatorTokenInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
        }

        @Override
        public void onLoginFailed(String errorDesc) {
            if (!isActivityAlive()) {
                return;
            }
            // The reason is recorded for later lookup before the loading dialog closes and the
            // toast shows.
            LoginFailedReasonHolder.set(errorDesc);
            mLoginLoadingDialog.dismiss();
            showToast(errorDesc);
        }

        @Override
        public void onLoginSuccess(AccountInfo accountInfo) {
            if (!isActivityAlive()) {
                return;
            }
            mLoginLoadingDialog.dismiss();
            // The pass token is stored before the activity finishes with the login result.
            LoginAndRegisterController.storePassToken(getContext(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo, mLoginAgreementAndPrivacy);
        }

        @Override
        public void onNeedNotification(String adressAction, ServerResponseException e) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set("NeedNotification");
            mLoginLoadingDialog.dismiss();
            // Opens a notification screen carrying the server's error description, using the
            // callback's context.
            Intent intent = AccountManagerHelper.getInstance(context).newNotificationIntent(
                    "passportapi", e.getDescription(), null, null);
            context.startActivity(intent);
        }

        @Override
        public void onServerError(SNSLoginController.ErrorCode errorCode, PassThroughErrorInfo passThroughErrorInfo) {
            if (!isActivityAlive()) {
                return;
            }
            mLoginLoadingDialog.dismiss();
            // The loading dialog is dismissed before the base class handles the server error.
            super.onServerError(errorCode, passThroughErrorInfo);

        }

        @Override
        public void onTicketOrTokenInvalid() {
            super.onTicketOrTokenInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
        }

        @Override
        public void onTzSignInvalid() {
            super.onTzSignInvalid();
            if (!isActivityAlive()) {
                return;
            }
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are saved only while the dialog is showing, which is what onActivityCreated
        // checks to reopen it.
        if (registerDialog != null && registerDialog.isShowing()) {
            outState.putString(KEY_SHOW_PHONE, mShowPhone);
            outState.putParcelable(KEY_PHONE_ACCOUNT, mPhoneAccount);
        }
    }

    /**
     * Each call builds a new dialog and stores it in registerDialog. The positive button opens the
     * password page, and cancel only closes the dialog.
     */
    protected void showIsRegisterDialog(final String phoneNumber, final PhoneAccount phoneAccount) {
        registerDialog = new PassportDialog(getContext());
        registerDialog.setTitle(getString(R.string.passport_create_password));
        registerDialog.setMessage(
                String.format(getString(R.string.passport_setting_password_message), phoneNumber));
        registerDialog.setPositiveButton(getString(R.string.passport_setting_password),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerPhoneUserInfo(phoneAccount.registerUserInfo.phone, phoneAccount);
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();

    }
}
