package com.xiaomi.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import account.cloud.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A screen that AccountManager started answers its caller when it finishes: the result, or "canceled". */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorActivityTest {
    private static class RecordingResponse extends IAccountAuthenticatorResponse.Stub {
        Bundle result;
        int errorCode;
        int calls;

        @Override
        public void onResult(Bundle value) {
            result = value;
            calls++;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            calls++;
        }
    }

    @Before
    public void setUp() {
        // As the application does at its start.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
    }

    private AccountAuthenticatorActivity start(RecordingResponse response) {
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, new AccountAuthenticatorResponse(response));
        ActivityController<AccountAuthenticatorActivity> controller =
                Robolectric.buildActivity(AccountAuthenticatorActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void finishingWithoutAResultAnswersCanceledAndWithOneAnswersIt() {
        RecordingResponse canceled = new RecordingResponse();
        start(canceled).finish();
        assertEquals(1, canceled.calls);
        assertEquals(AccountManager.ERROR_CODE_CANCELED, canceled.errorCode);
        assertNull(canceled.result);

        RecordingResponse answered = new RecordingResponse();
        AccountAuthenticatorActivity activity = start(answered);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, "10001");
        activity.setAccountAuthenticatorResult(result);
        activity.finish();
        activity.finish();
        assertEquals(1, answered.calls);
        assertSame(result, answered.result);
    }
}
