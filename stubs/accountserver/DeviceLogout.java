package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in part of the account server (see {@link AccountServer}): a device signing out at /pass/logoutDevice. The
 * pass token it sends (with the account's user id and cUserId) ends its session: the pass token and the service
 * tokens handed out under it stop working, so the device must sign in again.
 */
final class DeviceLogout {
    /** The server's sessions. */
    interface Sessions {
        /** Ends the session of {@code passToken} for the account; false when it is not that account's session. */
        boolean end(String userId, String cUserId, String passToken);
    }

    private final Sessions sessions;

    DeviceLogout(Sessions sessions) {
        this.sessions = sessions;
    }

    JSONObject handle(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        String userId = params.get("userId");
        if (userId == null || userId.isEmpty()) {
            return result(AccountServer.INVALID_PARAMS, "userId missing");
        }
        if (!sessions.end(userId, cookies.get("cUserId"), cookies.get("passToken"))) {
            return result(AccountServer.LOGIN_REQUIRED, "pass token not valid");
        }
        return result(AccountServer.OK, "logged out");
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }
}
