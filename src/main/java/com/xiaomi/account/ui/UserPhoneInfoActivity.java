package com.xiaomi.account.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.task.SendBindedVerifyCodeTask;
import com.xiaomi.accountsdk.account.data.BindingType;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.SystemHelper;

import account.cloud.ToastUtils;

/**
 * The account's safe phone: shows the bound number and binds a new one, or replaces it. The code
 * the server sends to the new number is entered on the code step, whose binding ends the screen
 * with RESULT_OK. The extra "extra_binding_phone_num" asks for a new binding whatever is bound;
 * "TwoFactorAuthHint" is a line to show above the form.
 */
public class UserPhoneInfoActivity extends BaseActivity {
    private String oldPhone;
    private BindingType bindingType;
    private EditText phoneInput;
    private SendBindedVerifyCodeTask sendTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManagerHelper helper = AccountManagerHelper.get(this);
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.user_phone_info);
        String current = helper.getUserData(account, "acc_user_phone");
        boolean bindNew = getIntent().hasExtra("extra_binding_phone_num") || TextUtils.isEmpty(current);
        bindingType = bindNew ? BindingType.ADD_PHONE : BindingType.REPLACE_PHONE;
        oldPhone = bindNew ? null : current;
        String hint = getIntent().getStringExtra("TwoFactorAuthHint");
        TextView currentView = findViewById(R.id.user_phone_current);
        currentView.setText(!TextUtils.isEmpty(hint) ? hint : TextUtils.isEmpty(current) ? "" : current);
        phoneInput = findViewById(R.id.user_phone_input);
        findViewById(R.id.user_phone_send_code).setOnClickListener(v -> sendCode());
    }

    private void sendCode() {
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(StringIds.phone_empty_error));
            return;
        }
        if (sendTask != null) {
            return;
        }
        sendTask = new SendBindedVerifyCodeTask(this, phone, bindingType, new SendBindedVerifyCodeTask.SendVerifyCodeCallBack() {
            @Override
            public void onSuccess() {
                sendTask = null;
                if (isFinishing()) {
                    return;
                }
                // The code step binds the phone and ends this screen with RESULT_OK.
                Bundle data = new Bundle();
                data.putSerializable("update_binded_phone_or_email", bindingType);
                data.putString("old_binded_phone_num", oldPhone);
                findViewById(R.id.user_phone_form).setVisibility(View.GONE);
                SystemHelper.addFragment(UserPhoneInfoActivity.this, InputBindedVerifyCodeFragment.getInstance(phone, data), false);
            }

            @Override
            public void onFail(int errorReason) {
                sendTask = null;
                ToastUtils.showToast(errorReason);
            }
        });
        sendTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    @Override
    protected void onDestroy() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        super.onDestroy();
    }
}
