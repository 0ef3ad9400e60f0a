/*
 * Carries out the SDK's FIDO2 operations by handing each request to a separate client package and
 * turning the client's replies into SDK results. Registration, authentication and the
 * supported-authenticator probe start from a server message, while query and delete start from
 * ids. Either way, a random request id is stamped on the request before executeOperation picks a
 * proxy, records it and runs it. The recorded proxies are shared state that release() recycles and
 * clears. isSupported() checks only once per process that the client package is installed with a
 * high enough passkey version.
 */
package com.xiaomi.fido2sdk.mifido2api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xiaomi.fido2sdk.Fido2Api;
import com.xiaomi.fido2sdk.Fido2ConfigCenter;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.common.Fido2RegisteredDetails;
import com.xiaomi.fido2sdk.common.Fido2Response;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2ClientResponse;
import com.xiaomi.fido2sdk.mifido2api.common.RequestClientOperationInfo;
import com.xiaomi.fido2sdk.mifido2api.operationproxy.MiFido2OperationBaseProxy;
import com.xiaomi.fido2sdk.mifido2api.operationproxy.MiFido2PrivilegeOperationProxy;
import com.xiaomi.fido2sdk.mifido2api.operationproxy.MiFido2PublicOperationProxy;
import com.xiaomi.fido2sdk.utils.FidoLogger;
import com.xiaomi.fido2sdk.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MiFido2Api extends Fido2Api {

    private static final String TAG = "MiFido2Api";
    private static final String MI_FIDO_PACKAGE_NAME = "com.fido.asm";

    /**
     * Process-wide cache for isSupported(). It is null until the first check and then holds that
     * result for every instance, because nothing shown here resets it; installing or updating the
     * client package later is therefore not noticed while the process lives.
     */
    private static Boolean IS_MI_FIDO_SUPPORT = null;

    /**
     * Holds every proxy created by executeOperation until release(). The synchronized wrapper lets
     * calls on several threads add entries, but iteration is not covered by the wrapper, so
     * release() also locks the list itself.
     */
    private final List<MiFido2OperationBaseProxy> mProxyList = Collections.synchronizedList(new ArrayList<>());
    /**
     * One generator is shared by all operations for request ids; ids are any int, including
     * negative ones, and nothing here keeps them unique.
     */
    private final Random mRandom = new Random();

    /**
     * Fixed registration request sent only by getSupportedAuthenticators(); of the reply, only the
     * extensions inside its authenticator data are read.
     */
    private static final String GET_SUPPORT_MESSAGE = "{\"rp\":{\"id\":\"com.fido2.checksupport\"},\"user\":{\"id\":\"Ki3iopjj0DqDrlx9Y4r-wLbMtZbSz-tRkLXOObPKqqA\"},\"challenge\":\"4UEwCQP-V7KcvLOTkNnJMSbwZ9CMRaE4C3ULcFtx2ZE\",\"pubKeyCredParams\":[{\"alg\":-101,\"type\":\"public-key\"}],\"extensions\":{\"GMKeyID\":\"ompHTVNpZ25EYXRheIA0RjRFQ0U2QjRGMTUyMTcxNTVCNjg4NUVEQTVCQjE2QTUzMDMyMTQwNUEyMERDNDExMUI5MzlFRDEzNTVDOUIxOTVEMUEwN0EzRENGM0U2RDJENDMwNjU2MDIwMTc2MUQ4MEYyQTVCN0FBMkU1MEY1NjYwMzFBNzNENkEwQUM5RGxHTVNpZ25Tb3VyY2V4JGNvbS5maWRvMi5jaGVja3N1cHBvcnQqMXwxKnBlcm1hbmVudA\"}}";

    public MiFido2Api(Context context) {
        super(context);
    }

    private boolean checkFidoActionExist(String type) {
        Intent intent = new Intent("org.braderix.aidl.FIDO_OPERATION");
        intent.setPackage(MI_FIDO_PACKAGE_NAME);
        intent.setType(type);
        boolean exist = IntentUtils.existIntentServices(mAppContext, intent);
        FidoLogger.i(TAG, "checkFidoActionExist>>>type=" + type + "  exist=" + exist);
        return exist;
    }

    /**
     * The operation type alone decides which proxy runs the request; the proxy's execute() result
     * is returned unchanged, and its exceptions propagate to the public method.
     */
    private MiFido2ClientResponse executeOperation(RequestClientOperationInfo info, OperationType operationType, String funcName) throws Fido2Exception {
        FidoLogger.i(TAG, funcName + ">>>" + info);
        MiFido2OperationBaseProxy mProxy;
        // DELETE and QUERY go through the privilege proxy, while REG and SIGN go through the
        // public proxy.
        if (operationType == OperationType.DELETE || operationType == OperationType.QUERY) {
            mProxy = new MiFido2PrivilegeOperationProxy(mAppContext, info);
        } else {
            mProxy = new MiFido2PublicOperationProxy(mAppContext, info);
        }
        // The proxy is recorded before execute(), so it is still recycled by release() even when
        // execute() throws.
        mProxyList.add(mProxy);
        return mProxy.execute();
    }

    private MiFido2ClientResponse executeQueryOrDeleteOperation(String rpId, String userId, String[] credentialIDs, OperationType operationType, String funcName) throws Fido2Exception {
        FidoLogger.i(TAG, funcName + ">>>rpId=" + rpId + "  credentialIDs=" + Arrays.toString(credentialIDs) + "  operationType=" + operationType);
        RequestClientOperationInfo info = MiFidoServerDataConvertor.parseQueryAndDeleteDataToRequestClientInfo(rpId, userId, credentialIDs, operationType);
        // The id is set after parsing and before the proxy is built, so every request that reaches
        // the client carries one.
        info.requestId = mRandom.nextInt();
        return executeOperation(info, operationType, funcName);
    }

    private MiFido2ClientResponse executeRegOrSignOperation(String message, OperationType operationType, String funcName) throws Fido2Exception {
        FidoLogger.i(TAG, funcName + ">>>operationType=" + operationType + "  message=" + message);
        // REG and SIGN share this path; only the operation type tells the convertor which kind of
        // message to parse.
        RequestClientOperationInfo info = MiFidoServerDataConvertor.parseRegAndSignServerDataToRequestClientInfo(message, operationType);
        info.requestId = mRandom.nextInt();
        return executeOperation(info, operationType, funcName);
    }

    @Override
    public Fido2Response authentication(String message) throws Fido2Exception {
        MiFido2ClientResponse response = executeRegOrSignOperation(message, OperationType.SIGN, "authentication");
        return MiFidoClientResultConvertor.convertorAuthenticationMessage(response);
    }

    @Override
    public boolean deleteRegister(String userId, String[] registerIdList) throws Fido2Exception {
        // The caller's userId fills the rpId position and no user id is sent. The client's
        // response is discarded, so true is returned whenever no Fido2Exception escapes.
        executeQueryOrDeleteOperation(userId, null, registerIdList, OperationType.DELETE, "deleteRegister");
        return true;
    }

    @Override
    public List<Fido2RegisteredDetails> getAllRegisteredList(String userId) throws Fido2Exception {
        // A null id list means the query is filtered only by the given userId, not by credential
        // ids.
        return queryRegisteredList(userId, null);
    }

    @Override
    public List<SupportedAuthenticator> getSupportedAuthenticators() throws Fido2Exception {
        // Runs a real REG operation with the fixed probe message and reads the supported
        // authenticators from the reply instead of using it as a registration.
        MiFido2ClientResponse response = executeRegOrSignOperation(GET_SUPPORT_MESSAGE, OperationType.REG, "getSupportedAuthenticators");
        return MiFidoClientResultConvertor.convertSupportedAuthenticator(response);
    }

    @Override
    public boolean isSupported() {
        if (IS_MI_FIDO_SUPPORT == null) {
            try {
                // GET_META_DATA is needed so that info.metaData is filled and the passkeyVersion
                // entry can be read.
                ApplicationInfo info = mAppContext.getPackageManager().getApplicationInfo(MI_FIDO_PACKAGE_NAME, PackageManager.GET_META_DATA);
                if (info == null) {
                    IS_MI_FIDO_SUPPORT = false;
                } else {
                    int minMiFidoVersion = Fido2ConfigCenter.getConfigInfo().miFidoMinPasskeyVersionVersion;
                    // Bundle.getInt returns 0 for a missing key, so a client without the entry
                    // counts as supported only if the configured minimum is 0 or less. For
                    // example, a passkeyVersion of 2 against a minimum of 1 gives true.
                    int miFidoVersion = info.metaData.getInt("passkeyVersion");
                    IS_MI_FIDO_SUPPORT = (miFidoVersion >= minMiFidoVersion);
                    FidoLogger.i(TAG, "isMiFidoSupported>>>passkeyVersion=" + miFidoVersion + "  miFidoMinPasskeyVersionVersion=" + minMiFidoVersion);
                }
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                IS_MI_FIDO_SUPPORT = false;
                FidoLogger.e(TAG, "isMiFidoSupported>>>" + e);
            }
            FidoLogger.i(TAG, "isMiFidoSupported>>>" + IS_MI_FIDO_SUPPORT);
        }
        // Every branch above assigns the cache, so unboxing here never sees null.
        return IS_MI_FIDO_SUPPORT;
    }

    @Override
    public List<Fido2RegisteredDetails> queryRegisteredList(String userId, String[] registerIdList) throws Fido2Exception {
        // As in deleteRegister, userId fills the rpId position; the optional id list narrows the
        // query.
        MiFido2ClientResponse response = executeQueryOrDeleteOperation(userId, null, registerIdList, OperationType.QUERY, "queryRegisteredList");
        return MiFidoClientResultConvertor.convertCredentialsMessage(response);
    }

    @Override
    public List<Fido2RegisteredDetails> queryRegisteredListByUserId(String userId, String accountId) throws Fido2Exception {
        // Here accountId is sent as the user id and no credential ids, so the query is scoped by
        // both values.
        MiFido2ClientResponse response = executeQueryOrDeleteOperation(userId, accountId, null, OperationType.QUERY, "queryRegisteredListByUserId");
        return MiFidoClientResultConvertor.convertCredentialsMessage(response);
    }

    @Override
    public Fido2Response registration(String message) throws Fido2Exception {
        MiFido2ClientResponse response = executeRegOrSignOperation(message, OperationType.REG, "registration");
        return MiFidoClientResultConvertor.convertorRegistrationMessage(response);
    }

    @Override
    public void release() {
        super.release();
        // The list's own lock is held for the whole loop, as iterating a synchronized list
        // requires.
        synchronized (mProxyList) {
            for (MiFido2OperationBaseProxy proxy : mProxyList) {
                proxy.recycle();
            }
            // Clearing prevents a later release() from recycling the same proxies again; new
            // operations start filling the list afresh.
            mProxyList.clear();
        }
    }

    /**
     * service fido sdk version
     */
    public enum FidoSdkVersion {
        /**
         * VERSION_200's code is the threshold MiFido2ClientStatus uses to choose where
         * authenticator error codes are read from.
         */
        VERSION_0(0),
        VERSION_200(200);

        public final int versionCode;

        FidoSdkVersion(int versionCode) {
            this.versionCode = versionCode;
        }
    }

    /**
     * fido clients passkey version
     */
    public enum MiFidoPasskeyVersion {
        VERSION_1(1);

        public final int versionCode;

        MiFidoPasskeyVersion(int versionCode) {
            this.versionCode = versionCode;
        }
    }

    public enum OperationType {
        /**
         * Each constant carries a lower-case name string alongside it.
         */
        REG("reg"), SIGN("sign"), DELETE("delete"), QUERY("query");
        public final String name;

        OperationType(String name) {
            this.name = name;
        }
    }

}
