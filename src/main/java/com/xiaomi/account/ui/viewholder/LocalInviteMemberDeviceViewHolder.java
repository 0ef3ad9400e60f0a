/*
 * Custom LinearLayout that shows one device in a local member invite: an icon container, the
 * device name and a colored status line that follow the invite status. setDeviceStatus is the
 * entry point: it sets the type icon, the status text and color, and the name, then calls
 * refreshState when the status changed or is 0. refreshState chooses the icon display for each
 * status; for status 2 it fades from the device icon to a tip icon and raises a timeout flag that
 * a main-thread handler clears five seconds later. Attaching to a window reruns refreshState, and
 * detaching hides the tip icon and drops posted callbacks.
 */
package com.xiaomi.account.ui.viewholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;

import device.InviteDeviceInfo;

public class LocalInviteMemberDeviceViewHolder extends LinearLayout {

    protected ImageView deviceIconView;

    protected TextView statusView;

    protected ImageView tipIconView;

    private ViewGroup iconView;

    private TextView nameView;
    /**
     * Last status applied by setDeviceStatus, which refreshState switches on; it starts at 0, the
     * same value resetToDefault sets.
     */
    private int deviceStatus;
    /**
     * True for five seconds after status 2 is shown; callers read it through isTimeoutPending, and
     * the posted resetTimeoutFlag clears it.
     */
    private boolean timeoutPending = false;

    /**
     * Main-looper handler, so the delayed flag reset runs on the UI thread; refreshState and
     * detach both remove all of its callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LocalInviteMemberDeviceViewHolder(Context context) {
        super(context);
        initViews();
    }

    public LocalInviteMemberDeviceViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout from getLayout into this view, so a subclass can supply another layout
     * with the same view ids. It runs from the constructors, before any subclass fields are
     * initialized.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayout(), this);

        iconView = findViewById(IdRes.icon_container);
        nameView = findViewById(IdRes.device_name);
        statusView = findViewById(IdRes.device_status);
        // A TextView with marquee ellipsizing scrolls only while selected or focused, so selecting
        // it lets the status line scroll without focus.
        statusView.setSelected(true);
        deviceIconView = findViewById(IdRes.device_icon);
        tipIconView = findViewById(IdRes.tip_icon);
    }

    /**
     * True only when the locale language is Chinese or English; enableMarquee uses this to keep
     * those locales from scrolling.
     */
    private boolean isLanguageSupported(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return TextUtils.equals("zh", language) || TextUtils.equals("en", language);
    }

    private void resetTimeoutFlag() {
        timeoutPending = false;
    }

    /**
     * Returns without acting when the content description already equals the text, so rebinding
     * the same status sends no second focus event to accessibility services. The default status
     * branch sets the description to the device name, so a later real status is still announced.
     */
    private void announceStatus(String statusText) {
        if (statusView.getContentDescription() != null && statusView.getContentDescription().equals(statusText)) {
            return;
        }
        statusView.setContentDescription(statusText);
        statusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    /**
     * Used for a null device: sets status 0, the empty icon (which also blanks the status text)
     * and the default name. It does not call refreshState, so the icon display changes on the next
     * refresh or attach.
     */
    private void resetToDefault() {
        deviceStatus = 0;
        setDeviceStyle(4);
        nameView.setText(getResources().getString(StringIds.default_device_name));
    }

    private void showTransitionState() {
        showTransitionIcon();
    }

    private void enableMarquee(TextView textView) {
        // 中文、英文环境下不滚动显示
        if (isLanguageSupported(getContext())) {
            return;
        }
        // Returns early when the view is already a marquee, so repeated binds leave the running
        // marquee as it is.
        if (textView.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            Log.d("LocalInviteMemberDeviceViewHolder", "already marquee");
            return;
        }

        textView.setSelected(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Integer.MAX_VALUE makes the repeat count effectively unlimited.
        textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
    }

    /**
     * Turns scrolling off and truncates with an ellipsis at the end; used for the failed and
     * success statuses and for the default case.
     */
    private void disableMarquee(TextView textView) {
        textView.setSelected(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Forces a single visible line and shows the device name as given, even when it is empty.
     */
    private void setDeviceName(InviteDeviceInfo deviceInfo) {
        nameView.setVisibility(VISIBLE);
        nameView.setSingleLine();
        String deviceName = deviceInfo.deviceName;
        nameView.setText(deviceName);
    }

    /**
     * 控件 fade in 效果
     *
     * @param view 要做渐显处理的控件
     */
    protected void fadeIn(@NonNull View view) {
        // Nothing to do when the view is already fully shown.
        if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1.0f) {
            return;
        }
        // 如果正在渐显，打断
        ViewPropertyAnimator prevAnimator = (ViewPropertyAnimator) view.getTag(view.getId());
        // The previous call stores its animator as a tag keyed by the view's own id. Cancelling
        // that animator leaves the alpha where it stopped, so the new fade continues from that
        // value.
        float startAlpha = view.getAlpha();
        if (prevAnimator != null) {
            prevAnimator.cancel();
        }
        // A GONE view is made visible at alpha 0 so that it fades in over the full time.
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            startAlpha = 0;
            view.setAlpha(startAlpha);
        }
        // The duration scales with the alpha still to cover: from 0.4 it is (1 - 0.4) * 500 = 300
        // ms, and from 0 it is the full 500 ms.
        int remainDuration = (int) ((1.0f - startAlpha) * 500.0f);
        ViewPropertyAnimator animator = view.animate().alpha(1.0f).setDuration(remainDuration);
        // 将 viewPropertyAnimator 保存为 view 的 tag 并进行管理
        view.setTag(view.getId(), animator);
        animator.start();
    }

    public boolean isTimeoutPending() {
        return timeoutPending;
    }

    /**
     * 获得 icon 容器控件
     *
     * @return icon 容器控件
     */
    public ViewGroup getIconView() {
        return iconView;
    }

    /**
     * Overridable layout resource; the layout must contain every id that initViews looks up.
     */
    protected int getLayout() {
        return LayoutRes.item_local_invite_member_device;
    }

    /**
     * 显示蒙版图标效果
     */
    protected void showDeviceIcon() {
        // Hides the tip icon at once, then fades the device icon in; refreshState uses this for
        // status 0.
        hideTipIcon();
        fadeIn(deviceIconView);
    }

    /**
     * Shows the device icon and hides the tip icon with no animation; refreshState uses this for
     * statuses 1, 3, 4 and 5.
     */
    protected void showDeviceIconOnly() {
        deviceIconView.setVisibility(View.VISIBLE);
        tipIconView.setVisibility(View.GONE);
    }

    protected void hideTipIcon() {
        tipIconView.setVisibility(View.GONE);
    }

    /**
     * 蒙版图标到切换图标的变化处理
     */
    protected void showTransitionIcon() {
        tipIconView.setImageResource(DrawableRes.ic_device_tip);
        // 展示动画
        Transition transition = new Fade();
        transition
                .addTarget(deviceIconView)
                .setDuration(500)
                .addTarget(tipIconView);
        // beginDelayedTransition records the parent's current state first, so the two visibility
        // changes below play as a 500 ms fade: the device icon fades out and the tip icon fades
        // in.
        TransitionManager.beginDelayedTransition((ViewGroup) deviceIconView.getParent(), transition);
        deviceIconView.setVisibility(View.GONE);
        tipIconView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onAttachedToWindow() {
        // Reapplies the stored status each time the view is attached again.
        super.onAttachedToWindow();
        refreshState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending flag reset along with the tip icon, so no posted callback runs after
        // detach.
        hideTipIcon();
        handler.removeCallbacksAndMessages(null);
    }

    public void refreshState() {
        // 每次都先移除所有的任务
        handler.removeCallbacksAndMessages(null);
        switch (deviceStatus) {
            case 0:
                showDeviceIcon();
                break;
            // Status 2 fades to the tip icon and keeps timeoutPending true for 5000 ms; because
            // callbacks are removed first, each new refresh with status 2 restarts that
            // five-second window.
            case 2:
                showTransitionState();
                timeoutPending = true;
                handler.postDelayed(this::resetTimeoutFlag, 5000);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
                showDeviceIconOnly();
                break;
            // Any other status leaves the icons as they are.
            default:
                break;

        }
    }

    /**
     * Hook for subclasses; the default implementation picks the icon from the device type.
     */
    protected void setDeviceIcon(InviteDeviceInfo deviceInfo) {
        setDeviceStyle(deviceInfo.deviceType);
    }

    /**
     * Entry point for new data. The icon, status text and name are set on every call, but
     * refreshState runs only when the status changed or is 0. Binding status 2 twice in a row
     * starts the tip transition and timer once, while status 0 refreshes every time; fadeIn
     * returns early if the icon is already fully shown.
     */
    public void setDeviceStatus(InviteDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            resetToDefault();
            return;
        }
        setDeviceIcon(deviceInfo);
        setDeviceStatusName(deviceInfo);
        setDeviceName(deviceInfo);
        int currentStatus = deviceInfo.status;
        if (deviceStatus != currentStatus || currentStatus == 0) {
            deviceStatus = currentStatus;
            refreshState();
        }
    }

    /**
     * Sets text, color and an accessibility announcement for each status: 1 waiting, 2 success, 3
     * failed, 4 accepted, 5 rejected, as named by the string resources. Only the accepted status
     * turns the marquee on.
     */
    protected void setDeviceStatusName(InviteDeviceInfo deviceInfo) {
        int deviceStatus = deviceInfo.status;
        String deviceName = deviceInfo.deviceName;
        // The status line is faded in first for every status, even in the default case, which may
        // hide it again.
        fadeIn(statusView);
        switch (deviceStatus) {
            case 1:
                statusView.setText(getResources().getString(StringIds.invite_status_waiting));
                statusView.setTextColor(getResources().getColor(ColorRes.invite_status_waiting));
                Log.d("LocalInviteMemberDeviceViewHolder", "waiting");
                announceStatus(getResources().getString(StringIds.invite_status_waiting));
                break;
            case 3:
                statusView.setText(getResources().getString(StringIds.invite_status_failed));
                statusView.setTextColor(getResources().getColor(ColorRes.invite_status_error));
                disableMarquee(statusView);
                Log.d("LocalInviteMemberDeviceViewHolder", "failed");
                announceStatus(getResources().getString(StringIds.invite_status_failed));
                break;
            case 2:
                statusView.setText(getResources().getString(StringIds.invite_status_success));
                statusView.setTextColor(getResources().getColor(ColorRes.invite_status_success));
                disableMarquee(statusView);
                Log.d("LocalInviteMemberDeviceViewHolder", "success");
                announceStatus(getResources().getString(StringIds.invite_status_success));
                break;
            case 5:
                statusView.setText(getResources().getString(StringIds.invite_status_rejected));
                statusView.setTextColor(getResources().getColor(ColorRes.invite_status_error));
                Log.d("LocalInviteMemberDeviceViewHolder", "reject");
                announceStatus(getResources().getString(StringIds.invite_status_rejected));
                break;
            case 4:
                statusView.setText(getResources().getString(StringIds.invite_status_accepted));
                statusView.setTextColor(getResources().getColor(ColorRes.invite_status_accepted));
                enableMarquee(statusView);
                Log.d("LocalInviteMemberDeviceViewHolder", "accept ");
                announceStatus(getResources().getString(StringIds.invite_status_accepted));
                break;
            // Any other status shows the device name instead of a status: the status line stays
            // hidden when a name exists, and it is shown with its current text when the name is
            // empty.
            default:
                nameView.setText(deviceName);
                statusView.setContentDescription(deviceName);
                statusView.setTextColor(getResources().getColor(ColorRes.invite_status_default));
                disableMarquee(statusView);
                if (!TextUtils.isEmpty(deviceName)) {
                    statusView.setVisibility(GONE);
                } else {
                    statusView.setVisibility(VISIBLE);
                }
                break;
        }
    }

    /**
     * Maps the device type to an icon: 1 phone, 2 pc, 3 watch, 4 empty slot, and any other value
     * phone. Type 4 also clears the status text.
     */
    protected void setDeviceStyle(int type) {
        switch (type) {
            case 1:
                deviceIconView.setImageResource(DrawableRes.ic_device_phone);
                break;
            case 4:
                deviceIconView.setImageResource(DrawableRes.ic_device_empty);
                statusView.setText("");
                break;
            case 3:
                deviceIconView.setImageResource(DrawableRes.ic_device_watch);
                break;
            case 2:
                deviceIconView.setImageResource(DrawableRes.ic_device_pc);
                break;
            default:
                deviceIconView.setImageResource(DrawableRes.ic_device_phone);
                break;
        }
    }
}
