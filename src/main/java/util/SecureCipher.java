package util;

import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AESCoder;

/**
 * The AES cipher of one security key ({@link AESCoder}), for request values that are sent
 * encrypted and answers that come back encrypted; content that does not decrypt is an invalid
 * response.
 */
public class SecureCipher {
    private final AESCoder coder;

    public SecureCipher(String key) {
        this.coder = new AESCoder(key);
    }

    public AESCoder getCoder() {
        return coder;
    }

    public String decrypt(String encoded) throws InvalidResponseException {
        try {
            return coder.decrypt(encoded);
        } catch (CipherException e) {
            throw new InvalidResponseException("content does not decrypt: " + e.getMessage(), e);
        }
    }
}
