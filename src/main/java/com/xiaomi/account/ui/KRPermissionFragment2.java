/*
 * Shows four fixed permission notices, using LicenseItemView rows as static text with their arrow
 * and check box hidden. In the KR region only, an agree button is also shown. It records the
 * consent through KrAgreementGate, returns RESULT_OK to the host activity and then finishes it.
 * Outside KR the button is removed, so this page never reports a result itself.
 */
package com.xiaomi.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.widget.LicenseItemView;
import com.xiaomi.passport.ui.BaseFragment;

import account.cloud.BuildInfo;
import account.cloud.KrAgreementGate;

public class KRPermissionFragment2 extends BaseFragment implements View.OnClickListener {

    private LicenseItemView firstPermissionItem;
    private LicenseItemView secondPermissionItem;
    private LicenseItemView thirdPermissionItem;
    private LicenseItemView fourthPermissionItem;

    private View agreeButton;

    private void closeFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Saves the permission consent first, then sets RESULT_OK, so the caller can rely on the
     * consent being stored once the activity finishes.
     */
    private void acceptAgreement() {
        KrAgreementGate.setPermissionAgreed(getActivity());
        getActivity().setResult(Activity.RESULT_OK);
        closeFragment();
    }

    @Override
    protected String getPageName() {
        return "KRPermissionFragment";
    }

    @Override
    public void onClick(View view) {
        // Only the agree button is registered with this listener, and any other view is ignored.
        if (view == agreeButton) {
            acceptAgreement();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_kr_permission, container, false);

        firstPermissionItem = (LicenseItemView) view.findViewById(IdRes.kr_permission_first_item);
        // With the arrow and check box hidden, each row shows only its title and text.
        firstPermissionItem.setArrowVisible(false);
        firstPermissionItem.setCheckBoxVisible(false);
        firstPermissionItem.setTitle(getString(StringIds.kr_permission_first_title));
        firstPermissionItem.setContent(getString(StringIds.kr_permission_first_content));

        secondPermissionItem = (LicenseItemView) view.findViewById(IdRes.kr_permission_second_item);
        secondPermissionItem.setArrowVisible(false);
        secondPermissionItem.setCheckBoxVisible(false);
        secondPermissionItem.setTitle(getString(StringIds.kr_permission_second_title));
        secondPermissionItem.setContent(getString(StringIds.kr_permission_second_content));

        thirdPermissionItem = (LicenseItemView) view.findViewById(IdRes.kr_permission_third_item);
        thirdPermissionItem.setArrowVisible(false);
        thirdPermissionItem.setCheckBoxVisible(false);
        thirdPermissionItem.setTitle(getString(StringIds.kr_permission_third_title));
        thirdPermissionItem.setContent(getString(StringIds.kr_permission_third_content));

        fourthPermissionItem = (LicenseItemView) view.findViewById(IdRes.kr_permission_fourth_item);
        fourthPermissionItem.setArrowVisible(false);
        fourthPermissionItem.setCheckBoxVisible(false);
        fourthPermissionItem.setTitle(getString(StringIds.kr_permission_fourth_title));
        fourthPermissionItem.setContent(getString(StringIds.kr_permission_fourth_content));

        agreeButton = view.findViewById(IdRes.agree_button);
        agreeButton.setOnClickListener(this);

        // 仅在韩国地区显示同意按钮
        if (!BuildInfo.checkRegion("KR")) {
            agreeButton.setVisibility(View.GONE);
        }

        return view;
    }
}
