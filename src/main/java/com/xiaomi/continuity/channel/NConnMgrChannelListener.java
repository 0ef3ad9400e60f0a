/*
 * ChannelInnerListener whose callbacks are all native methods, so channel events delivered to it
 * go straight into native code. It has no Java logic beyond a null feature string and a discarded
 * flag that is always false.
 */
package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;
import com.xiaomi.continuity.netbus.PayloadInfo;

@Keep
class NConnMgrChannelListener extends NObject implements ChannelInnerListener {
    /**
     * Final and set to false in the only constructor, so it is always false.
     */
    private final boolean mDiscarded;

    public NConnMgrChannelListener() {
        mDiscarded = false;
    }

    @Override
    public String getFeatures() {
        // Unlike InnerListenerAdapter, reports no feature JSON and returns null.
        return null;
    }

    @Override
    public native void onException(int code);

    @Override
    public native void onChannelConfirm(String deviceId, ServiceName serviceName,
                                        int replyCode, ConfirmInfoV2 info);

    @Override
    public native void onChannelCreated(String deviceId, ServiceName serviceName,
                                        ChannelInfoV2 info);

    @Override
    public native void onChannelCreateFailed(String deviceId, ServiceName serviceName,
                                             int replyCode, int reason);

    @Override
    public native void onChannelFeatureChanged(String deviceId, int channelId, ChannelFeatureInfo info);

    @Override
    public native void onChannelRelease(int channelId, int trigType);

    @Override
    public native void onReceived(int channelId, byte[] data, PayloadInfo info, int nonEncryption);

    @Override
    public native void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pipeReadEnd,
                                              PayloadInfo info, int nonEncryption);

    @Override
    public native void onServerRegisterStatus(ServiceName serviceName, int statusCode);

    @Override
    public native void onRequestSocketPort(String deviceId, ServiceName serviceName, int port);
}
