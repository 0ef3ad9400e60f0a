/*
 * Holds state for the phone-binding SNS flow in one shared instance: whether SNS options are
 * hidden and the ActivatorPhoneInfo in use. It also defines argument keys, request codes and SNS
 * type names used by other screens. SingletonHolder is initialized only on the first get(), and
 * its static initializer creates the single instance.
 */
package com.xiaomi.passport.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.utils.AccountLog;

/**
 * 绑定手机号的SNS流程的中心控制
 */
public class SNSControl {
    private static final String TAG = "SNSControl";
    /**
     * Keys shared with other screens: EXTRA_SNS_TYPE is read by RedirectToWebLoginFragment and
     * EXTRA_ACCOUNT_INFO by SNSLoginFragment.
     */
    public static final String EXTRA_HIDE_SNS = "hide_sns";
    public static final String EXTRA_SNS_BIND = "sns_bind";
    public static final String EXTRA_ACCOUNT_INFO = "account_info";
    public static final String EXTRA_SNS_TYPE = "sns_type";
    private ActivatorPhoneInfo mActivatorPhoneInfo;
    private boolean mHideSns;

    public static final String GOOGLE_SDK_VERSION_NAME = " googleSdk/16.0.1";
    public static final String WECHAT_SDK_VERSION_NAME = " wechatSdk/5.4.3";
    public static final String FACEBOOK_SDK_VERSION_NAME = " facebookSdk/4.35.0";

    public static final int SNS_FACEBOOK_CODE = 1103;
    public static final int RC_GET_CODE = 9002;
    public static final int SNS_LOGIN = 9006;
    public static final String FACE_BOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String WX_SCOPE = "snsapi_userinfo";
    public static final String WX_STATE = "none";
    public static final String SERVICEID = "passportapi";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Returns true when getPackageInfo finds the package. When it throws NameNotFoundException,
     * the absence is logged and false is returned. Flag 0 asks for no extra package details.
     */
    public static boolean isInstalledWXApp(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        try {
            packageManager.getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            AccountLog.e(TAG, "weixin not installed");
        }
        return false;
    }

    public static SNSControl get() {
        return SingletonHolder.instance;
    }

    /**
     * Plain field access with no synchronization; the value lasts as long as the shared instance
     * does.
     */
    public void setHideSNS(boolean hideSns) {
        mHideSns = hideSns;
    }

    public boolean getHideSNS() {
        return mHideSns;
    }

    public void setActivatorPhoneInfo(ActivatorPhoneInfo activatorPhoneInfo) {
        this.mActivatorPhoneInfo = activatorPhoneInfo;
    }

    public ActivatorPhoneInfo getActivatorPhoneInfo() {
        return mActivatorPhoneInfo;
    }

    private static class SingletonHolder {
        private static final SNSControl instance = new SNSControl();
    }

    public enum SNSLoginType {
        CODE,
        TOKEN
    }

    /**
     * Each constant carries a lowercase name returned by getTypeName; for example, FACEBOOK gives
     * "facebook".
     */
    public enum SNSType {
        WECHAT("wechat"),
        FACEBOOK("facebook"),
        GOOGLE("google");

        private String typeName;

        SNSType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
