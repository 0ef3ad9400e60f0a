package accountserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the login guard under
 * /pass/user/deviceLock/. Per account it keeps whether the guard is on and the devices it trusts.
 * Turning the guard on or off and removing a trusted device take the code sent to the account's
 * phone ("ticket"), unless the calling device ("devId") is trusted already; a valid code with
 * "trust" makes the calling device trusted. Kept in memory.
 */
final class DeviceLockRegistry {
    private static final int MAX_CODES_PER_PHONE = 5;

    private static final class Guard {
        boolean locked;
        final Map<String, JSONObject> trusted = new LinkedHashMap<>();
        int codesSent;
    }

    private final Map<String, Guard> guards = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * The answer to a login-guard path for the signed-in account {@code userId}, whose safe phone is
     * {@code boundPhone}; codes go to and are checked against {@code outbox}. Null for no such path.
     */
    JSONObject handle(String path, String userId, String boundPhone, Map<String, String> params,
            Map<String, String> outbox) throws JSONException {
        Guard guard = guards.computeIfAbsent(userId, k -> new Guard());
        String deviceId = params.get("devId");
        if ((deviceId == null || deviceId.isEmpty()) && !path.equals("/pass/user/deviceLock/untrust")) {
            return result(AccountServer.INVALID_PARAMS, "devId missing");
        }
        synchronized (guard) {
            switch (path) {
                case "/pass/user/deviceLock/status":
                    return result(AccountServer.OK, "ok").put("data", new JSONObject().put("locked", guard.locked));
                case "/pass/user/deviceLock/list": {
                    JSONArray list = new JSONArray();
                    for (JSONObject device : guard.trusted.values()) {
                        list.put(device);
                    }
                    return result(AccountServer.OK, "ok").put("data", new JSONObject().put("list", list));
                }
                case "/pass/user/deviceLock/sendTicket": {
                    String phone = params.get("phone");
                    if (boundPhone == null || !boundPhone.equals(phone)) {
                        return result(AccountServer.INVALID_PHONE, "not a phone of this account");
                    }
                    if (++guard.codesSent > MAX_CODES_PER_PHONE) {
                        return result(AccountServer.SEND_LIMIT, "too many codes sent to this phone");
                    }
                    outbox.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                    return result(AccountServer.OK, "ok");
                }
                case "/pass/user/deviceLock/switch":
                    if (!verified(guard, deviceId, boundPhone, params, outbox)) {
                        return result(AccountServer.INVALID_VERIFY_CODE, "verify code required");
                    }
                    guard.locked = Boolean.parseBoolean(params.get("lock"));
                    return result(AccountServer.OK, "ok");
                case "/pass/user/deviceLock/delete":
                    if (!verified(guard, deviceId, boundPhone, params, outbox)) {
                        return result(AccountServer.INVALID_VERIFY_CODE, "verify code required");
                    }
                    guard.trusted.remove(params.get("targetDevId"));
                    return result(AccountServer.OK, "ok");
                case "/pass/user/deviceLock/untrust":
                    guard.trusted.remove(params.get("targetDevId"));
                    return result(AccountServer.OK, "ok");
                default:
                    return null;
            }
        }
    }

    /** Whether the call may act: a valid code (used up here), or a calling device that is trusted. */
    private boolean verified(Guard guard, String deviceId, String boundPhone, Map<String, String> params,
            Map<String, String> outbox) throws JSONException {
        String ticket = params.get("ticket");
        if (ticket == null) {
            return guard.trusted.containsKey(deviceId);
        }
        if (boundPhone == null || !ticket.equals(outbox.get(boundPhone))) {
            return false;
        }
        outbox.remove(boundPhone);
        if (Boolean.parseBoolean(params.get("trust")) && !guard.trusted.containsKey(deviceId)) {
            String name = params.get("deviceName");
            guard.trusted.put(deviceId, new JSONObject()
                    .put("type", "device")
                    .put("deviceId", deviceId)
                    .put("name", name == null ? deviceId : name)
                    .put("modelName", name == null ? "" : name)
                    .put("createDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        }
        return true;
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
