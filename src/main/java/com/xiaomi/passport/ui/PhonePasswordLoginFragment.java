/*
 * Runs the phone-number-and-password sign-in screen inside a provisioning layout, and also offers
 * other sign-in methods and a choice of registration routes. When the view is created it prefills
 * the last login number and starts a background country-code query. The query result sets
 * mCountryPhoneNumData, which labels the region button and formats the typed number before login.
 * Registration either reads a SIM's activation info in one task and then verifies the phone in a
 * second task, or opens the downlink phone-ticket screen or email registration. Both SIM tasks are
 * kept in mRegPhoneRelatedTasks so that onDestroy can cancel the unfinished ones along with the
 * country query.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.CountryCodeUtils;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketRegisterFragment;
import com.xiaomi.passport.widget.PasswordView;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;
import miuix.provision.ProvisionIds;

import account.cloud.MiCloudHelper;
import account.cloud.BuildInfo;

import account.tasks.DeviceQueryResults;
import account.risk.LicenseHelper;
import cloud.galrinex.SimActivateDepend;

import register.RegByEmailTask;
import register.PhoneVerifyTask;

public class PhonePasswordLoginFragment extends PasswordLoginBaseFragment {
    private static final String TAG = "PhonePasswordLoginFragment";

    private TextView mLoginByOtherWaysView;
    private TextView mRegButton;

    /**
     * Country data delivered by the query callback; it stays null until that callback runs, and it
     * is the table used for ISO lookups by region and by phone number.
     */
    private CountryCodeData.CountryData mPhoneNumberData;
    /**
     * Currently selected country; it is null until the first refresh, and while it is null
     * checkLoginParamsAndStartLogin sends the raw typed number without formatting.
     */
    private CountryCodeData.CountryCode mCountryPhoneNumData;

    /**
     * Pending country query, kept so that a new query or onDestroy can cancel it.
     */
    private DeviceQueryResults mQueryCountryCodeTask;
    /**
     * Holds the SIM-reading task and the phone-verify task; verifyPhoneStatus adds a
     * PhoneVerifyTask here, so that type must be a RegByEmailTask.
     */
    private final List<RegByEmailTask> mRegPhoneRelatedTasks = new ArrayList<>();

    /**
     * Region ISO set from the last login or from the area-code picker; when it is null or empty,
     * refreshViewStateByISO falls back to the build region.
     */
    private String mLocaleRegion;
    /**
     * 已启用SIM卡的卡槽索引列表
     */
    private int[] mSimIndices;

    /**
     * 下列字段在读取SIM卡激活信息后有效
     */
    private String mActivatePhoneNum;
    private String mActivateHashedSimId;
    private String mActivateVKey2;
    private String mActivateVKey2Nonce;

    private View mPhoneAccountNameAreaView;

    /**
     * Null tasks are ignored, so the list never holds null entries added through here.
     */
    private void addRegisterPhoneRelatedTask(RegByEmailTask regPhoneRelatedTask) {
        if (null != regPhoneRelatedTask) {
            mRegPhoneRelatedTasks.add(regPhoneRelatedTask);
        }
    }

    /**
     * Rebuilds mSimIndices as a side effect, so it must run before any SIM click handler indexes
     * into that array.
     */
    private boolean allowUplinkReg() {
        mSimIndices = initSimIndices();
        return useUpLinkRegister() && mOnLoginInterface != null && mSimIndices != null;
    }

    /**
     * Cancels, with interruption, every task that has not reached FINISHED, then empties the list;
     * finished tasks are simply dropped.
     */
    private void clearRegisterPhoneRelatedTask() {
        for (RegByEmailTask task : mRegPhoneRelatedTasks) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        mRegPhoneRelatedTasks.clear();
    }

    @Override
    protected void checkLoginParamsAndStartLogin() {
        String pNum = mPhoneAccountNameView.getText().toString();
        if (TextUtils.isEmpty(pNum)) {
            mPhoneAccountNameView.setError(getString(R.string.passport_null_phone));
            mPhoneAccountNameView.requestFocus();
            return;
        } else if (mCountryPhoneNumData != null) {
            final String regionCode = CountryCodeUtils.formatRegionCode(mCountryPhoneNumData);
            pNum = CountryCodeData.formatPhoneNumber(pNum, regionCode);
            // An empty result from formatPhoneNumber means the number did not fit the selected
            // region, so login stops and an error is shown.
            if (TextUtils.isEmpty(pNum)) {
                mPhoneAccountNameView.setError(getString(R.string.passport_error_phone_number_format));
                return;
            }
        }
        final String phoneAccountName = pNum;
        final String pwd = mAccountPwdView.getPassword();
        if (TextUtils.isEmpty(pwd)) {
            mAccountPwdView.setError(getString(R.string.passport_pwd_empty));
            return;
        }
        // Login starts only after the find-device check has passed, using final copies of the
        // validated number and password.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByPassword(phoneAccountName, pwd, mServiceId);
            }
        });
    }

    @Override
    public String getLoginTypeStatName() {
        return "手机号密码";
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private void initProvisionView(){
        setTitle(R.string.passport_one_account);
        setSubTitle("");
        setAnimationView(R.drawable.passport_one_account_bg);
        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(false, null);
    }

    private int[] initSimIndices() {
        // The array length comes from getSyncState while the loop walks getDefaultState slots,
        // packing enabled slot indexes in order; for example, with two slots where only slot 1 is
        // enabled and a length of 1, the result is {1}.
        int simCount = MiCloudHelper.getSyncState();
        int slotCount = MiCloudHelper.getDefaultState();
        int[] simIndices = new int[simCount];
        for (int i = 0, j = 0; i < slotCount; i++) {
            if (MiCloudHelper.isEnabled(getActivity().getApplicationContext(), i)) {
                simIndices[j++] = i;
            }
        }
        return simIndices;
    }

    private void loginByOtherWays() {
        // Reuses this fragment's arguments so the other login screen receives the same options.
        Fragment frag = new PasswordLoginFragment();
        frag.setArguments(getArguments());
        SystemHelper.addFragment(getActivity(), frag, false);
    }

    private void onDownLinkPhoneRegister() {
        // Hands the same login interface to the registration screen so it can report its result
        // the same way.
        PhoneTicketRegisterFragment registrationFragment = PhoneTicketRegisterFragment.newInstance(getArguments(), mOnLoginInterface);
        SystemHelper.addFragment(getActivity(), registrationFragment, false);
    }

    /**
     * 查询国家区号数据
     *
     * @param region 默认的地区ISO代码
     */
    private void queryCountryCode(final String region) {
        // Cancels any earlier query before the reference is replaced.
        if (mQueryCountryCodeTask != null) {
            mQueryCountryCodeTask.cancel();
        }
        mQueryCountryCodeTask = CountryCodeData.createPhoneNumberUtil(new DeviceQueryResults.RecommendCallback<CountryCodeData.CountryData>() {
            @Override
            public void run(CountryCodeData.CountryData result) {
                // The callback uses the region captured when the query started, not any later
                // value of mLocaleRegion.
                mPhoneNumberData = result;
                refreshViewStateByISO(region);
            }
        });
        mQueryCountryCodeTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    private void refreshViewStateByISO(String iso) {
        if (TextUtils.isEmpty(iso)) {
            iso = BuildInfo.getRegion();
        }
        mCountryPhoneNumData = CountryCodeData.getCountryByIso(iso, mPhoneNumberData);
        // An unknown ISO falls back to the default country, so mCountryPhoneNumData is non-null
        // after every refresh.
        if (mCountryPhoneNumData == null) {
            mCountryPhoneNumData = CountryCodeData.getDefaultCountry();
        }
        // Shows the dialing code with a plus sign; for example, a code of 44 displays as "+44".
        mRegionIsoView.setText("+" + mCountryPhoneNumData.code);
    }

    private void selectRegisterWays() {
        View container = LayoutInflater.from(getActivity()).inflate(R.layout.passport_register_methods_container, null);
        // Computed before the listeners are set up because it also refreshes mSimIndices, which
        // the SIM buttons read.
        boolean allowUplinkReg = allowUplinkReg();
        final AlertDialog regMethodSelect = new AlertDialog.Builder(getActivity()).setTitle(R.string.passport_register_hint2)
                .setView(container).create();
        final TextView regSmsAlertView = (TextView)container.findViewById(R.id.passport_reg_sms_alert);
        final TextView simOneView = (TextView)container.findViewById(R.id.passport_reg_sim1);
        simOneView.setText(String.format(getResources().getString(R.string.passport_sms_reg_by_sim), 1));
        final TextView simTwoView = (TextView)container.findViewById(R.id.passport_reg_sim2);
        simTwoView.setText(String.format(getResources().getString(R.string.passport_sms_reg_by_sim), 2));
        final TextView downLinkView = (TextView)container.findViewById(R.id.passport_reg_downlink);
        final Button cancelButton = (Button)container.findViewById(R.id.passport_cancel_button);
        if (allowUplinkReg) {
            // The SMS alert is hidden only after the login interface reports the phone as
            // activated; the callback may arrive after the dialog is shown.
            mOnLoginInterface.onCheckPhoneIsActivated(new PhoneActivatedResultRunnable() {
                @Override
                public void run(boolean activated) {
                    regSmsAlertView.setVisibility(activated ? View.GONE : View.VISIBLE);
                }
            });
            // With a single enabled SIM, the first button gets a generic label and the second is
            // hidden, so mSimIndices[1] is never reached.
            if (mSimIndices != null && mSimIndices.length == 1) {
                simOneView.setText(R.string.passport_sms_reg);
                simTwoView.setVisibility(View.GONE);
            }
        } else {
            // Without uplink registration only the downlink, email and cancel choices remain, and
            // the downlink button gets its alternate title.
            regSmsAlertView.setVisibility(View.GONE);
            simOneView.setVisibility(View.GONE);
            simTwoView.setVisibility(View.GONE);
            downLinkView.setText(R.string.passport_reg_by_download_button_title);
            container.findViewById(R.id.passport_reg_clause).setVisibility(View.GONE);
        }
        simOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each SIM button passes its slot index taken from mSimIndices, not the button
                // position.
                startActivateThenCreateAccount(mSimIndices[0]);
                regMethodSelect.dismiss();
            }
        });
        simTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivateThenCreateAccount(mSimIndices[1]);
                regMethodSelect.dismiss();
            }
        });
        downLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownLinkPhoneRegister();
                regMethodSelect.dismiss();
            }
        });
        View emailRegButtonView = container.findViewById(R.id.passport_reg_by_email_button);
        emailRegButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToEmailRegister();
                regMethodSelect.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regMethodSelect.dismiss();
            }
        });
        // The clause text and links are filled in even when the clause view was hidden above.
        final TextView ClauseView = (TextView)container.findViewById(R.id.passport_reg_clause);
        ClauseView.setText(LicenseHelper.buildLicenseText(getActivity(), null));
        new LicenseHelper().setLicenseLinks(getActivity(), ClauseView);
        regMethodSelect.show();
    }

    /**
     * Reads the activation info for the given slot in a task, stores it in the mActivate fields,
     * and on success chains into verifyPhoneStatus.
     */
    private void startActivateThenCreateAccount(final int simIndex) {
        final Context appContext = getActivity().getApplicationContext();
        RegByEmailTask action = new RegByEmailTask.RegByEmailTaskBuilder(getActivity())
                .setProgressMessage(getString(R.string.passport_reading_info_of_sim))
                .setAction(new RegByEmailTask.RegByEmailAction() {
                    @Override
                    public RegByEmailTask.RegByEmailTaskResult run() {
                        MiuiActivatorInfo activatorInfo = SimActivateDepend.getActivatorInfo(appContext, simIndex);
                        // Returns result code 3 with no message when nothing can be read; code 0
                        // marks success.
                        if (null == activatorInfo) {
                            // 无法读取SIM卡激活信息
                            return new RegByEmailTask.RegByEmailTaskResult(3, null);
                        }
                        // These fields are written by the task's action and read back in the
                        // success callback below.
                        mActivatePhoneNum = activatorInfo.phone;
                        mActivateHashedSimId = activatorInfo.simId;
                        mActivateVKey2 = activatorInfo.vKey2;
                        mActivateVKey2Nonce = activatorInfo.vKey2Nonce;
                        return new RegByEmailTask.RegByEmailTaskResult(0, null);
                    }
                })
                .setSuccessCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Passes along the values the action stored, since the callback itself
                        // receives no arguments.
                        verifyPhoneStatus(mActivatePhoneNum, mActivateHashedSimId, mActivateVKey2, mActivateVKey2Nonce);
                    }
                })
                .setErrorCallback(new RegByEmailTask.ErrorCallback() {
                    @Override
                    public void run(final String errorMessage) {
                        // The error dialog offers a neutral button that leads to downlink
                        // registration instead.
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.passport_hint).setMessage(errorMessage)
                                .setNeutralButton(R.string.passport_reg_mail_title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onDownLinkPhoneRegister();
                                    }
                                }).create().show();
                    }
                })
                .build();
        action.executeOnExecutor(ExecutorUtil.getExecutor());
        // Tracked so that onDestroy can cancel it while it is still running.
        addRegisterPhoneRelatedTask(action);
    }

    private boolean useUpLinkRegister() {
        // Uplink registration counts as available whenever getSyncState returns more than zero.
        return MiCloudHelper.getSyncState() > 0;
    }

    private void verifyPhoneStatus(String phoneNum, String hashedSimId, String vKey2, String vKey2Nonce) {
        // Derives the country ISO from the SIM phone number using the loaded country data.
        String countryIso = CountryCodeData.getIsoByPhoneNumber(phoneNum, mPhoneNumberData);
        PhoneVerifyTask action = new PhoneVerifyTask.PhoneVerifyTaskBuilder(getActivity(), true, mOnSetupGuide, mCallerPackageName)
                .setPhoneNum(phoneNum)
                .setHashedSimId(hashedSimId)
                .setVKey2(vKey2)
                .setVKey2Nonce(vKey2Nonce)
                .setLoginInterface(mOnLoginInterface)
                .setCountryIso(countryIso)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        // Choosing the dialog button from the verify task falls back to downlink
                        // registration.
                        onDownLinkPhoneRegister();
                    }
                })
                .build();
        action.executeOnExecutor(ExecutorUtil.getExecutor());
        addRegisterPhoneRelatedTask(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096: 选择国家区号页面的请求码
        if (requestCode == 4096 && Activity.RESULT_OK == resultCode) {
            // The picker's result carries the chosen ISO under "country_iso"; it replaces
            // mLocaleRegion and relabels the region button.
            mLocaleRegion = data.getStringExtra("country_iso");
            refreshViewStateByISO(mLocaleRegion);
        }
    }


    @Override
    public void onClick(View v) {
        // Switching login method and opening registration both wait for the find-device check; the
        // region picker does not.
        if (v == mLoginByOtherWaysView) {
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    loginByOtherWays();
                }
            });
        } else if (v == mRegButton) {
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    selectRegisterWays();
                }
            });
        } else if (v == mRegionIsoView) {
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            // Passes the setup-guide flag along and limits the intent to this app's own package.
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 4096);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        // Pending registration tasks and the country query are cancelled before the base class
        // tears down.
        clearRegisterPhoneRelatedTask();
        if (mQueryCountryCodeTask != null) {
            mQueryCountryCodeTask.cancel();
            mQueryCountryCodeTask = null;
        }
        super.onDestroy();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onInflateView(inflater, container, savedInstanceState);
        ViewGroup contentView = (ViewGroup) view.findViewById(ProvisionIds.provision_container);
        View contentSubView = inflater.inflate(R.layout.passport_fragment_phone_password_login_miui, contentView, true);

        mAccountNameView = (EditText) contentSubView.findViewById(R.id.account_name);
        // The base layout's generic account field is hidden, and the phone area with its region
        // button is shown in its place.
        mAccountNameView.setVisibility(View.GONE);
        mPhoneAccountNameAreaView = contentSubView.findViewById(R.id.phone_account_name_area);
        mPhoneAccountNameAreaView.setVisibility(View.VISIBLE);
        mRegionIsoView = (TextView) contentSubView.findViewById(R.id.phone_region_iso);
        mRegionIsoView.setOnClickListener(this);
        mPhoneAccountNameView = (EditText) contentSubView.findViewById(R.id.phone_account_name);
        mAccountPwdView = (PasswordView) contentSubView.findViewById(R.id.password);
        mLoginButton = (Button) contentSubView.findViewById(R.id.login_btn);
        mLoginButton.setOnClickListener(this);
        mLoginByOtherWaysView = (TextView) contentSubView.findViewById(R.id.login_by_other_ways);
        mLoginByOtherWaysView.setOnClickListener(this);
        mForgotPasswordView = (TextView) contentSubView.findViewById(R.id.forget_password);
        mForgotPasswordView.setOnClickListener(this);
        mRegButton = (TextView) contentSubView.findViewById(R.id.reg_button);
        mRegButton.setOnClickListener(this);
        initProvisionView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String regionIso = getLastLoginCountryISO();
        String phoneNum = getLastLoginPhoneNum();

        // The prefill happens only when both the region and the number from the last login are
        // present.
        if (!TextUtils.isEmpty(regionIso) && !TextUtils.isEmpty(phoneNum)) {
            mLocaleRegion = regionIso;
            mPhoneAccountNameView.setText(phoneNum);
            mPhoneAccountNameView.setSelection(phoneNum.length());
        }

        // A null region is acceptable here, because the refresh falls back to the build region.
        queryCountryCode(mLocaleRegion);
    }

}
