/*
 * Converts decoded client responses into the SDK's public result types: credential lists,
 * supported authenticators and registration or authentication responses. Required byte fields are
 * first checked to be non-empty, then Base64-encoded through UtilByte into response maps keyed by
 * WebAuthn names. The supported-authenticator path decodes the authenticator data, its extensions
 * and a GMSupports map. It then derives one platform from the map keys and builds one entry per
 * usable key.
 */
package com.xiaomi.fido2sdk.mifido2api;

import android.text.TextUtils;

import com.xiaomi.fido2sdk.common.Fido2ErrorCode;
import com.xiaomi.fido2sdk.common.Fido2Exception;
import com.xiaomi.fido2sdk.common.Fido2RegisteredDetails;
import com.xiaomi.fido2sdk.common.Fido2Response;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.fido2sdk.mifido2api.common.AuthenticatorData;
import com.xiaomi.fido2sdk.mifido2api.common.Extensions;
import com.xiaomi.fido2sdk.mifido2api.common.GMSupports;
import com.xiaomi.fido2sdk.mifido2api.common.MiFido2ClientResponse;
import com.xiaomi.fido2sdk.mifido2api.parameter.PublicKeyCredentialType;
import com.xiaomi.fido2sdk.utils.FidoLogger;
import com.xiaomi.fido2sdk.utils.UtilByte;

import decoder.LoginFragmentFactory;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class MiFidoClientResultConvertor {
    private static final String TAG = "MiFidoClientResultConvertor";

    // region UUIDConvertor
    private static String aaGuidToUUID(String aaGuid) {
        // Null or empty input yields an empty string rather than a UUID.
        if (TextUtils.isEmpty(aaGuid)) {
            return "";
        }
        try {
            // The string's ASCII bytes are read as two big-endian longs, the first eight bytes
            // forming the high half and the next eight the low half, so only the first 16
            // characters count.
            ByteBuffer bb = ByteBuffer.wrap(aaGuid.getBytes(StandardCharsets.US_ASCII));
            UUID uuid = new UUID(bb.getLong(), bb.getLong());
            return uuid.toString();
        } catch (Exception e) {
            FidoLogger.e(TAG, "aaGuidToUUID>>>error", e);
        }
        return "";
    }
    // endregion

    private static void checkParamsAndThrow(byte[] data, String paramName) throws Fido2Exception {
        // Null and zero-length arrays are both rejected as a parse error that names the field.
        if (data == null || data.length == 0) {
            String message = paramName + " is null";
            throw new Fido2Exception(Fido2ErrorCode.CLIENT_RESPONSE_PARSE_ERR, message);
        }
    }

    public static List<Fido2RegisteredDetails> convertCredentialsMessage(MiFido2ClientResponse clientResponse) {
        List<Fido2RegisteredDetails> result = new ArrayList<>();

        JSONArray array = clientResponse.credListJson;

        // No credential list, or an empty one, gives an empty list rather than null.
        if (array == null || array.length() == 0) {
            return result;
        }

        for (int index = 0; index < array.length(); index++) {
            // optJSONObject yields null for non-object entries; entries that
            // Fido2RegisteredDetails.parse rejects with null are skipped, so the result may be
            // shorter than the array.
            Fido2RegisteredDetails detail = Fido2RegisteredDetails.parse(array.optJSONObject(index));
            if (detail != null) {
                result.add(detail);
            }
        }

        return result;
    }

    public static List<SupportedAuthenticator> convertSupportedAuthenticator(MiFido2ClientResponse clientResponse) {
        try {
            AuthenticatorData authenticatorData = AuthenticatorData.decode(clientResponse.authenticatorData);
            byte[] dataX = authenticatorData.getExtensions();
            // Returns null, not an empty list, when there are no extensions, when the GMSupports
            // map is empty, or when decoding throws the decoder's LoginFragmentFactory exception.
            if (dataX == null || dataX.length == 0) {
                return null;
            }
            Extensions extensions = Extensions.decode(dataX);
            byte[] gmSupportsByteArray = (byte[]) extensions.extensions.get("GMSupports");
            GMSupports gmSupports = GMSupports.decode(gmSupportsByteArray);
            HashMap<String, Integer> gmSupportsMap = gmSupports.gmSupports;
            if (gmSupportsMap == null || gmSupportsMap.size() == 0) {
                return null;
            }
            HashMap<String, Integer> gmSupportsMap2 = gmSupports.gmSupports;
            // The platform is derived once from all keys and shared by every authenticator in the
            // result.
            SupportedAuthenticator.Platform platform = parsePlatform(gmSupportsMap2);
            List<SupportedAuthenticator> list = new ArrayList<>();
            // HashMap iteration order is unspecified, so the order of the returned list is too.
            for (String aaGuid : gmSupportsMap2.keySet()) {
                Integer supportedIndex = gmSupportsMap2.get(aaGuid);
                FidoLogger.i(TAG, "aaGuid=" + aaGuid + " index=" + supportedIndex);
                if (supportedIndex == null) {
                    continue;
                }
                // Keys with a null index or an index that fromIndex does not recognise are left
                // out.
                SupportedAuthenticator.Authenticator authenticator = SupportedAuthenticator.Authenticator.fromIndex(supportedIndex);
                if (authenticator == null) {
                    continue;
                }
                String uuid = aaGuidToUUID(aaGuid);
                list.add(new SupportedAuthenticator(uuid, authenticator, platform));
            }
            return list;
        } catch (LoginFragmentFactory e) {
            FidoLogger.e(TAG, "convertSupportedAuthenticator>>>", e);
        }
        return null;
    }

    public static Fido2Response convertorAuthenticationMessage(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        // Signature, client data and authenticator data are mandatory; the first empty one throws
        // before anything is built.
        checkParamsAndThrow(clientResponse.signature, "signature");
        checkParamsAndThrow(clientResponse.clientDataJson, "clientDataJson");
        checkParamsAndThrow(clientResponse.authenticatorData, "authenticatorData");

        Fido2Response.Credentials credentials = new Fido2Response.Credentials();
        // The credential id is optional here: id and type are set only when the client returned an
        // id.
        if (clientResponse.credentialId != null && clientResponse.credentialId.length > 0) {
            credentials.setId(UtilByte.byte2base64(clientResponse.credentialId));
            credentials.setType(PublicKeyCredentialType.PUBLIC_KEY.toString());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("signature", UtilByte.byte2base64(clientResponse.signature));
        map.put("clientDataJSON", UtilByte.byte2base64(clientResponse.clientDataJson));
        map.put("authenticatorData", UtilByte.byte2base64(clientResponse.authenticatorData));
        credentials.setResponse(map);
        Fido2Response fido2Response = new Fido2Response();
        fido2Response.setCredentials(credentials);
        fido2Response.setEncryptSession(clientResponse.encryptSession);
        return fido2Response;
    }

    /**
     * Unlike authentication, registration also requires the credential id, so id and type are
     * always set.
     */
    public static Fido2Response convertorRegistrationMessage(MiFido2ClientResponse clientResponse) throws Fido2Exception {
        checkParamsAndThrow(clientResponse.attestationObject, "attestationObject");
        checkParamsAndThrow(clientResponse.clientDataJson, "clientDataJson");
        checkParamsAndThrow(clientResponse.credentialId, "credentialId");

        Fido2Response.Credentials credentials = new Fido2Response.Credentials();
        credentials.setId(UtilByte.byte2base64(clientResponse.credentialId));
        credentials.setType(PublicKeyCredentialType.PUBLIC_KEY.toString());
        Map<String, Object> map = new HashMap<>();
        map.put("clientDataJSON", UtilByte.byte2base64(clientResponse.clientDataJson));
        map.put("attestationObject", UtilByte.byte2base64(clientResponse.attestationObject));
        String[] transports = clientResponse.transports;
        // Transports are added as the raw String array and only when non-empty; otherwise the key
        // is absent.
        if (transports != null && transports.length > 0) {
            map.put("transports", transports);
        }
        credentials.setResponse(map);
        Fido2Response fido2Response = new Fido2Response();
        fido2Response.setCredentials(credentials);
        fido2Response.setEncryptSession(clientResponse.encryptSession);
        return fido2Response;
    }

    private static SupportedAuthenticator.Platform parsePlatform(HashMap<String, Integer> gmSupports) {
        // NULL is the result when the map is null or no key qualifies.
        SupportedAuthenticator.Platform platform = SupportedAuthenticator.Platform.NULL;

        if (gmSupports == null) {
            return platform;
        }

        for (String aaGuid : gmSupports.keySet()) {
            // Only keys exactly 16 characters long that start with 004A are considered.
            if (TextUtils.isEmpty(aaGuid)
                    || !aaGuid.startsWith("004A")
                    || aaGuid.length() != 16) {
                continue;
            }
            // the four characters after the "004A" prefix name the manufacturer
            String manufacture = aaGuid.substring(4, 8);
            platform = SupportedAuthenticator.Platform.getManufacture(manufacture);
            // The first key that gives a real platform wins. If none does, the value from the last
            // qualifying key is returned, which may be null or NULL, and with HashMap ordering
            // which key comes last is unspecified.
            if (platform != null && platform != SupportedAuthenticator.Platform.NULL) {
                break;
            }
        }
        return platform;
    }
}
