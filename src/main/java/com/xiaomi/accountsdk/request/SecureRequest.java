package com.xiaomi.accountsdk.request;

import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to a service API, signed with the security that came with the service token. It adds
 * "_nonce" and "signature" to the parameters:
 * <ul>
 * <li>the nonce is eight random bytes and the minute of sending, Base64;</li>
 * <li>the signed nonce is Base64 of SHA-256 over the security and the nonce;</li>
 * <li>the signature is Base64 of SHA-1 over "METHOD&amp;path&amp;k1=v1&amp;k2=v2...&amp;signedNonce", the
 * parameters sorted by name.</li>
 * </ul>
 * The server recomputes it with the security it issued for the service token in the cookies.
 */
public final class SecureRequest {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureRequest() {
    }

    public static SimpleRequest.MapContent getAsMap(String url, Map<String, String> params, Map<String, String> cookies,
                                                    boolean readBody, String security)
            throws IOException, AccessDeniedException, AuthenticationFailureException, CipherException {
        return SimpleRequest.getAsMap(url, signParams("GET", url, params, security), cookies, readBody);
    }

    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params, Map<String, String> cookies,
                                                     boolean readBody, String security)
            throws IOException, AccessDeniedException, AuthenticationFailureException, CipherException {
        return SimpleRequest.postAsMap(url, signParams("POST", url, params, security), cookies, readBody);
    }

    /**
     * An encrypted POST: each parameter value is encrypted with {@code coder} before the request is
     * signed, and the answer's body, encrypted the same way, is decrypted before it is read.
     */
    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params, Map<String, String> cookies,
                                                     boolean readBody, String security,
                                                     com.xiaomi.accountsdk.utils.AESCoder coder)
            throws IOException, AccessDeniedException, AuthenticationFailureException, CipherException {
        Map<String, String> encrypted = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    encrypted.put(entry.getKey(), coder.encrypt(entry.getValue()));
                }
            }
        }
        SimpleRequest.StringContent content = SimpleRequest.postAsString(url, signParams("POST", url, encrypted, security),
                cookies, readBody);
        if (content == null || content.getBody() == null) {
            return null;
        }
        return SimpleRequest.convertStringToMap(new SimpleRequest.StringContent(coder.decrypt(content.getBody().trim()),
                content.getHeaders()));
    }

    /** {@code params} with a fresh "_nonce" and the "signature" over them. */
    public static Map<String, String> signParams(String method, String url, Map<String, String> params, String security)
            throws CipherException {
        if (security == null || security.isEmpty()) {
            throw new CipherException("no security to sign the request with");
        }
        Map<String, String> signed = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    signed.put(entry.getKey(), entry.getValue());
                }
            }
        }
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        int minute = (int) (System.currentTimeMillis() / 60000);
        nonce[8] = (byte) (minute >>> 24);
        nonce[9] = (byte) (minute >>> 16);
        nonce[10] = (byte) (minute >>> 8);
        nonce[11] = (byte) minute;
        signed.put("_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
        signed.put("signature", signature(method, Uri.parse(url).getPath(), signed, security));
        return signed;
    }

    /** The signature of {@code params} (without "signature" itself), as described above. */
    public static String signature(String method, String path, Map<String, String> params, String security)
            throws CipherException {
        List<String> names = new ArrayList<>(params.keySet());
        names.remove("signature");
        Collections.sort(names);
        String signedNonce = Base64.encodeToString(digest("SHA-256", security + params.get("_nonce")), Base64.NO_WRAP);
        StringBuilder text = new StringBuilder(method.toUpperCase()).append('&').append(path);
        for (String name : names) {
            text.append('&').append(name).append('=').append(params.get(name));
        }
        text.append('&').append(signedNonce);
        return Base64.encodeToString(digest("SHA-1", text.toString()), Base64.NO_WRAP);
    }

    private static byte[] digest(String algorithm, String text) throws CipherException {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException("no " + algorithm, e);
        }
    }
}
