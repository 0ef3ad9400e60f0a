/*
 * Shows a one-step login screen of up to four account cards and starts the login or registration
 * that fits the card the user taps. When PhoneUtils reports an active SIM card, or on an
 * international build, the cards are the account items from LoginDataLoadManager. Otherwise the
 * cards are the SIM line numbers read from two slots, followed by the accounts cached in
 * PhoneAccountCache. Tapping a SIM card first checks the license checkbox, then gets the phone
 * account from the cache or from an AccountInfoTask with a 3000 ms timeout, and starts a
 * PhoneAccountLogin. The listener callbacks then pick one of three paths: a ticket login, a token
 * registration, or a fallback that queries the number through mLoginUIController, with
 * PhoneLoginCallback handling the reply. The account lists are loaded in onCreate, and
 * onInflateView and every card count depend on them.
 */
package com.xiaomi.passport.v2.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.xiaomi.account.Animations;
import com.xiaomi.account.Drawables;
import com.xiaomi.account.Ids;
import com.xiaomi.account.Layouts;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.account.ui.BaseActivity;
import com.xiaomi.account.ui.FragmentRemovalCallback;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.InputPhoneLoginPasswordFragment;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.PhoneUtils;
import com.xiaomi.passport.utils.CountryCodeUtils;
import com.xiaomi.passport.widget.SMSCodeView;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.data.SimPhoneInfo;
import com.xiaomi.phonenum.phone.PhoneInfo;
import com.xiaomi.phonenum.phone.PhoneUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.cloud.BuildInfo;
import account.cloud.ToastUtils;
import account.cloud.UserInfoFormatter;
import account.cloud.ViewAnimationUtils;

import app.phone.AccountCertificationInvalidator;

import metrics.stats.StatTracker;

import passport.login.LoginDataLoadManager;
import passport.login.PhoneAccountCache;
import passport.login.PhoneNumbers;

import account.risk.LicenseHelper;
import account.risk.SimCarrierUtils;

import task.AccountInfoTask;

import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import core.OobeUtils;

import common.Logger;

import onestep.AppAccountLogin;
import onestep.DisplayInfo;
import com.xiaomi.account.data.CountryPhoneNumber;
import onestep.PhoneAccountLogin;

import accountitem.AccountItem;

import passportres.CommonResource;
import passportres.SimDrawables;

import setup.ProvisionMode;
import miuix.provision.ProvisionIds;

/**
 * Acts as the listener for the card logins. PhoneAccountLogin reports registered, unregistered or
 * invalid-token outcomes here. AppAccountLogin reports app-account selections. SMSCodeView asks
 * this class to send SMS codes.
 */
public class OneStepLoginFragment extends BaseLoginFragment2
    implements AppAccountLogin.Listener, PhoneAccountLogin.Listener, SMSCodeView.SmsCodeInterface {
    
    /**
     * Shown when getCardCount() is exactly 1.
     */
    private View singleSimView;
    /**
     * Shown for every other card count, including zero. It holds up to four card slots.
     */
    private View dualSimView;
    /**
     * May be absent from the inflated layout, so every use checks it for null first.
     */
    private View extraView;
    /**
     * Reassigned by each setupAccountViews call to the checkbox of the layout bound last. Its id
     * is rewritten so that isUserAgreedLicense can tell the single layout's checkbox from the
     * multi layout's.
     */
    private CheckBox agreementCheckBox;
    private TextView licenseTextView;
    /**
     * Exchanges an app account's service token for a pass token. A running task is cancelled
     * before a new one replaces it, and again in onDestroy.
     */
    private AccountInfoTask loginTask;
    /**
     * Looks up the phone account of the SIM card the user tapped. It is cancelled before each new
     * lookup and in onDestroy.
     */
    private AccountInfoTask phoneAccountTask;
    
    /**
     * Holds SimPhoneInfo elements, one for each slot whose line number parsed. It stays null on
     * international builds.
     */
    private List simCards;
    /**
     * attachListeners casts these elements to AppAccountLogin, and bindSimCards casts them to
     * AccountItem, so each element must be both types.
     */
    private List localAccounts;
    /**
     * Holds the AccountItem list. It is only assigned when there is an active SIM card or on an
     * international build, and is null otherwise.
     */
    private List accountCards;
    
    /**
     * Set when a SIM card or the setup-guide next button is tapped. sendSmsCode and loginWithPhone
     * do nothing while it is null.
     */
    private PlainPhoneNumber selectedPhoneNumber;
    /**
     * The region that setRegion was given, or CN when that region was empty. It is kept even when
     * the calling code falls back to 86.
     */
    private String regionCode;
    /**
     * The region's calling code from PhoneNumberUtil, or 86 when the lookup returns 0. Phone
     * numbers are formatted with this code.
     */
    private int countryCallingCode;
    /**
     * Comes from the fragment argument extra_phone_operation_type, with "loginOrRegister" as the
     * default. It is passed to the server phone query.
     */
    private String phoneOperationType;
    /**
     * The PhoneAccountLogin started last. activatorTokenInvalid reads its account, and
     * getAccountCount counts it as one extra account.
     */
    private PhoneAccountLogin activatorLogin;
    /**
     * The default stat label returned by getLoginTypeStatName. onRegisteredAccount,
     * onUnregisteredAccount and onAppAccountSelected each overwrite it with their own label.
     */
    private String loginTypeStatName = "\u4e00\u952e\u767b\u5f55";
    /**
     * The success runnable given to onSendSmsCode. It is handed on to sendPhoneSmsCode once the
     * SMS permission step is done.
     */
    private Runnable smsSentCallback;
    
    // Looks up the phone account of a SIM subscription, waiting at most timeoutMs.
    private static class AccountQueryTask implements AccountInfoTask.AccountInfoSource {
        public final int subId;
        public final long timeoutMs;
        
        public AccountQueryTask(int subId, long timeoutMs) {
            this.subId = subId;
            this.timeoutMs = timeoutMs;
        }
        
        @Override
        public PhoneAccount run() throws InterruptedException {
            // The calling thread blocks until the cache answers or the timeout passes. The
            // callback treats a null result as a failed lookup.
            return PhoneAccountCache.getInstance().getAccountWithTimeout(this.subId, this.timeoutMs);
        }
    }
    
    /**
     * Returns null when hasNoAccounts() is true, so callers must handle null. Otherwise the given
     * bundle's entries are copied into a new arguments bundle.
     */
    public static OneStepLoginFragment newInstance(Bundle bundle) {
        boolean noAccounts = hasNoAccounts();
        if (noAccounts) {
            return null;
        }
        
        OneStepLoginFragment fragment = new OneStepLoginFragment();
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Uses the same branch rule as getCardCount, but is static and recomputes the lists itself. In
     * the SIM branch this reads both line numbers again and records their stat events. Example: a
     * domestic build with no active SIM, no parseable line number and no cached accounts returns
     * true.
     */
    private static boolean hasNoAccounts() {
        boolean noAccounts = false;
        boolean hasLicense = PhoneUtils.hasActiveSimCard(XiaomiAccountApp.getApp());
        // With an active SIM card or on an international build, only the account items count. An
        // empty or null list means no accounts.
        if (hasLicense || BuildInfo.isInternationalBuild) {
            List accountCards = LoginDataLoadManager.getInstance().getState().getAccountItems();
            if (accountCards != null && !accountCards.isEmpty()) {
                noAccounts = false;
            } else {
                noAccounts = true;
            }
        } else {
            Pair pair = OneStepLoginFragment.collectSimInfo(XiaomiAccountApp.getApp());
            List simCards = (List) pair.first;
            List accounts = (List) pair.second;
            boolean hasSims = simCards != null && !simCards.isEmpty();
            boolean hasLocalAccounts = accounts != null && !accounts.isEmpty();
            // In this branch, one parsed SIM number or one cached account is enough to show the
            // screen.
            noAccounts = !hasSims && !hasLocalAccounts;
        }
        return noAccounts;
    }
    
    @Override
    protected void statRegisterByPhone(AccountInfo info, boolean success) {
        this.reportRegisterByPhone(success);
    }
    
    private void reportRegisterByPhone(boolean success) {
        this.reportLoginByPhone(success, null);
    }
    
    @Override
    protected void statLoginByPhone(AccountInfo info, boolean success, String msg) {
        this.reportLoginByPhone(success, msg);
    }
    
    /**
     * Registration and login share this report. The stat code depends on getAccountCount(): 1
     * gives the single-card code, more than 1 gives the multi-card code, and 0 records nothing. A
     * null or empty message is sent as "None".
     */
    private void reportLoginByPhone(boolean success, String msg) {
        String statCode = null;
        int count = this.getAccountCount();
        if (count == 1) {
            statCode = "593.27.0.1.17400";
        } else if (count > 1) {
            statCode = "593.28.0.1.17405";
        }
        
        if (!TextUtils.isEmpty(statCode)) {
            StatTracker.getInstance().trackEvent(
                    "click",
                    statCode,
                    "ref_tip",
                    this.getReferrer(this.mOnSetupGuide),
                    "result",
                    success ? 1 : 0,
                    "extra_string",
                    TextUtils.isEmpty(msg) ? "None" : msg);
        }
    }
    
    @Override
    protected View getLicenseTextView() {
        return this.licenseTextView;
    }
    
    @Override
    protected String getPageName() {
        return "OneStepLoginFragment";
    }
    
    @Override
    public String getLoginTypeStatName() {
        return this.loginTypeStatName;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check below only asks the activity to remove this fragment. Loading continues
        // whether or not the activity does so.
        super.onCreate(savedInstanceState);
        boolean noAccounts = hasNoAccounts();
        if (noAccounts) {
            this.removeCurrentFragment();
        }
        
        // Must run before attachListeners and before onInflateView, because getCardCount reads the
        // lists filled here.
        this.loadAccountLists();
        // No activator login exists yet, hence null. localAccounts is registered as the
        // app-account logins and accountCards as the account items.
        this.attachListeners(this, null, this.localAccounts, this.accountCards);
        
        Bundle args = this.getArguments();
        this.phoneOperationType = args != null
                ? args.getString("extra_phone_operation_type", "loginOrRegister")
                : "loginOrRegister";
        // Sets regionCode and countryCallingCode, which every later phone formatting uses.
        this.setRegion(BuildInfo.getRegion());
    }
    
    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base root is used only in the setup guide, where the login layout is placed inside
        // its provision container.
        View rootView = super.onInflateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(
                this.mOnSetupGuide ? Layouts.oneStepLoginProvision : Layouts.oneStepLogin,
                container,
                false);
        
        // Both layouts get the create-account and find-password setup, because either may be shown
        // after refreshView.
        this.configCreateAccountOrFindPwdView(this.singleSimView = view.findViewById(Ids.singleAccountView));
        this.configCreateAccountOrFindPwdView(this.dualSimView = view.findViewById(Ids.multiAccountView));
        this.extraView = view.findViewById(Ids.extraView);
        
        int cardCount = this.getCardCount();
        // With no cards, this fragment asks to be removed and switches to the default login. It
        // passes true only when the activity's back stack is empty. refreshView still runs on the
        // views after this.
        if (cardCount == 0) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
                this.removeCurrentFragment();
                if (backStackCount == 0) {
                    this.switchToDefaultLoginFragment(true);
                } else {
                    this.switchToDefaultLoginFragment(false);
                }
            }
        }
        
        // Must run after both layouts are found, because it hides them and then shows the one that
        // matches the card count.
        this.refreshView();
        this.setCompatActivityActionBarTitle(this.getString(StringIds.oneStepLoginTitle));
        this.setCompatActivityActionBarSubTitle("");
        
        if (this.mOnSetupGuide) {
            // In the setup guide, the login layout is added into the base view's provision
            // container, and the base root is returned instead.
            ViewGroup provisionContainer = (ViewGroup) rootView.findViewById(miuix.provision.ProvisionIds.provision_container);
            provisionContainer.addView(view);
            return rootView;
        }
        return view;
    }
    
    /**
     * Hides all the layouts first, then applies the setup-guide or normal screen chrome, and
     * finally lets updateCardVisibility show the single or multi layout.
     */
    private void refreshView() {
        this.singleSimView.setVisibility(View.GONE);
        this.dualSimView.setVisibility(View.GONE);
        if (this.extraView != null) {
            this.extraView.setVisibility(View.GONE);
        }
        
        Logger.info("OneStepLoginFragment", "updateViewAndCreate>>>onSetupGuide=" + this.mOnSetupGuide);
        
        if (this.mOnSetupGuide) {
            this.setAnimationView(Animations.oneStepLogin);
            this.setTitle(StringIds.oneStepLoginTitle);
            
            int cardCount = this.getCardCount();
            // A lone card in the setup guide gets the extra card content and the setup style.
            if (cardCount == 1) {
                OneStepLoginAccountCard card = this.singleSimView.findViewById(Ids.accountCard1);
                card.setExtraView(Layouts.accountCardExtra);
                
                if (this.mOnSetupGuide) {
                    card.applySetupStyle();
                }
            }
            
            // In provision mode, only the back control is enabled. The skip and next controls are
            // turned off.
            if (ProvisionMode.enabled) {
                this.initProvisionBackView(true);
                this.initProvisionSkipView(false);
                this.initProvisionNextView(false, null);
            } else {
                this.initProvisionBackView(true);
                cardCount = this.getCardCount();
                // The next button is offered only when there is exactly one card and it comes from
                // exactly one SIM. The card count alone is not enough, because it may come from
                // account items or a local account.
                if (cardCount == 1) {
                    List simList = this.simCards;
                    if (simList != null && simList.size() == 1) {
                        PlainPhoneNumber phoneNumber = ((SimPhoneInfo) this.simCards.get(0)).plainPhoneNumber;
                        this.initProvisionNextView(
                                true,
                                this.getString(StringIds.nextStep),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Every login start first requires the license checkbox.
                                        // If it is unchecked, the license text is animated and
                                        // nothing else happens.
                                        if (!OneStepLoginFragment.this.isUserAgreedLicense()) {
                                            ViewAnimationUtils.animateView(OneStepLoginFragment.this.getActivity(), OneStepLoginFragment.this.getLicenseTextView());
                                            return;
                                        }
                                        PlainPhoneNumber plainPhoneNumber = phoneNumber;
                                        OneStepLoginFragment.this.selectedPhoneNumber = plainPhoneNumber;
                                        long startTime = SystemClock.elapsedRealtime();
                                        // A cached account starts the login at once, without a
                                        // loading dialog or a background task.
                                        PhoneAccount cachedAccount = PhoneAccountCache.getInstance().getAccountBySubId(plainPhoneNumber.subId);
                                        if (cachedAccount != null) {
                                            OneStepLoginFragment.this.startActivatorLogin(cachedAccount, startTime);
                                            return;
                                        }
                                        
                                        OneStepLoginFragment.this.showLoadingDialog(
                                                OneStepLoginFragment.this.getResources().getString(CommonResource.loading));
                                        // Cancels a lookup still running from an earlier tap, so
                                        // that only the latest lookup is meant to drive the login.
                                        if (OneStepLoginFragment.this.phoneAccountTask != null) {
                                            OneStepLoginFragment.this.phoneAccountTask.cancel();
                                        }
                                        
                                        // Looks up the account of the tapped subscription, waiting
                                        // at most 3000 ms.
                                        OneStepLoginFragment.this.phoneAccountTask = new AccountInfoTask(
                                                new AccountQueryTask(plainPhoneNumber.subId, 3000L),
                                                new AccountInfoTask.AccountInfoCallback() {
                                                    public void onAccountLoaded(PhoneAccount account) {
                                                        OneStepLoginFragment.this.dismissLoadingDialog();
                                                        if (account != null) {
                                                            OneStepLoginFragment.this.startActivatorLogin(account, startTime);
                                                        } else {
                                                            // No account found falls back to the server phone
                                                            // query, through onPhoneAccountQueryFailed.
                                                            OneStepLoginFragment.this.onPhoneAccountQueryFailed(startTime);
                                                        }
                                                    }
                                                    
                                                    @Override
                                                    public void run(Object result) {
                                                        this.onAccountLoaded(
                                                                (PhoneAccount) result);
                                                    }
                                                },
                                                new AccountInfoTask.AccountInfoErrorCallback() {
                                                    @Override
                                                    public void run(Throwable throwable) {
                                                        OneStepLoginFragment.this.dismissLoadingDialog();
                                                        OneStepLoginFragment.this.onPhoneAccountQueryFailed(startTime);
                                                    }
                                                });
                                        OneStepLoginFragment.this.phoneAccountTask.start();
                                    }
                                });
                    } else {
                        this.initProvisionNextView(false, null);
                    }
                } else {
                    this.initProvisionNextView(false, null);
                }
                
                // The provision skip button leaves for the default login. It records the
                // multi-card stat code when there is more than one card, and the single-card code
                // otherwise.
                this.initProvisionSkipView(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OneStepLoginFragment.this.blockingSwitchToDefaultLoginFragment();
                        
                        String statCode = null;
                        if (OneStepLoginFragment.this.getCardCount() > 1) {
                            statCode = "593.28.0.1.17416";
                        } else {
                            statCode = "593.27.0.1.17402";
                        }
                        
                        StatTracker.getInstance().trackEvent(
                                "click",
                                statCode,
                                "ref_tip",
                                OneStepLoginFragment.this.getReferrer(OneStepLoginFragment.this.mOnSetupGuide));
                    }
                }, this.getString(StringIds.skip));
            }
        } else {
            // Outside the setup guide, the title goes on the platform ActionBar, if the activity
            // has one, and the extra view is shown.
            ActionBar actionBar = this.getActivity() == null
                    ? null
                    : this.getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(StringIds.oneStepLoginTitle);
            }
            if (this.extraView != null) {
                this.extraView.setVisibility(View.VISIBLE);
            }
        }
        
        this.updateCardVisibility();
    }
    
    /**
     * Records a failed account lookup together with the time since the tap, records the fallback
     * click, and then starts the server phone query for selectedPhoneNumber.
     */
    private void onPhoneAccountQueryFailed(long startTime) {
        long costTime = SystemClock.elapsedRealtime() - startTime;
        StatTracker.getInstance().trackEvent(
                "request",
                "593.0.0.0.34140",
                "result",
                0,
                "timecost",
                costTime);
        
        StatTracker.getInstance().trackEvent(
                "click",
                "593.29.0.1.17419",
                "ref_tip",
                this.getReferrer());
        
        this.loginWithPhone();
    }
    
    /**
     * Exactly one card uses the single layout. Any other count uses the multi layout, which then
     * has its cards and license views bound. Example: two SIM numbers plus one cached account make
     * three cards, which uses the multi layout and its view stat code.
     */
    private void updateCardVisibility() {
        String statCode = null;
        if (this.getCardCount() == 1) {
            this.singleSimView.setVisibility(View.VISIBLE);
            this.dualSimView.setVisibility(View.GONE);
            this.setupAccountViews(this.singleSimView);
            statCode = "593.27.0.1.17398";
        } else {
            this.dualSimView.setVisibility(View.VISIBLE);
            this.singleSimView.setVisibility(View.GONE);
            this.setupAccountViews(this.dualSimView);
            statCode = "593.28.0.1.17404";
        }
        
        StatTracker.getInstance().trackEvent(
                "view",
                statCode,
                "ref_tip",
                this.getReferrer(this.mOnSetupGuide));
    }
    
    /**
     * Binds the four card slots, using the same source rule as getCardCount. It then wires the
     * other-login button and the license checkbox of the given layout.
     */
    private void setupAccountViews(View accountViewLayout) {
        int[] cardIds = {Ids.accountCard1, Ids.accountCard2, Ids.accountCard3, Ids.accountCard4};
        boolean hasPhonePermission = PhoneUtils.hasActiveSimCard(XiaomiAccountApp.getApp());
        if (!hasPhonePermission && !BuildInfo.isInternationalBuild) {
            this.bindSimCards(accountViewLayout, cardIds);
        } else {
            this.bindAccountsOnly(accountViewLayout, cardIds);
        }
        
        Button skipButton = accountViewLayout.findViewById(Ids.otherLoginButton);
        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OneStepLoginFragment.this.blockingSwitchToDefaultLoginFragment();
                    
                    String statCode = null;
                    if (OneStepLoginFragment.this.getCardCount() > 1) {
                        statCode = "593.28.0.1.17416";
                    } else {
                        statCode = "593.27.0.1.17402";
                    }
                    
                    StatTracker.getInstance().trackEvent(
                            "click",
                            statCode,
                            "ref_tip",
                            OneStepLoginFragment.this.getReferrer(OneStepLoginFragment.this.mOnSetupGuide));
                }
            });
            
            // In the setup guide outside provision mode, refreshView already shows a provision
            // skip button, so the inline button is hidden.
            if (this.mOnSetupGuide && !ProvisionMode.enabled) {
                skipButton.setVisibility(View.GONE);
            }
        }
        
        this.agreementCheckBox = accountViewLayout.findViewById(Ids.licenseCheckBox);
        // Both layouts find their checkbox under the same id. The checkbox then gets a
        // layout-specific id so that isUserAgreedLicense finds the right one after both layouts
        // have been bound.
        if (accountViewLayout == this.singleSimView) {
            this.agreementCheckBox.setId(Ids.singleLicenseCheckBox);
        } else if (accountViewLayout == this.dualSimView) {
            this.agreementCheckBox.setId(Ids.multiLicenseCheckBox);
        }
        
        this.licenseTextView = accountViewLayout.findViewById(Ids.licenseText);
        this.agreementCheckBox.setVisibility(View.VISIBLE);
        this.licenseTextView.setVisibility(View.VISIBLE);
        this.licenseTextView.setText(LicenseHelper.buildLicenseText(this.getActivity(), null));
        
        LicenseHelper helper = new LicenseHelper();
        helper.setLicenseLinks(this.getActivity(), this.licenseTextView);
        
        // Tapping anywhere in the checkbox area toggles the checkbox.
        accountViewLayout.findViewById(Ids.licenseCheckBoxArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneStepLoginFragment.this.agreementCheckBox.setChecked(!OneStepLoginFragment.this.agreementCheckBox.isChecked());
            }
        });
    }
    
    /**
     * Counts the cards by the same rule used for binding them. In the SIM branch, the count is SIM
     * numbers plus cached accounts, and may exceed the four slots. Example: two SIMs and three
     * accounts give 5, but only 2 SIM cards and 2 account cards are bound.
     */
    private int getCardCount() {
        int count = 0;
        boolean hasPhonePermission = PhoneUtils.hasActiveSimCard(XiaomiAccountApp.getApp());
        if (hasPhonePermission || BuildInfo.isInternationalBuild) {
            if (this.accountCards != null) {
                count = this.accountCards.size();
            }
        } else {
            int simCount = this.simCards != null ? this.simCards.size() : 0;
            int localAccountCount = this.localAccounts != null
                    ? this.localAccounts.size()
                    : 0;
            count = simCount + localAccountCount;
        }
        
        return count;
    }
    
    /**
     * On a domestic build with an active SIM card, both branches run. The SIM lists are loaded
     * too, but getCardCount and binding then use only accountCards.
     */
    private void loadAccountLists() {
        boolean hasPhonePermission = PhoneUtils.hasActiveSimCard(
                XiaomiAccountApp.getApp());
        if (hasPhonePermission || BuildInfo.isInternationalBuild) {
            this.accountCards = LoginDataLoadManager.getInstance().getState().getAccountItems();
        }
        
        if (!BuildInfo.isInternationalBuild) {
            Pair pair = OneStepLoginFragment.collectSimInfo(XiaomiAccountApp.getApp());
            this.simCards = (List) pair.first;
            this.localAccounts = (List) pair.second;
        }
    }
    
    /**
     * An empty region falls back to CN. PhoneNumberUtil returns 0 for a region it does not know,
     * and that falls back to 86. Example: "US" gives 1, while an unknown region keeps its name in
     * regionCode but gets code 86.
     */
    private void setRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            region = Locale.CHINA.getCountry();
        }
        
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        if (code == 0) {
            code = 86;
        }
        
        this.countryCallingCode = code;
        this.regionCode = region;
    }
    
    /**
     * A null accountCards binds no card. At most four cards are bound, in list order.
     */
    private void bindAccountsOnly(View accountViewLayout, int[] cardIds) {
        int maxCards = this.accountCards != null ? Math.min(this.accountCards.size(), 4) : 0;
        for (int i = 0; i < maxCards; i++) {
            OneStepLoginAccountCard accountCard = accountViewLayout.findViewById(cardIds[i]);
            accountCard.setVisibility(View.VISIBLE);
            
            AccountItem account = (AccountItem) this.accountCards.get(i);
            DisplayInfo displayInfo = new DisplayInfo(
                    account.getIcon(),
                    account.getTitle(),
                    account.getSummary(),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Each card runs its own item's performAction when tapped.
                            if (account != null) {
                                account.performAction();
                            }
                        }
                    });
            accountCard.setDisplayInfoAndAction(displayInfo);
        }
    }
    
    /**
     * Fills the slots with SIM numbers first, then fills the remaining slots with cached accounts,
     * stopping at the fourth slot. Example: one SIM and five accounts fill slot 0 with the SIM
     * card and slots 1 to 3 with the first three accounts.
     */
    private void bindSimCards(View accountViewLayout, int[] cardIds) {
        int simCount = this.simCards != null ? this.simCards.size() : 0;
        int accountCount = this.localAccounts != null ? this.localAccounts.size() : 0;
        
        for (int i = 0; i < simCount && i < cardIds.length; i++) {
            OneStepLoginAccountCard accountCard = accountViewLayout.findViewById(cardIds[i]);
            accountCard.setVisibility(View.VISIBLE);
            
            PlainPhoneNumber phoneNumber = ((SimPhoneInfo) this.simCards.get(i)).plainPhoneNumber;
            // SIM index 0 gets the first SIM icon and any other index gets the second, with the
            // provision variants in the setup guide. The title is the carrier name of the
            // subscription, and the summary is the formatted number.
            DisplayInfo displayInfo = new DisplayInfo(
                    ((SimPhoneInfo) this.simCards.get(i)).simIndex == 0
                            ? (mOnSetupGuide ? Drawables.sim1Provision : SimDrawables.sim1)
                            : (mOnSetupGuide ? Drawables.sim2Provision : SimDrawables.sim2),
                    SimCarrierUtils.getCarrierNameForSub(XiaomiAccountApp.getApp(), phoneNumber.subId),
                    UserInfoFormatter.format(phoneNumber.phoneNumber),
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!OneStepLoginFragment.this.isUserAgreedLicense()) {
                                ViewAnimationUtils.animateView(OneStepLoginFragment.this.getActivity(), OneStepLoginFragment.this.getLicenseTextView());
                                return;
                            }
                            
                            // The tap flow matches the setup-guide next button: license check,
                            // then cache lookup, then background lookup, with the same fallback on
                            // failure.
                            OneStepLoginFragment.this.selectedPhoneNumber = phoneNumber;
                            long startTime = SystemClock.elapsedRealtime();
                            PhoneAccount cachedAccount = PhoneAccountCache.getInstance().getAccountBySubId(phoneNumber.subId);
                            if (cachedAccount != null) {
                                OneStepLoginFragment.this.startActivatorLogin(cachedAccount, startTime);
                                return;
                            }
                            
                            OneStepLoginFragment.this.showLoadingDialog(
                                    OneStepLoginFragment.this.getResources().getString(CommonResource.loading));
                            if (OneStepLoginFragment.this.phoneAccountTask != null) {
                                OneStepLoginFragment.this.phoneAccountTask.cancel();
                            }
                            
                            OneStepLoginFragment.this.phoneAccountTask = new AccountInfoTask(
                                    new AccountQueryTask(phoneNumber.subId, 3000L),
                                    new AccountInfoTask.AccountInfoCallback() {
                                        public void onAccountLoaded(PhoneAccount account) {
                                            OneStepLoginFragment.this.dismissLoadingDialog();
                                            if (account != null) {
                                                OneStepLoginFragment.this.startActivatorLogin(account, startTime);
                                            } else {
                                                OneStepLoginFragment.this.onPhoneAccountQueryFailed(startTime);
                                            }
                                        }
                                        
                                        @Override
                                        public void run(Object result) {
                                            this.onAccountLoaded(
                                                    (PhoneAccount) result);
                                        }
                                    },
                                    new AccountInfoTask.AccountInfoErrorCallback() {
                                        @Override
                                        public void run(Throwable throwable) {
                                            OneStepLoginFragment.this.dismissLoadingDialog();
                                            OneStepLoginFragment.this.onPhoneAccountQueryFailed(startTime);
                                        }
                                    });
                            OneStepLoginFragment.this.phoneAccountTask.start();
                        }
                    });
            accountCard.setDisplayInfoAndAction(displayInfo);
        }
        
        // Account slots continue right after the SIM slots, so the account indexes start from zero
        // while the card indexes start at simCount.
        int accountIndex = 0;
        int cardIndex = simCount;
        while (accountIndex < accountCount && cardIndex < cardIds.length) {
            OneStepLoginAccountCard accountCard = accountViewLayout.findViewById(cardIds[cardIndex]);
            accountCard.setVisibility(View.VISIBLE);
            
            AccountItem account = (AccountItem) this.localAccounts.get(accountIndex);
            String displayName = account.getIcon();
            // An account with an empty icon string gets the default account drawable. Otherwise
            // the string itself is passed to DisplayInfo.
            if (TextUtils.isEmpty(displayName)) {
                DisplayInfo displayInfo = new DisplayInfo(
                        Drawables.defaultAccountIcon,
                        account.getTitle(),
                        account.getSummary(),
                        new Runnable() {
                            @Override
                            public void run() {
                                account.performAction();
                            }
                        });
                accountCard.setDisplayInfoAndAction(displayInfo);
                cardIndex++;
                accountIndex++;
                continue;
            }
            
            DisplayInfo displayInfo = new DisplayInfo(
                    displayName,
                    account.getTitle(),
                    account.getSummary(),
                    new Runnable() {
                        @Override
                        public void run() {
                            account.performAction();
                        }
                    });
            accountCard.setDisplayInfoAndAction(displayInfo);
            
            cardIndex++;
            accountIndex++;
        }
    }
    
    /**
     * If RECEIVE_SMS is not yet granted, this requests it with request code 1, and the send then
     * happens in onRequestPermissionsResult. Otherwise the code is sent at once.
     */
    private void requestSmsPermission() {
        if (this.getContext().checkSelfPermission("android.permission.RECEIVE_SMS")
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{"android.permission.RECEIVE_SMS"}, 1);
        } else {
            this.sendSmsCode();
        }
    }
    
    /**
     * Formats the selected number with countryCallingCode and hands smsSentCallback to
     * sendPhoneSmsCode. A missing selection or an empty formatted number sends nothing.
     */
    private void sendSmsCode() {
        PlainPhoneNumber phoneNumber = this.selectedPhoneNumber;
        if (phoneNumber == null) {
            return;
        }
        
        String formattedPhone = this.formatPhoneNumber(phoneNumber.phoneNumber);
        if (TextUtils.isEmpty(formattedPhone)) {
            return;
        }
        
        this.sendPhoneSmsCode(formattedPhone, null, null, this.smsSentCallback);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.sendSmsCode();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * Registers the fragment on the activator login, if there is one, and on every element of
     * simLogins, casting each to AppAccountLogin. For account items, only those that are a
     * PhoneAccountLogin or an AppAccountLogin get the listener.
     */
    private void attachListeners(OneStepLoginFragment listener, PhoneAccountLogin activatorLogin,
                                                            List simLogins, List accountLogins) {
        if (activatorLogin != null) {
            activatorLogin.setListener(listener);
        }
        
        if (simLogins != null && !simLogins.isEmpty()) {
            for (AppAccountLogin simLogin : (List<AppAccountLogin>) simLogins) {
                simLogin.setListener(listener);
            }
        }
        
        if (accountLogins == null) return;
        
        for (AccountItem accountLogin : (List<AccountItem>) accountLogins) {
            if (accountLogin instanceof PhoneAccountLogin) {
                ((PhoneAccountLogin) accountLogin).setListener(listener);
            } else if (accountLogin instanceof AppAccountLogin) {
                ((AppAccountLogin) accountLogin).setListener(listener);
            }
        }
    }
    
    /**
     * PhoneLoginCallback calls this with an OpenPhoneFragmentRunnable. The license is checked
     * first. A null runnable is stored and then rejected with IllegalArgumentException.
     */
    @Override
    public void onSendSmsCode(Runnable successRunnable) {
        if (!this.isUserAgreedLicense()) {
            ViewAnimationUtils.animateView(this.getActivity(), this.getLicenseTextView());
            return;
        }
        
        this.smsSentCallback = successRunnable;
        if (successRunnable == null) {
            throw new IllegalArgumentException("mOnSentSuccessRunnable is null");
        } else {
            this.requestSmsPermission();
        }
    }
    
    @Override
    public void onReceivedSmsCode(String code, String phone) {
    }
    
    /**
     * Cancels both background tasks and clears their fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.phoneAccountTask != null) {
            this.phoneAccountTask.cancel();
            this.phoneAccountTask = null;
        }
        if (this.loginTask != null) {
            this.loginTask.cancel();
            this.loginTask = null;
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * Feeds the stat code choice in reportLoginByPhone. With an active SIM card or on an
     * international build, it is the number of account items. Otherwise it is the cached accounts
     * plus one once an activator login has started. Example: two cached accounts plus a started
     * login give 3.
     */
    public int getAccountCount() {
        int count = 0;
        boolean hasPhonePermission = PhoneUtils.hasActiveSimCard(XiaomiAccountApp.getApp());
        if (BuildInfo.isInternationalBuild || hasPhonePermission) {
            count = this.accountCards.size();
        } else {
            int localAccountCount = this.localAccounts != null
                    ? this.localAccounts.size()
                    : 0;
            count = localAccountCount;
            if (this.activatorLogin != null) {
                count = localAccountCount + 1;
            }
        }
        
        return count;
    }
    
    /**
     * Turns countryCallingCode into a phone-code string with CountryCodeUtils and combines it with
     * the number through CountryCodeData. Callers treat an empty result as "do nothing".
     */
    private String formatPhoneNumber(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int regionCode = this.countryCallingCode;
        String formattedRegion = CountryCodeUtils.formatPhoneCode(regionCode);
        return CountryCodeData.formatPhoneNumber(phone, formattedRegion);
    }
    
    // Reads the line numbers of both SIM slots, then appends the locally cached accounts.
    private static Pair collectSimInfo(Context context) {
        Pair result = new Pair(new ArrayList(), new ArrayList());
        PhoneUtil phoneUtil = PhoneInfo.get(context);
        // Only two slots are read. A slot whose subscription id is -1 is skipped.
        int slotCount = 2;
        for (int i = 0; i < slotCount; i++) {
            int subId = phoneUtil.getSubIdForSlotId(i);
            if (subId == -1) {
                continue;
            }
            
            long startTime = SystemClock.elapsedRealtime();
            String lineNumber = PhoneNumbers.getLine1Number(context, subId);
            // Records each line-number read, with result 1 when a number came back and 0 when it
            // was empty, plus the time the read took.
            StatTracker.getInstance().trackEvent(
                    "request",
                    "593.0.0.0.34258",
                    "result",
                    TextUtils.isEmpty(lineNumber) ? 0 : 1,
                    "timecost",
                    SystemClock.elapsedRealtime() - startTime);
            
            try {
                // A number that fails to parse is logged and its slot is left out. The
                // SimPhoneInfo keeps the slot index i, so the icons still match the slots.
                CountryPhoneNumber parsedNumber = CountryPhoneNumber.parsePlain(lineNumber);
                ((List) result.first).add(
                        new SimPhoneInfo(i, new PlainPhoneNumber(subId, parsedNumber.phoneNumber)));
            } catch (CountryPhoneNumber.ParseException e) {
                Logger.warn("OneStepLoginFragment", e);
            }
        }
        
        ((List) result.second).addAll(PhoneAccountCache.getInstance().getListeners());
        return result;
    }
    
    /**
     * Does nothing unless the activity implements FragmentRemovalCallback.
     */
    private void removeCurrentFragment() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof FragmentRemovalCallback) {
            ((FragmentRemovalCallback) activity).removeCurrentFragmentWhenOnCreate();
        }
    }
    
    /**
     * Opens the SMS-ticket login page, using the second variant in the setup guide. The new page
     * gets this fragment's arguments plus the phone, a hide_phone flag and the page start time.
     */
    final void openPhoneFragment(String phone, boolean useSms) {
        Fragment fragment = null;
        if (this.mOnSetupGuide) {
            fragment = new PhoneTicketLoginFragment2();
        } else {
            fragment = new PhoneTicketLoginFragment();
        }
        
        Bundle args = this.getArguments();
        Bundle fragmentArgs = fragment.getArguments();
        if (fragmentArgs == null) {
            fragmentArgs = new Bundle();
        }
        
        if (args != null) {
            fragmentArgs.putAll(args);
        }
        
        fragmentArgs.putString("extra_phone", phone);
        fragmentArgs.putBoolean("hide_phone", true);
        this.fillOriginalPageStartTsMs(fragmentArgs);
        fragment.setArguments(fragmentArgs);
        SystemHelper.addFragment(this.getActivity(), fragment, useSms);
    }
    
    /**
     * Opens the password page for the phone, passing regionCode, countryCallingCode and a copy of
     * this fragment's arguments that includes the page start time.
     */
    final void openPasswordFragment(String phone) {
        Bundle originalParams = this.getArguments();
        Bundle fragmentParams = new Bundle(originalParams);
        this.fillOriginalPageStartTsMs(fragmentParams);
        
        InputPhoneLoginPasswordFragment passwordFragment = InputPhoneLoginPasswordFragment.newInstance(phone, this.regionCode, this.countryCallingCode, fragmentParams);
        SystemHelper.addFragment(this.getActivity(), passwordFragment, false);
    }
    
    /**
     * Records a successful account lookup with the time since the tap. It then replaces
     * activatorLogin and starts it. The outcome comes back through onRegisteredAccount,
     * onUnregisteredAccount or activatorTokenInvalid.
     */
    private void startActivatorLogin(PhoneAccount account, long startTime) {
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        StatTracker.getInstance().trackEvent(
                "request",
                "593.0.0.0.34140",
                "result",
                1,
                "timecost",
                elapsedTime);
        
        this.activatorLogin = new PhoneAccountLogin(account);
        this.activatorLogin.setListener(this);
        this.activatorLogin.start();
    }
    
    /**
     * Asks the server about the selected number. PhoneLoginCallback then picks the SMS-ticket page
     * or the password page. A missing selection or an empty formatted number does nothing.
     */
    private void loginWithPhone() {
        PlainPhoneNumber phoneNumber = this.selectedPhoneNumber;
        if (phoneNumber == null) {
            return;
        }
        
        String formattedPhone = this.formatPhoneNumber(phoneNumber.phoneNumber);
        if (TextUtils.isEmpty(formattedPhone)) {
            return;
        }
        
        this.mLoginUIController.queryPhoneInfo(
                formattedPhone,
                null,
                this.phoneOperationType,
                new PhoneLoginCallback(this, formattedPhone),
                true);
    }
    
    @Override
    public void activatorTokenInvalid() {
        // Invalidates the stored certificate of the current activator account for mServiceId, then
        // falls back to the server phone query.
        AccountCertificationInvalidator.invalidate(this.getActivity().getApplicationContext(), this.mServiceId, this.activatorLogin.account.accountCertification);
        this.loginWithPhone();
    }
    
    /**
     * Reads the checkbox of the layout that the current card count shows. These are the ids that
     * setupAccountViews assigned. If that checkbox is missing or not visible, agreement is
     * assumed. Example: with one card, only the single layout's checkbox is read.
     */
    @Override
    public boolean isUserAgreedLicense() {
        boolean agreed = true;
        int cardCount = this.getCardCount();
        CheckBox checkBox = cardCount == 1
                ? this.singleSimView.findViewById(Ids.singleLicenseCheckBox)
                : this.dualSimView.findViewById(Ids.multiLicenseCheckBox);
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            agreed = checkBox.isChecked();
        }
        
        return agreed;
    }
    
    @Override
    public void onRegisteredAccount(PhoneAccount account) {
        if (!this.isUserAgreedLicense()) {
            ViewAnimationUtils.animateView(this.getActivity(), this.getLicenseTextView());
            return;
        }
        
        this.loginTypeStatName = "\u4e00\u952e\u767b\u5f55-\u5df2\u6ce8\u518c\u624b\u673a\u53f7\u8d26\u53f7";
        // Reset before the ticket login, which is built from the certificate's activator token,
        // its hashed phone and the registered phone.
        this.mLoginSuccess = false;
        PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder()
                .activatorPhoneInfo(new ActivatorPhoneInfo.Builder().activatorToken(account.accountCertification.activatorToken).phoneHash(account.accountCertification.hashedPhoneNumber).phone(account.registerUserInfo.phone).build())
                .build();
        
        this.loginByPhone(params);
    }
    
    @Override
    public void onUnregisteredAccount(PhoneAccount account) {
        if (!this.isUserAgreedLicense()) {
            ViewAnimationUtils.animateView(this.getActivity(), this.getLicenseTextView());
            return;
        }
        
        this.loginTypeStatName = "\u4e00\u952e\u767b\u5f55-\u672a\u6ce8\u518c\u624b\u673a\u53f7\u8d26\u53f7";
        // Registration uses the activator token and hashed phone, with no phone in
        // ActivatorPhoneInfo, for mServiceId. The phone is passed to the register call separately.
        PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
                .activatorPhoneInfo(new ActivatorPhoneInfo.Builder().activatorToken(account.accountCertification.activatorToken).phoneHash(account.accountCertification.hashedPhoneNumber).build())
                .serviceId(this.mServiceId)
                .build();
        
        this.registerGivenNeedPwdConfigure(account.registerUserInfo.phone, params, true);
        // The certificate is invalidated for mServiceId once registration has been started.
        AccountCertificationInvalidator.invalidate(this.getActivity().getApplicationContext(), this.mServiceId, account.accountCertification);
    }
    
    @Override
    public void onAppAccountSelected(final AccountInfo account) {
        if (!this.isUserAgreedLicense()) {
            ViewAnimationUtils.animateView(this.getActivity(), this.getLicenseTextView());
            return;
        }
        
        // Refuses to start when OobeUtils reports that network use is not allowed, and shows a
        // toast instead.
        if (!OobeUtils.isNetworkAllowed(this.getActivity())) {
            ToastUtils.showToast(StringIds.networkNotAllowed);
            return;
        }
        
        this.loginTypeStatName = "\u4e00\u952e\u767b\u5f55-\u5176\u4ed6\u5e94\u7528\u8d26\u53f7";
        this.mLoginSuccess = false;
        ((BaseActivity) this.getActivity()).showLoadingDialog();
        
        if (this.loginTask != null) {
            this.loginTask.cancel();
        }
        
        this.loginTask = new AccountInfoTask(
                new AccountInfoTask.AccountInfoSource() {
                    @Override
                    public String run() throws AuthFailedException, InvalidResponseException, IOException {
                        String userId = account.userId;
                        String serviceToken = account.serviceToken;
                        // Runs in the task and exchanges the account's user id and service token
                        // for a pass token, which becomes the task result.
                        return AccountApi.getPassTokenFromApp(
                                userId,
                                serviceToken,
                                "get_passtoken_from_app").tokenInfo.passToken;
                    }
                },
                new AccountInfoTask.AccountInfoCallback() {
                    public void onTokenReceived(String token) {
                        ((BaseActivity) OneStepLoginFragment.this.getActivity()).dismissLoadingDialog();
                        // Builds the logged-in account from the selected account's user id and
                        // service token plus the new pass token, and marks the login as successful
                        // before reporting it.
                        AccountInfo accountInfo = new AccountInfo.Builder()
                                .userId(account.userId)
                                .serviceToken(account.serviceToken)
                                .passToken(token)
                                .build();
                        OneStepLoginFragment.this.mLoginSuccess = true;
                        OneStepLoginFragment.this.onLoginSuccess(accountInfo, false);
                    }
                    
                    @Override
                    public void run(Object result) {
                        this.onTokenReceived(
                                (String) result);
                    }
                },
                new AccountInfoTask.AccountInfoErrorCallback() {
                    @Override
                    public void run(Throwable error) {
                        ((BaseActivity) OneStepLoginFragment.this.getActivity()).dismissLoadingDialog();
                        // A server response with pass-through error info is handled by
                        // PassThroughErrorHandler. Every other failure shows the generic
                        // login-failed toast.
                        if (error instanceof InvalidResponseException) {
                            PassThroughErrorInfo errorInfo = ((InvalidResponseException) error).getPassThroughErrorInfo();
                            if (errorInfo != null) {
                                PassThroughErrorHandler.handle(OneStepLoginFragment.this.getActivity(), errorInfo);
                                return;
                            }
                        }
                        ToastUtils.showToast(StringIds.loginFailed);
                    }
                });
        this.loginTask.start();
    }
}
