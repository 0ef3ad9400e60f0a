/*
 * Stand-in for the maker's setup-wizard library's page animation helper, named
 * miuix.provision.DeviceDetailFragment by the code that uses it (not served). The real helper
 * plays the step animation through the setup wizard's animation service; there is none here, so
 * an animation starts and ends at once and reports both to the listener.
 */
package miuix.provision;

import android.app.Activity;
import android.os.Handler;

public class DeviceDetailFragment {
    public interface ProvisionAnimListener {
        void onNextAminStart();

        void onSkipAminStart();

        void onBackAnimStart();

        void onAminEnd();

        void onAminServiceConnected();
    }

    private final Activity mActivity;
    private final Handler mHandler;
    private ProvisionAnimListener mListener;
    private int mTitleLayoutHeight;
    private boolean mRunning;
    private boolean mReleased;

    public DeviceDetailFragment(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /** No animation service to bind to. */
    public void initialize() {
        mReleased = false;
    }

    public void release() {
        mReleased = true;
        mListener = null;
    }

    public void setListener(ProvisionAnimListener listener) {
        mListener = listener;
    }

    public void setTitleLayoutHeight(int height) {
        mTitleLayoutHeight = height;
    }

    /** Same as setTitleLayoutHeight. */
    public void m(int height) {
        setTitleLayoutHeight(height);
    }

    public boolean isEnded() {
        return !mRunning;
    }

    /** Whether a back step may wait for an animation: never without the animation service. */
    public boolean g() {
        return false;
    }

    /** Whether a next step may wait for an animation: never without the animation service. */
    public boolean h() {
        return false;
    }

    /** 0 starts the next-step animation, 1 the skip one. */
    public void startAnim(int type) {
        run(() -> {
            if (type == 1) {
                mListener.onSkipAminStart();
            } else {
                mListener.onNextAminStart();
            }
        });
    }

    public void startBackAnim() {
        run(() -> mListener.onBackAnimStart());
    }

    private void run(Runnable start) {
        if (mReleased || mListener == null || mActivity.isFinishing()) {
            return;
        }
        mRunning = true;
        start.run();
        mHandler.post(() -> {
            mRunning = false;
            if (mListener != null) {
                mListener.onAminEnd();
            }
        });
    }
}
