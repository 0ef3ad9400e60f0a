package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the privacy-policy service. It
 * keeps the policy published for each account type (its version and translations) and what each
 * device last said to it: "/privacy/agree/v1" and "/privacy/revoke/v1" record the device's consent,
 * "/privacy/get/v1" answers the policy published for the device's account type (no data until one
 * is published). A signed-in account asks "/pass/privacy/revokeLocation" for the page where it
 * withdraws its consent. Kept in memory.
 */
final class PrivacyRegistry {
    private final Map<String, JSONObject> policies = new ConcurrentHashMap<>();
    private final Map<String, String> consents = new ConcurrentHashMap<>();

    void publish(String accountType, String version, Map<String, String> translation) {
        try {
            policies.put(accountType, new JSONObject().put("policyName", accountType).put("version", version)
                    .put("translation", new JSONObject(translation)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** "agreed" or "revoked" as the device last said, or null. */
    String consentOf(String deviceId) {
        return consents.get(deviceId);
    }

    /**
     * The answer to a privacy path; {@code userId} is the account whose pass token came with the
     * request, or null. Null for no such path.
     */
    JSONObject handle(String path, Map<String, String> params, String userId, String baseUrl) throws JSONException {
        if (path.equals("/pass/privacy/revokeLocation")) {
            return userId == null ? result(AccountServer.LOGIN_REQUIRED, "pass token not valid")
                    : result(AccountServer.OK, "ok").put("data", new JSONObject()
                            .put("location", baseUrl + "/about/privacy/revoke?userId=" + userId));
        }
        String deviceId = params.get("deviceId");
        String accountType = params.get("accountType");
        if (deviceId == null || deviceId.isEmpty() || accountType == null || accountType.isEmpty()) {
            return result(AccountServer.INVALID_PARAMS, "deviceId and accountType required");
        }
        switch (path) {
            case "/privacy/agree/v1":
                consents.put(deviceId, "agreed");
                return result(AccountServer.OK, "ok");
            case "/privacy/revoke/v1":
                consents.put(deviceId, "revoked");
                return result(AccountServer.OK, "ok");
            case "/privacy/get/v1": {
                JSONObject policy = policies.get(accountType);
                return policy == null ? result(AccountServer.OK, "no policy") : result(AccountServer.OK, "ok").put("data", policy);
            }
            default:
                return null;
        }
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
