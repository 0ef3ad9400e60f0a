/*
 * Wraps an already inflated query-account view: it hides the skip button and reveals it on the
 * main thread after a fixed timeout counted from construction. The root is held weakly, so the
 * pending reveal does not keep it alive. release cancels the reveal, and setVisible shows or hides
 * the whole root.
 */
package com.xiaomi.passport.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xiaomi.passport.ui.utils.CustomUtils;

import java.lang.ref.WeakReference;

import resources.ResourceIds;

public class QueryPhoneAccountViewHolder {
    private static long MAX_WAIT_TIMEOUT_MS = CustomUtils.QUERY_PHONE_ACCOUNT_SECOND * 1000L;
    private final WeakReference<View> mRootViewRef;
    private Handler mHandler;
    private Runnable delayUpdateRunnable;
    private OnActionClickListener onActionClickListener;

    public QueryPhoneAccountViewHolder(View view) {
        mHandler = new Handler(Looper.getMainLooper());
        mRootViewRef = new WeakReference<>(view);
        // With a null view nothing is set up and no reveal is scheduled, so release and setVisible
        // then do nothing.
        if (view == null) {
            return;
        }
        // The view must contain this id, or the next call gets a null button.
        final View querySkip = view.findViewById(ResourceIds.querySkipButton);
        querySkip.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onActionClickListener == null) {
                    return;
                }
                onActionClickListener.onSkipClicked(view);
            }
        });

        //默认不可见
        querySkip.setVisibility(View.INVISIBLE);
        //添加延迟执行
        delayUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                // The button is looked up again through the weak reference instead of being
                // captured, so nothing holds the view strongly; if the view was collected, the
                // reveal does nothing.
                View rootView = mRootViewRef.get();
                if (rootView != null) {
                    View querySkip = rootView.findViewById(ResourceIds.querySkipButton);
                    if (querySkip != null) {
                        querySkip.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        mHandler.postDelayed(delayUpdateRunnable, MAX_WAIT_TIMEOUT_MS);
    }

    /**用于释放引用*/
    public void release() {
        //清除引用
        if (mHandler != null && delayUpdateRunnable != null) {
            // Without this call the reveal still runs after the timeout if the view has not been
            // collected.
            mHandler.removeCallbacks(delayUpdateRunnable);
        }
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public void setVisible(boolean visible) {
        View view = mRootViewRef.get();
        if (view != null) {
            // Hiding uses GONE, so the root also gives up its layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnActionClickListener {
        void onSkipClicked(View view);
    }
}
