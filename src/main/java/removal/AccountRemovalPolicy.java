package removal;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.accountmanager.AccountResult;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import exception.AuthFailedException;

/**
 * The Xiaomi account leaves AccountManager only through the app's own logout: the authenticator allows a
 * removal only while the app has switched it on for that account with apply(..., true).
 */
public abstract class AccountRemovalPolicy {
    private static final String KEY_REMOVAL_ALLOWED = "account_removal_allowed";
    static final String URL_LOGOUT_NOTIFICATION = AccountConstants.USER_API_URL_BASE + "/logoutNotification";

    public static void apply(Context context, Account account, boolean allowed) {
        AccountManagerHelper.getInstance(context).setUserData(account, KEY_REMOVAL_ALLOWED,
                allowed ? String.valueOf(true) : null);
    }

    public static boolean isRemovalAllowed(Context context, Account account) {
        return TextUtils.equals(String.valueOf(true),
                AccountManagerHelper.getInstance(context).getUserData(account, KEY_REMOVAL_ALLOWED));
    }

    /** Whether account is the signed-in Xiaomi account, the only one the app may remove. */
    public static boolean canRemove(Context context, Account account) {
        Account current = AccountManagerHelper.getInstance(context).getXiaomiAccount();
        return account != null && account.equals(current);
    }

    /** Removes the signed-in account from AccountManager; false when there is none or it stayed. */
    public static boolean removeAccount(Context context) {
        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            return false;
        }
        apply(context, account, true);
        boolean removed = false;
        try {
            AccountResult result = helper.removeAccount(null, null, null);
            removed = ((Bundle) result.getResult()).getBoolean("booleanResult");
        } catch (Exception e) {
            removed = false;
        }
        if (!removed) {
            apply(context, account, false);
        }
        return removed;
    }

    /**
     * Asks the account server whether the user must read a notice (a web page) before signing out of
     * this device; empty when there is none. The server is told what it decides by: whether Find Device
     * is on, whether this is the owner user and whether the device has a single user.
     */
    public static String getLogoutNotificationUrl(Context context, Account account, boolean findDeviceOpen,
            String serviceId, boolean isOwner, boolean isSingleUserDevice)
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        ServiceTokenResult token = AccountManagerHelper.getInstance(context).getServiceToken(account, serviceId, null).get();
        if (token.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE || TextUtils.isEmpty(token.serviceToken)) {
            throw new AuthenticationFailureException("no service token for " + serviceId + ": " + token.errorMessage);
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", account.name);
        params.put("sid", serviceId);
        params.put("findDeviceOpen", String.valueOf(findDeviceOpen));
        params.put("isOwner", String.valueOf(isOwner));
        params.put("singleUserDevice", String.valueOf(isSingleUserDevice));
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", account.name);
        cookies.put("cUserId", token.cUserId);
        cookies.put("serviceToken", token.serviceToken);
        SimpleRequest.MapContent content = SimpleRequest.getAsMap(URL_LOGOUT_NOTIFICATION, params, cookies, true);
        Object code = content.getFromBody("code");
        if (!(code instanceof Number) || ((Number) code).intValue() != 0) {
            throw new InvalidResponseException(code instanceof Number ? ((Number) code).intValue() : -1,
                    String.valueOf(content.getFromBody("description")));
        }
        Object data = content.getFromBody("data");
        Object url = data instanceof Map ? ((Map<?, ?>) data).get("notificationUrl") : null;
        return url == null ? "" : url.toString();
    }
}
