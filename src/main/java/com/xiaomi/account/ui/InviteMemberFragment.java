/*
 * Lists the invite channels returned by AccountManagerHelper in a horizontal RecyclerView. When
 * one is tapped, it sends the invite through AccountManagerHelper.inviteMember, using the session
 * id and messages passed in through setInviteArgs. The inner adapter shows every channel except
 * LOCAL_SHARE, which gets its own LocalInviteMemberView instead; that view's button asks for
 * Bluetooth access and then asks the system to turn Bluetooth on. Taps go from a view holder,
 * through the OnChannelSelectedListener set on the adapter, to sendInvite, whose callback either
 * hands failures to InviteErrorHandler or closes the host activity. For WeChat, and for SMS when a
 * response object is present, the callback first delivers the result bundle. setInviteArgs must
 * run before the view is created, and the near-field view is started in onResume and stopped in
 * onDestroyView.
 */
package com.xiaomi.account.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.recycler.SpaceItemDecoration;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.invitemember.InviteErrorHandler;
import com.xiaomi.account.invitemember.InviteMemberResponse;
import com.xiaomi.account.widget.LocalInviteMemberView;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.settings.utils.PermissionRequestHistory;
import common.Logger;
import login.callback.InvitedMemberCallback;
import metrics.stats.StatTracker;
import invite.InviteChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import miuix.recyclerview.widget.RecyclerView;

// 邀请成员页面，可以选择分享方式
public class InviteMemberFragment extends LoadingBaseFragment {
    /**
     * Set through setInviteArgs; when it is null, the layout's own title text stays.
     */
    private String title;
    private String sessionId;
    private String inviteMessage;
    private String wechatMessage;
    private InviteMemberAdapter adapter;
    /**
     * Raw set of InviteChannel values from AccountManagerHelper; setupLocalShare also reads it to
     * decide whether the local share view is shown.
     */
    private Set channels;
    /**
     * When non-null, it receives the result bundle in finishWithResult, and for SMS it decides
     * whether the result is delivered at all.
     */
    private InviteMemberResponse response;
    private OnChannelSelectedListener channelListener;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Assigned only when LOCAL_SHARE is among the channels, so every later use checks it for null.
     */
    private LocalInviteMemberView localShareView;
    /**
     * Built once in onCreate and reused for every failed invite.
     */
    private InviteErrorHandler inviteMemberHelper;

    /**
     * Needs channels to be loaded first, because it reveals the local share view only when
     * LOCAL_SHARE is present; otherwise the view keeps the visibility set in the layout.
     */
    private void setupLocalShare(View contentView) {
        if (channels.contains(InviteChannel.LOCAL_SHARE)) {
            localShareView = (LocalInviteMemberView) contentView.findViewById(IdRes.local_invite_member_view);
            localShareView.setVisibility(View.VISIBLE);
            View button = localShareView.findViewById(IdRes.local_share_button);
            // Makes accessibility services announce the plain view as a Button.
            button.setAccessibilityDelegate(new View.AccessibilityDelegate() {

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On API 31 and up, turning Bluetooth on needs the BLUETOOTH_CONNECT runtime
                    // permission. If it is granted, the enable request goes out at once with
                    // request code 1; otherwise the permission is requested with code 3001 and
                    // onRequestPermissionsResult continues the flow.
                    if (Build.VERSION.SDK_INT >= 31) {
                        if (getContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            Intent btOpen = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(btOpen, 1);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3001);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the channel set and pushes it to the adapter; the adapter and its spacing decoration
     * must already exist, because updateChannels calls setSpacing on the decoration.
     */
    private void loadChannels() {
        channels = AccountManagerHelper.getInstance(activity).getInviteChannels();
        adapter.updateChannels(channels);
    }

    /**
     * Records a click statistic, picks the message text and starts the invite; the outcome arrives
     * later in the InvitedMemberCallback below.
     */
    private void sendInvite(InviteChannel channel) {
        StatTracker.getInstance().trackEvent("click", "593.135.0.1.46568", "type", 1);
        // WeChat gets its own text when one was given; for example, WECHAT with an empty
        // wechatMessage falls back to inviteMessage, and every other channel uses inviteMessage.
        String message = inviteMessage;
        if (InviteChannel.WECHAT.equals(channel)
                && !TextUtils.isEmpty(wechatMessage)) {
            message = wechatMessage;
        }
        AccountManagerHelper.getInstance(activity).inviteMember(sessionId,
                message, channel, new InvitedMemberCallback() {

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.log("InviteMemberFragment", "onOperationException: " + t);
                        // A failure leaves the page open and lets InviteErrorHandler deal with the
                        // error.
                        inviteMemberHelper.handleError(t);
                    }

                    @Override
                    public void onSuccess(InvitedMemberResult invitedMemberResult) {
                        // A null result is only logged, and the page stays open.
                        if (invitedMemberResult == null) {
                            Log.w("InviteMemberFragment", "onOperationDone: invalid result");
                            return;
                        }

                        // The bundle carries the invite type code and the invite message taken
                        // from the result.
                        Bundle bundle = new Bundle();
                        bundle.putInt("extra_callback_invite_type", invitedMemberResult.type.getCode());
                        bundle.putString("extra_callback_invite_message", invitedMemberResult.inviteMsg);
                        // The result is delivered only for WeChat, or for SMS when a response
                        // object was supplied; other channels go straight to closing the activity.
                        if (channel == InviteChannel.WECHAT || (channel == InviteChannel.SMS && response != null)) {
                            finishWithResult(Activity.RESULT_OK, bundle);
                        }

                        // Reached for every non-null result, so the host activity is closed
                        // whichever channel was used.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Does nothing when the fragment is detached. The response object receives only RESULT_OK
     * results, while the activity result is set for any code, with the bundle copied into the
     * Intent extras when one is given.
     */
    private void finishWithResult(int resultCode, Bundle bundle) {
        Activity activity = getActivity();
        if (activity != null) {
            if (response != null && resultCode == Activity.RESULT_OK) {
                response.sendResult(bundle);
            }

            Intent data = new Intent();
            if (bundle != null) {
                data.putExtras(bundle);
            }
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for loadChannels and sendInvite, which pass it to AccountManagerHelper.
        this.activity = getActivity();

        // The guard keeps this to one handler per fragment instance.
        if (inviteMemberHelper == null) {
            inviteMemberHelper = new InviteErrorHandler(getActivity());
        }
    }

    /**
     * Must be called before onCreateView for the title to appear, and before any channel tap so
     * that sendInvite has its session id and messages.
     */
    public void setInviteArgs(InviteMemberResponse response, String title, String sessionId, String inviteMessage, String wechatMessage) {
        this.response = response;
        this.title = title;
        this.sessionId = sessionId;
        this.inviteMessage = inviteMessage;
        this.wechatMessage = wechatMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_invite_member, container, false);

        TextView titleView = (TextView) view.findViewById(IdRes.invite_title);
        if (title != null) {
            titleView.setText(title);
        }

        ImageView closeView = (ImageView) view.findViewById(IdRes.invite_close);
        // Gives the close icon a spoken description and presents it as a button.
        closeView.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(getString(StringIds.invite_close_description));
                info.setClassName(Button.class.getName());
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(IdRes.invite_channel_list);
        // Lays the channels out in a single horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new InviteMemberAdapter(getActivity());
        // updateChannels sets this same spacing of 10 again through the shared decoration.
        int mSpace = 10;
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(mSpace);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(spaceItemDecoration);
        // The adapter must get the decoration before loadChannels runs, because updateChannels
        // calls setSpacing on it and would fail on a null decoration.
        adapter.setItemDecoration(spaceItemDecoration);
        // Also fills channels, which setupLocalShare reads, so this has to run before it.
        loadChannels();

        // The listener is read at tap time, so setting it after the first bind still reaches
        // sendInvite.
        adapter.setListener(this::sendInvite);

        setupLocalShare(view);

        return view;
    }

    @Override
    public void onDestroy() {
        channelListener = null;
        // Clearing the adapter listener keeps later taps from reaching sendInvite once the
        // fragment is destroyed.
        if (adapter != null) {
            adapter.clearListener();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the near-field activity started in onResume once the view is torn down.
        if (localShareView != null) {
            localShareView.stopNearField();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3001 matches the code used by the local share button, and the request is recorded in
        // PermissionRequestHistory whatever the answer.
        if (requestCode == 3001) {
            PermissionRequestHistory.setPermissionRequested(getActivity(), Manifest.permission.BLUETOOTH_CONNECT);
            // A grant continues to the Bluetooth enable request with code 1; a denial or an empty
            // result array, as from an interrupted request, closes the page through
            // finishActivity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent btOpen = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(btOpen, 1);
            } else {
                finishActivity();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume, paired with the stop in onDestroyView.
        if (localShareView != null) {
            localShareView.startNearField();
        }
    }

    /**
     * Backs the channel row; it holds a filtered copy of the channels and one tap listener shared
     * by all its view holders.
     */
    private static class InviteMemberAdapter extends RecyclerView.Adapter {

        private List channels = new ArrayList<>();
        private Context context;
        private SpaceItemDecoration spacingDecoration;
        private OnChannelSelectedListener listener;

        // 本地分享不在列表中显示
        private void setChannels(Set channels) {
            this.channels.clear();
            if (channels != null && channels.size() != 0) {
                Iterator iterator = channels.iterator();
                while (iterator.hasNext()) {
                    InviteChannel channel = (InviteChannel) iterator.next();
                    if (channel != InviteChannel.LOCAL_SHARE) {
                        this.channels.add(channel);
                    }
                }
            }
        }

        public void bindItem(InviteMemberViewHolder holder, int position) {
            // Ignores positions outside the list, leaving the holder's previous content in place.
            if (channels == null || channels.size() == 0 || position >= channels.size()) {
                return;
            }
            holder.channel = (InviteChannel) channels.get(position);
            holder.bind();
        }

        InviteMemberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return channels != null ? channels.size() : 0;
        }

        @Override
        public InviteMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InviteMemberViewHolder(parent);
        }

        public void clearListener() {
            listener = null;
        }

        /**
         * Call only after setItemDecoration; the spacing is reset to 10 and the whole list is
         * rebound.
         */
        public void updateChannels(Set channels) {
            setChannels(channels);
            spacingDecoration.setSpacing(10);
            notifyDataSetChanged();
        }

        public void setItemDecoration(SpaceItemDecoration decoration) {
            spacingDecoration = decoration;
        }

        public void setListener(OnChannelSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((InviteMemberViewHolder) holder, position);
        }

        private class InviteMemberViewHolder extends RecyclerView.ViewHolder {
            public InviteChannel channel;
            public ImageView icon;

            public TextView label;

            public InviteMemberViewHolder(ViewGroup parent) {
                super(LayoutInflater.from(context).inflate(LayoutRes.item_invite_channel, parent, false));

                icon = (ImageView) itemView.findViewById(IdRes.channel_icon);
                label = (TextView) itemView.findViewById(IdRes.channel_label);

                // Both the row and the icon end up in onIconClick, so a tap anywhere on the item
                // selects the channel once.
                itemView.setOnClickListener(this::onItemClick);
                icon.setOnClickListener(this::onIconClick);
            }

            private void bind() {
                icon.setImageDrawable(loadIcon(channel));
                label.setText(loadLabel(channel));
            }

            private void onItemClick(View v) {
                icon.performClick();
            }

            private void onIconClick(View v) {
                // -1 is RecyclerView.NO_POSITION, so a holder that is no longer bound to a
                // position ignores taps.
                if (getBindingAdapterPosition() != -1) {
                    if (listener != null) {
                        listener.onChannelSelected(channel);
                    }
                }
            }

            /**
             * Returns null for any channel without a case here, such as LOCAL_SHARE, which
             * setChannels keeps out of the list.
             */
            private Drawable loadIcon(InviteChannel channel) {
                Drawable icon = null;
                Resources resources = context.getResources();
                switch (channel) {
                    case WECHAT:
                        icon = resources.getDrawable(DrawableRes.ic_invite_wechat);
                        break;

                    case SMS:
                        icon = resources.getDrawable(DrawableRes.ic_invite_sms);
                        break;

                    case XIAOMI_ACCOUNT:
                        icon = resources.getDrawable(DrawableRes.ic_invite_xiaomi_account);
                        break;

                    case QRCode:
                        icon = resources.getDrawable(DrawableRes.ic_invite_qrcode);
                        break;

                }
                return icon;
            }

            /**
             * Falls back to an empty string for channels without a case.
             */
            private String loadLabel(InviteChannel channel) {
                String label = "";
                Resources resources = context.getResources();
                switch (channel) {
                    case WECHAT:
                        label = resources.getString(StringIds.invite_channel_wechat);
                        break;

                    case SMS:
                        label = resources.getString(StringIds.invite_channel_sms);
                        break;

                    case XIAOMI_ACCOUNT:
                        label = resources.getString(StringIds.invite_channel_xiaomi_account);
                        break;

                    case QRCode:
                        label = resources.getString(StringIds.invite_channel_qrcode);
                        break;


                }
                return label;
            }
        }
    }

    /**
     * Passes a tapped channel from the adapter to the fragment, which uses sendInvite as its
     * implementation.
     */
    interface OnChannelSelectedListener {

        void onChannelSelected(InviteChannel channel);
    }

}
