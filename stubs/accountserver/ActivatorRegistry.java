package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the carrier's one-tap gateway.
 * A SIM's carrier vouches for the number of the SIM that asks over its network ("/carrier/certify"
 * with that number) with an activator token and the number's hash; the account server then takes
 * that pair in place of an SMS code. Kept in memory.
 */
final class ActivatorRegistry {
    private final Map<String, String> phoneByToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    JSONObject certify(Map<String, String> params) throws JSONException {
        String phone = params.get("phone");
        if (phone == null || phone.isEmpty()) {
            return new JSONObject().put("code", AccountServer.INVALID_PHONE).put("description", "no number on this SIM");
        }
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        String token = hex(bytes);
        phoneByToken.put(token, phone);
        return new JSONObject().put("code", AccountServer.OK).put("description", "ok")
                .put("data", new JSONObject().put("activatorToken", token).put("phoneHash", hash(phone)));
    }

    /** The number that {@code activatorToken} certifies, when {@code phoneHash} is that number's hash; else null. */
    String phoneOf(String activatorToken, String phoneHash) {
        String phone = activatorToken == null ? null : phoneByToken.get(activatorToken);
        return phone != null && hash(phone).equals(phoneHash) ? phone : null;
    }

    private static String hash(String phone) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(phone.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
