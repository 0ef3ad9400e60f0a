/*
 * Provisioning page telling the user that a phone number may belong to a recycled account, with
 * one button that leads to login for that number. newInstance stores the user info, phone and
 * uplink flag in the arguments. onCreate reads them back into fields, and the button hands them to
 * RegisteredNotRecycledPhoneLoginFragment. The next button is disabled, so the page is left by
 * back or by that button.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xiaomi.account.AnimationRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.RegisteredNotRecycledPhoneLoginFragment;
import com.xiaomi.passport.utils.SystemHelper;

import miuix.provision.ProvisionIds;

public class ProbablyRecyclePhoneFragment extends BaseFragment implements View.OnClickListener {

    private RegisterUserInfo registerUserInfo;
    private String phone;
    private boolean isUplinkReg;
    private String regionInfo;

    /**
     * The arguments are copied first, so removing keys leaves this fragment's own arguments
     * intact.
     */
    private void showRecycledPhoneLogin(RegisterUserInfo userInfo, String phone) {
        Bundle args = new Bundle(getArguments());
        args.remove("register_user_info");
        args.remove("extra_phone");
        RegisteredNotRecycledPhoneLoginFragment fragment = RegisteredNotRecycledPhoneLoginFragment.newInstance(phone, userInfo, isUplinkReg, args, mOnLoginInterface);
        SystemHelper.addFragment(getActivity(), fragment, false);
    }

    /**
     * Throws IllegalArgumentException for null user info. The caller's bundle is copied first, so
     * any entries under the same three keys are overwritten by these values.
     */
    public static ProbablyRecyclePhoneFragment newInstance(RegisterUserInfo userInfo,
                                                           String phone,
                                                           boolean isUplinkReg,
                                                           Bundle bundle,
                                                           BaseFragment.OnLoginInterface listener) {
        if (userInfo == null) {
            throw new IllegalArgumentException("register user info should not be null");
        }
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putParcelable("register_user_info", userInfo);
        args.putString("extra_phone", phone);
        args.putBoolean("extra_is_uplink_reg", isUplinkReg);
        ProbablyRecyclePhoneFragment fragment = new ProbablyRecyclePhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initProvisionView() {
        setTitle(StringIds.account_provision_title);
        setSubTitle("");
        setAnimationView(AnimationRes.provision_animation);
        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(false, null);
    }

    @Override
    protected String getPageName() {
        return "ProbablyRecyclePhoneFragment";
    }

    @Override
    public void onClick(View v) {
        // Only the login button reacts; other views passed here are ignored.
        if (v.getId() == IdRes.recycle_phone_login_button) {
            showRecycledPhoneLogin(registerUserInfo, phone);
        }
    }

    /**
     * Relies on the arguments set by newInstance; if the fragment is created without them,
     * getArguments returns null and this throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        registerUserInfo = (RegisterUserInfo) args.getParcelable("register_user_info");
        // The user info and phone stay in the arguments so they survive recreation.
        // showRecycledPhoneLogin passes the next fragment a copy without them and hands them over
        // explicitly, and the uplink flag stays in the arguments.
        phone = args.getString("extra_phone");
        isUplinkReg = args.getBoolean("extra_is_uplink_reg");
        regionInfo = args.getString("extra_build_region_info");
    }

    /**
     * The page layout is attached directly into the provisioning content container, then the
     * provisioning views are set up.
     */
    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onInflateView(inflater, container, savedInstanceState);
        ViewGroup contentView = (ViewGroup) root.findViewById(ProvisionIds.provision_content);
        View layout = inflater.inflate(LayoutRes.probably_recycle_phone, contentView, true);
        Button recyclePhoneLoginBtn = (Button) layout.findViewById(IdRes.recycle_phone_login_button);
        recyclePhoneLoginBtn.setOnClickListener(this);
        initProvisionView();
        return root;
    }
}
