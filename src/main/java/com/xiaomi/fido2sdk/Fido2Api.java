package com.xiaomi.fido2sdk;

import android.content.Context;

import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.common.Fido2RegisteredDetails;
import com.xiaomi.fido2sdk.common.Fido2Response;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;

import java.util.List;

/**
 * One way of reaching a FIDO2 authenticator on the device. Fido2ApiWrapper uses the first one
 * whose isSupported() is true. Every call blocks, so none may run on the main thread.
 */
public abstract class Fido2Api {
    protected final Context mAppContext;

    public Fido2Api(Context context) {
        this.mAppContext = context.getApplicationContext();
    }

    /** Signs the server's challenge message; the response goes back to the server. */
    public abstract Fido2Response authentication(String message) throws Fido2Exception;

    public abstract boolean deleteRegister(String rpId, String[] registerIdList) throws Fido2Exception;

    public abstract List<Fido2RegisteredDetails> getAllRegisteredList(String rpId) throws Fido2Exception;

    public abstract List<SupportedAuthenticator> getSupportedAuthenticators() throws Fido2Exception;

    /** True when the device has the authenticator client this implementation talks to. */
    public abstract boolean isSupported();

    public abstract List<Fido2RegisteredDetails> queryRegisteredList(String rpId, String[] registerIdList) throws Fido2Exception;

    public abstract List<Fido2RegisteredDetails> queryRegisteredListByUserId(String rpId, String userId) throws Fido2Exception;

    /** Creates a credential from the server's creation options message. */
    public abstract Fido2Response registration(String message) throws Fido2Exception;

    /** Frees what the calls so far hold; the instance is not used afterwards. */
    public void release() {
    }
}
