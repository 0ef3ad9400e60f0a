/*
 * Shows a fingerprint (FIDO2) login screen for the phone accounts held in LoginDataLoadManager's
 * state, lets the user pick one, and signs in once the license is accepted. onCreate chooses the
 * first account, or jumps to another login screen when none exist. onInflateView builds the views
 * once and shows the chosen name. Tapping the name opens a picker; tapping the fingerprint button
 * starts AccountFido2Helper authentication, whose callback either completes login or hands the
 * error on. onDestroy dismisses the picker and releases the helper.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.fido2.bean.AccountFido2ValidRegisterUser;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.utils.SystemHelper;

import java.util.List;

import miuix.appcompat.app.AlertDialog;

import account.cloud.EdgeToEdgeHelper;
import account.cloud.ViewAnimationUtils;

import account.error.ServerResponseException;

import account.fido2.AccountFido2Helper;

import callback.ResultCallback;

import metrics.stats.StatTracker;

import passport.login.LoginDataLoadManager;

import account.risk.LicenseHelper;

import common.Logger;

public class Fido2LoginFragment extends BaseLoginFragment2 implements View.OnClickListener {

    private static final String TAG = "Fido2LoginFragment";

    private View rootView;
    /**
     * Accounts as read in initParams; entries are cast to AccountFido2ValidRegisterUser wherever
     * they are used, and a size above one enables switching between them.
     */
    private List mFido2RegisteredDetails;
    /**
     * The account fingerprint login runs for. It is first in the list by default, replaced by the
     * picker's OK button, and null until initParams finds accounts.
     */
    private AccountFido2ValidRegisterUser mCurChoseUser;
    private TextView accountNameView;
    private CheckBox agreeCheckBox;
    private TextView privacyTextView;
    /**
     * Kept so a second tap on the name does not open another picker, and so onDestroy can dismiss
     * it.
     */
    private AlertDialog userPickerDialog;
    private AccountFido2Helper loginHelper;

    /**
     * Returns null when the shared login state holds no phone accounts, so callers must check
     * before showing the fragment. The empty Bundle keeps initParams from returning early.
     */
    public static Fido2LoginFragment newInstance() {
        List userList = LoginDataLoadManager.getInstance().getState().getPhoneAccounts();
        if (userList != null && !userList.isEmpty()) {
            Fido2LoginFragment fragment = new Fido2LoginFragment();
            fragment.setArguments(new Bundle());
            return fragment;
        } else {
            return null;
        }
    }

    private void initParams() {
        // Created before the argument check, so onDestroy has a helper to release even when
        // arguments are missing.
        loginHelper = new AccountFido2Helper(getContext());
        Bundle arguments = getArguments();
        // Without arguments the account list stays null; refreshSelectedUser then does nothing and
        // no account is chosen.
        if (arguments == null) {
            return;
        }
        // The list is read again here rather than carried over from newInstance. An empty list
        // sends the user straight to another login screen with isFromAutoJump true.
        mFido2RegisteredDetails = LoginDataLoadManager.getInstance().getState().getPhoneAccounts();
        Logger.logMessage(TAG, "initParams>>>mFido2RegisteredDetails:" + mFido2RegisteredDetails + "  mCurChoseUser:" + mCurChoseUser);
        if (mFido2RegisteredDetails == null || mFido2RegisteredDetails.size() == 0) {
            navigateToOtherLogin(true);
        } else {
            mCurChoseUser = (AccountFido2ValidRegisterUser) mFido2RegisteredDetails.get(0);
        }
    }

    private void initViews() {
        rootView.findViewById(IdRes.fingerprint_login_button).setOnClickListener(this);
        rootView.findViewById(IdRes.other_login_button).setOnClickListener(this);
        accountNameView = rootView.findViewById(IdRes.account_name);
        accountNameView.setOnClickListener(this);
        // Reports the name as clickable to accessibility services only when there is more than one
        // account, matching showUserPicker, which ignores taps otherwise.
        accountNameView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                if (mFido2RegisteredDetails != null) {
                    if (mFido2RegisteredDetails.size() <= 1) {
                        info.setClickable(false);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    } else {
                        info.setClickable(true);
                        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    }
                }
            }
        });
        agreeCheckBox = rootView.findViewById(IdRes.agree_checkbox);
        privacyTextView = rootView.findViewById(IdRes.license_text);
        privacyTextView.setText(LicenseHelper.buildLicenseText(getActivity(), null));
        new LicenseHelper().setLicenseLinks(getActivity(), privacyTextView);
        rootView.findViewById(IdRes.agree_container).setOnClickListener(this);
        // Runs after onCreate has chosen mCurChoseUser, so the name and, for several accounts, the
        // switch arrow are shown at once.
        refreshSelectedUser();


    }

    private void navigateToOtherLogin(boolean isFromAutoJump) {
        // The click event is recorded both for user taps and for the automatic jump from
        // initParams.
        StatTracker.getInstance().trackEvent("click", "593.106.0.1.32068");
        // If OneStepLoginFragment.newInstance returns null, the default login fragment is shown
        // instead; otherwise the one-step fragment gets this fragment's arguments.
        Fragment fragment = OneStepLoginFragment.newInstance(getArguments());
        if (fragment != null) {
            fragment.setArguments(getArguments());
            SystemHelper.addFragment(getActivity(), fragment, isFromAutoJump);
        } else {
            switchToDefaultLoginFragment(isFromAutoJump);
        }
    }

    /**
     * Applies the edge-to-edge window-insets listener to the root view in margin mode.
     */
    private void setupAccessibility() {
        if (rootView != null) {
            EdgeToEdgeHelper.applyFragmentInsetsListener(this, rootView, rootView,
                    EdgeToEdgeHelper.InsetsStrategies.marginMode);
        }
    }

    /**
     * Opens a single-choice dialog of account names. It returns early with one account or fewer,
     * or while the dialog is already showing. OK switches the account and starts fingerprint login
     * at once; Cancel keeps the current choice.
     */
    private void showUserPicker() {
        if (mFido2RegisteredDetails.size() <= 1) {
            return;
        }

        if (userPickerDialog != null && userPickerDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setHapticFeedbackEnabled(true);

        builder.setEnableEnterAnim(true);
        builder.setTitle(StringIds.choose_account_title);

        String[] stringList = new String[mFido2RegisteredDetails.size()];

        for (int i = 0; i < mFido2RegisteredDetails.size(); ++i) {
            stringList[i] = ((AccountFido2ValidRegisterUser)mFido2RegisteredDetails.get(i)).userName;
        }

        // A one-element array lets the anonymous listeners change the pending choice. indexOf
        // gives -1 when the current user is not in the list, so no row is preselected. Example:
        // with three accounts and the second chosen, the dialog opens with index 1 checked.
        final int[] selectedIndex = new int[]{mFido2RegisteredDetails.indexOf(mCurChoseUser)};
        builder.setSingleChoiceItems(stringList,
                selectedIndex[0],
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the pending index changes here; mCurChoseUser is replaced only when
                        // OK is pressed.
                        selectedIndex[0] = which;
                    }
                });
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCurChoseUser = (AccountFido2ValidRegisterUser) mFido2RegisteredDetails
                                .get(selectedIndex[0]);
                        refreshSelectedUser();
                        startFingerprintLogin();
                    }
                });
        builder.setNegativeButton(StringIds.cancel, null);
        userPickerDialog = builder.create();
        userPickerDialog.show();
    }

    /**
     * Does nothing until both the list and a chosen user exist. The switch arrow is set when there
     * is more than one account and cleared to null otherwise.
     */
    private void refreshSelectedUser() {
        if (mFido2RegisteredDetails == null || mCurChoseUser == null) {
            return;
        }
        accountNameView.setText(mCurChoseUser.userName);
        Drawable rightDrawable = null;
        if (mFido2RegisteredDetails.size() > 1) {
            rightDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.account_switch_arrow,
                    this.getContext().getTheme());
        }
        accountNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
    }

    @Override
    protected String getPageName() {
        return "Fido2LoginFragment";
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the agree container toggles the checkbox, so the whole row changes the
        // agreement.
        int id = v.getId();

        if (id == IdRes.account_name) {
            showUserPicker();
        } else if (id == IdRes.fingerprint_login_button) {
            startFingerprintLogin();
        } else if (id == IdRes.other_login_button) {
            navigateToOtherLogin(false);
        } else if (id == IdRes.agree_container) {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the chosen user is ready when initViews calls
        // refreshSelectedUser.
        initParams();
        StatTracker.getInstance().trackEvent("view", "593.106.0.1.32066");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields are nulled after the picker is dismissed and the helper released, so no
        // stale reference remains.
        if (userPickerDialog != null) {
            userPickerDialog.dismiss();
            userPickerDialog = null;
        }

        if (loginHelper != null) {
            loginHelper.release();
            loginHelper = null;
        }

    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached, so if the fragment's view is recreated, the same views come
        // back and listeners and insets are set only once.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fido2_login_fragment, container, false);
            setupAccessibility();
            initViews();
        }

        return rootView;
    }

    private void startFingerprintLogin() {
        // Login is blocked until the agreement box is ticked; the license text is animated to
        // point the user to it.
        if (!agreeCheckBox.isChecked()) {
            ViewAnimationUtils.animateView(getActivity(), privacyTextView);
        } else {
            // The loading dialog is dismissed in onSuccess, and in onError only when checkActivity
            // returns an activity.
            showLoadingDialog();
            loginHelper.fidoAuthAndLogin(mCurChoseUser.userId,
                    SupportedAuthenticator.Authenticator.FINGERPRINT,
                    new ResultCallback() {
                        @Override
                        public void onError(Throwable error) {
                            // The failure is tracked with result 0 and recorded through
                            // EventStatHelper before the activity check, so it is counted even
                            // when the screen is gone.
                            StatTracker.getInstance().trackEvent("click", "593.106.0.1.32067", "result", 0);
                            EventStatHelper.recordEvent(923575004);
                            Activity activity = checkActivity();
                            if (activity == null) {
                                return;
                            }
                            dismissLoadingDialog();
                            // Server responses go to handleAccountAuthRisk with the "passportapi"
                            // service ID; any other error is passed to the helper's handleError.
                            if (error instanceof ServerResponseException) {
                                handleAccountAuthRisk((ServerResponseException)error, "passportapi", false);
                            } else {
                                loginHelper.handleError(activity, error);
                            }

                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The result is cast to AccountInfo. The loading dialog closes before
                            // onLoginSuccess, and success is tracked with result 1 afterwards.
                            onAccountInfo((AccountInfo) result);
                        }

                        public void onAccountInfo(AccountInfo accountInfo) {
                            dismissLoadingDialog();
                            onLoginSuccess(accountInfo, false);
                            StatTracker.getInstance().trackEvent("click", "593.106.0.1.32067", "result", 1);
                        }
                    });
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the action bar subtitle for this screen.
        setCompatActivityActionBarSubTitle("");
    }
}
