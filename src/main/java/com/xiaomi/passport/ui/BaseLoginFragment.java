/*
 * Base for login screens that times a login page flow and reports the outcome when the view is
 * destroyed. onViewCreated takes a start time from the arguments or launching intent, or else the
 * current time, and clears the outcome. Subclasses set mLoginSuccess and name a stat category, and
 * fillOriginalPageStartTsMs hands the start time on to a following screen.
 */
package com.xiaomi.passport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import metrics.stats.StatTracker;

public abstract class BaseLoginFragment extends BaseFragment {
    private static final String EXTRA_KEY_LONG_START_TS_MS = "start_ts_ms";
    private static final String TAG = "BaseLoginFragment";
    protected Boolean mLoginSuccess;
    private long mPageStartTsMs;

    public void fillOriginalPageStartTsMs(Bundle bundle) {
        bundle.putLong(EXTRA_KEY_LONG_START_TS_MS, this.mPageStartTsMs);
    }

    protected String getLoginTypeStatName() {
        return null;
    }

    @Override
    public void onDestroyView() {
        if (this.mLoginSuccess != null && !TextUtils.isEmpty(getLoginTypeStatName())) {
            // Sent only once an outcome is set and a subclass names a category; the result is 1
            // for success and 0 otherwise.
            StatTracker.getInstance().track("request", "593.0.0.0.24421", "result", this.mLoginSuccess.booleanValue() ? 1 : 0, "category", getLoginTypeStatName(), "timecost", SystemClock.elapsedRealtime() - this.mPageStartTsMs);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Intent intent = getActivity().getIntent();
        Bundle args = new Bundle();
        if (!(intent == null || intent.getExtras() == null)) {
            args.putAll(intent.getExtras());
        }
        if (getArguments() != null) {
            // Copied after the intent extras, so a start time in the arguments wins over one in
            // the intent.
            args.putAll(getArguments());
        }
        this.mPageStartTsMs = args.getLong(EXTRA_KEY_LONG_START_TS_MS, -1);
        // A missing key yields -1, so any non-positive value restarts timing from now.
        if (this.mPageStartTsMs <= 0) {
            this.mPageStartTsMs = SystemClock.elapsedRealtime();
        }
        this.mLoginSuccess = null;
    }
}
