/*
 * Sends a login uplink SMS carrying a freshly generated ticket to a gateway number and returns
 * that ticket to the caller. The single button first sends the message and becomes a done button,
 * and a second tap finishes. Whether a message was sent, and the ticket itself, survive recreation
 * through the saved state.
 */
package com.xiaomi.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.StringIds;

import sms.SmsSender;
import sms.SmsUplinkScene;
import sms.UplinkTicketHelper;

public class TorsaTecConfirmActivity extends BaseActivity {
    public static final int SMS_UPLINK_REQUEST_CODE = 257;

    /**
     * 257 + 1 = 258; finish uses this code every time, with the ticket as an extra.
     */
    public static final int SMS_UPLINK_RESULT_CODE = SMS_UPLINK_REQUEST_CODE + 1;
    public static final String GATEWAY_NUMBER = "gateway_number";
    public static final String TICKET_CODE = "uplink_ticket";
    private boolean mHasSendSms;
    private String mGateWay;
    private Button mGoNextBtn;
    private String mTicketCode;
    private static final String KEY_HAS_SEND_SMS = "has_send_sms";
    private static final String KEY_TICKET_CODE = "ticket_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_sms_uplink_confirm);

        mGateWay = getIntent().getStringExtra(GATEWAY_NUMBER);

        mGoNextBtn = (Button) findViewById(IdRes.btn_go_next);
        if (savedInstanceState != null) {
            mHasSendSms = savedInstanceState.getBoolean(KEY_HAS_SEND_SMS);
            mTicketCode = savedInstanceState.getString(KEY_TICKET_CODE);
            // After recreation, a message already sent keeps the done label, so the next tap
            // finishes instead of sending again.
            if (mHasSendSms) {
                mGoNextBtn.setText(getResources().getString(StringIds.sms_uplink_done));
            }
        }
        mGoNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mHasSendSms) {
                    sendSms();
                    mHasSendSms = true;
                    mGoNextBtn.setText(getResources().getString(StringIds.sms_uplink_done));
                }
                else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_HAS_SEND_SMS, mHasSendSms);
        outState.putString(KEY_TICKET_CODE, mTicketCode);
    }

    private void sendSms() {
        // Each call makes a new ticket, and the message is built from it for the LOGIN scene.
        mTicketCode = UplinkTicketHelper.generateTicket();
        String message = UplinkTicketHelper.buildUplinkMessage(SmsUplinkScene.LOGIN.getCode(), mTicketCode);
        SmsSender.send(this, mGateWay, message);
    }

    /**
     * Every exit, including back, returns code 258 with the ticket, which is null if no message
     * was sent.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra(TICKET_CODE, mTicketCode);
        setResult(SMS_UPLINK_RESULT_CODE, data);
        super.finish();
    }
}
