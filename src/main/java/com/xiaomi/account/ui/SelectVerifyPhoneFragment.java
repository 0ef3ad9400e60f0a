/*
 * Sends a device-lock verification code to one of the current Xiaomi account's bound phones and
 * then moves on to code entry. onCreate reads the phone list from account user data: with none it
 * launches the phone-binding screen, with one it sends at once, and with several it shows a radio
 * list, preselecting the account's "acc_user_phone", whose Next button sends to the checked
 * number. After binding returns RESULT_OK, a receiver waits for the user-info-changed broadcast
 * and sends to the newly stored phone. Sending runs on a background task: success replaces this
 * fragment with InputVerifyPhoneCodeFragment, and failure shows a toast and, on the automatic
 * paths, finishes the activity.
 */
package com.xiaomi.account.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.exception.NullPassportInfoException;
import com.xiaomi.account.task.SimpleAsyncTask;
import com.xiaomi.account.task.SimpleAsyncTask.ResultType;
import com.xiaomi.account.utils.DeviceInfoRequest;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.preference.RadioButtonPreference;
import miui.preference.RadioButtonPreferenceCategory;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择发送验证码的手机页面，规则如下：
 * <ol>
 *     <li>如果没有绑定手机，则跳转到绑定手机页面</li>
 *     <li>如果绑定了一个手机，则发送到此手机上，并跳转到输入验证码页面</li>
 *     <li>如果绑定了多个手机，则展示列表，用户选择一个，发送到此手机上，并跳转到输入验证码页面</li>
 * </ol>
 */
public class SelectVerifyPhoneFragment extends BasePreferenceFragment {

    private static final String TAG = "SelectVerifyPhoneFragment";

    /**
     * Request code for the binding screen, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_NEW_PHONE = 1;

    /**
     * Must match the key of the radio category in the select_verify_phone XML, which
     * initPreferences looks up.
     */
    private static final String PREF_CATEGORY_SELECT_PHONE = "pref_select_verify_phone";

    /**
     * Holds the current send; sendVerifyCode starts a new one only when this is null or no longer
     * running, and onDestroy cancels it.
     */
    private SimpleAsyncTask<ResultType> mSendVCodeTask;

    /**
     * Non-null only between a successful binding result and the next onPause.
     */
    private MyBroadcastReceiver mReceiver;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = ExtraAccountManager.getXiaomiAccount(getActivity());
        // With no account, the activity is finished and the phone lookup, which reads that
        // account's data, is skipped.
        if (mAccount == null) {
            getActivity().finish();
            return;
        }
        List<String> phones = getPhoneListJSONArray();

        if (phones.isEmpty()) {
            bindNewPhone();
        } else if (phones.size() == 1) {
            sendVerifyCode(phones.get(0), true);
        } else {
            // The preference XML is inflated only in the multi-phone case; initPreferences depends
            // on keys it defines.
            addPreferencesFromResource(R.xml.select_verify_phone);
            initPreferences(phones);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_NEW_PHONE) {
            // Only RESULT_OK proceeds to wait for the updated user info; any other result ends the
            // activity.
            if (resultCode == Activity.RESULT_OK) {
                // 监听用户信息的更新完成
                IntentFilter intentFilter = new IntentFilter("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED");
                mReceiver = new MyBroadcastReceiver();
                // The receiver stays registered until the next onPause unregisters it.
                getActivity().registerReceiver(mReceiver, intentFilter);
            } else {
                // 绑定失败
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            // Clearing the field stops a later onPause from unregistering the same receiver twice.
            mReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mSendVCodeTask != null && mSendVCodeTask.isRunning()) {
            // Cancels a send still in flight when the fragment is destroyed; its post-execute step
            // also returns early once the activity is gone.
            mSendVCodeTask.cancel(true);
        }
        mSendVCodeTask = null;
        super.onDestroy();
    }

    private void initPreferences(List<String> phones) {
        final RadioButtonPreferenceCategory category =
                (RadioButtonPreferenceCategory) findPreference(PREF_CATEGORY_SELECT_PHONE);
        final AccountManager am = AccountManager.get(getActivity());
        // If no listed phone equals this value, nothing is checked and Next does nothing until the
        // user picks one.
        String safePhone = am.getUserData(mAccount, "acc_user_phone");

        for (String phone : phones) {
            RadioButtonPreference preference = new RadioButtonPreference(getActivity());
            preference.setTitle(phone);
            category.addPreference(preference);
            if (TextUtils.equals(safePhone, phone)) {
                category.setCheckedPreference(preference);
            }
        }

        // The Next button is defined in the same XML resource.
        ButtonPreference buttonPreference = (ButtonPreference) findPreference("pref_button_next");
        buttonPreference.setText(R.string.passport_next);
        buttonPreference.setTextColor(getResources().getColor(R.color.passport_button_text_color_light_warning));
        buttonPreference.setBackgroundResource(R.drawable.passport_btn_bg_warn_light);
        buttonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Preference checkedPreference = category.getCheckedPreference();
                // With nothing checked, the click is consumed without sending.
                if (checkedPreference == null) {
                    return true;
                }
                // Each title was set from a phone string, so the checked title is the number to
                // send to; needFinishIfFail is false, so a failure leaves the list open.
                sendVerifyCode(checkedPreference.getTitle().toString(), false);
                return true;
            }
        });
    }

    private void bindNewPhone() {
        Intent bindingPhone = new Intent(getActivity(), UserPhoneInfoActivity.class);
        bindingPhone.putExtra("extra_binding_phone_num", "");
        // setPackage limits the intent to components in this app's package.
        bindingPhone.setPackage(getActivity().getPackageName());
        startActivityForResult(bindingPhone, REQUEST_CODE_ADD_NEW_PHONE);
    }

    /**
     * Returns an empty list when the user data is missing or is not valid JSON, and onCreate then
     * opens the binding screen. The array is parsed in full before the loop, so a parse error
     * leaves the list empty; a value holding a two-element array gives two entries and the radio
     * list.
     */
    private List<String> getPhoneListJSONArray() {
        List<String> list = new ArrayList<String>();
        final AccountManager am = AccountManager.get(getActivity());
        String jsonArrayString = am.getUserData(mAccount, "acc_user_phone_list");
        if (jsonArrayString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonArrayString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                AccountLog.i(TAG, "JSONException");
            }
        }
        return list;
    }

    /**
     * needFinishIfFail also serves as clearBottom when switching fragments on success; a call made
     * while a send is still running is dropped without notice.
     */
    public void sendVerifyCode(final String phone, final boolean needFinishIfFail) {
        if (mSendVCodeTask == null || !mSendVCodeTask.isRunning()) {
            mSendVCodeTask = new SimpleAsyncTask.Builder<ResultType>()
                    .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<ResultType>() {

                        @Override
                        public ResultType run() {
                            ResultType resultType;
                            // Each checked exception maps to a ResultType: CipherException and
                            // InvalidResponseException both become ERROR_SERVER, and
                            // NullPassportInfoException becomes ERROR_UNKNOWN.
                            try {
                                DeviceInfoRequest.getInstance().sendDeviceLockTicket(phone);
                                resultType = ResultType.SUCCESS;
                            } catch (AccessDeniedException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_ACCESS_DENIED;
                            } catch (AuthenticationFailureException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_AUTH_FAIL;
                            } catch (InvalidResponseException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_SERVER;
                            } catch (CipherException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_SERVER;
                            } catch (IOException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_NETWORK;
                            } catch (IllegalDeviceException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_DEVICE_ID;
                            } catch (SendVerifyCodeExceedLimitException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_GET_PHONE_VERIFY_CODE_OVER_LIMIT;
                            } catch (NullPassportInfoException e) {
                                Log.e(TAG, "send verify code", e);
                                resultType = ResultType.ERROR_UNKNOWN;
                            }
                            return resultType;
                        }
                    })
                    .setOnPostExecuteRunnable(new SimpleAsyncTask.OnPostExecuteRunnable<ResultType>() {

                        @Override
                        public void run(ResultType result) {
                            // Nothing is done for a null result or when the activity is gone or
                            // finishing.
                            if (result == null || getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (result.success()) {
                                switchToInputVerifyCodeFragment(phone, needFinishIfFail);
                            } else {
                                // On failure the automatic paths (one phone, or after binding)
                                // finish the activity, while the list path stays so another number
                                // can be chosen; the toast shows either way.
                                if (needFinishIfFail) getActivity().finish();
                                Toast.makeText(getActivity(), result.getErrorMessageResId(), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    })
                    .build();
            mSendVCodeTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[]{});
        }
    }

    private void switchToInputVerifyCodeFragment(String phoneNum, boolean clearBottom) {
        // The phone number is passed along with this fragment's arguments.
        InputVerifyPhoneCodeFragment fragment =
                InputVerifyPhoneCodeFragment.getInstance(phoneNum, getArguments());
        // clearBottom is true only on the automatic paths.
        SysHelper.replaceToFragment(getActivity(), fragment, clearBottom,
                ((ViewGroup) getView().getParent()).getId());
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a successful binding, the newly stored phone is read; if it is empty nothing
            // is sent and the screen stays as it is.
            if ("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED".equals(intent.getAction())) {
                // 收到绑定手机成功的广播后，尝试发送验证码到绑定的手机，如果成功就接着走验证成功的流程
                AccountManager am = AccountManager.get(getActivity());
                String safePhone = am.getUserData(mAccount, "acc_user_phone");
                if (!TextUtils.isEmpty(safePhone)) {
                    sendVerifyCode(safePhone, true);
                }
            }
        }
    }
}
