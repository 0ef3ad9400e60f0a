package com.xiaomi.phonenum.procedure.cert;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.phonenum.data.AccountCertification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the carrier one-tap certification, which asks the SIM's carrier, over its own
 * mobile network, to vouch for the number. The SIM is the host's: its number is the line-1 number
 * that the platform's TelephonyManager gives for the subscription. The carrier's gateway is played
 * by the account server's stand-in (its "/carrier/certify", at the address that the system
 * property account.server.base names); without it, or for a SIM without a number, the carrier
 * gives no certification and the caller goes on to its next source.
 */
public class OperatorAccountCertificationFetcher implements IAccountCertificationFetcher {
    private final String sid;
    private final String packageName;

    public OperatorAccountCertificationFetcher(String sid, String packageName) {
        this.sid = sid;
        this.packageName = packageName;
    }

    @Override
    public AccountCertification fetch(Context context, int subId) throws AccountCertificationFetchException {
        String gateway = System.getProperty("account.server.base");
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        String phone;
        try {
            phone = telephony == null ? null : telephony.createForSubscriptionId(subId).getLine1Number();
        } catch (SecurityException e) {
            throw new AccountCertificationFetchException(e);
        }
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(phone)) {
            throw new AccountCertificationFetchException("no carrier certification for subId=" + subId
                    + " (sid=" + sid + ", package=" + packageName + ")");
        }
        try {
            JSONObject answer = new JSONObject(post(gateway + "/carrier/certify", "phone=" + URLEncoder.encode(phone, "UTF-8")));
            JSONObject data = answer.optJSONObject("data");
            if (answer.optInt("code", -1) != 0 || data == null) {
                throw new AccountCertificationFetchException("carrier refused: " + answer.optString("description"));
            }
            return new AccountCertification(subId, data.optString("phoneHash"), data.optString("activatorToken"),
                    new AccountCertification.Source("operator", null));
        } catch (IOException | JSONException e) {
            throw new AccountCertificationFetchException(e);
        }
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
