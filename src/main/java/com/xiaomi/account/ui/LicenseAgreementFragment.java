/*
 * Runs a consent page where the user checks a privacy policy and a user agreement, either one at a
 * time or through a select-all row, and then accepts or refuses. Accepting records the license
 * consent through KrAgreementGate and finishes with RESULT_OK; refusing finishes with
 * RESULT_CANCELED. ItemListener keeps the select-all row and the two items in step, and enables
 * the agree button only while both items are checked. Tapping an item's row opens its document
 * through LicenseHelper.
 */
package com.xiaomi.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.widget.LicenseItemView;

import account.cloud.KrAgreementGate;
import account.risk.LicenseHelper;

import java.util.HashSet;
import java.util.Iterator;

public class LicenseAgreementFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds only the individual items, not the select-all row, and is filled in onCreateView.
     */
    private HashSet itemViews = new HashSet<>();

    private LicenseItemView selectAllView;

    private LicenseItemView privacyPolicyItem;

    private LicenseItemView userAgreementItem;

    private View agreeButton;
    private View refuseButton;

    private void refuseAgreement() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        closeFragment();
    }

    /**
     * Copies the select-all state to each item, skipping items that already match it.
     */
    private void updateItemsChecked() {
        boolean isChecked = selectAllView.isChecked();
        Iterator iterator = itemViews.iterator();
        while (iterator.hasNext()) {
            LicenseItemView view = (LicenseItemView) iterator.next();
            if (view.isChecked() != isChecked) {
                view.setChecked(isChecked);
            }
        }
    }

    /**
     * Returns true when the set is empty, which is the case before onCreateView adds the items.
     */
    private boolean allItemsChecked() {
        Iterator iterator = itemViews.iterator();
        while (iterator.hasNext()) {
            LicenseItemView view = (LicenseItemView) iterator.next();
            if (!view.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private void closeFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void acceptAgreement() {
        // The consent is saved before the result is set and the activity finishes.
        KrAgreementGate.setLicenseAgreed(getActivity());
        getActivity().setResult(Activity.RESULT_OK);
        closeFragment();
    }

    @Override
    public void onClick(View view) {
        if (view == agreeButton) {
            acceptAgreement();
        } else if (view == refuseButton) {
            refuseAgreement();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_license_agreement, container, false);

        selectAllView = (LicenseItemView) view.findViewById(IdRes.license_select_all);
        ItemListener licenseItemListener = new ItemListener();
        selectAllView.setListener(licenseItemListener);
        selectAllView.setArrowVisible(false);
        selectAllView.setTitle(getString(StringIds.license_select_all));

        privacyPolicyItem = (LicenseItemView) view.findViewById(IdRes.license_privacy_policy);
        privacyPolicyItem.setTitle(getString(StringIds.license_privacy_policy));
        privacyPolicyItem.setListener(licenseItemListener);

        userAgreementItem = (LicenseItemView) view.findViewById(IdRes.license_user_agreement);
        userAgreementItem.setTitle(getString(StringIds.license_user_agreement));
        userAgreementItem.setListener(licenseItemListener);

        // Only these two views count toward allItemsChecked and follow the select-all row.
        itemViews.add(privacyPolicyItem);
        itemViews.add(userAgreementItem);

        agreeButton = view.findViewById(IdRes.agree_button);
        agreeButton.setOnClickListener(this);

        refuseButton = view.findViewById(IdRes.refuse_button);
        refuseButton.setOnClickListener(this);

        return view;
    }

    private class ItemListener implements LicenseItemView.LicenseItemListener {

        @Override
        public void onItemClicked(LicenseItemView itemView) {
            if (itemView == privacyPolicyItem) {
                Intent intent = LicenseHelper.getPrivacyPolicyIntent(getActivity());
                startActivity(intent);
            } else if (itemView == userAgreementItem) {
                Intent intent = LicenseHelper.getUserAgreementIntent(getActivity());
                startActivity(intent);
            } else if (itemView == selectAllView) {
                // A tap on the select-all row toggles its own check, and the change comes back
                // through onItemCheckChanged.
                selectAllView.setChecked(!selectAllView.isChecked());
            }
        }

        @Override
        public void onItemCheckChanged(LicenseItemView view, boolean isChecked) {
            if (view == selectAllView) {
                updateItemsChecked();
            } else {
                // The agree button follows the two items; for example, privacy checked and
                // agreement unchecked gives false and disables the button.
                boolean allChecked = allItemsChecked();
                agreeButton.setEnabled(allChecked);

                // 同步全选状态时不触发全选的回调
                selectAllView.removeCheckListener();
                selectAllView.setChecked(allChecked);
                selectAllView.addCheckListener();
            }
        }
    }
}
