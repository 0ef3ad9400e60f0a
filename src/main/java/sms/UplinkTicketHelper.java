package sms;

import android.content.Context;

import account.error.RequestException;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import exception.AuthFailedException;
import uplink.GatewayInfo;
import uplink.VerifyResult;

/**
 * Server side of the SMS uplink: which gateway to text, the ticket the SMS carries, and
 * trading that ticket for a sign-in token once the SMS has reached the gateway.
 */
public class UplinkTicketHelper {
    private static final String URL_GATEWAY = AccountConstants.URL_ACCOUNT_BASE + "/pass/uplink/gateway";
    private static final String URL_VERIFY = AccountConstants.URL_ACCOUNT_BASE + "/pass/uplink/verify";
    private static final int CODE_INVALID_PARAMS = AccountApi.CODE_INVALID_PARAMS;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateTicket() {
        return String.format(Locale.ROOT, "%08x", RANDOM.nextInt());
    }

    /** The SMS body: the operation and the ticket. */
    public static String formatSmsContent(String operationName, String ticket) {
        return operationName + ":" + ticket;
    }

    public static String buildUplinkMessage(String code, String ticket) {
        return formatSmsContent(code, ticket);
    }

    /** The gateway for {@code phone}, or null when uplink is off for it. */
    public GatewayInfo queryGateway(Context context, String phone, String sid, String region)
            throws InvalidResponseException, AccessDeniedException, AuthFailedException, InterruptedException, IOException {
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        putIfNotNull(form, "sid", sid);
        putIfNotNull(form, "region", region);
        JSONObject data = post(URL_GATEWAY, form).optJSONObject("data");
        if (data == null || !data.optBoolean("enabled") || data.optString("gateway").isEmpty()) {
            return null;
        }
        return new GatewayInfo(data.optString("gateway"));
    }

    /** Trades the ticket that {@code phone} sent by SMS for a sign-in token. */
    public VerifyResult verifyTicket(String phone, String idType, String scene, String sid, String ticket)
            throws RequestException, AccessDeniedException, AuthFailedException, IOException, InterruptedException,
            InvalidResponseException {
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        putIfNotNull(form, "idType", idType);
        putIfNotNull(form, "scene", scene);
        putIfNotNull(form, "sid", sid);
        putIfNotNull(form, "ticket", ticket);
        JSONObject answer = post(URL_VERIFY, form);
        if (answer.optInt("code") == CODE_INVALID_PARAMS) {
            throw new RequestException(CODE_INVALID_PARAMS, answer.optString("description"));
        }
        JSONObject data = answer.optJSONObject("data");
        return new VerifyResult(data == null ? null : data.optString("token", null));
    }

    /** The answer's JSON; codes other than success and bad parameters end in InvalidResponseException. */
    private static JSONObject post(String url, Map<String, String> form)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        SimpleRequest.StringContent content = SimpleRequest.postAsString(url, form, null, true);
        String body = content == null ? null : content.getBody();
        if (body == null) {
            throw new InvalidResponseException("empty response");
        }
        try {
            JSONObject json = new JSONObject(body);
            int code = json.optInt("code", -1);
            if (code != 0 && code != CODE_INVALID_PARAMS) {
                throw new InvalidResponseException(code, json.optString("description"), new PassThroughErrorInfo(json));
            }
            return json;
        } catch (JSONException e) {
            throw new InvalidResponseException("response is not json: " + body, e);
        }
    }

    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
