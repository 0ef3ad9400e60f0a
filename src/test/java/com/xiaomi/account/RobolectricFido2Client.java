package com.xiaomi.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.security.devicecredential.CredentialClient;

import org.braderix.aidl.IFIDOOperation;
import org.braderix.aidl.IFIDOPrivileged;
import org.braderix.aidl.IFIDOResponseListener;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's FIDO2 client (package com.fido.asm), a device part that Robolectric lacks: a plain
 * stand-in that the host installs with the application (RobolectricXiaomiAccountApp). It offers the
 * client's two services (ordinary and privileged operations, bound through
 * org.braderix.aidl.FIDO_OPERATION) and keeps the credentials it makes, each with its relying party
 * and user. It reports a fingerprint authenticator, takes the user's fingerprint as given, and
 * signs an assertion with the device's credential (CredentialClient). Credentials last as long as
 * the application.
 */
final class RobolectricFido2Client {
    static final String PACKAGE = "com.fido.asm";
    /** The support probe's relying party, and the authenticator reported to it (aaguid 16 ASCII chars, index 2: fingerprint). */
    private static final String PROBE_RP = "com.fido2.checksupport";
    private static final String AAGUID = "0123456789abcdef";
    private static final int FINGERPRINT = 2;
    private static final int STATUS_OK = 0;
    private static final int STATUS_NOT_ALLOWED = 35;
    private static final int VERSION = 200;

    private final Context context;
    private final SecureRandom random = new SecureRandom();
    /** Credential id (URL-safe Base64, no padding) to its relying party and user. */
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>();

    private RobolectricFido2Client(Context context) {
        this.context = context;
    }

    /** Installs the client's package and its two services for {@code app}. */
    static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("passkeyVersion", 1);
        shadowOf(app.getPackageManager()).installPackage(info);
        RobolectricFido2Client client = new RobolectricFido2Client(app);
        bind(app, "application/fido.fido2_client+json", new IFIDOOperation.Stub() {
            @Override
            public void process(Intent request, IFIDOResponseListener listener) throws RemoteException {
                listener.onResult(client.answer(request));
            }
        });
        bind(app, "application/fido.fido2_privileged+json", new IFIDOPrivileged.Stub() {
            @Override
            public void process(Intent request, IFIDOResponseListener listener) throws RemoteException {
                listener.onResult(client.answer(request));
            }
        });
    }

    private static void bind(Application app, String type, IBinder binder) {
        Intent intent = new Intent("org.braderix.aidl.FIDO_OPERATION").setPackage(PACKAGE).setType(type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, "FidoService"), binder);
    }

    private Intent answer(Intent request) {
        int status = STATUS_OK;
        JSONObject message = new JSONObject();
        try {
            JSONObject options = new JSONObject(request.getStringExtra("message"));
            switch (String.valueOf(request.getStringExtra("operation"))) {
                case "reg":
                    register(options, message);
                    break;
                case "sign":
                    status = sign(options, message);
                    break;
                case "query":
                    message.put("credListJson", bytes(new JSONObject().put("credListJson", query(options))
                            .toString().getBytes(StandardCharsets.UTF_8)));
                    break;
                case "delete":
                    JSONArray ids = options.optJSONArray("credentials");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        String[] owner = credentials.get(ids.getString(i));
                        if (owner != null && owner[0].equals(options.optString("rpId"))) {
                            credentials.remove(ids.getString(i));
                        }
                    }
                    break;
                default:
                    status = STATUS_NOT_ALLOWED;
            }
        } catch (Exception e) {
            throw new IllegalStateException("FIDO2 client: " + e, e);
        }
        return new Intent().putExtra("status", status).putExtra("versionCode", VERSION)
                .putExtra("requestid", request.getIntExtra("requestid", 0)).putExtra("message", message.toString());
    }

    private void register(JSONObject options, JSONObject message) throws Exception {
        String rpId = options.getJSONObject("rp").getString("id");
        if (rpId.equals(PROBE_RP)) {
            // authenticator data with flag ED and the extensions {"GMSupports": CBOR {AAGUID: FINGERPRINT}}
            byte[] supports = concat(new byte[] {(byte) 0xA1, (byte) (0x60 + AAGUID.length())},
                    AAGUID.getBytes(StandardCharsets.US_ASCII), new byte[] {FINGERPRINT});
            byte[] extensions = concat(new byte[] {(byte) 0xA1, (byte) (0x60 + "GMSupports".length())},
                    "GMSupports".getBytes(StandardCharsets.US_ASCII), new byte[] {(byte) (0x40 + supports.length)}, supports);
            message.put("authenticatorData", bytes(concat(authenticatorData(rpId, 0x80), extensions)));
            return;
        }
        byte[] id = new byte[16];
        random.nextBytes(id);
        credentials.put(Base64.getUrlEncoder().withoutPadding().encodeToString(id),
                new String[] {rpId, options.getJSONObject("user").getString("id")});
        // a plain attestation: the authenticator data (user present and verified) alone
        message.put("credentialId", bytes(id)).put("attestationObject", bytes(authenticatorData(rpId, 0x05)))
                .put("clientDataJson", bytes(clientData("webauthn.create", options.getString("challenge"))));
    }

    private int sign(JSONObject options, JSONObject message) throws Exception {
        String rpId = options.getString("rpId");
        JSONArray allowed = options.optJSONArray("allowCredentials");
        for (int i = 0; allowed != null && i < allowed.length(); i++) {
            String id = allowed.getJSONObject(i).getString("id");
            String[] owner = credentials.get(id);
            if (owner == null || !owner[0].equals(rpId)) {
                continue;
            }
            byte[] authenticatorData = authenticatorData(rpId, 0x05);
            byte[] clientData = clientData("webauthn.get", options.getString("challenge"));
            CredentialClient device = new CredentialClient(context);
            byte[] signature;
            try {
                signature = device.sign(concat(authenticatorData, MessageDigest.getInstance("SHA-256").digest(clientData)));
            } finally {
                device.release();
            }
            message.put("credentialId", bytes(Base64.getUrlDecoder().decode(id))).put("signature", bytes(signature))
                    .put("authenticatorData", bytes(authenticatorData)).put("clientDataJson", bytes(clientData))
                    .put("userHandle", bytes(owner[1].getBytes(StandardCharsets.UTF_8)));
            return STATUS_OK;
        }
        return STATUS_NOT_ALLOWED;
    }

    /** The relying party's credentials, narrowed to a user and to credential ids when they are given. */
    private JSONArray query(JSONObject options) throws Exception {
        JSONArray userBytes = options.optJSONArray("userId");
        String userId = null;
        if (userBytes != null) {
            byte[] user = new byte[userBytes.length()];
            for (int i = 0; i < user.length; i++) {
                user[i] = (byte) userBytes.getInt(i);
            }
            userId = new String(user, StandardCharsets.UTF_8);
        }
        JSONArray idList = options.optJSONArray("credentials");
        Set<String> ids = new HashSet<>();
        for (int i = 0; idList != null && i < idList.length(); i++) {
            ids.add(idList.getString(i));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String[]> entry : credentials.entrySet()) {
            if (!entry.getValue()[0].equals(options.optString("rpId"))
                    || (userId != null && !userId.equals(entry.getValue()[1]))
                    || (idList != null && !ids.contains(entry.getKey()))) {
                continue;
            }
            list.put(new JSONObject().put("userId", entry.getValue()[1]).put("credentialId", entry.getKey())
                    .put("uvsStatus", 0));
        }
        return list;
    }

    /** The relying party's SHA-256, the flags and a zero signature counter. */
    private static byte[] authenticatorData(String rpId, int flags) throws Exception {
        return concat(MessageDigest.getInstance("SHA-256").digest(rpId.getBytes(StandardCharsets.UTF_8)),
                new byte[] {(byte) flags, 0, 0, 0, 0});
    }

    private static byte[] clientData(String type, String challenge) throws Exception {
        return new JSONObject().put("type", type).put("challenge", challenge).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static JSONArray bytes(byte[] data) {
        JSONArray array = new JSONArray();
        for (byte b : data) {
            array.put(b);
        }
        return array;
    }
}
