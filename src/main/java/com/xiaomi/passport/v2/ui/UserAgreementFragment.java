/*
 * Provisioning page that shows the user agreement. Its next button, labelled as agree, saves the
 * agreement and then tells the host activity if it implements UserAgreement.AgreementCallback. The
 * skip button is hidden when the "fromButton" argument is 2. Otherwise it opens the skip-login
 * dialog, with repeated clicks debounced.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.account.AnimationRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.ui.BaseFragment;

import miuix.provision.ProvisionIds;
import resources.CommonResource;
import account.cloud.UserAgreement;
import account.cloud.UserAgreementRequester;

public class UserAgreementFragment extends BaseFragment {
    /**
     * Elapsed-realtime of the last skip click that was accepted; it starts at 0, so the first
     * click always passes.
     */
    private long lastSkipClickTime;

    /**
     * A host that does not implement the callback gets no call, even though the agreement has
     * already been saved.
     */
    private void notifyUserAgreed() {
        Activity activity = checkActivity();
        if (activity instanceof UserAgreement.AgreementCallback) {
            ((UserAgreement.AgreementCallback) activity).onUserAgreed();
        }
    }

    private void initProvisionView() {
        setTitle(StringIds.account_provision_title);
        setSubTitle("");
        setAnimationView(AnimationRes.provision_animation);
        initProvisionBackView(true);

        // The skip button shows unless "fromButton" is 2; missing arguments or a missing key read
        // as 0 and keep it shown.
        boolean showSkipButton = true;
        Bundle args = getArguments();
        if (args != null) {
            int fromButton = args.getInt("fromButton", 0);
            if (fromButton == 2) {
                showSkipButton = false;
            }
        }
        initProvisionSkipView(showSkipButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated clicks within 500 ms
                if (SystemClock.elapsedRealtime() - lastSkipClickTime < 500) {
                    return;
                }
                // Only accepted clicks update the timestamp; clicks at 1000, 1300 and 1600 ms run,
                // are ignored and run, respectively.
                lastSkipClickTime = SystemClock.elapsedRealtime();
                blockingSkipLoginDialogForFindDevice();
            }
        }, null);
        initProvisionNextView(true, getString(CommonResource.agree_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is stored before the host is notified.
                UserAgreementRequester.saveUserAgreement(getContext(), true);
                notifyUserAgreed();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "UserAgreementFragment";
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onInflateView(inflater, container, savedInstanceState);
        // Inflated without attaching, then added to the provisioning content container by hand.
        View layout = inflater.inflate(LayoutRes.user_agreement, container, false);

        ViewGroup contentView = (ViewGroup) root.findViewById(ProvisionIds.provision_content);
        contentView.addView(layout);

        initProvisionView();
        return root;
    }
}
