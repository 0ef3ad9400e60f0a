package accountserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): fingerprint (FIDO2) credentials.
 * A signed-in account gets creation options with a fresh challenge and registers the credential
 * its device made for it (/pass/user/fido2/); a sign-in gets request options and sends back the
 * signed challenge (/pass/fido2/). It checks that each challenge was issued to that account and is
 * answered once, and that the credential is one the account registered; the device's signature is
 * not checked. Kept in memory.
 */
final class Fido2Registry {
    static final String RP_ID = "account.xiaomi.com";

    /** What the server needs from the accounts: a name (null for no such account), and a sign-in. */
    interface Accounts {
        String nameOf(String userId);

        String iconOf(String userId);

        /** Signs the account in: its new pass token. */
        String signIn(String userId);
    }

    private final SecureRandom random = new SecureRandom();
    private final Accounts accounts;
    /** Credential id to the account that registered it. */
    private final Map<String, String> credentials = new ConcurrentHashMap<>();
    /** Challenge to the account it was issued to, until it is answered. */
    private final Map<String, String> challenges = new ConcurrentHashMap<>();

    Fido2Registry(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The answer to a path of the signed-in account {@code userId}, or null for no such path. */
    JSONObject handleUser(String path, String userId, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/pass/user/fido2/registrationOptions":
                return ok(new JSONObject()
                        .put("rp", new JSONObject().put("id", RP_ID))
                        .put("user", new JSONObject().put("id", userId).put("name", userId))
                        .put("challenge", challenge(userId))
                        .put("pubKeyCredParams", new JSONArray().put(new JSONObject().put("alg", -7).put("type", "public-key")))
                        .put("authenticatorSelection", new JSONObject()
                                .put("authenticatorAttachment", String.valueOf(params.get("attachment")))));
            case "/pass/user/fido2/register": {
                JSONObject credential = answeredChallenge(userId, params.get("clientData"), "webauthn.create");
                if (credential == null) {
                    return result(AccountServer.INVALID_PARAMS, "credential not made for a challenge of this account");
                }
                credentials.put(credential.getString("id"), userId);
                return ok(new JSONObject().put("registered", true));
            }
            case "/pass/user/fido2/delete":
                if (!credentials.remove(String.valueOf(params.get("credentialId")), userId)) {
                    return result(AccountServer.INVALID_PARAMS, "no such credential of this account");
                }
                return ok(new JSONObject());
            default:
                return null;
        }
    }

    /** The answer to a sign-in path, or null for no such path. */
    JSONObject handle(String path, Map<String, String> params) throws JSONException {
        String userId = String.valueOf(params.get("userId"));
        switch (path) {
            case "/pass/fido2/authenticationOptions": {
                JSONArray allow = new JSONArray();
                for (Map.Entry<String, String> entry : credentials.entrySet()) {
                    if (entry.getValue().equals(userId)) {
                        allow.put(new JSONObject().put("id", entry.getKey()).put("type", "public-key"));
                    }
                }
                if (allow.length() == 0) {
                    return result(AccountServer.INVALID_PARAMS, "account has no fingerprint credential");
                }
                return ok(new JSONObject().put("rpId", RP_ID).put("challenge", challenge(userId)).put("allowCredentials", allow));
            }
            case "/pass/fido2/authenticate":
            case "/pass/fido2/login": {
                JSONObject credential = answeredChallenge(userId, params.get("clientData"), "webauthn.get");
                if (credential == null || !userId.equals(credentials.get(credential.optString("id")))) {
                    return result(AccountServer.LOGIN_REQUIRED, "fingerprint sign-in not valid");
                }
                if (path.endsWith("/authenticate")) {
                    return ok(new JSONObject().put("authToken", token()));
                }
                return ok(new JSONObject().put("userId", userId).put("passToken", accounts.signIn(userId)));
            }
            case "/pass/fido2/checkRegistered":
                return check(params.get("params"), userId);
            case "/pass/fido2/validUsers":
                return check(params.get("params"), null);
            default:
                return null;
        }
    }

    /**
     * Splits the device's credentials ({@code params}: credentialId, isUvsChange and, without
     * {@code userId}, each one's userId) into those still valid and those to delete. A credential
     * whose fingerprints changed is dropped here too.
     */
    private JSONObject check(String params, String userId) throws JSONException {
        JSONArray entries = params == null ? new JSONArray() : new JSONArray(params);
        JSONArray valid = new JSONArray();
        JSONArray invalid = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String credentialId = entry.optString("credentialId");
            String owner = userId != null ? userId : entry.optString("userId");
            if (entry.optInt("isUvsChange") == 1) {
                credentials.remove(credentialId, owner);
            }
            String name = accounts.nameOf(owner);
            if (name == null || !owner.equals(credentials.get(credentialId))) {
                invalid.put(credentialId);
            } else {
                valid.put(new JSONObject().put("userId", owner).put("name", name).put("icon", accounts.iconOf(owner)));
            }
        }
        JSONObject answer = userId != null && valid.length() == 0
                ? result(AccountServer.INVALID_PARAMS, "no valid fingerprint credential")
                : ok(valid);
        return answer.put("invalidCredentialIds", invalid);
    }

    /** The credential of a client answer whose challenge was issued to {@code userId}, or null. */
    private JSONObject answeredChallenge(String userId, String clientData, String type) {
        try {
            JSONObject credential = new JSONObject(clientData);
            JSONObject client = new JSONObject(new String(Base64.getUrlDecoder().decode(
                    credential.getJSONObject("response").getString("clientDataJSON")), StandardCharsets.UTF_8));
            String challenge = client.getString("challenge");
            if (!type.equals(client.optString("type")) || !challenges.remove(challenge, userId)
                    || credential.optString("id").isEmpty()) {
                return null;
            }
            return credential;
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private String challenge(String userId) {
        String challenge = token();
        challenges.put(challenge, userId);
        return challenge;
    }

    private String token() {
        byte[] value = new byte[24];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return result(AccountServer.OK, "ok").put("data", data);
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
