package cloud.galrinex;

import android.app.Application;

import com.xiaomi.account.StringIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the find-device error texts from resources and hands them to FindDeviceDepend. Lookups
 * there return null for any key not loaded here, so this must run before any find-device check
 * that reports errors.
 */
public abstract class FindDeviceStrings {

    public static void loadErrorStrings(Application context) {
        Map<String, String> errorMessages = new HashMap<>();

        errorMessages.put("find_device_access_denied", context.getString(StringIds.find_device_access_denied));
        errorMessages.put("find_device_account_error", context.getString(StringIds.find_device_account_error));
        errorMessages.put("find_device_null_credential_error", context.getString(StringIds.find_device_null_credential_error));
        errorMessages.put("find_device_request_prepare_error", context.getString(StringIds.find_device_request_prepare_error));
        errorMessages.put("find_device_request_error", context.getString(StringIds.find_device_request_error));
        errorMessages.put("find_device_bad_response_error", context.getString(StringIds.find_device_bad_response_error));
        errorMessages.put("find_device_io_error", context.getString(StringIds.find_device_io_error));
        errorMessages.put("find_device_interrupted", context.getString(StringIds.find_device_interrupted));
        errorMessages.put("find_device_operation_failed_error", context.getString(StringIds.find_device_operation_failed_error));
        errorMessages.put("find_device_unknown_error", context.getString(StringIds.find_device_unknown_error));
        // This text takes one format argument, and it is filled with 3.
        errorMessages.put("find_device_error_password_recently_changed", context.getString(StringIds.find_device_error_password_recently_changed, 3));
        errorMessages.put("find_device_error_password_not_confirmed", context.getString(StringIds.find_device_error_password_not_confirmed));
        errorMessages.put("find_device_operation_failed_error_unknown", context.getString(StringIds.find_device_operation_failed_error_unknown));
        errorMessages.put("find_device_interrupted", context.getString(StringIds.find_device_interrupted));
        errorMessages.put("find_device_remote_exception", context.getString(StringIds.find_device_remote_exception));
        errorMessages.put("io_error_title", context.getString(StringIds.io_error_title));
        errorMessages.put("login_check_find_device_failed_title", context.getString(StringIds.login_check_find_device_failed_title));

        // Keys must match the names FindDeviceDepend looks up. Entries are merged into the
        // existing map, so a later load replaces earlier texts key by key.
        FindDeviceDepend.addMessages(context, errorMessages);
    }
}
