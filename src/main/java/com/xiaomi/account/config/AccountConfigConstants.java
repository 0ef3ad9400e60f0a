/*
 * Defines the config keys the account app fetches from the server and the allowed integer ranges
 * for values some of them carry. sConfigKeyList holds the keys the helper walks when it clears
 * caches after a locale or region change and when it requests every key. Each ConfigKey carries
 * the name used in requests, JSON responses and preference key names, plus flags saying whether
 * its cached data depends on locale or region.
 */
package com.xiaomi.account.config;

import java.util.ArrayList;
import java.util.List;

public class AccountConfigConstants {
    /**
     * Filled once in the static block below; a key missing from this list is left out of "request
     * all" and of cache clearing on locale or region changes.
     */
    public static final List<ConfigKey> sConfigKeyList = new ArrayList<>();

    static {
        sConfigKeyList.add(ConfigKey.CLOUD_STATUS);
        sConfigKeyList.add(ConfigKey.ACCOUNT_NOTIFICATION);
        sConfigKeyList.add(ConfigKey.LOGIN_AND_REGISTER_FLOW);
    }

    public enum ConfigKey {
        /**
         * 账号与云服务 config constant
         */
        CLOUD_STATUS("cloudStatus", false, false),

        /**
         * 账号通知 config constant
         */
        ACCOUNT_NOTIFICATION("accountNotification", true, false),

        /**
         * 登录、注册流程等 config constant
         */
        LOGIN_AND_REGISTER_FLOW("register", false, true);

        ConfigKey(String value, boolean isLocaleSensitive,boolean isRegionSensitive) {
            this.value = value;
            this.isLocaleSensitive = isLocaleSensitive;
            this.isRegionSensitive = isRegionSensitive;
        }

        /**
         * The same string names the key in the request's "keys" parameter, in the server's data
         * object and at the end of each preference key name.
         */
        public final String value;
        /**
         * 是否对语言敏感（是的话语言不通获取到的接口数据可能会不同）
         */
        public final boolean isLocaleSensitive;
        /**
         * 是否对区域敏感（是的话地区不通获取到的接口数据可能会不同）
         */
        public final boolean isRegionSensitive;
    }

    public static class CloudStatus {
        public static final int MIN = -1;
        public static final int CUSTOM = 0;
        public static final int STORAGE_FULL = 1;
        public static final int STORAGE_NOT_ENOUGH = 2;
        public static final int CLOUD_NOT_OPEN = 3;
        public static final int BACKUP_NOT_OPEN = 4;
        public static final int STORAGE_USAGE = 5;
        public static final int MAX = 6;

        /**
         * Both bounds are exclusive, so legal statuses are 0 through 5; -1 and 6 are rejected.
         */
        public static boolean isLegalStatus(int status) {
            return status > MIN && status < MAX;
        }
    }

    public static class NotificationStatus {
        public static final int MIN = -1;
        public static final int PUSH = 1;
        public static final int MAX = 3;

        /**
         * Bounds are exclusive, so 0, 1 and 2 pass even though only PUSH is named.
         */
        public static boolean isLegalStatus(int status) {
            return status > MIN && status < MAX;
        }
    }

    public static class LoginAndRegisterType {
        public static final int MIN = -1;
        public static final int LOGIN_PHONE_PASSWORD_REGISTER_PHONE_EMAIL = 0;//登录我的页面互斥，手机 + 密码，注册流程支持，手机/邮箱
        public static final int LOGIN_PASSWORD_REGISTER_PHONE_EMAIL = 1;//登录流程面互斥，登录我的页面互斥，注册流程支持，手机/邮箱（默认）
        public static final int LOGIN_PHONE_PASSWORD_REGISTER_PHONE = 2;//登录我的页面互斥，手机 + 密码，注册流程支持，手机（不支持邮箱）
        public static final int LOGIN_PASSWORD_REGISTER_EMAIL = 3;//登录流程面互斥，登录我的页面互斥，注册流程支持，手机 + 邮箱
        public static final int MAX = 4;

        /**
         * Accepts 0 to 3, matching the four named types.
         */
        public static boolean isLegalType(int type) {
            return type > MIN && type < MAX;
        }
    }
}
