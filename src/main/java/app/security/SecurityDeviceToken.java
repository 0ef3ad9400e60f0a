/*
 * Builds a signed device token. createWithCode puts a fid, device ID, nonce, Build.DEVICE, CPU ID,
 * root flag and OAID, along with the caller's public key and code, into a JSON payload. It signs
 * the payload's UTF-8 bytes with the DeviceIdUtils signer and passes URL-safe Base64 forms of
 * payload and signature to the FidNonceBase constructor. readCpuId gets the CPU ID by running
 * shell commands through getCpuIdByCommand, and getCpuId converts that hex value to decimal.
 */
package app.security;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import utils.DeviceIdUtils;
import common.Logger;
import utils.NonceGenerator;
import com.xiaomi.accountsdk.utils.FidNonceBase;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

import account.cloud.CloudHelper;
import com.xiaomi.verificationsdk.internal.RootChecker;
import account.cloud.ShellUtils;

import account.error.DeviceIdException;

public class SecurityDeviceToken extends FidNonceBase {
    protected SecurityDeviceToken(String payloadEncode, String tokenSigStrEncode) {
        super(payloadEncode, tokenSigStrEncode);
    }

    public static SecurityDeviceToken create(PublicKey publicKey) {
        return createWithCode(publicKey, 0);
    }

    /**
     * Returns null instead of a token when TZ signing is unsupported, the signer returns no bytes,
     * signing or encoding fails, or the CPU ID is not hex. Only a null key throws.
     */
    public static SecurityDeviceToken createWithCode(PublicKey publicKey, int code) {
        if (publicKey == null) {
            throw new IllegalArgumentException("key string should not empty");
        }
        DeviceIdUtils tzSigner = DeviceIdUtils.getInstance();
        try {
            if (!tzSigner.isSupported()) {
                Logger.warn("SecurityDeviceFidNonce", "not support tz sign");
                return null;
            }
            String fid = tzSigner.getFid();
            String deviceId = null;
            try {
                deviceId = CloudHelper.getDeviceId();
            } catch (DeviceIdException e) {
                // A missing device ID is logged but does not stop the token. deviceId stays null,
                // and because JSONObject.put removes a key given null, the payload then lacks
                // "deviceId".
                Logger.warn("SecurityDeviceFidNonce", "deviceID is null");
            }
            String nonce = NonceGenerator.generate();
            String deviceType = Build.DEVICE;
            String cpuId = getCpuId();
            // The key's encoded form goes in as URL-safe Base64 without line breaks, the same
            // encoding used for the payload and the signature.
            String payload = buildPayload(fid, deviceId,
                    Base64.encodeToString(publicKey.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP),
                    nonce,
                    deviceType,
                    cpuId,
                    String.valueOf(code));

            String payloadEncode = Base64.encodeToString(payload.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            // The same UTF-8 bytes are both encoded into payloadEncode and signed, so both parts
            // of the token describe one payload.
            byte[] signBytes = tzSigner.sign(payload.getBytes("UTF-8"));
            if (signBytes == null) {
                Logger.warn("SecurityDeviceFidNonce", "sign bytes is null");
                return null;
            }
            String tokenSigStrEncode = Base64.encodeToString(signBytes, Base64.URL_SAFE | Base64.NO_WRAP);
            return new SecurityDeviceToken(payloadEncode, tokenSigStrEncode);
        } catch (DeviceIdUtils.DeviceIdException e) {
            Logger.error("SecurityDeviceFidNonce", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Logger.error("SecurityDeviceFidNonce", e);
            return null;
        } catch (NumberFormatException e) {
            Logger.error("SecurityDeviceFidNonce", e);
            return null;
        }
    }
    private static String buildPayload(String fid, String deviceId, String publicKey, String nonce, String deviceType, String cpuId, String code) {
        try {
            JSONObject tokenObject = new JSONObject();
            tokenObject.put("fid", fid);
            tokenObject.put("deviceId", deviceId);
            tokenObject.put("publicKey", publicKey);
            tokenObject.put("nonce", nonce);
            tokenObject.put("deviceType", deviceType);
            tokenObject.put("cpuId", cpuId);
            // root is the string 1 when RootChecker.isRooted reports true, otherwise 0.
            tokenObject.put("root", RootChecker.isRooted() ? "1" : "0");
            tokenObject.put("oaid", identifier.IdentifierManager.getIdentifier(AccountSdkConfig.getApplicationContext(), identifier.IdentifierType.OAID));
            tokenObject.put("code", code);
            return tokenObject.toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so buildPayload declares no
            // exceptions.
            throw new IllegalStateException("should not happen");
        }
    }
    public static String getCpuId() {
        String cpuID = readCpuId();
        // When neither command produces output, a fixed string of ten zeros is returned without
        // going through BigInteger.
        if (TextUtils.isEmpty(cpuID)) {
            Logger.warn("SecurityDeviceFidNonce", "getCpuID error ");
            return "0000000000";
        }
        // For output 0x1a, the prefix is stripped and the digits 1a parse as hex 26, returned as
        // "26".
        if (cpuID.startsWith("0x")) {
            cpuID = cpuID.substring(2);
        }
        // hexadecimal cpu id as a decimal string
        return new BigInteger(cpuID, 16).toString(10);
    }
    static String getCpuIdByCommand(String command) {
        ShellUtils.CommandResult shellResult = ShellUtils.runCommand(command, false);
        // errorOutput is logged at warn level on every call, even when the command succeeds.
        Logger.warn("SecurityDeviceFidNonce", "getCpuIdByCommand : " + shellResult.errorOutput);
        if (shellResult.output != null) {
            return shellResult.output.trim();
        }
        return shellResult.output;
    }
    static String readCpuId() {
        // /proc/serial_num is read first, and getprop ro.boot.cpuid is tried only when that yields
        // null or an empty string.
        String cpuID = getCpuIdByCommand("cat /proc/serial_num");
        if (TextUtils.isEmpty(cpuID)) {
            return getCpuIdByCommand("getprop ro.boot.cpuid");
        }
        return cpuID;
    }
}
