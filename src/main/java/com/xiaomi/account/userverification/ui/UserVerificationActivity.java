/*
 * Routes a user-verification request to the matching screen. newIntent stores the SmsType code as
 * an int extra. onCreate reads it back, resolves it with SmsType.fromCode and, only for the
 * SMS-code type, hosts the SMS-code fragment in the content view. Every other outcome finishes the
 * activity immediately.
 */
package com.xiaomi.account.userverification.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.StyleIds;
import com.xiaomi.account.ui.BaseActivity;
import com.xiaomi.passport.utils.FragmentUtils;

import common.Logger;

import app.sms.SmsType;

public class UserVerificationActivity extends BaseActivity {
    private static final String TAG = "UserVerificationActivity";
    private static final String EXTRA_TYPE = "userVerificationType";

    public static Intent newIntent(Activity caller, SmsType type) {
        Intent intent = new Intent(caller, UserVerificationActivity.class);
        intent.putExtra(EXTRA_TYPE, type.code);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra yields -1; if fromCode gives no type for the value, the activity closes.
        int type = intent.getIntExtra(EXTRA_TYPE, -1);
        Logger.info(TAG, "onCreate>>>type:" + type);
        SmsType smsType = SmsType.fromCode(type);
        if (smsType == null) {
            finish();
            return;
        }
        if (smsType == SmsType.SMS_CODE) {
            Fragment fragment = new UserVerificationBySmsCodeFragment();
            // The fragment receives all intent extras, so it reads its template id, client id and
            // phone number from the same intent.
            fragment.setArguments(intent.getExtras());
            FragmentUtils.showFragment(getSupportFragmentManager(), android.R.id.content, fragment);
        } else {
            finish();
        }
    }

    @Override
    public void setThemeDirectly(int theme) {
        // The requested theme is ignored; StyleIds.activityTheme is always applied.
        super.setThemeDirectly(StyleIds.activityTheme);
    }
}
