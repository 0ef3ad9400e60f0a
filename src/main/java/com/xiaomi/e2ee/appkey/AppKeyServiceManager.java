/*
 * Process-wide singleton that holds a binder link to a key chain service and decrypts app key
 * records with a private key kept in the Android Keystore. onServiceConnected wraps the binder,
 * wakes threads waiting on this instance's monitor, and registers a receiver for the E2EE status
 * broadcast. That broadcast clears appKeyValid through markAppKeyExpired. decryptAppKeyInfo swaps
 * one JSON field for its RSA-OAEP decryption, and OnGetAppKeyCallback calls it for each result.
 * markAppKeyExpired requires context and nameSpace to be set first.
 */
package com.xiaomi.e2ee.appkey;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import common.AppKeyException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyServiceManager implements ServiceConnection {

    /**
     * The field is volatile so the unlocked first check in getInstance never sees a partly
     * constructed object.
     */
    private static volatile AppKeyServiceManager instance;

    private final Object lock = new Object();

    private IMiCloudKeyChainService service;

    private String nameSpace;
    private Context context;
    private volatile boolean connected;

    private final Map appKeyCache = new HashMap<>();
    private final Map appKeyInfoMap = new HashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    /**
     * Cleared by markAppKeyExpired, which is reached either by a direct call or by the status
     * broadcast.
     */
    private volatile boolean appKeyValid;
    /**
     * Runs markAppKeyExpired on every E2EE status broadcast. It therefore throws
     * IllegalArgumentException if context or nameSpace is unset.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("AppKeyServiceManager_Log", "onReceive");
            markAppKeyExpired();
        }
    };

    private AppKeyServiceManager() {
    }

    private void checkContext() {
        if (this.context == null || this.nameSpace == null) {
            throw new IllegalArgumentException("context is null or nameSpace is null");
        }
    }

    /**
     * Loads the transfer key, then RSA-OAEP decrypts the Base64-decoded input and Base64-encodes
     * the plaintext. Flag value 11 is used on both sides, so the input and output share one Base64
     * variant.
     */
    private String decryptAppKey(String encryptedEcdhAppKey)
            throws AppKeyException {
        try {
            PrivateKey transferKey = KeyStoreHelper.getTransferKey();
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsaCipher.init(Cipher.DECRYPT_MODE, transferKey);
            byte[] decryptedAppKeyBytes = rsaCipher.doFinal(Base64.decode(encryptedEcdhAppKey, 11));
            return Base64.encodeToString(decryptedAppKeyBytes, 11);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                 | IllegalBlockSizeException | BadPaddingException e) {
            // Cipher failures map to code -400. Keystore failures arrive as -500 from
            // KeyStoreHelper and pass through unchanged.
            throw new AppKeyException(-400, e);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each creating one.
     */
    public static AppKeyServiceManager getInstance() {
        if (instance == null) {
            synchronized (AppKeyServiceManager.class) {
                if (instance == null) {
                    instance = new AppKeyServiceManager();
                }
            }
        }
        return instance;
    }

    private void registerStatusReceiver() {
        IntentFilter receiverFilter = new IntentFilter("com.cloud.e2ee.E2EE_STATUS_CHANGED");
        // From API 33, a receiver for non-system broadcasts must state whether it is exported.
        // RECEIVER_EXPORTED lets the broadcast arrive from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(statusReceiver, receiverFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(statusReceiver, receiverFilter);
        }
    }

    private void unregisterStatusReceiver() {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(statusReceiver);
    }

    /**
     * Reads the ciphertext from DECRYPT_APPKEY and writes the plaintext back under the same key,
     * leaving every other field as received. Invalid JSON or a missing key throws JSONException.
     */
    public String decryptAppKeyInfo(String aesAppKeyInfo) throws JSONException, AppKeyException {
        JSONObject aesAppKeyObj = new JSONObject(aesAppKeyInfo);
        String encryptedAppKey = aesAppKeyObj.getString("DECRYPT_APPKEY");
        aesAppKeyObj.put("DECRYPT_APPKEY", decryptAppKey(encryptedAppKey));
        return aesAppKeyObj.toString();
    }

    public void markAppKeyExpired() {
        // The check runs first, so without a context the flag stays unchanged and an exception is
        // thrown.
        checkContext();
        Log.i("AppKeyServiceManager_Log", "set appkey expired");
        appKeyValid = false;
    }

    /**
     * The method is synchronized because notifyAll must hold this instance's monitor. Registering
     * the receiver here ties status broadcasts to the connected period.
     */
    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        this.service = IMiCloudKeyChainService.Stub.asInterface(service);
        notifyAll();
        registerStatusReceiver();
        Log.i("AppKeyServiceManager_Log", "onServiceConnected");
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        this.service = null;
        this.connected = false;
        unregisterStatusReceiver();
        Log.i("AppKeyServiceManager_Log", "onServiceDisconnected");
    }

    private static abstract class KeyStoreHelper {
        private static KeyStore loadKeyStore()
                throws AppKeyException {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // Loading with null initializes the Android Keystore provider, which must happen
                // before getKey.
                keyStore.load(null);
                return keyStore;
            } catch (KeyStoreException | CertificateException | IOException
                     | NoSuchAlgorithmException e) {
                throw new AppKeyException(-500, e);
            }
        }

        private static PrivateKey getTransferKey()
                throws AppKeyException {
            KeyStore keyStore = loadKeyStore();
            try {
                PrivateKey privateKey =
                        (PrivateKey) keyStore.getKey("e2ee.transferkey", null);
                if (privateKey == null) {
                    throw new AppKeyException(-500, "not init e2ee transferKey");
                }
                return privateKey;
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
                throw new AppKeyException(-500, e);
            }
        }

    }
}
