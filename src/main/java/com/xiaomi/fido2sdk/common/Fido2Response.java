package com.xiaomi.fido2sdk.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What the device's FIDO2 client made for the server: the credential (id, type and the client's
 * data) and the encrypted session it belongs to.
 */
public class Fido2Response {
    private Credentials credentials;
    private String encryptSession;

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setEncryptSession(String encryptSession) {
        this.encryptSession = encryptSession;
    }

    /**
     * The JSON the account server takes: {"id", "type", "response": {...}} plus "encryptSession"
     * when there is one. String arrays in the response become JSON arrays.
     */
    public String toServerJsonString() throws Fido2Exception {
        JSONObject json = new JSONObject();
        try {
            if (credentials != null) {
                json.put("id", credentials.id);
                json.put("type", credentials.type);
                JSONObject response = new JSONObject();
                if (credentials.response != null) {
                    for (Map.Entry<String, Object> entry : credentials.response.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof String[]) {
                            JSONArray array = new JSONArray();
                            for (String item : (String[]) value) {
                                array.put(item);
                            }
                            value = array;
                        }
                        response.put(entry.getKey(), value);
                    }
                }
                json.put("response", response);
            }
            if (encryptSession != null) {
                json.put("encryptSession", encryptSession);
            }
        } catch (JSONException e) {
            throw new Fido2Exception(Fido2ErrorCode.CLIENT_RESPONSE_PARSE_ERR, "response to json err: " + e.getMessage());
        }
        return json.toString();
    }

    public static class Credentials {
        private String id;
        private String type;
        private Map<String, Object> response;

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setResponse(Map<String, Object> response) {
            this.response = response;
        }
    }
}
