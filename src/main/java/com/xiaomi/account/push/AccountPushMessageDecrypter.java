/*
 * Turns an encrypted account push payload into a readable message in two stages. The payload JSON
 * carries an AES-encrypted message and, under extra, an encrypted key. KeyDecrypter posts that key
 * to the account server and gets back the plaintext key, which AESWithIVCoder then uses to decrypt
 * the message locally. The decrypted JSON becomes a DecryptedMessage. decrypt logs each expected
 * failure and returns null, so callers need only a null check.
 */
package com.xiaomi.account.push;

import android.content.Context;

import com.xiaomi.account.utils.EncryptedPassportPostApiTask;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AESWithIVCoder;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPushMessageDecrypter {

    private static final String TAG = AccountPushMessageDecrypter.class.getSimpleName();

    /**
     * Computed once when the class initializes, from XMPassport.USE_PREVIEW; later changes to that
     * flag do not change the decrypt URL.
     */
    private static final String PUSH_DECRYPT_URL_BASE = XMPassport.USE_PREVIEW ?
            "https://api.account.preview.example/xmpush" :
            "https://api.account.example/xmpush";

    private static final String url = PUSH_DECRYPT_URL_BASE + "/safe/message/decrypt";

    private static final String SID = "passport_notify";

    /**
     * Overriding this lets a subclass supply a different decrypter to decrypt; the default builds
     * one bound to the given context.
     */
    protected KeyDecrypter getKeyDecrypter(Context context, String encryptedKey) {
        KeyDecrypter decrypter = new KeyDecrypter(context, encryptedKey);
        return decrypter;
    }

    /**
     * A network task that posts the encrypted key, the user id and the sid to the decrypt endpoint
     * and reads the plaintext key from the response data.
     */
    public static class KeyDecrypter extends EncryptedPassportPostApiTask {

        private final String encryptedKey;

        public KeyDecrypter(Context context, String encryptedKey) {
            super(context);
            this.encryptedKey = encryptedKey;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected String getSid() {
            return SID;
        }

        @Override
        protected void addParams(EasyMap<String, String> params) {
            // account is a field of the base task; the sid parameter repeats the value getSid
            // returns.
            params.easyPut("userId", this.account.name)
                    .easyPut("cipherText", encryptedKey)
                    .easyPut("sid", getSid());
        }

        @Override
        protected String handleDataResult(Object dataResult) throws JSONException {
            // A data result that is not a JSON object, or one without a key string, raises
            // JSONException, which decrypt catches and turns into a null result.
            if (!(dataResult instanceof JSONObject)) {
                throw new JSONException("not json object");
            }
            return ((JSONObject) dataResult).getString("key");
        }

    }

    public static class EncryptedMessage {

        public final String message;

        public final String key;

        private EncryptedMessage(String message, String key) {
            this.message = message;
            this.key = key;
        }

        /**
         * Both message and extra are required: getString throws JSONException when either is
         * missing, so decrypt fails before any network call.
         */
        public static EncryptedMessage parseFromJsonString(String jsonString) throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonString);
            EncryptedMessage encryptedMessage = new EncryptedMessage(
                    jsonObject.getString("message"),
                    jsonObject.getString("extra")
            );
            return encryptedMessage;
        }

    }

    public static class DecryptedMessage {

        //用来跳转打开的页面
        public final String url;

        //先不用
        public final String prompt;

        //消息内容
        public final String content;

        //消息标题
        public final String title;

        //先不用
        public final String extra;

        public DecryptedMessage(String url, String prompt, String content, String title,
                String extra) {
            this.url = url;
            this.prompt = prompt;
            this.content = content;
            this.title = title;
            this.extra = extra;
        }

        /**
         * Unlike EncryptedMessage, every field is optional: optString yields an empty string for a
         * missing key, so no field is null when built here.
         */
        public static DecryptedMessage parseFromJsonString(String jsonString) throws JSONException {
            JSONObject jsonObject = new JSONObject(jsonString);
            return new DecryptedMessage(
                    jsonObject.optString("url"),
                    jsonObject.optString("prompt"),
                    jsonObject.optString("content"),
                    jsonObject.optString("title"),
                    jsonObject.optString("extra")
            );

        }
    }

    /**
     * @param srcString 对应{@link EncryptedMessage}的json
     * @return null if decryption failed
     */
    public DecryptedMessage decrypt(Context context, String srcString) {
        try {
            EncryptedMessage encryptedMessage = EncryptedMessage.parseFromJsonString(srcString);
            KeyDecrypter keyDecrypter = getKeyDecrypter(context, encryptedMessage.key);
            // execute hands back the key itself, so decrypt waits for the server round trip before
            // any local decryption.
            String key = keyDecrypter.execute();

            // The key from the server initializes the AES coder; a bad key or ciphertext surfaces
            // as CipherException and ends in a null result.
            AESWithIVCoder coder = new AESWithIVCoder(key);
            String decryptMessageString = coder.decrypt(encryptedMessage.message);
            return DecryptedMessage.parseFromJsonString(decryptMessageString);

        } catch (CipherException e) {
            AccountLog.e(TAG, "decrypt", e);
        } catch (IOException e) {
            AccountLog.e(TAG, "decrypt", e);
        } catch (JSONException e) {
            AccountLog.e(TAG, "decrypt", e);
        } catch (AccessDeniedException e) {
            AccountLog.e(TAG, "decrypt", e);
        } catch (InvalidResponseException e) {
            AccountLog.e(TAG, "decrypt", e);
        }
        return null;
    }
}
