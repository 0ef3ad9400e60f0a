/*
 * Shows nearby devices that can be invited over a near-field channel, in a horizontal list, and
 * tracks the reply state of each invite. startNearField registers a Bluetooth state receiver and,
 * when Bluetooth is on, attaches a discovery listener to the shared NearFieldClientManager. Found
 * and lost devices are posted to the main thread, where the adapter is updated and the empty view
 * or the list is faded in. Clicking a device requests an invite message from the account manager
 * and sends it to that device. A ReplyCallback then moves the row through waiting, reply or error
 * states, with an 8-second timeout back to idle. stopNearField is the counterpart that stops
 * discovery, unregisters the receiver and empties the list.
 */
package com.xiaomi.account.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.invitemember.InviteErrorHandler;
import com.xiaomi.account.nearfield.BluetoothUtil;
import com.xiaomi.account.nearfield.NearFieldClientManager;
import com.xiaomi.account.nearfield.NearFieldDeviceScanner;
import com.xiaomi.account.nearfield.NearFieldTransmitter;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import login.callback.InvitedMemberCallback;
import broadcast.BroadcastUtils;
import common.Logger;
import app.invite2.LocalInviteMemberAdapter;
import app.recycler.SpaceItemDecoration;
import account.cloud.WebViewIntentFactory;
import invite.InviteChannel;
import device.InviteDeviceInfo;
import metrics.stats.StatTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miuix.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalInviteMemberView extends LinearLayout implements LocalInviteMemberAdapter.DeviceActionListener {
    /**
     * Static, so every instance shares it; each initViews call reassigns it from
     * NearFieldClientManager.getInstance with that view's context.
     */
    private static NearFieldClientManager nearFieldManager;
    /**
     * Main-thread handler that runs discovery events and the delayed discovery restart after
     * Bluetooth turns on; stopNearField removes that restart by its receiver token.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private View disabledView;
    private View emptyView;
    private View footerView;
    private RecyclerView deviceList;
    private LocalInviteMemberAdapter adapter;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Built in initViews by casting the context to Activity, so this view must be created with an
     * Activity context; failed invite requests are passed to it.
     */
    private InviteErrorHandler permissionHelper;

    public LocalInviteMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Fades a view to transparent over 100 ms and then hides it; a view that is already GONE is
     * left alone. The fading_out_tag marks a view that is still VISIBLE but on its way out, and
     * fadeIn reads it to know it must reverse the fade. Both the end and the cancel callbacks set
     * GONE and restore alpha to 1, so a later plain setVisibility(VISIBLE) shows the view fully
     * opaque.
     */
    private void fadeOut(View v) {
        if (v.getVisibility() == View.GONE) {
            return;
        }

        v.setTag(IdRes.fading_out_tag, true);
        // Cancels any running fade first; a cancelled fadeIn only resets alpha to 1, which the
        // next line sets anyway.
        cancelAnimations(v);
        v.setAlpha(1f);
        v.animate()
                .alpha(0f)
                .setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        v.setTag(IdRes.fading_out_tag, false);
                        v.setVisibility(View.GONE);
                        v.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setTag(IdRes.fading_out_tag, false);
                        v.setVisibility(View.GONE);
                        v.setAlpha(1f);
                    }
                }).start();
    }

    /**
     * Returns early only when the view is visible and not fading out; a view in the middle of a
     * fade-out counts as hidden and is faded back in.
     */
    private void fadeIn(View v) {
        if (v.getVisibility() == View.VISIBLE && !Boolean.TRUE.equals(v.getTag(IdRes.fading_out_tag))) {
            return;
        }
        // Cancelling first fires the old fade-out's onAnimationCancel, which sets GONE; the
        // VISIBLE and alpha 0 set right after override it, so this order is required.
        cancelAnimations(v);
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        v.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setAlpha(1f);
                    }
                }).start();
    }

    private void animateSwitch(View v, boolean visible) {
        if (visible) {
            fadeIn(v);
        } else {
            fadeOut(v);
        }
    }

    /**
     * Stops both kinds of animation a view can carry: a legacy Animation set through
     * startAnimation and the ViewPropertyAnimator that the fade helpers use. A null view is
     * ignored.
     */
    private void cancelAnimations(View v) {
        if (v != null) {
            if (v.getAnimation() != null) {
                v.getAnimation().cancel();
            }
            v.clearAnimation();
            v.animate().cancel();
        }
    }

    /**
     * Animated switch to the empty placeholder with the Bluetooth-off view hidden.
     */
    private void showEmptyState() {
        updateNearFieldView(true, false, true);
    }

    /**
     * Animated switch to the device list, called once the adapter reports devices.
     */
    private void showDeviceState() {
        updateNearFieldView(false, false, true);
    }

    /**
     * Stops any running discovery before attaching a fresh WeakDeviceListener, so a repeated start
     * from startNearField or from the Bluetooth receiver begins from a stopped state.
     */
    private void startDiscovery() {
        nearFieldManager.stopDeviceDiscovery();
        nearFieldManager.addDiscoveryListener(new WeakDeviceListener(this));
    }

    /**
     * Sets three independent things: disable shows the Bluetooth-off view and picks the subtitle,
     * empty chooses between the placeholder and the list, and animation picks the 100 ms fades
     * over an immediate switch. Example: startNearField with Bluetooth off passes (true, true,
     * false), so disabledView and emptyView become VISIBLE and deviceList GONE at once.
     */
    private void updateNearFieldView(boolean empty, boolean disable, boolean animation) {
        Logger.debug("LocalInviteMemberView", "updateNearFieldView: empty:" + empty + " disable:" + disable + " anim:" + animation);
        disabledView.setVisibility(disable ? View.VISIBLE : View.GONE);
        if (disable) {
            titleView.setText(StringIds.near_field_title);
            subtitleView.setText(StringIds.near_field_bluetooth_disabled);
        } else {
            titleView.setText(StringIds.near_field_title);
            subtitleView.setText(StringIds.near_field_bluetooth_enabled);
        }

        if (animation) {
            animateSwitch(emptyView, empty);
            animateSwitch(deviceList, !empty);
        } else {
            // Pending fades are cancelled before visibility is set directly, so a fade listener
            // cannot later overwrite the state set here.
            cancelAnimations(emptyView);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            cancelAnimations(deviceList);
            deviceList.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onShowSupportDevices() {
        Intent intent = WebViewIntentFactory.resolveH5IntentForUrl(context, AccountConstants.SUPPORTED_DEVICES_URL);
        context.startActivity(intent);
    }

    /**
     * Records the click, then asks the account manager for a LOCAL_SHARE invite. On success the
     * returned inviteMsg is parsed as JSON and marked with is_reply false. The row is set to
     * waiting and redrawn, and the message goes to the device on the invite_type channel with a
     * ReplyCallback that tracks the answer. Failures of the invite request go to permissionHelper.
     * A JSONException from an unparsable inviteMsg is rethrown unchecked.
     */
    @Override
    public void onDeviceClick(InviteDeviceInfo device) {
        StatTracker.getInstance().record(
                "click",
                "593.135.0.1.46568",
                "type",
                0
        );
        AccountManagerHelper.get(context).inviteMember(InviteChannel.LOCAL_SHARE, new InvitedMemberCallback() {
            @Override
            public void onSuccess(InvitedMemberResult result) {
                try {
                    JSONObject inviteJson = new JSONObject(result.inviteMsg);
                    inviteJson.put("is_reply", false);

                    // 1: waiting for the reply
                    device.status = 1;
                    // The reply callback and its timeout look the device's index up again when
                    // they refresh its row, since rows may be added or removed meanwhile.
                    int position = adapter.indexOf(device);
                    adapter.notifyItemChanged(position);
                    nearFieldManager.sendData(device.deviceId, "invite_type", inviteJson, new ReplyCallback(adapter, device, position));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                permissionHelper.handleError(ex);
            }
        });
    }

    /**
     * Discovery listener that reaches the view only through a WeakReference, so registering it
     * with the shared manager does not keep the view alive. Each event is posted to the view's
     * main handler and applied there to the adapter.
     */
    private static final class WeakDeviceListener implements NearFieldDeviceScanner.DeviceDiscoveryListener {
        private final WeakReference<LocalInviteMemberView> viewRef;

        public WeakDeviceListener(LocalInviteMemberView localInviteMemberView) {
            viewRef = new WeakReference<>(localInviteMemberView);
        }

        private static void runOnView(Consumer<LocalInviteMemberView> action, LocalInviteMemberView view) {
            action.accept(view);
        }

        /**
         * Skips the local device by comparing uid hashes with getLocalDeviceInfo. Otherwise it
         * copies the id, type and name into an InviteDeviceInfo, adds it, and shows the list once
         * the adapter has devices.
         */
        private static void handleDeviceFound(DeviceInfo deviceInfo, LocalInviteMemberView view) {
            if (deviceInfo == null || view.adapter == null) {
                Logger.debug("LocalInviteMemberView", "onDeviceFound: deviceInfo or mAdapter is null");
                return;
            }
            DeviceInfo localDeviceInfo = nearFieldManager.getLocalDeviceInfo();
            if (localDeviceInfo != null && localDeviceInfo.getUidHash().equals(deviceInfo.getUidHash())) {
                return;
            }
            InviteDeviceInfo device = new InviteDeviceInfo();
            device.deviceId = deviceInfo.getDeviceId();
            device.deviceType = deviceInfo.getDeviceType();
            device.deviceName = deviceInfo.getDeviceName();
            view.adapter.addDevice(device);
            if (view.adapter.hasDevices()) {
                view.showDeviceState();
            }
        }

        /**
         * Removes the device by id and returns to the animated empty state when the adapter
         * becomes empty.
         */
        private static void handleDeviceLost(DeviceInfo deviceInfo, LocalInviteMemberView view) {
            if (deviceInfo == null || view.adapter == null) {
                Logger.debug("LocalInviteMemberView", "onDeviceLost: deviceInfo or mAdapter is null");
                return;
            }
            view.adapter.removeDevice(deviceInfo.getDeviceId());
            if (view.adapter.isEmpty()) {
                view.showEmptyState();
            }
        }

        /**
         * The view is checked when the event arrives, not when the posted action runs; the event
         * is dropped if the view has been collected or is not attached.
         */
        private void postToView(Consumer<LocalInviteMemberView> action) {
            LocalInviteMemberView view = viewRef.get();
            if (view != null && view.isAttachedToWindow()) {
                view.mainHandler.post(() -> runOnView(action, view));
            }
        }

        /**
         * Info changes are ignored; only found and lost events change the list.
         */
        @Override
        public void onDeviceInfoChanged2(DeviceInfo deviceInfo) {

        }

        @Override
        public void onDeviceFound2(DeviceInfo deviceInfo) {
            postToView(view -> handleDeviceFound(deviceInfo, view));
        }

        @Override
        public void onDeviceLost2(DeviceInfo deviceInfo) {
            postToView(view -> handleDeviceLost(deviceInfo, view));
        }
    }

    /**
     * Shows the empty state at once and starts discovery only when Bluetooth is on. Otherwise it
     * shows the disabled view, and discovery waits for the receiver's STATE_ON. The receiver is
     * registered at most once until stopNearField clears receiverRegistered, so repeated calls do
     * not register it twice.
     */
    public void startNearField() {
        if (BluetoothUtil.isBluetoothEnabled()) {
            updateNearFieldView(true, false, false);
            startDiscovery();
        } else {
            updateNearFieldView(true, true, false);
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            BroadcastUtils.registerReceiver(context, bluetoothStateReceiver, filter, true);
            receiverRegistered = true;
        }
    }

    /**
     * Records whether bluetoothStateReceiver is registered, so that startNearField and
     * stopNearField pair the register and unregister calls.
     */
    private boolean receiverRegistered = false;
    /**
     * Reacts only to STATE_OFF and STATE_ON; other states and ERROR fall through the switch with
     * no change. On STATE_ON, discovery starts 1500 ms later, posted with this receiver as the
     * token so that stopNearField can remove it before it runs.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        updateNearFieldView(true, true, false);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        updateNearFieldView(true, false, false);
                        HandlerCompat.postDelayed(mainHandler, new Runnable() {
                            @Override
                            public void run() {
                                startDiscovery();
                            }
                        }, this, 1500);
                        break;
                }
            }
        }
    };

    /**
     * Inflates the layout, wires the horizontal device list to its adapter and fetches the shared
     * manager. The same SpaceItemDecoration instance spaces the items and is also handed to the
     * adapter as its limit controller.
     */
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutRes.settings_local_invite_member_layout, this);
        emptyView = findViewById(IdRes.near_field_empty_view);
        titleView = findViewById(IdRes.near_field_title);
        subtitleView = findViewById(IdRes.near_field_subtitle);
        disabledView = findViewById(IdRes.near_field_disabled_view);
        footerView = findViewById(IdRes.near_field_footer);
        adapter = new LocalInviteMemberAdapter();
        adapter.setListener(this);
        deviceList = findViewById(IdRes.near_field_device_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        deviceList.setLayoutManager(manager);
        SpaceItemDecoration decoration = new SpaceItemDecoration(10);
        deviceList.setAdapter(adapter);
        deviceList.addItemDecoration(decoration);
        adapter.setLimitController(decoration);
        deviceList.setItemAnimator(new DefaultItemAnimator());

        nearFieldManager = NearFieldClientManager.getInstance(context);
        if (permissionHelper == null) {
            permissionHelper = new InviteErrorHandler((Activity) context);
        }
    }

    /**
     * Removes a pending delayed discovery start, stops discovery, and clears the invite_type
     * channels that onDeviceClick sends on. It then unregisters the receiver if registered,
     * empties the adapter and shows the disabled view without animation.
     */
    public void stopNearField() {
        mainHandler.removeCallbacksAndMessages(bluetoothStateReceiver);
        nearFieldManager.stopDeviceDiscovery();
        nearFieldManager.clearAllChannels("invite_type");
        if (receiverRegistered) {
            context.unregisterReceiver(bluetoothStateReceiver);
            receiverRegistered = false;
        }
        adapter.clear();
        updateNearFieldView(true, true, false);
    }

    /**
     * Runs 8 seconds after a successful send and reaches the ReplyCallback only weakly, so it does
     * nothing if the callback, adapter or device has been collected. Only a device still waiting
     * (status 1) is reset to idle and redrawn; a status already set by a reply or error is kept.
     */
    private static class TimeoutRunnable implements Runnable {
        private final WeakReference<ReplyCallback> callbackRef;

        public TimeoutRunnable(ReplyCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void run() {
            ReplyCallback callback = callbackRef.get();
            if (callback == null) {
                Logger.debug("LocalInviteMemberView", "TimeoutRunnable: Callback has been GCed, skip");
                return;
            }
            LocalInviteMemberAdapter adapter = callback.adapterRef.get();
            InviteDeviceInfo device = callback.deviceRef.get();
            if (adapter == null || device == null) {
                Logger.debug("LocalInviteMemberView", "TimeoutRunnable: Adapter/Device is null, skip");
                return;
            }
            // 1: waiting, 0: idle
            if (device.status == 1) {
                device.status = 0;
                ReplyCallback.notifyDevice(adapter, device);
                Logger.debug("LocalInviteMemberView", "onSuccess 8s no reply, device status set to IDLE, deviceId: "
                        + device.deviceId);
            } else {
                Logger.debug("LocalInviteMemberView", "TimeoutRunnable: Device status is not WAITING, skip. " + "Current status: " + device.status);
            }
        }
    }

    /**
     * Callback for one sendData call. It holds the adapter and device weakly and owns a
     * main-looper handler for its own timeout task. onSuccess starts the timeout, onError sets
     * status 3, and onReceive2 maps the reply to a status. onError and a non-null reply both
     * remove the timeout first, so the timeout cannot overwrite the status they set.
     */
    private static final class ReplyCallback implements NearFieldTransmitter.TransmitCallback {
        final WeakReference<LocalInviteMemberAdapter> adapterRef;
        final WeakReference<InviteDeviceInfo> deviceRef;
        final int position;
        /**
         * createAsync posts asynchronous messages on the main looper; removeCallbacks below
         * targets only this callback's timeoutTask.
         */
        final Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());
        final Runnable timeoutTask;

        public ReplyCallback(LocalInviteMemberAdapter adapter, InviteDeviceInfo device, int position) {
            adapterRef = new WeakReference<>(adapter);
            deviceRef = new WeakReference<>(device);
            this.position = position;
            timeoutTask = new TimeoutRunnable(this);
        }

        /**
         * Looks the row up by device at call time and skips the redraw when the device is no
         * longer in the adapter (index below 0).
         */
        private static void notifyDevice(LocalInviteMemberAdapter adapter, InviteDeviceInfo device) {
            int index = adapter.indexOf(device);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
        }
        /**
         * Called when the send succeeded; the timeout starts only while the device is still
         * waiting, so no timeout is scheduled if the device is gone or its status has already
         * moved on.
         */
        @Override
        public void onSuccess(String result) {
            Logger.debug("LocalInviteMemberView", "onSuccess_result:" + result + " ,getAdapter: " + adapterRef.get());
            InviteDeviceInfo currentDevice = deviceRef.get();
            if (currentDevice == null || currentDevice.status != 1) {
                Logger.debug("LocalInviteMemberView", "onSuccess: Skip timeout task (device null or status not WAITING)");
                return;
            }
            // 8秒无回复重置状态
            handler.postDelayed(timeoutTask, 8 * 1000);
            Logger.debug("LocalInviteMemberView", "onSuccess: Start 8s timeout task, deviceId: " + currentDevice.deviceId);
        }

        @Override
        public void onError(String errorMessage) {
            handler.removeCallbacks(timeoutTask);
            InviteDeviceInfo device = deviceRef.get();
            LocalInviteMemberAdapter adapter = adapterRef.get();
            if (device != null && adapter != null) {
                // 3 marks a failed send; the timeout was removed above, so this status stays until
                // something else changes it.
                device.status = 3;
                notifyDevice(adapter, device);
            }
            Logger.debug("LocalInviteMemberView", "onError_result:" + errorMessage + " ,getAdapter: " + adapter);
        }

        @Override
        public void onReceive2(JSONObject response) {
            // A null response keeps the timeout, so the row still returns to idle if no real
            // reply follows.
            if (response == null) {
                Logger.debug("LocalInviteMemberView", "onReply: Response is null, skip");
                return;
            }
            handler.removeCallbacks(timeoutTask);
            InviteDeviceInfo device = deviceRef.get();
            LocalInviteMemberAdapter adapter = adapterRef.get();
            if (device == null || adapter == null) {
                Logger.debug("LocalInviteMemberView", "onReply: Adapter/Device is null, skip");
                return;
            }
            Logger.debug("LocalInviteMemberView", "onReply_result:" + response + " ,getAdapter: " + adapter);
            String replyNotificationResult = response.optString("replyNotificationResult", "");
            // A replyNotificationResult of "2" keeps 2, while "4" and "5" map to the same numbers
            // and are recorded with result 0 and 1. Any other value, including a missing key read
            // as an empty string, resets the row to 0. Example: {"replyNotificationResult":"5"}
            // gives status 5, and {} gives 0.
            int targetStatus = 2;
            Map<String, Object> map = new HashMap();
            switch (replyNotificationResult) {
                case "4":
                    targetStatus = 4;
                    map.put("result", 0);
                    StatTracker.getInstance().recordWithParams("expose", "593.135.0.1.46570", map);
                    break;
                case "2":
                    StatTracker.getInstance().record("expose", "593.135.0.1.46569");
                    break;
                case "5":
                    targetStatus = 5;
                    map.put("result", 1);
                    StatTracker.getInstance().recordWithParams("expose", "593.135.0.1.46570", map);
                    break;
                default:
                    Logger.debug("LocalInviteMemberView", "onReply: Unknown result=" + replyNotificationResult
                            + ", deviceId: " + device.deviceId);
                    targetStatus = 0;
                    break;
            }
            device.status = targetStatus;
            notifyDevice(adapter, device);
            Logger.debug("LocalInviteMemberView", "onReply: Update device status to " + targetStatus + ", " + "deviceId: " + device.deviceId);
        }
    }
}
