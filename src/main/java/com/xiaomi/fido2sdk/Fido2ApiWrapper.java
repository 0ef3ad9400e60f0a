package com.xiaomi.fido2sdk;

import android.content.Context;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.common.Fido2RegisteredDetails;
import com.xiaomi.fido2sdk.common.Fido2Response;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.fido2sdk.mifido2api.MiFido2Api;
import com.xiaomi.fido2sdk.utils.FidoLogger;

import java.util.List;

/**
 * The SDK's entry point: hands each call to the device's FIDO2 client when the device has one.
 * A device without one answers every call with NOT_SUPPORT. Each get() gives a new wrapper, which
 * its owner releases when done.
 */
public class Fido2ApiWrapper {
    private static final String TAG = "Fido2ApiWrapper";

    private final Fido2Api mApi;

    private Fido2ApiWrapper(Fido2Api api) {
        this.mApi = api;
    }

    public static Fido2ApiWrapper get(Context context) {
        return new Fido2ApiWrapper(new MiFido2Api(context));
    }

    private Fido2Api supportedApi() throws Fido2Exception {
        if (!mApi.isSupported()) {
            FidoLogger.i(TAG, "no fido2 client on this device");
            throw new Fido2Exception(Fido2ErrorCode.NOT_SUPPORT, Fido2ErrorCode.NOT_SUPPORT.defErrorMsg);
        }
        return mApi;
    }

    public Fido2Response authentication(String message) throws Fido2Exception {
        return supportedApi().authentication(message);
    }

    public boolean deleteRegister(String rpId, String[] registerIdList) throws Fido2Exception {
        return supportedApi().deleteRegister(rpId, registerIdList);
    }

    public List<Fido2RegisteredDetails> getAllRegisteredList(String rpId) throws Fido2Exception {
        return supportedApi().getAllRegisteredList(rpId);
    }

    public List<SupportedAuthenticator> getSupportedAuthenticators() throws Fido2Exception {
        return supportedApi().getSupportedAuthenticators();
    }

    public List<Fido2RegisteredDetails> queryRegisteredListByUserId(String rpId, String userId) throws Fido2Exception {
        return supportedApi().queryRegisteredListByUserId(rpId, userId);
    }

    public Fido2Response registration(String message) throws Fido2Exception {
        return supportedApi().registration(message);
    }

    public void release() {
        mApi.release();
    }
}
