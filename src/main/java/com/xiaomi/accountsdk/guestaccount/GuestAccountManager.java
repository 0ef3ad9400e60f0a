package com.xiaomi.accountsdk.guestaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.guestaccount.data.GuestAccount;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.FidNonceBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import account.deviceid.AccountDeviceIdManager;
import app.guestaccount.GuestAccountResult;
import app.guestaccount.IdType;

/**
 * The guest account manager: signs this device in to its guest account (the server makes one the
 * first time, for the device's id or hardware key) and keeps a service token per service id. The
 * guest's user id and pass token are kept in the app's preferences, so the device keeps its guest
 * account; requests run one at a time in the background.
 */
public class GuestAccountManager {
    private static final String TAG = "GuestAccountManager";
    static final String URL_GUEST_LOGIN = AccountConstants.URL_ACCOUNT_BASE + "/pass/guest/login";
    private static final String PREFS = "guest_account";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PASS_TOKEN = "passToken";

    /** The pending result of a request; get() waits for it, and a failure comes as an error result. */
    public static final class Pending extends FutureTask<GuestAccountResult> {
        Pending(Callable<GuestAccountResult> callable) {
            super(callable);
        }

        @Override
        public GuestAccountResult get() throws InterruptedException {
            try {
                return super.get();
            } catch (ExecutionException e) {
                AccountLog.w(TAG, e.getCause());
                return GuestAccountError.a.result();
            }
        }
    }

    private final Context context;
    private final IdType idType;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, GuestAccount> accounts = new ConcurrentHashMap<>();
    private volatile GuestAccountHardwareInfoFetchImplDefault hardwareInfoFetcher;
    private volatile GuestAccountHttpRequester httpClient;
    private volatile String psid;

    GuestAccountManager(Context context, IdType idType) {
        this.context = context.getApplicationContext();
        this.idType = idType;
    }

    public void setHardwareInfoFetcher(GuestAccountHardwareInfoFetchImplDefault fetcher) {
        hardwareInfoFetcher = fetcher;
    }

    public void setHttpRequester(GuestAccountHttpRequester client) {
        httpClient = client;
    }

    /** The guest account with a service token for {@code sid}; {@code psid} is the service of its pass token. */
    public Pending getGuestAccount(Context context, final String sid, final String psid) {
        return submit(new Callable<GuestAccountResult>() {
            @Override
            public GuestAccountResult call() {
                GuestAccountManager.this.psid = psid;
                GuestAccount account = accounts.get(sid);
                return account != null ? new GuestAccountResult().setAccount(account) : login(sid);
            }
        });
    }

    /** Drops the service token kept for {@code sid} and gets a new one. */
    public Pending renewServiceToken(Context context, final String sid) {
        return submit(new Callable<GuestAccountResult>() {
            @Override
            public GuestAccountResult call() {
                accounts.remove(sid);
                return login(sid);
            }
        });
    }

    /** The user id of this device's guest account, without tokens; no account when it has none yet. */
    public Pending getStoredUserId() {
        return submit(new Callable<GuestAccountResult>() {
            @Override
            public GuestAccountResult call() {
                String userId = prefs().getString(KEY_USER_ID, null);
                GuestAccountResult result = new GuestAccountResult();
                return userId == null ? result : result.setAccount(new GuestAccount(userId, null, null, null, null));
            }
        });
    }

    private Pending submit(Callable<GuestAccountResult> callable) {
        Pending pending = new Pending(callable);
        executor.execute(pending);
        return pending;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private GuestAccountResult login(String sid) {
        GuestAccountHttpRequester client = httpClient;
        if (client == null) {
            return GuestAccountError.a.result();
        }
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        if (psid != null) {
            params.put("psid", psid);
        }
        GuestAccountHardwareInfoFetchImplDefault fetcher = hardwareInfoFetcher;
        FidNonceBase fidNonce = idType == IdType.FID && fetcher != null ? fetcher.getFidNonceBase() : null;
        if (fidNonce != null) {
            params.put("idType", String.valueOf(IdType.FID.code));
            params.put("fidNonce", fidNonce.plain);
            params.put("fidNonceSign", fidNonce.sign);
        } else {
            params.put("idType", String.valueOf(IdType.DEFAULT.code));
            params.put("deviceId", AccountDeviceIdManager.getInstance().getDeviceId());
        }
        SharedPreferences prefs = prefs();
        Map<String, String> cookies = new HashMap<>();
        String storedUserId = prefs.getString(KEY_USER_ID, null);
        String storedPassToken = prefs.getString(KEY_PASS_TOKEN, null);
        if (storedUserId != null && storedPassToken != null) {
            cookies.put(KEY_USER_ID, storedUserId);
            cookies.put(KEY_PASS_TOKEN, storedPassToken);
        }
        GuestAccountHttpRequester.Response response;
        try {
            response = client.post(URL_GUEST_LOGIN, params, cookies);
        } catch (IOException e) {
            AccountLog.w(TAG, e);
            return GuestAccountError.g.result();
        }
        if (response.body == null) {
            return GuestAccountError.c.result();
        }
        try {
            JSONObject json = new JSONObject(response.body);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("code", -1) != 0 || data == null || TextUtils.isEmpty(data.optString("userId"))) {
                return GuestAccountError.c.result().setErrorMessage(json.optString("description", GuestAccountError.c.message));
            }
            GuestAccount account = new GuestAccount(data.getString("userId"), data.optString("passToken"), sid,
                    data.optString("serviceToken"), data.optString("ssecurity"));
            prefs.edit().putString(KEY_USER_ID, account.userId).putString(KEY_PASS_TOKEN, account.passToken).apply();
            accounts.put(sid, account);
            return new GuestAccountResult().setAccount(account);
        } catch (JSONException e) {
            AccountLog.w(TAG, e);
            return GuestAccountError.c.result();
        }
    }
}
