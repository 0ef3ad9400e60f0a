/*
 * Shows a loading screen while LoginDataLoadManager prepares login data, then hands control back
 * to the hosting activity. onCreate starts the load with this fragment as the FinishCallback, and
 * onDestroy detaches it again. onFinished resets LoginRegisterTypeHolder, reports the resulting
 * type and calls the activity if it implements LoginDataListener. In setup-guide mode the same
 * loading view is placed inside the provision container of the base layout.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;

import common.Logger;
import metrics.stats.StatTracker;
import miuix.provision.ProvisionIds;
import passport.login.LoginDataLoadManager;
import loginconfig.LoginRegisterTypeHolder;

public class LoginLoadingFragment extends com.xiaomi.passport.ui.BaseFragment implements LoginDataLoadManager.FinishCallback {
    /**
     * Inflated once and kept for the fragment's life, so a recreated view reuses it instead of
     * inflating a new one.
     */
    private View mLoadingView;

    public interface LoginDataListener {
        void onInitLoginDataFinished();
    }

    @Override
    protected String getPageName() {
        return "LoginLoadingFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginDataLoadManager.getInstance().beginLoading(this, mOnSetupGuide);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginDataLoadManager.getInstance().resetFinishCallback(this);
    }

    @Override
    public void onFinished() {
        Logger.info("LoginLoadingFragment", "onLoadFinish>>>");
        LoginRegisterTypeHolder.reset();
        StatTracker.getInstance().track("report",
                "593.0.0.0.25907", "type",
                LoginRegisterTypeHolder.getInstance().getType());
        FragmentActivity activity = getActivity();
        // A null activity (fragment detached) or one without LoginDataListener fails instanceof,
        // so nobody is notified.
        if (activity instanceof LoginDataListener) {
            ((LoginDataListener) activity).onInitLoginDataFinished();
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mLoadingView == null) {
            mLoadingView = inflater.inflate(LayoutRes.ph_login_loading_layout, container, false);
        }
        setCompatActivityActionBarSubTitle("");
        if (mOnSetupGuide) {
            View view = super.onInflateView(inflater, container, savedInstanceState);
            ViewGroup provisionContentView = (ViewGroup) view.findViewById(ProvisionIds.provision_container);
            // The cached view may still sit in a container from an earlier inflation, and
            // Android's addView throws IllegalStateException for a child that already has a
            // parent.
            if (mLoadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            }
            provisionContentView.addView(mLoadingView);
            setAnimationView(DrawableRes.ph_account_header_bg);
            setTitle(StringIds.ph_title_login_account);
            initProvisionBackView(true);
            initProvisionSkipView(false);
            initProvisionNextView(false, null);
            return view;
        }
        return mLoadingView;
    }
}
