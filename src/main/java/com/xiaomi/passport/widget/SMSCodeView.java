/*
 * A compound view that pairs an SMS code input with a send button, and the button doubles as a
 * resend countdown label. A click on the button either calls SmsCodeInterface.onSendSmsCode or,
 * after repeated sends, TorsaTecListener.onUplink. The callback hands back a task that stamps the
 * start time and calls startCountDown. The countdown is driven by mCountDownStart, mCountDownTotal
 * and mIsCountting, which are shared by startCountDown, isCounting and the save and restore
 * methods. Because the remaining time is recomputed from the wall clock, the countdown continues
 * across detach and view recreation. While attached, a receiver for incoming SMS fills an empty
 * input and notifies the interface.
 */
package com.xiaomi.passport.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.passport.utils.AccountSmsVerifyCodeReceiver;

import service.RecommendServiceLoader;

import broadcast.BroadcastUtils;

public class SMSCodeView extends FrameLayout implements View.OnClickListener {
    /**
     * Bundle keys that SmsCounttingDownState uses to write and read the countdown fields.
     */
    private static final String KEY_IS_COUNTTING_STATE = "is_countting";
    private static final String KEY_COUNT_DOWN_START_TIME_STATE = "count_down_start_time";
    private static final String KEY_TOTAL_COUNT_DOWN_TIME_STATE = "total_count_down_time";

    private EditText smsCodeEdit;
    private TextView sendButton;

    /**
     * Countdown length in milliseconds, 60000 by default; it is replaced by the restored value in
     * onRestoreInstanceState.
     */
    private long mCountDownTotal = 60000;
    /**
     * Wall-clock time at which the current countdown began; 0 means no send has started one.
     */
    private long mCountDownStart = 0;
    /**
     * Set by startCountDown and cleared only by resetCountDown, so it survives detach and lets
     * onAttachedToWindow restart the timer.
     */
    private boolean mIsCountting = false;
    private CountDownTimer mCountDownTimer;

    private AccountSmsVerifyCodeReceiver mReceiver;

    /**
     * Counts send attempts from requestSmsCode and onSmsSent; onClick compares it against 2.
     */
    private int mSendCount = 0;
    /**
     * Gates button clicks in onClick; it is false while a countdown runs and can also be set
     * through setEnabled.
     */
    private boolean mEnabled = true;

    private TorsaTecListener mTorsaTecListener;
    private SmsCodeInterface mSmsCodeInterface;

    private boolean mIsSmsSupported;
    private boolean mIsCompact;

    public SMSCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The compact attribute defaults to false and only selects which layout is inflated.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.xiaomi.account.R.styleable.SMSCodeView);
        mIsCompact = ta.getBoolean(com.xiaomi.account.R.styleable.SMSCodeView_compact, false);
        ta.recycle();

        initView(context, mIsCompact);

        // Read once here; any positive result from getTorsaTecSupport allows the uplink branch in
        // onClick.
        mIsSmsSupported = RecommendServiceLoader.getTorsaTecSupport() > 0;
    }

    /**
     * Stops and drops the timer but leaves mIsCountting and mCountDownStart untouched, so the
     * countdown can be resumed later.
     */
    private void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Returns the view to its idle, clickable state. No running timer needs stopping here:
     * onFinish runs after the timer has ended, and the early exit in startCountDown comes after
     * cancelCountDown.
     */
    private void resetCountDown() {
        mIsCountting = false;
        mCountDownStart = 0;
        // The label width changes, so the input padding is recomputed on the next line.
        sendButton.setText(getContext().getString(com.xiaomi.account.R.string.passport_send_sms_code_hint));
        adjustInputPadding();
        mEnabled = true;
        mCountDownTimer = null;
    }

    private void initView(Context context, boolean isCompact) {
        int layoutId = isCompact ? com.xiaomi.account.R.layout.passport_sms_code_view_compact : com.xiaomi.account.R.layout.passport_sms_code_view;
        LayoutInflater.from(context).inflate(layoutId, this, true);
        smsCodeEdit = findViewById(com.xiaomi.account.R.id.sms_code_edit);
        sendButton = findViewById(com.xiaomi.account.R.id.sms_code_send);
        sendButton.setOnClickListener(this);
        adjustInputPadding();
    }

    /**
     * Posting the work to sendButton defers it until after layout, when getWidth returns the
     * measured width. The input's end padding becomes the button width plus its end margin; for
     * example, a width of 200 px and a margin of 16 px give 216 px.
     */
    public void adjustInputPadding() {
        // Keep the input text clear of the send button drawn over its end
        sendButton.post(new Runnable() {
            @Override
            public void run() {

                int smsCodeEditPaddingStart = smsCodeEdit.getPaddingStart();
                int smsCodeEditPaddingTop = smsCodeEdit.getPaddingTop();
                int smsCodeEditPaddingBottom = smsCodeEdit.getPaddingBottom();
                int sendButtonWidth = sendButton.getWidth();
                int sendMarginEnd = 0;

                // LayoutParams resolves to FrameLayout.LayoutParams, which is inherited from the
                // superclass.
                LayoutParams layoutParams = (LayoutParams) sendButton.getLayoutParams();
                sendMarginEnd = layoutParams.getMarginEnd();

                smsCodeEdit.setPaddingRelative(smsCodeEditPaddingStart,
                        smsCodeEditPaddingTop,
                        sendButtonWidth + sendMarginEnd,
                        smsCodeEditPaddingBottom);
            }
        });
    }

    /**
     * Returns null both when the view has no input and when the field is empty. In the empty case
     * it also focuses the field and shows an error, so callers can treat null as a failed check.
     */
    public String getSmsCode() {
        if (smsCodeEdit == null) {
            return null;
        }
        String smsCode = smsCodeEdit.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            smsCodeEdit.requestFocus();
            adjustInputPadding();
            smsCodeEdit.setError(getContext().getString(com.xiaomi.account.R.string.passport_input_sms_code_tip));
            return null;
        }
        return smsCode;
    }

    public SmsCodeInterface getSmsCodeInterface() {
        return mSmsCodeInterface;
    }

    /**
     * Resumes from mCountDownStart rather than starting fresh, so callers set the start time
     * first. For example, with a total of 60000 and a start 45000 ms ago, left is 15000, and the
     * label counts down the remaining seconds once per second.
     */
    public void startCountDown() {
        if (sendButton == null) {
            return;
        }
        // Stops any earlier timer, so two timers never update the label at once.
        cancelCountDown();
        mEnabled = false;
        mIsCountting = true;

        final long now = System.currentTimeMillis();
        long left = mCountDownTotal - (now - mCountDownStart);
        // Also covers a start time of 0: now minus 0 exceeds the total, so the view resets instead
        // of counting.
        if (left <= 0) {
            resetCountDown();
            return;
        }
        mCountDownTimer = new CountDownTimer(left, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 14500 ms shows as 14.
                sendButton.setText(getContext().getString(com.xiaomi.account.R.string.passport_sms_reget) + " (" + millisUntilFinished / 1000 + ")");
                adjustInputPadding();
            }

            @Override
            public void onFinish() {
                resetCountDown();
            }
        };
        mCountDownTimer.start();

    }

    /**
     * Rechecks the clock, so it turns false once the period has passed even if the timer was
     * cancelled before onFinish could run.
     */
    public boolean isCounting() {
        return mIsCountting && mCountDownStart != 0 && (System.currentTimeMillis() - mCountDownStart) < mCountDownTotal;
    }

    /**
     * Does nothing without an interface. The attempt is counted at once, but the countdown starts
     * only when the implementer runs the task passed to onSendSmsCode.
     */
    public void requestSmsCode() {
        if (mSmsCodeInterface != null) {
            mSendCount++;
            mSmsCodeInterface.onSendSmsCode(new Runnable() {
                @Override
                public void run() {
                    mCountDownStart = System.currentTimeMillis();
                    startCountDown();
                }
            });
        }
    }

    /**
     * Entry point for callers that send the code themselves; it does the same work as the task
     * created in requestSmsCode.
     */
    public void onSmsSent() {
        mSendCount++;
        mCountDownStart = System.currentTimeMillis();
        startCountDown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is registered on each attach and released in onDetachedFromWindow.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        mReceiver = new AccountSmsVerifyCodeReceiver(new SmsReceiverListener());
        BroadcastUtils.registerReceiver(getContext(), mReceiver, intentFilter, true);
        // Restarts a countdown whose timer was cancelled when the view was detached.
        if (mIsCountting && mCountDownTimer == null) {
            startCountDown();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.xiaomi.account.R.id.sms_code_send) {
            // Clicks are ignored while a countdown runs.
            if (!mEnabled) {
                return;
            }
            // After repeated sends, offer sending an uplink SMS instead when supported
            if (mSendCount >= 2 && mIsSmsSupported && mTorsaTecListener != null) {
                mTorsaTecListener.onUplink();
            } else {
                requestSmsCode();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared so that the next attach registers a fresh receiver.
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Only the timer is stopped; the countdown fields stay, so a later attach or restore
        // resumes with the time that is left.
        cancelCountDown();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object produced by onSaveInstanceState below.
        SmsCounttingDownState savedState = (SmsCounttingDownState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mIsCountting = savedState.isCounting;
        mCountDownStart = savedState.countDownStartTime;
        mCountDownTotal = savedState.totalCountDownTime;
        // If the period ran out while saved, startCountDown finds no time left and resets the
        // view.
        if (mIsCountting) {
            startCountDown();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable baseState = super.onSaveInstanceState();
        SmsCounttingDownState state = new SmsCounttingDownState(baseState);
        // Uses isCounting() instead of the flag, so a countdown that has already expired is saved
        // as not counting.
        state.isCounting = isCounting();
        state.countDownStartTime = mCountDownStart;
        state.totalCountDownTime = mCountDownTotal;
        return state;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only gates clicks through mEnabled; it does not call super.setEnabled.
        if (sendButton != null) {
            mEnabled = enable;
        }
    }

    public void setOnTorsaTec(TorsaTecListener torsaTecListener) {
        mTorsaTecListener = torsaTecListener;
    }

    public void setSmsCodeInterface(SmsCodeInterface smsCodeInterface) {
        mSmsCodeInterface = smsCodeInterface;
    }

    /**
     * Saved state that writes the three countdown fields as one Bundle after the superclass state.
     * When the Bundle is absent, it reads false, 0 and 60000.
     */
    static class SmsCounttingDownState extends View.BaseSavedState {
        boolean isCounting;
        long countDownStartTime;
        long totalCountDownTime;

        SmsCounttingDownState(Parcelable superState) {
            super(superState);
        }

        private SmsCounttingDownState(Parcel in) {
            super(in);
            Bundle bundle = in.readBundle();
            isCounting = bundle != null ? bundle.getBoolean(KEY_IS_COUNTTING_STATE) : false;
            countDownStartTime = bundle != null ? bundle.getLong(KEY_COUNT_DOWN_START_TIME_STATE) : 0;
            totalCountDownTime = bundle != null ? bundle.getLong(KEY_TOTAL_COUNT_DOWN_TIME_STATE) : 60000;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_IS_COUNTTING_STATE, isCounting);
            bundle.putLong(KEY_COUNT_DOWN_START_TIME_STATE, countDownStartTime);
            bundle.putLong(KEY_TOTAL_COUNT_DOWN_TIME_STATE, totalCountDownTime);
            out.writeBundle(bundle);
        }

        /**
         * Creator the platform uses to rebuild this state from a Parcel.
         */
        public static final Creator<SmsCounttingDownState> CREATOR
                = new Creator<SmsCounttingDownState>() {
            @Override
            public SmsCounttingDownState createFromParcel(Parcel in) {
                return new SmsCounttingDownState(in);
            }

            @Override
            public SmsCounttingDownState[] newArray(int size) {
                return new SmsCounttingDownState[size];
            }
        };
    }

    /**
     * onSendSmsCode receives the task to run once sending should start the countdown;
     * onReceivedSmsCode reports a code that was filled in automatically.
     */
    public interface SmsCodeInterface {
        void onSendSmsCode(Runnable task);
        void onReceivedSmsCode(String smsCode, String smsContent);
    }

    /**
     * Called instead of a new send request once mSendCount has reached 2 and uplink is supported.
     */
    public interface TorsaTecListener {
        void onUplink();
    }

    /**
     * Fills the code only into an empty input, so a code the user has typed is never overwritten;
     * the interface is notified only when a fill happens.
     */
    private class SmsReceiverListener implements AccountSmsVerifyCodeReceiver.SmsCodeCallback {
        @Override
        public void onSmsReceived(String phone, String code, String smsContent) {
            if (smsCodeEdit == null) {
                return;
            }
            String smsCode = smsCodeEdit.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                smsCodeEdit.setText(code);
                if (mSmsCodeInterface != null) {
                    mSmsCodeInterface.onReceivedSmsCode(code, smsContent);
                }
            }
        }
    }
}
