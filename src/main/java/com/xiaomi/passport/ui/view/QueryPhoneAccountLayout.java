/*
 * Hosts the query-account screen and keeps its skip button invisible until a fixed timeout has
 * passed since construction, then reveals it. initView records an absolute reveal time and posts
 * the reveal. Attach and detach cancel the reveal and post it again, so the wait stays measured
 * from construction. Skip clicks are passed to an optional OnActionClickListener.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.passport.ui.utils.CustomUtils;

import resources.LayoutIds;
import resources.ResourceIds;

/**用于协调显示查询账号界面时跳过按钮出现的逻辑
 * */
public class QueryPhoneAccountLayout extends FrameLayout {

    private static long MAX_WAIT_TIMEOUT_MS = CustomUtils.QUERY_PHONE_ACCOUNT_SECOND * 1000L;

    private Runnable delayUpdateRunnable;
    /**
     * Uptime deadline for showing the skip button, set once in initView.
     */
    private long revealAtMs;
    private OnActionClickListener onActionClickListener;

    public interface OnActionClickListener{
        void onSkipClicked(View view);
    }

    public QueryPhoneAccountLayout(Context context) {
        super(context);
        initView(context);
    }

    public QueryPhoneAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QueryPhoneAccountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context contentView) {
        LayoutInflater.from(contentView).inflate(LayoutIds.queryPhoneAccount,this);
        final View querySkip = findViewById(ResourceIds.querySkip);

        querySkip.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onActionClickListener == null){
                    return;
                }
                onActionClickListener.onSkipClicked(view);
            }
        });

        querySkip.setVisibility(View.INVISIBLE);
        delayUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                querySkip.setVisibility(View.VISIBLE);
            }
        };
        // Keeping an absolute deadline lets later reposts wait only for the time left instead of
        // restarting the full timeout.
        revealAtMs = SystemClock.uptimeMillis() + MAX_WAIT_TIMEOUT_MS;
        postDelayed(delayUpdateRunnable,MAX_WAIT_TIMEOUT_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first leaves a single pending copy. The delay is the time left, clamped at 0:
        // with a 3000 ms timeout and 1200 ms elapsed, the button appears 1800 ms later, and after
        // the deadline it appears at once.
        removeCallbacks(delayUpdateRunnable);
        postDelayed(delayUpdateRunnable, Math.max(0L, revealAtMs - SystemClock.uptimeMillis()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //清除引用
        removeCallbacks(delayUpdateRunnable);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener){
        this.onActionClickListener = onActionClickListener;
    }
}
