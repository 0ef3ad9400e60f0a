/*
 * Stand-in for the maker's SMS-uplink SDK client com.xiaomi.uplink.PassportUplink (not served).
 * Uplink sign-in (the phone texts a code to the carrier's gateway and the server confirms it) is
 * a sign-in service that is not rebuilt: there is no uplink gateway here, so asking for the
 * gateway or for a verification fails with an IOException and the code takes its other path. The
 * verify code and the SMS text are made here.
 */
package com.xiaomi.uplink;

import android.content.Context;

import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.uplink.data.UpLinkVerifyResult;
import com.xiaomi.uplink.data.UplinkRemoteConfigInfo;

import java.io.IOException;
import java.security.SecureRandom;

public class PassportUplink {
    private static final SecureRandom RANDOM = new SecureRandom();

    public UplinkRemoteConfigInfo querySmsGateway(Context context, String phone, String sid, String countryCode)
            throws InvalidResponseException, AccessDeniedException, AuthenticationFailureException,
            InterruptedException, IOException {
        throw new IOException("no SMS uplink gateway service");
    }

    public UpLinkVerifyResult verifyWithRetry(String phone, String idType, String sceneId, String sid, String ticketKey)
            throws InvalidParameterException, AccessDeniedException, AuthenticationFailureException, IOException,
            InterruptedException, InvalidResponseException {
        throw new IOException("no SMS uplink verification service");
    }

    /** A random 6-digit code. */
    public String createVerifyCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** The SMS text: the scene and the code, separated by a colon. */
    public String makeActivateSms(String action, String verifyCode) {
        return action + ":" + verifyCode;
    }
}
