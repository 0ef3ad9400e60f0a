package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the device-security signing
 * sessions under /session. A device sends a fid nonce ("fidNonce": URL-safe Base64 of its JSON
 * with the fid, the session's public key and a nonce) and the device key's signature of it
 * ("fidNonceSign"); it gets a session token ("tzToken") that lasts a day ("expiredTime", in
 * milliseconds). Each token is kept with the fid it was issued to. The server has no list of
 * device keys, so the device's signature is not checked. Kept in memory.
 */
final class SigningSessions {
    static final String PATH = "/session";
    private static final long TOKEN_MILLIS = 24L * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> fids = new ConcurrentHashMap<>();

    JSONObject handle(Map<String, String> params) throws JSONException {
        String nonce = params.get("fidNonce");
        String sign = params.get("fidNonceSign");
        JSONObject payload;
        try {
            payload = new JSONObject(new String(Base64.getUrlDecoder().decode(nonce), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | NullPointerException | JSONException e) {
            return answer(AccountServer.INVALID_PARAMS, "fidNonce is not a fid nonce", null);
        }
        if (sign == null || sign.isEmpty() || payload.optString("fid").isEmpty() || payload.optString("publicKey").isEmpty()) {
            return answer(AccountServer.INVALID_PARAMS, "fid nonce without fid, public key or signature", null);
        }
        byte[] value = new byte[24];
        random.nextBytes(value);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(value);
        fids.put(token, payload.getString("fid"));
        return answer(AccountServer.OK, "ok", new JSONObject().put("tzToken", token)
                .put("expiredTime", System.currentTimeMillis() + TOKEN_MILLIS));
    }

    /** The fid of the device that {@code tzToken} was issued to, or null. */
    String fidOf(String tzToken) {
        return tzToken == null ? null : fids.get(tzToken);
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }
}
