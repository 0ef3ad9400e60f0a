package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in part of the account server (see {@link AccountServer}): guest accounts under
 * /pass/guest/login. A device signs in with the guest's user id and pass token (cookies) or, the
 * first time, with what identifies it ("deviceId", or the fid of "fidNonce" for its hardware key; the
 * nonce's signature is not checked); each device
 * gets one guest account, and each sign-in a new service token (with its security) for "sid".
 * Kept in memory.
 */
final class GuestRegistry {

    private static final class Guest {
        final String userId;
        final String passToken;

        Guest(String userId, String passToken) {
            this.userId = userId;
            this.passToken = passToken;
        }
    }

    private final Map<String, Guest> guestsByDevice = new ConcurrentHashMap<>();
    private final Map<String, Guest> guestsById = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(900000001);
    private final SecureRandom random = new SecureRandom();

    JSONObject login(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        String sid = params.get("sid");
        if (sid == null || sid.isEmpty()) {
            return result(AccountServer.INVALID_PARAMS, "sid required");
        }
        Guest guest = guestsById.get(String.valueOf(cookies.get("userId")));
        if (guest == null || !guest.passToken.equals(cookies.get("passToken"))) {
            String device = "3".equals(params.get("idType")) ? fidOf(params.get("fidNonce")) : params.get("deviceId");
            if (device == null || device.isEmpty()) {
                return result(AccountServer.INVALID_PARAMS, "device id required");
            }
            guest = guestsByDevice.computeIfAbsent(params.get("idType") + ":" + device, k -> {
                Guest created = new Guest(String.valueOf(nextUserId.getAndIncrement()), token(24));
                guestsById.put(created.userId, created);
                return created;
            });
        }
        return result(AccountServer.OK, "ok").put("data", new JSONObject()
                .put("userId", guest.userId)
                .put("passToken", guest.passToken)
                .put("sid", sid)
                .put("serviceToken", token(32))
                .put("ssecurity", token(16)));
    }

    /** The fid of the device that guest {@code userId} was made for by its fid nonce, or null. */
    String fidOfGuest(String userId) {
        for (Map.Entry<String, Guest> entry : guestsByDevice.entrySet()) {
            if (entry.getValue().userId.equals(userId) && entry.getKey().startsWith("3:")) {
                return entry.getKey().substring(2);
            }
        }
        return null;
    }

    /** The device's fid that a signed nonce (Base64 of {"fid", "nonce", "type"}) names; its signature is not checked. */
    private static String fidOf(String fidNonce) {
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(String.valueOf(fidNonce)),
                    java.nio.charset.StandardCharsets.UTF_8)).optString("fid", null);
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
