/*
 * Stand-in for the maker's setup-wizard library view miuix.provision.CustomDispatchFrameLayout
 * (not served): a FrameLayout that holds back touches while the page animation runs.
 */
package miuix.provision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomDispatchFrameLayout extends FrameLayout {
    private DeviceDetailFragment mProvisionAnimHelper;

    public CustomDispatchFrameLayout(Context context) {
        super(context);
    }

    public CustomDispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvisionAnimHelper(DeviceDetailFragment helper) {
        mProvisionAnimHelper = helper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mProvisionAnimHelper != null && !mProvisionAnimHelper.isEnded()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
