package accountserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the devices each account has
 * signed in on, under /api/user/device/. A device is recorded when it reports a sign-in ("login"),
 * renamed by "upload", listed page by page ("list"), read one at a time ("info") and unbound
 * ("delete"). Kept in memory, per account.
 */
final class DeviceRegistry {
    static final int PAGE_SIZE = 20;

    private final Map<String, Map<String, JSONObject>> devicesByUser = new ConcurrentHashMap<>();

    /** The answer to a device path for the signed-in account {@code userId}, or null for no such path. */
    JSONObject handle(String path, String userId, Map<String, String> params) throws JSONException {
        Map<String, JSONObject> devices = devicesByUser.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        synchronized (devices) {
            switch (path) {
                case "/api/user/device/login":
                case "/api/user/device/upload":
                    return record(devices, params);
                case "/api/user/device/list":
                    return list(devices, parseInt(params.get("pageNum"), 1), parseInt(params.get("pageSize"), PAGE_SIZE));
                case "/api/user/device/info": {
                    JSONObject device = devices.get(String.valueOf(params.get("devId")));
                    return device == null ? result(AccountServer.INVALID_PARAMS, "no such device")
                            : result(AccountServer.OK, "ok").put("data", device);
                }
                case "/api/user/device/delete":
                    return delete(devices, params.get("devIds"));
                default:
                    return null;
            }
        }
    }

    private JSONObject record(Map<String, JSONObject> devices, Map<String, String> params) throws JSONException {
        String deviceId = params.get("devId");
        if (deviceId == null || deviceId.isEmpty()) {
            return result(AccountServer.INVALID_PARAMS, "devId missing");
        }
        JSONObject device = devices.get(deviceId);
        if (device == null) {
            device = new JSONObject()
                    .put("deviceId", deviceId)
                    .put("deviceIdMask", mask(deviceId))
                    .put("deviceName", "")
                    .put("modelName", "")
                    .put("micloudFind", false)
                    .put("supportDelete", true);
            devices.put(deviceId, device);
        }
        for (String key : new String[] {"deviceName", "modelName"}) {
            if (params.get(key) != null) {
                device.put(key, params.get(key));
            }
        }
        if (params.containsKey("sid")) {
            Date now = new Date();
            device.put("loginDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            device.put("loginDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now));
        }
        return result(AccountServer.OK, "ok");
    }

    private JSONObject list(Map<String, JSONObject> devices, int pageNum, int pageSize) throws JSONException {
        List<JSONObject> all = new ArrayList<>(devices.values());
        pageSize = Math.max(1, pageSize);
        int from = Math.max(0, (pageNum - 1) * pageSize);
        JSONArray records = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            records.put(all.get(i));
        }
        return result(AccountServer.OK, "ok").put("data", new JSONObject()
                .put("records", records)
                .put("pageSize", pageSize)
                .put("hasNext", from + pageSize < all.size()));
    }

    private JSONObject delete(Map<String, JSONObject> devices, String deviceIds) throws JSONException {
        if (deviceIds == null || deviceIds.isEmpty()) {
            return result(AccountServer.INVALID_PARAMS, "devIds missing");
        }
        JSONArray statuses = new JSONArray();
        for (String deviceId : deviceIds.split(",")) {
            boolean removed = devices.remove(deviceId) != null;
            statuses.put(new JSONObject().put("devId", deviceId).put("status", removed ? "OK" : "ALREADY_DELETED"));
        }
        return result(AccountServer.OK, "ok").put("data", new JSONObject().put("list", statuses));
    }

    private static String mask(String deviceId) {
        return deviceId.length() <= 6 ? deviceId : deviceId.substring(0, 3) + "****" + deviceId.substring(deviceId.length() - 3);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
