/*
 * Collects the password for an email registration and hands it to the inherited asyncRegByEmail.
 * The email address and region arrive in the fragment arguments. onCreate reads the arguments,
 * onCreateView binds the password view and the confirm button, and a tap on that button reaches
 * onEmailRegister through onClick. That method builds an EmailRegisterParams from the arguments,
 * the typed password and the application.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xiaomi.accountsdk.account.data.EmailRegisterParams;
import com.xiaomi.passport.R;
import com.xiaomi.passport.widget.PasswordView;

/**
 * 邮箱注册
 */
public class InputRegisterEmailPasswordFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "InputRegisterEmailPasswordFragment";

    private PasswordView mPasswordView;
    private Button mConfirmBtn;

    private String mEmail;
    private String mLocaleRegion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mEmail and mLocaleRegion stay null and are given to the builder as
        // null.
        Bundle bundle = getArguments();
        if(bundle != null) {
            mEmail = bundle.getString("extra_email");
            mLocaleRegion = bundle.getString("extra_build_region_info");
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.passport_title_reg;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_register_input_email_password,container,false);
        mPasswordView = view.findViewById(R.id.password_layout);
        mConfirmBtn = view.findViewById(R.id.btn_password_confirm);

        // The listener is attached only if the layout contains the confirm button; without it,
        // onClick is never reached from that button.
        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmBtn){
            onEmailRegister();
        }
    }

    /**
     * An empty or null password makes this return without building params or starting
     * registration. It needs onCreateView to have set mPasswordView and the fragment to be
     * attached, since getActivity() is dereferenced.
     */
    public void onEmailRegister(){
        String password = mPasswordView.getPassword();
        if (!TextUtils.isEmpty(password)) {
            EmailRegisterParams account = new EmailRegisterParams.Builder()
                    .email(mEmail)
                    .password(password)
                    .application(getActivity().getApplication())
                    .region(mLocaleRegion)
                    .build();
            asyncRegByEmail(account);
        }
    }

}
