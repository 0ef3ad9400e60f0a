/*
 * Reports an action's outcome back to the app that requested it, through a content provider call,
 * and checks whether the current binder caller is a fixed package that holds a given permission.
 * sendActionResult reads the request id and callback uri from the bundle the requester sent, so it
 * needs that original bundle. isCallerAiApp only gives a meaningful answer while a binder call is
 * being handled.
 */
package account.cloud;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

public abstract class AiActionHelper {
    public static void sendActionResult(Context context, Bundle bundle, int status) {
        String requestId = bundle.getString("action_request_id");
        String callbackUri = bundle.getString("action_callback_uri");
        Logger.log("AiActionUtils", "actionCallbackUri: " + callbackUri);
        JSONObject result = new JSONObject();
        String resultJson = null;
        try {
            // If putting the status fails, resultJson stays null, and a null "target_out" is still
            // sent to the callback.
            result.put("status", status);
            resultJson = result.toString();
        } catch (JSONException e) {
            Logger.log("AiActionUtils", "JSON error:" + e);
        }
        Bundle extras = new Bundle();
        extras.putInt("target_code", 0);
        extras.putString("target_response_id", requestId);
        extras.putString("target_out", resultJson);
        // The callback uri comes straight from the bundle, and Uri.parse on a null value throws,
        // so the bundle must hold "action_callback_uri".
        context.getContentResolver().call(Uri.parse(callbackUri), "action_result", null, extras);
    }

    public static boolean isCallerAiApp(Context context) {
        String callerPackage;
        // When several packages share the calling uid, only the first one listed is compared.
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packagesForUid != null && packagesForUid.length > 0) {
            callerPackage = packagesForUid[0];
        } else {
            callerPackage = null;
        }
        // Both conditions must hold, the package name and the permission; 0 is
        // PackageManager.PERMISSION_GRANTED.
        if ("com.xiaomi.aicr".equals(callerPackage) && context.checkCallingPermission("hyperos.permission.READ_AIACTION") == 0) {
            return true;
        }
        return false;
    }
}
