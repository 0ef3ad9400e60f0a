package com.xiaomi.passport.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.account.R;

import account.cloud.LoginIntentHelper;
import metrics.stats.StatTracker;

/**
 * The phone-ticket pages' login base: the login statistic of
 * {@link com.xiaomi.passport.ui.BaseLoginFragment} over {@link PhoneTicketBaseFragment}. A page
 * records its outcome in {@link #mLoginSuccess}; the statistic is sent when its view goes, with
 * the time since the flow's first page started.
 */
public abstract class BaseLoginFragment2 extends PhoneTicketBaseFragment {
    private static final String EXTRA_KEY_LONG_START_TS_MS = "start_ts_ms";
    protected Boolean mLoginSuccess;
    private long mPageStartTsMs;

    /**
     * Lets the next page keep this page's start time.
     */
    public void fillOriginalPageStartTsMs(Bundle bundle) {
        bundle.putLong(EXTRA_KEY_LONG_START_TS_MS, mPageStartTsMs);
    }

    /**
     * Lets the page's find-password entry, when the given layout has one, open the password
     * recovery page.
     */
    protected void configCreateAccountOrFindPwdView(View view) {
        View findPwd = view == null ? null : view.findViewById(R.id.findPasswordView);
        if (findPwd != null) {
            findPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LoginIntentHelper.createLoginIntent(getActivity()));
                }
            });
        }
    }

    /**
     * A null or empty name disables the login statistic.
     */
    protected String getLoginTypeStatName() {
        return null;
    }

    /**
     * A password page's statistic: the event and its tip, with the result (1 or 0) when there is one.
     */
    protected void setPwdStat(String event, String tip, Integer result) {
        if (result == null) {
            StatTracker.getInstance().track(event, tip);
        } else {
            StatTracker.getInstance().track(event, tip, "result", result);
        }
    }

    @Override
    public void onDestroyView() {
        if (mLoginSuccess != null && !TextUtils.isEmpty(getLoginTypeStatName())) {
            StatTracker.getInstance().track("request", "593.0.0.0.24421", "result", mLoginSuccess ? 1 : 0,
                    "category", getLoginTypeStatName(), "timecost", SystemClock.elapsedRealtime() - mPageStartTsMs);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        Bundle extras = new Bundle();
        if (intent != null && intent.getExtras() != null) {
            extras.putAll(intent.getExtras());
        }
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }
        mPageStartTsMs = extras.getLong(EXTRA_KEY_LONG_START_TS_MS, -1);
        if (mPageStartTsMs <= 0) {
            mPageStartTsMs = SystemClock.elapsedRealtime();
        }
        mLoginSuccess = null;
    }
}
