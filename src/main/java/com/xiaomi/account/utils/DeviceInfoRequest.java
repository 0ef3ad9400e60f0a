/*
 * Wraps CloudHelper's device-lock and device-binding server calls behind one shared instance. Each
 * public method builds fresh XMPassportInfo for the "deviceinfo" service and throws
 * NullPassportInfoException when it is null. Otherwise it passes that info, in most methods
 * together with this device's hashed id, to the matching CloudHelper call. If that call fails with
 * AuthenticationFailureException, the method refreshes the auth token on the same passport info
 * and repeats the call exactly once. A second failure, and every other exception, reaches the
 * caller. Nothing is kept between calls besides the application context.
 */
package com.xiaomi.account.utils;

import android.content.Context;

import account.cloud.CloudHelper;

import com.xiaomi.account.data.LockedDeviceInfo;
import com.xiaomi.account.exception.NullPassportInfoException;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class DeviceInfoRequest {
    private static final String TAG = "DeviceInfoRequest";
    /**
     * Created lazily by getInstance or set through setInstanceForRequest; whatever object is
     * stored here is what every later getInstance call returns.
     */
    private static DeviceInfoRequest sInstance;
    /**
     * Read once when the instance is constructed, so XMPassportSettings must already hold an
     * application context by then; it serves both for building passport info and for refreshing
     * tokens.
     */
    private final Context appContext = XMPassportSettings.getApplicationContext();

    /**
     * Synchronized so two threads calling at once cannot each create an instance and overwrite one
     * another.
     */
    public static synchronized DeviceInfoRequest getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfoRequest();
        }
        return sInstance;
    }

    /**
     * Replaces the shared instance outright; storing null makes the next getInstance build a new
     * default instance.
     */
    public static void setInstanceForRequest(
        DeviceInfoRequest instance
    ) {
        sInstance = instance;
    }

    /**
     * Built anew for every request, so each call starts from the credentials stored at that
     * moment; every caller treats a null result as NullPassportInfoException.
     */
    private XMPassportInfo newPassportInfo() {
        return XMPassportInfo.build(appContext, "deviceinfo");
    }

    /**
     * Returns the locked devices grouped by LockedDeviceType, exactly as
     * CloudHelper.getLockDevices produces them.
     */
    public Map<LockedDeviceInfo.LockedDeviceType, ArrayList<LockedDeviceInfo>>
            getLockDevices()
            throws IllegalDeviceException, AccessDeniedException,
            AuthenticationFailureException, InvalidResponseException, CipherException, IOException,
            NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        // Read once before the try, so the retry sends the same id as the first attempt.
        String hashedDeviceId = CloudHelper.safeGetHashedDeviceId();
        try {
            return CloudHelper.getLockDevices(passportInfo, hashedDeviceId);
        } catch (AuthenticationFailureException e) {
            // The refresh updates the token inside passportInfo, and the retry reuses that same
            // object; any exception from the refresh or from the second call goes straight to the
            // caller.
            passportInfo.refreshAuthToken(appContext);
            return CloudHelper.getLockDevices(passportInfo, hashedDeviceId);
        }
    }

    /**
     * Deletes one locked-device record; ticket and trust are forwarded unchanged together with
     * this device's hashed id.
     */
    public void deleteLockDevice(
            LockedDeviceInfo deviceInfo,
            String ticket,
            boolean trust
    ) throws IllegalDeviceException, AccessDeniedException,
            AuthenticationFailureException, InvalidResponseException, CipherException, IOException,
            InvalidVerifyCodeException, NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        String hashedDeviceId = CloudHelper.safeGetHashedDeviceId();
        try {
                CloudHelper.deleteLockDevice(passportInfo, deviceInfo, hashedDeviceId,
                        ticket, trust);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(appContext);
                CloudHelper.deleteLockDevice(passportInfo, deviceInfo, hashedDeviceId,
                        ticket, trust);
        }
    }

    /**
     * Returns whether the server reports this device, identified by its hashed id, as locked.
     */
    public boolean queryIsDeviceLocked()
            throws IllegalDeviceException, IOException, AccessDeniedException,
            AuthenticationFailureException, CipherException, InvalidResponseException,
            NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        String hashedDeviceId = CloudHelper.safeGetHashedDeviceId();
        try {
            return CloudHelper.queryIsDeviceLocked(passportInfo, hashedDeviceId);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(appContext);
            return CloudHelper.queryIsDeviceLocked(passportInfo, hashedDeviceId);
        }
    }

    /**
     * Sets this device's lock switch on when isLock is true and off when false, forwarding ticket
     * and trust as given. The declared InvalidVerifyCodeException and UserRestrictedException pass
     * straight to the caller; only an authentication failure triggers the retry.
     */
    public void setDeviceLockSwitchFlag(
            boolean isLock,
            String ticket,
            boolean trust
    ) throws IllegalDeviceException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, CipherException, IOException, InvalidVerifyCodeException,
            UserRestrictedException, NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        String hashedDeviceId = CloudHelper.safeGetHashedDeviceId();
        try {

            CloudHelper.setDeviceLockSwitchFlag(passportInfo, hashedDeviceId, isLock,
                    ticket, trust);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(appContext);
            CloudHelper.setDeviceLockSwitchFlag(passportInfo, hashedDeviceId, isLock,
                    ticket, trust);
        }
    }


    /**
     * Requests a device-lock ticket for the given phone, tied to this device's hashed id;
     * SendVerifyCodeExceedLimitException is not retried.
     */
    public void sendDeviceLockTicket(
            String phone
    ) throws AccessDeniedException,
            AuthenticationFailureException, InvalidResponseException, CipherException, IOException,
            IllegalDeviceException, SendVerifyCodeExceedLimitException, NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        String hashedDeviceId = CloudHelper.safeGetHashedDeviceId();
        try {
                CloudHelper.sendDeviceLockTicket(passportInfo, phone, hashedDeviceId);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(appContext);
                CloudHelper.sendDeviceLockTicket(passportInfo, phone, hashedDeviceId);
        }
    }

    /**
     * Unlike the lock methods, this and deleteBindedDevice do not read this device's hashed id;
     * the only target they send is the deviceId argument.
     */
    public void removeFromTrustedDevice(
            String deviceId) throws AccessDeniedException, InvalidResponseException,
            AuthenticationFailureException, CipherException, IOException,
            NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        try {
                CloudHelper.removeFromTrustedDevice(passportInfo, deviceId);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(appContext);
                CloudHelper.removeFromTrustedDevice(passportInfo, deviceId);
        }
    }

    /**
     * Same flow as removeFromTrustedDevice, calling CloudHelper.deleteBindedDevice with the given
     * id.
     */
    public void deleteBindedDevice(
            String deviceId) throws AccessDeniedException,
            InvalidResponseException, AuthenticationFailureException, CipherException, IOException,
            NullPassportInfoException {
        XMPassportInfo passportInfo = newPassportInfo();
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passport info");
            throw new NullPassportInfoException();
        }
        try {
            CloudHelper.deleteBindedDevice(passportInfo, deviceId);
        } catch (AuthenticationFailureException e) {
            passportInfo.refreshAuthToken(appContext);
            CloudHelper.deleteBindedDevice(passportInfo, deviceId);
        }
    }
}
