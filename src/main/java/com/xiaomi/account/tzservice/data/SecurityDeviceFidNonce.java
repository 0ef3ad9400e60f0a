/*
 * Builds the signed device nonce sent when requesting a session token. build gathers the signer's
 * fid, a hashed device id, the caller's public key, a fresh nonce, the device name, a CPU serial
 * number, a root flag, an OAID and an error code into JSON. The JSON's UTF-8 bytes are
 * Base64-encoded as the plain part and also signed by the fid signer, whose Base64 signature
 * becomes the sign part. Signing and encoding failures yield null instead of throwing. The CPU
 * serial is read through shell commands and converted from hex to decimal.
 */
package com.xiaomi.account.tzservice.data;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import account.cloud.CloudHelper;
import com.xiaomi.account.utils.FidSignerImpl;
import com.xiaomi.account.utils.Root;
import com.xiaomi.account.utils.ShellUtils;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.hasheddeviceidlib.OAIDUtil;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.FidNonceBase;
import com.xiaomi.accountsdk.utils.FidSigningUtil;
import com.xiaomi.accountsdk.utils.NonceCoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示TZ的fid nonce 信息
 * plain.base64 = {
 * "fid": "xxxxx",
 * "deviceId": "xxxxxxxx",
 * "publicKey": "xxxxxxxxxxxxxxx",
 * "nonce": "5B598XXXXXA3",
 * "deviceType": "xxxxxx",
 * "cpuId":"xxxxxxxxxxxxxxxxxxxxxxxxx"
 * "root":"1/0"
 * "oaid":"xxxxxx"
 * "code":"0"
 * }
 * sign = fid signer sign({plain UTF-8}), sign.base64
 */
public class SecurityDeviceFidNonce extends FidNonceBase {
    private static final String TAG = "SecurityDeviceFidNonce";
    private static final String CHARSET_NAME_UTF8 = "UTF-8";

    /**
     * These URL-safe, unwrapped flags are applied to the public key, the plain text and the
     * signature.
     */
    private static final int BASE64_FLAG = Base64.URL_SAFE | Base64.NO_WRAP;

    protected SecurityDeviceFidNonce(String plain, String sign) {
        super(plain, sign);
    }

    /**
     * Wraps already-encoded values directly, skipping all device queries and signing.
     */
    public static SecurityDeviceFidNonce buildForTest(String plain, String sign) {
        return new SecurityDeviceFidNonce(plain, sign);
    }

    public static SecurityDeviceFidNonce build(PublicKey publicKey) {
        // Passes code 0, the value placed in the "code" field for an ordinary request.
        return build(publicKey, 0);
    }

    public static SecurityDeviceFidNonce build(PublicKey publicKey, int errorCode) {
        // A null key throws, while the signing and encoding failures caught below return null.
        if (publicKey == null) {
            throw new IllegalArgumentException("key string should not empty");
        }

        FidSigningUtil.IFidSigner fidSigner = new FidSignerImpl();
        try {
            // A device whose signer cannot sign produces null, which callers must handle.
            if (!fidSigner.canSign()) {
                AccountLog.w(TAG, "not support tz sign");
                return null;
            }
            String fid = fidSigner.getFid();
            String plain;

            String deviceId = null;
            // A device id that cannot be obtained stays null, and org.json's put drops a null
            // value, so the JSON then has no deviceId field.
            try {
                deviceId = CloudHelper.safeGetHashedDeviceId();
            } catch (IllegalDeviceException e) {
                AccountLog.w(TAG, "deviceID is null");
            }

            String nonce = NonceCoder.generateNonce();
            String deviceType = Build.DEVICE;
            // get the CPU serial number by cat /proc/serial_num or getprop ro.boot.cpuid
            String cpuId = getCpuID();

            String buildPlain = SecurityDeviceFidNonce.buildPlain(fid, deviceId, Base64.encodeToString(publicKey.getEncoded(), BASE64_FLAG), nonce, deviceType, cpuId, errorCode + "");
            // The plain part is Base64 of the JSON, but the signature below covers the raw JSON
            // bytes, so a verifier must decode plain before checking sign.
            plain = Base64.encodeToString(buildPlain.getBytes(CHARSET_NAME_UTF8), BASE64_FLAG);
            byte[] signBytes = fidSigner.sign(buildPlain.getBytes(CHARSET_NAME_UTF8));
            // A signer returning no bytes is treated as failure rather than sending an empty
            // signature.
            if (signBytes == null) {
                AccountLog.w(TAG, "sign bytes is null");
                return null;
            }
            String sign = Base64.encodeToString(signBytes, BASE64_FLAG);
            return new SecurityDeviceFidNonce(plain, sign);
        } catch (FidSigningUtil.FidSignException e) {
            AccountLog.w(TAG, e);
            return null;
        } catch (UnsupportedEncodingException e) {
            AccountLog.w(TAG, e);
            return null;
        }
    }

    /**
     * The root state is encoded as the string "1" or "0", and the error code arrives already as a
     * string.
     */
    private static String buildPlain(String fid, String deviceId, String publicKey, String nonce, String deviceType, String cpuId, String code) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fid", fid);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("publicKey", publicKey);
            jsonObject.put("nonce", nonce);
            jsonObject.put("deviceType", deviceType);
            jsonObject.put("cpuId", cpuId);
            jsonObject.put("root", Root.isDeviceRoot() ? "1" : "0");
            jsonObject.put("oaid", OAIDUtil.getOAID(XMPassportSettings.getApplicationContext()));
            jsonObject.put("code", code);
            return jsonObject.toString();
        } catch (JSONException e) {
            // should not happen
            throw new IllegalStateException("should not happen");
        }
    }

    /**
     * For example, "0x1F" is stripped to "1F", parsed in base 16 to 31 and returned as "31". When
     * both commands give nothing, a fixed string of zeros is returned instead.
     */
    public static String getCpuID() {
        String hexCpuId = getHexCpuIdFromCommand();
        if (TextUtils.isEmpty(hexCpuId)) {
            AccountLog.i(TAG, "getCpuID error ");
            return "0000000000";
        }
        // 去除"0x",parse方法参数不能包括"0x"
        if (hexCpuId.startsWith("0x")) {
            hexCpuId = hexCpuId.substring(2);
        }
        BigInteger bigInteger = new BigInteger(hexCpuId, 16);
        return bigInteger.toString(10);
    }

    static String getHexCpuIdFromCommand() {
        // /proc/serial_num is tried first, and the system property is read only when that yields
        // null or empty text.
        String hexCpuId = getCpuIdByCommand("cat /proc/serial_num");
        if (TextUtils.isEmpty(hexCpuId)) {
            hexCpuId = getCpuIdByCommand("getprop ro.boot.cpuid");
        }
        return hexCpuId;
    }

    static String getCpuIdByCommand(String cmd) {
        // The error output is only logged. A null success output is passed through as null;
        // otherwise surrounding whitespace such as a trailing newline is trimmed.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(cmd, false);
        AccountLog.i(TAG, "getCpuIdByCommand : " + commandResult.errorMsg);
        return commandResult.successMsg == null ? commandResult.successMsg :
                commandResult.successMsg.trim();
    }
}
