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
        String string = bundle.getString("action_request_id");
        String string2 = bundle.getString("action_callback_uri");
        Logger.log("AiActionUtils", "actionCallbackUri: " + string2);
        JSONObject jSONObject = new JSONObject();
        String str = null;
        try {
            jSONObject.put("status", status);
            str = jSONObject.toString();
        } catch (JSONException e) {
            Logger.log("AiActionUtils", "JSON error:" + e);
        }
        Bundle bundle2 = new Bundle();
        bundle2.putInt("target_code", 0);
        bundle2.putString("target_response_id", string);
        bundle2.putString("target_out", str);
        context.getContentResolver().call(Uri.parse(string2), "action_result", null, bundle2);
    }

    public static boolean isCallerAiApp(Context context) {
        String str;
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packagesForUid != null && packagesForUid.length > 0) {
            str = packagesForUid[0];
        } else {
            str = null;
        }
        if ("com.xiaomi.aicr".equals(str) && context.checkCallingPermission("hyperos.permission.READ_AIACTION") == 0) {
            return true;
        }
        return false;
    }
}
