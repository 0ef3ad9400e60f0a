package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the OAuth quick login of other
 * apps under /oauth2/native/ and the SMS check it may ask for under /pass/user/smsCode/. An app
 * ("clientId" in "combinedParams") gets an authorization code for the signed-in account only after
 * the account's phone confirmed that app once with a code sent to it (until then the answer is
 * {@link #NEED_SMS_VERIFY}). Kept in memory.
 */
final class QuickLoginRegistry {
    static final int NEED_SMS_VERIFY = 109008;

    /** Per account, the apps its phone confirmed. */
    private final Map<String, Set<String>> confirmedApps = new ConcurrentHashMap<>();
    /** Per account, the app ("templateId/clientId") that the last code sent was for. */
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * The answer to a quick-login path for the signed-in account {@code userId}, whose safe phone is
     * {@code boundPhone}; codes go to and are checked against {@code outbox}. Null for no such path.
     */
    JSONObject handle(String path, String userId, String boundPhone, Map<String, String> params,
            Map<String, String> outbox) throws JSONException {
        switch (path) {
            case "/oauth2/native/support/oauth": {
                if (clientOf(params) == null) {
                    return result(AccountServer.INVALID_PARAMS, "clientId missing");
                }
                return result(AccountServer.OK, "ok").put("data", new JSONObject().put("markPhoneNumber", mask(boundPhone)));
            }
            case "/oauth2/native/authCode": {
                JSONObject combined = combined(params);
                String clientId = clientOf(params);
                if (clientId == null) {
                    return result(AccountServer.INVALID_PARAMS, "clientId missing");
                }
                if (!confirmedApps.getOrDefault(userId, Set.of()).contains(clientId)) {
                    return result(NEED_SMS_VERIFY, "confirm this app with the code sent to the account's phone");
                }
                return result(AccountServer.OK, "ok").put("data", new JSONObject()
                        .put("authCode", token()).put("state", combined.optString("state")).put("nonce", token()));
            }
            case "/pass/user/smsCode/send": {
                if (boundPhone == null) {
                    return result(AccountServer.INVALID_PHONE, "no phone on this account");
                }
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                outbox.put(boundPhone, code);
                pendingCodes.put(userId, params.get("templateId") + "/" + params.get("clientId"));
                return result(AccountServer.OK, "ok");
            }
            case "/pass/user/smsCode/verify": {
                String pending = pendingCodes.get(userId);
                String code = params.get("code");
                if (pending == null || boundPhone == null || code == null || !code.equals(outbox.get(boundPhone))
                        || !pending.startsWith(params.get("templateId") + "/")) {
                    return result(AccountServer.INVALID_VERIFY_CODE, "wrong or expired code");
                }
                outbox.remove(boundPhone);
                pendingCodes.remove(userId);
                confirmedApps.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet())
                        .add(pending.substring(pending.indexOf('/') + 1));
                return result(AccountServer.OK, "ok");
            }
            default:
                return null;
        }
    }

    private static JSONObject combined(Map<String, String> params) {
        try {
            return new JSONObject(String.valueOf(params.get("combinedParams")));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String clientOf(Map<String, String> params) {
        String clientId = combined(params).optString("clientId", "");
        return clientId.isEmpty() ? null : clientId;
    }

    private static String mask(String phone) {
        return phone == null || phone.length() < 7 ? "" : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private String token() {
        byte[] value = new byte[12];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
