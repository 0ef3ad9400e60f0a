/*
 * Shows a Korean-region consent screen with a select-all box and two required items, the user
 * agreement and the privacy policy, and reports the outcome to the hosting activity as its result.
 * onCreateView sends all three items to one LicenseItemListener, and sends the agree and exit
 * views to the fragment's own onClick. Checking select-all copies its state onto the required
 * items. Changing a required item works out whether both are checked, enables the agree button
 * only then, and copies that answer into select-all. Agreeing records consent and finishes with
 * RESULT_OK, while exiting finishes with RESULT_CANCELED.
 */
package com.xiaomi.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.utils.KRPermissionAndLicenseUtils;
import com.xiaomi.account.widget.LicenseItemView;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

import java.util.HashSet;

/**
 * 韩国区协议页面。
 */
public class KRLicenseFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds only the required items and never the select-all item, so toggleAll and allChecked act
     * on exactly the two boxes the user must accept.
     */
    private HashSet<LicenseItemView> mItems = new HashSet<>();

    private LicenseItemView mSelectAllItemView;
    private LicenseItemView mUserAgreementView;
    private LicenseItemView mPrivacyPolicyView;
    private View mAgreeButton;
    private View mExitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_kr_license, container, false);

        mSelectAllItemView = (LicenseItemView) view.findViewById(R.id.item_select_all);
        LicenseItemListener listener = new LicenseItemListener();
        mSelectAllItemView.setListener(listener);
        // Select-all has no page to open, so it shows no arrow, and its title click toggles the
        // box instead.
        mSelectAllItemView.setArrowVisible(false);
        mSelectAllItemView.setTitle(getString(R.string.select_all));

        mUserAgreementView = (LicenseItemView) view.findViewById(R.id.item_user_agreement);
        mUserAgreementView.setTitle(getString(R.string.passport_user_agreement_required));
        mUserAgreementView.setListener(listener);

        mPrivacyPolicyView = (LicenseItemView) view.findViewById(R.id.item_privacy_policy);
        mPrivacyPolicyView.setTitle(getString(R.string.passport_privacy_policy_required));
        mPrivacyPolicyView.setListener(listener);

        mItems.add(mUserAgreementView);
        mItems.add(mPrivacyPolicyView);

        mAgreeButton = view.findViewById(R.id.btn_agree);
        mAgreeButton.setOnClickListener(this);

        mExitView = view.findViewById(R.id.license_exit);
        mExitView.setOnClickListener(this);

        return view;
    }

    private void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAgreeButton) {
            onAgreeClicked();
        } else if (v == mExitView) {
            onExitClicked();
        }
    }

    private void onExitClicked() {
        // The result is set before finish so the calling activity receives the cancel.
        getActivity().setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onAgreeClicked() {
        // Consent is stored first, then RESULT_OK is set and the activity is closed.
        KRPermissionAndLicenseUtils.setLicenseAgreed(getActivity());
        getActivity().setResult(Activity.RESULT_OK);
        finish();
    }

    private void toggleAll() {
        boolean checked = mSelectAllItemView.isChecked();
        for (LicenseItemView itemView : mItems) {
            // Only items whose state differs get a setChecked call, and items that already match
            // are left untouched.
            if (itemView.isChecked() != checked) {
                itemView.setChecked(checked);
            }
        }
    }

    /**
     * Returns true only when every required item is checked; an empty set would also give true.
     */
    private boolean allChecked() {
        for (LicenseItemView itemView : mItems) {
            if (!itemView.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private class LicenseItemListener implements LicenseItemView.LicenseItemClickListener {

        @Override
        public void onTitleClick(LicenseItemView itemView) {
            if (itemView == mUserAgreementView) {
                Intent intent = UserLicenseUtils.getAccountUserAgreementIntent(getActivity());
                startActivity(intent);
            } else if (itemView == mPrivacyPolicyView) {
                Intent intent = UserLicenseUtils.getAccountPrivacyPolicyIntent(getActivity());
                startActivity(intent);
            } else if (itemView == mSelectAllItemView) {
                // Tapping the select-all title flips its own box rather than opening a document.
                mSelectAllItemView.setChecked(!mSelectAllItemView.isChecked());
            }
        }

        @Override
        public void onCheckedChanged(LicenseItemView itemView, boolean isChecked) {
            if (itemView == mSelectAllItemView) {
                toggleAll();
            } else {
                boolean allChecked = allChecked();
                mAgreeButton.setEnabled(allChecked);
                // Select-all's listener is switched off around this sync; otherwise the change
                // could reach the select-all branch and run toggleAll. For example, with the
                // agreement checked and the policy unchecked, select-all is set to false, and
                // toggleAll would then uncheck the agreement as well.
                mSelectAllItemView.disableCheckedChangedListener();
                mSelectAllItemView.setChecked(allChecked);
                mSelectAllItemView.enableCheckedChangedListener();
            }
        }

    }
}
