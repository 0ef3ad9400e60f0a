package app.keybox;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import account.cloud.AccountUtils;
import account.cloud.IntentUtils;

public abstract class MasterKeyHelper {
    /**
     * Process-wide and changeable through setVersion. resetVersion puts it back to 2.
     */
    private static int version = 2;

    /**
     * 版本是否满足要求(>= 3)
     * @return true 支持
     */
    private static boolean isVersionSupported() {
        return IntentUtils.getHyperOsCode() >= 3;
    }

    public static int getVersion() {
        return version;
    }

    public static void resetVersion() {
        version = 2;
    }

    public static void setVersion(int version) {
        MasterKeyHelper.version = version;
    }

    /**
     * The master key that opening two-step verification hands to the server: the keybox holds
     * it, so this names the version the server asks the keybox for.
     */
    public static String getMasterKey() {
        return String.valueOf(version);
    }

    /** Forgets the master key of the last verification. */
    public static void clear() {
        resetVersion();
    }

    /**
     * Starts the keybox's check of the master key; false when this system or user has no
     * keybox, or nothing on the device handles it.
     */
    public static boolean startMasterKeyVerify(Fragment caller, int requestCode) {
        if (!isVersionSupported() || !AccountUtils.isOwnerUser()) {
            return false;
        }
        Intent intent = new Intent("com.xiaomi.action.MICLOUD_KEYBOX_PROXY");
        intent.putExtra("appId", "account");
        intent.putExtra("request_type", "verifyMasterKey");
        if (caller.requireContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        caller.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * 启动主密钥创建
     * @param caller 使用Fragment::startActivityForResult回传结果的调用者
     * @param requestCode startActivityForResult使用的请求码
     * @return true 已启动创建。否则返回false
     */
    public static boolean startCreateMasterKey(Fragment caller, int requestCode) {
        // Nothing is launched and false is returned when the SDK level is below 3 or the user is
        // not the owner.
        if (!isVersionSupported()) {
            return false;
        }
        if (!AccountUtils.isOwnerUser()) {//仅限机主用户
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.action.MICLOUD_KEYBOX_PROXY");
        intent.putExtra("appId", "account");
        intent.putExtra("auth_type", 17);
        intent.putExtra("verify_sms", false);
        intent.putExtra("request_type", "createMasterKey");
        // The result arrives in the caller's onActivityResult under requestCode.
        caller.startActivityForResult(intent, requestCode);
        return true;
    }

}
