package com.xiaomi.fido2sdk.mifido2api;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.mifido2api.common.RequestClientOperationInfo;
import com.xiaomi.fido2sdk.mifido2api.parameter.DeleteOptions;
import com.xiaomi.fido2sdk.mifido2api.parameter.QueryCredentialsOptions;
import com.xiaomi.fido2sdk.mifido2api.parameter.RequestOptions;
import com.xiaomi.fido2sdk.utils.JsonAdapter;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request that the device's FIDO2 client takes, from the server's message or from the
 * caller's query.
 */
public class MiFidoServerDataConvertor {

    /**
     * The server's message is the WebAuthn options JSON, with the encrypted session's id beside
     * them as "encryptSession" when there is one; the client gets the options alone.
     */
    public static RequestClientOperationInfo parseRegAndSignServerDataToRequestClientInfo(String message, MiFido2Api.OperationType operationType) throws Fido2Exception {
        try {
            JSONObject options = new JSONObject(message);
            String encryptSession = options.has("encryptSession") ? options.getString("encryptSession") : null;
            options.remove("encryptSession");
            return new RequestClientOperationInfo(options.toString(), encryptSession, operationType);
        } catch (JSONException | NullPointerException e) {
            throw new Fido2Exception(Fido2ErrorCode.SERVER_DATA_PARSE_ERR, "server data parse err: " + e.getMessage());
        }
    }

    /** userId and credentialIDs may be null: no filter on them. */
    public static RequestClientOperationInfo parseQueryAndDeleteDataToRequestClientInfo(String rpId, String userId, String[] credentialIDs, MiFido2Api.OperationType operationType) {
        RequestOptions options;
        if (operationType == MiFido2Api.OperationType.DELETE) {
            DeleteOptions deleteOptions = new DeleteOptions();
            deleteOptions.setRpId(rpId);
            deleteOptions.setCredentials(credentialIDs);
            options = deleteOptions;
        } else {
            QueryCredentialsOptions queryOptions = new QueryCredentialsOptions();
            queryOptions.setRpId(rpId);
            queryOptions.setCredentials(credentialIDs);
            if (userId != null) {
                queryOptions.setUserId(userId.getBytes(StandardCharsets.UTF_8));
            }
            options = queryOptions;
        }
        return new RequestClientOperationInfo(JsonAdapter.toJsonString(options), null, operationType);
    }
}
