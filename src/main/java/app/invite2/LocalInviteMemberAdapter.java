/*
 * Lists invitable devices, followed by one extra trailing item that opens the supported-device
 * list. Devices are added or merged by deviceId, removed, or have their status changed. Status 1
 * starts a 10-second timer on the main looper that sets the status back to 0, unless the device
 * has meanwhile reached status 3, 4 or 5. Clicks on a device icon go to the DeviceActionListener
 * according to the device's status. Spacing is switched through the SpaceItemDecoration whenever
 * the device count changes, so setLimitController must be called before addDevice, removeDevice or
 * clear.
 */
package app.invite2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.SpaceItemDecoration;
import account.cloud.ToastUtils;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.viewholder.LocalInviteMemberDeviceViewHolder;
import common.Logger;
import device.InviteDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalInviteMemberAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private DeviceActionListener mListener;
    private SpaceItemDecoration mLimitController;
    private final DelayedHandler mHandler = new DelayedHandler(this);
    private final List<InviteDeviceInfo> mDevices = new ArrayList<InviteDeviceInfo>();

    public static interface DeviceActionListener {

        void onDeviceClick(InviteDeviceInfo deviceInfo);

        void onShowSupportDevices();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        LocalInviteMemberDeviceViewHolder content;

        DeviceViewHolder(LocalInviteMemberDeviceViewHolder view) {
            super(view);
            content = view;
        }
    }

    // Resets a device's state to 0 some time after it was set to 1.
    private static class DelayedHandler extends Handler {
        /**
         * Holds the adapter weakly, so a pending reset does not keep it alive. A reset that
         * arrives after the adapter is gone is dropped.
         */
        private final WeakReference<LocalInviteMemberAdapter> mAdapterRef;

        DelayedHandler(LocalInviteMemberAdapter adapter) {
            super(Looper.getMainLooper());
            this.mAdapterRef = new WeakReference(adapter);
        }

        public void cancelPending() {
            // Removes every pending reset at once, not just one device's.
            removeMessages(1);
        }

        public void sendDelayed(String deviceId) {
            Message message = new Message();
            message.what = 1;
            message.obj = deviceId;
            // Each call queues its own message, so setting the same device to 1 twice leads to two
            // resets, the first one 10 s after the earlier call.
            sendMessageDelayed(message, 10000);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String deviceId = (String) msg.obj;
                if (this.mAdapterRef.get() != null) {
                    this.mAdapterRef.get().setDeviceState(deviceId, 0);
                }
            }
        }
    }

    public LocalInviteMemberAdapter() {
        setHasStableIds(true);
    }

    private void scheduleStateReset(String deviceId, int state) {
        if (state == 1) {
            mHandler.sendDelayed(deviceId);
        }
    }

    private void updateLimit() {
        // getItemCount includes the trailing item, so the tighter spacing of 5 starts at four
        // devices: 4 devices give a count of 5.
        if (getItemCount() >= 5) {
            mLimitController.setSpacing(5);
        } else {
            mLimitController.setSpacing(10);
        }
        notifyDataSetChanged();
    }

    private boolean updateExisting(InviteDeviceInfo deviceInfo) {
        for (int i = 0; i < mDevices.size(); i++) {
            InviteDeviceInfo device = mDevices.get(i);
            if (TextUtils.equals(device.deviceId, deviceInfo.deviceId)) {
                // The position is refreshed only when updateFrom reports a change, but a match
                // stops the search either way, so addDevice never adds a second entry for an id
                // already listed.
                if (device.updateFrom(deviceInfo)) {
                    notifyItemChanged(i);
                }
                return true;
            }
        }
        return false;
    }

    public void addDevice(InviteDeviceInfo device) {
        if (device == null) {
            return;
        }
        if (!updateExisting(device)) {
            mDevices.add(device);
            updateLimit();
        }
    }

    public void clear() {
        mDevices.clear();
        mHandler.cancelPending();
        updateLimit();
    }

    public boolean isEmpty() {
        List<InviteDeviceInfo> list = mDevices;
        return list == null || list.size() == 0;
    }

    public int getItemCount() {
        // An empty list shows nothing, not even the trailing item. Otherwise one slot follows the
        // devices, so 3 devices give 4 items.
        return (mDevices == null || mDevices.isEmpty()) ? 0 : mDevices.size() + 1;
    }

    public long getItemId(int position) {
        InviteDeviceInfo device = getDevice(position);
        // The trailing item and devices without an id both get id 0. Other items use the
        // deviceId's hash, which follows the device when its position changes.
        return (device == null || TextUtils.isEmpty(device.deviceId)) ? 0 : (long) device.deviceId.hashCode();
    }

    public boolean hasDevices() {
        return mDevices != null && mDevices.size() > 0;
    }

    protected LocalInviteMemberDeviceViewHolder createContentView(Context context) {
        return new LocalInviteMemberDeviceViewHolder(context);
    }

    public InviteDeviceInfo getDevice(int position) {
        // The last position, getItemCount() - 1, is the trailing item, so it returns null, as do
        // out-of-range positions.
        if (position < 0 || position >= getItemCount() - 1) {
            return null;
        }
        return mDevices.get(position);
    }

    public int indexOf(InviteDeviceInfo device) {
        if (device == null || TextUtils.isEmpty(device.deviceId)) {
            return -1;
        }
        for (int i = 0; i < getItemCount(); i++) {
            InviteDeviceInfo item = getDevice(i);
            if (!(item == null || TextUtils.isEmpty(item.deviceId) || !item.deviceId.equals(device.deviceId))) {
                return i;
            }
        }
        return -1;
    }

    public void bindDeviceViewHolder(DeviceViewHolder viewHorlder, int position) {
        InviteDeviceInfo device = getDevice(position);
        viewHorlder.content.setDeviceStatus(device);
        // The holder and the position are stored on the icon so the shared onClick can tell which
        // device was tapped.
        viewHorlder.content.getIconView().setTag(IdRes.view_holder_tag, viewHorlder);
        viewHorlder.content.getIconView().setTag(IdRes.position_tag, Integer.valueOf(position));
        viewHorlder.content.getIconView().setOnClickListener(this);
    }

    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(createContentView(parent.getContext()));
    }

    public void setListener(DeviceActionListener listener) {
        mListener = listener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceViewHolder((DeviceViewHolder) holder, position);
    }

    public void onClick(View v) {
        InviteDeviceInfo device = getDevice(((Integer) v.getTag(IdRes.position_tag)).intValue());
        Object tag = v.getTag(IdRes.view_holder_tag);
        boolean isSendStatus = false;
        if (tag instanceof DeviceViewHolder) {
            isSendStatus = ((DeviceViewHolder) tag).content.isTimeoutPending();
            Logger.log("LocalInviteMemberDeviceAdapter", "click viewHolder isSendStatus:" + isSendStatus);
        }
        if (device != null) {
            // Statuses 0, 2, 3, 4 and 5 re-enable the icon and go to the listener, status 1
            // disables it, and any other status does nothing.
            switch (device.status) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                    v.setClickable(true);
                    // A device in status 2 whose view still has a timeout pending only shows the
                    // in-progress toast and is not reported again.
                    if (device.status == 2 && isSendStatus) {
                        ToastUtils.showToast(StringIds.invite_in_progress);
                        return;
                    } else if (mListener != null) {
                        mListener.onDeviceClick(device);
                        return;
                    } else {
                        Logger.log("LocalInviteMemberDeviceAdapter", "mListener is null");
                        return;
                    }
                case 1:
                    v.setClickable(false);
                    return;
                default:
                    return;
            }
        }
        // The extra last item opens the supported devices.
        Logger.log("LocalInviteMemberDeviceAdapter", "ShowSupportDevices");
        if (mListener != null) {
            mListener.onShowSupportDevices();
        }
    }

    public void removeDevice(String deviceId) {
        // Removes the first device whose id matches; an unknown id leaves the list and the spacing
        // untouched.
        for (int i = 0; i < mDevices.size(); i++) {
            if (TextUtils.equals(mDevices.get(i).deviceId, deviceId)) {
                mDevices.remove(i);
                updateLimit();
                return;
            }
        }
    }

    public void setDeviceState(String deviceId, int state) {
        for (InviteDeviceInfo device : mDevices) {
            if (!(device == null || !TextUtils.equals(deviceId, device.deviceId))) {
                // A timed reset to 0 must not undo a later outcome, so devices in status 3, 4 or 5
                // ignore a change to 0. Other changes, including from those statuses to 1, are
                // applied.
                if ((device.status == 3 || device.status == 4 || device.status == 5) && state == 0) {
                    return;
                }
                Logger.log("LocalInviteMemberDeviceAdapter", "setDeviceState:" + device.status + " ->state: " + state);
                device.status = state;
                // State 1 queues the 10-second reset; other states queue nothing and leave earlier
                // resets queued.
                scheduleStateReset(deviceId, state);
                notifyItemChanged(indexOf(device));
                return;
            }
        }
    }

    public void setLimitController(SpaceItemDecoration controller) {
        mLimitController = controller;
    }
}
