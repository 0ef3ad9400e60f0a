/*
 * Implements the device-id signer by calling a device credential client on one shared background
 * thread and waiting up to five seconds per call. canSign and getFid look first in static fields
 * and then in a private preferences file, and ask the credential service only when both are empty;
 * sign is never cached. Timeouts, interrupts and client failures all come back as
 * DeviceIdException, and a call from the main thread always throws.
 */
package account.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.security.devicecredential.CredentialClient;
import com.xiaomi.security.devicecredential.CredentialErrors;

import utils.DeviceIdUtils;
import common.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FidSigner implements DeviceIdUtils.Signer {
    /**
     * One thread serves all instances, so credential calls from any FidSigner run one at a time in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Static caches shared by all instances and guarded by the FidSigner class lock; null means
     * not yet known.
     */
    private static Boolean cachedCanSign;
    private static String  cachedFid;

    private final Context  context;

    public FidSigner(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("passport_fid_signer", Context.MODE_PRIVATE);
    }

    private <T> T runOnBackground(Callable<T> task) throws DeviceIdUtils.DeviceIdException {
        // The task is submitted before the main-thread check, so on the main thread it still runs
        // and may fill the caches even though the caller gets an exception.
        Future<T> future = executor.submit(task);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new DeviceIdUtils.DeviceIdException("can't get result from main thread");
        }

        try {
            // Waits at most 5 seconds; on timeout, cancel(true) interrupts the worker if it is
            // still running.
            return future.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new DeviceIdUtils.DeviceIdException(e);
        } catch (ExecutionException e) {
            // Unwraps the executor's wrapper so the DeviceIdException carries the client's own
            // RemoteException or credential error.
            throw new DeviceIdUtils.DeviceIdException(e.getCause());
        } catch (TimeoutException e) {
            future.cancel(true);
            throw new DeviceIdUtils.DeviceIdException(e);
        }
    }

    @Override
    public byte[] sign(final byte[] data) throws DeviceIdUtils.DeviceIdException {
        // Null input returns null without reaching the service or the main-thread check.
        if (data == null) {
            return null;
        }
        return runOnBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
                CredentialClient client = new CredentialClient(context);
                try {
                    return client.sign(data);
                } finally {
                    // release runs in finally, so each short-lived client is freed even when
                    // signing throws.
                    client.release();
                }
            }
        });
    }

    @Override
    public boolean canSign() throws DeviceIdUtils.DeviceIdException {
        // The lock covers only the cache check and is released before the background call, so two
        // threads that both miss can each query the service; the later write wins.
        synchronized (FidSigner.class) {
            if (cachedCanSign != null) {
                return cachedCanSign;
            }
            SharedPreferences prefs = getPreferences();
            // contains separates a stored false from a missing key: a stored false is cached and
            // returned, while a missing key leaves the cache null and falls through to the
            // service.
            cachedCanSign = prefs.contains("can_sign") ? prefs.getBoolean("can_sign", false) : null;
            if (cachedCanSign != null) {
                Logger.info("MiuiFidSigner", "canSign get from sp and save to memory " + cachedCanSign);
                return cachedCanSign;
            }
        }
        return runOnBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
                CredentialClient client = new CredentialClient(context);
                boolean canSign;
                try {
                    canSign = client.canSign();
                } finally {
                    client.release();
                }
                synchronized (FidSigner.class) {
                    cachedCanSign = canSign;
                    // commit writes synchronously on the worker thread, so the value is on disk
                    // before it is returned.
                    getPreferences().edit().putBoolean("can_sign", canSign).commit();
                }
                Logger.info("MiuiFidSigner", "canSign get from binder " + cachedCanSign);
                return canSign;
            }
        });
    }

    @Override
    public String getFid() throws DeviceIdUtils.DeviceIdException {
        synchronized (FidSigner.class) {
            if (cachedFid != null) {
                return cachedFid;
            }
            // Unlike canSign, no contains check is needed, because only a non-empty fid is ever
            // stored.
            cachedFid = getPreferences().getString("fid", null);
            if (cachedFid != null) {
                Logger.info("MiuiFidSigner", "getFid get from sp and save to memory " + cachedFid);
                return cachedFid;
            }
        }
        return runOnBackground(new Callable<String>() {
            @Override
            public String call() throws RemoteException, CredentialErrors.CredentialException, InterruptedException {
                CredentialClient client = new CredentialClient(context);
                String fid;
                try {
                    fid = client.getFid();
                } finally {
                    client.release();
                }

                // Only a non-empty fid is cached; an empty or null answer caches nothing and
                // returns "", so the next call asks the service again.
                if (!TextUtils.isEmpty(fid)) {
                    synchronized (FidSigner.class) {
                        cachedFid = fid;
                        getPreferences().edit().putString("fid", fid).commit();
                        return fid;
                    }
                } else {
                    // This logs the cache field, not the fresh result from the service.
                    Logger.info("MiuiFidSigner", "getFid get from binder " + cachedFid);
                }
                return "";
            }
        });
    }
}
