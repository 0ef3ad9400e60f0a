/*
 * Handles the launching intent by passing it to SNSApiHandler and then SNSResponseHandler, and
 * closes the activity without showing any UI.
 */
package com.xiaomi.passport.ui.sns;

import android.app.Activity;
import android.os.Bundle;

import common.Logger;

import snsresponse.SNSResponseHandler;

import sns.SNSApiHandler;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(this.getClass().getSimpleName(), "WXEntryActivity onCreate ");

        // Both handlers receive the same intent in this order, and savedInstanceState goes only to
        // the first.
        SNSApiHandler.handleIntent(this, getIntent(), savedInstanceState);
        SNSResponseHandler.handleResponse(this, getIntent());

        finish();
    }
}
