/*
 * Groups statistics string constants: Param holds parameter keys, Event holds action names, and
 * Tip holds dotted identifiers for individual screens and controls. Nothing here has behavior.
 * Each field is a static final String set from a literal, so it is a compile-time constant that
 * the Java compiler copies into every class using it. A changed value takes effect only in classes
 * compiled again.
 */
package com.xiaomi.account.stat;

public class StatConstants {

    /**
     * Parameter names for event data. The STRING_, BOOLEAN_ and INT_ prefixes exist only in the
     * Java names; each value is a plain string key, and nothing here checks the type stored under
     * it.
     */
    public static class Param {
        public static final String STRING_TIP = "tip";
        public static final String STRING_STATE = "state";
        public static final String STRING_LANGUAGE = "language";
        /**
         * The value "ref_tip" differs from STRING_TIP's "tip", so both keys can appear in one set
         * of parameters.
         */
        public static final String STRING_REF_TIP = "ref_tip";

        public static final String BOOLEAN_HAS_RED_POINT = "has_red_point";

        public static final String INT_RESULT = "result";
        public static final String INT_STATUS = "status";
        public static final String INT_TYPE = "type";

        public static final String STRING_CONTENT = "content";

        public static final String STRING_VERSION = "version";
    }

    /**
     * Action names. The VIEW, CLICK and EXPOSE endings of Tip constant names echo three of these
     * values, but nothing in this class ties a tip to an event; the caller passes both.
     */
    public static class Event {
        public static final String VIEW = "view";
        public static final String CLICK = "click";
        public static final String EXPOSE = "expose";
        public static final String CANCEL = "cancel";
        /**
         * The value "loginout" has no separator, although the constant name does.
         */
        public static final String LOGIN_OUT = "loginout";
    }

    /**
     * Opaque dotted identifiers, one per screen or control. No two values in this class are equal,
     * so each identifies exactly one constant; a reused value would make two constants
     * indistinguishable wherever only the value is compared.
     */
    public static class Tip {
        /**
         * 首页
         */
        public static final String HOME_PAGE_BROWSE_VIEW = "593.12.0.1.17117";
        /**
         * Every HOME_PAGE constant shares the first four dot-separated parts of its value with the
         * others, as does EXPOSE_RED_POINT_REMINDER_EXPOSE further down, whose name lacks the
         * HOME_PAGE prefix.
         */
        public static final String HOME_PAGE_CLOUD_REMIND_EXPOSE = "593.12.0.1.17743";
        public static final String HOME_PAGE_SECURITY_REMIND_EXPOSE = "593.12.0.1.17742";
        public static final String HOME_PAGE_CLICK_SCAN_BTN_CLICK = "593.12.0.1.17118";
        public static final String HOME_PAGE_CLICK_SELF_INFO_PRE_CLICK = "593.12.0.1.17119";
        public static final String HOME_PAGE_CLICK_FIND_DEVICE_PRE_CLICK = "593.12.0.1.17120";
        public static final String HOME_PAGE_CLICK_FAMILY_SHARE_PRE_CLICK = "593.12.0.1.17121";
        public static final String HOME_PAGE_CLICK_BIND_DEVICE_PRE_CLICK = "593.12.0.1.17123";
        public static final String HOME_PAGE_CLICK_AGREEMENT_AND_PRIVACY_PRE_CLICK = "593.12.0.1.17124";
        public static final String HOME_PAGE_CLICK_LOGIN_OUT_BTN_CLICK = "593.12.0.1.17125";
        public static final String HOME_PAGE_CLICK_SECURITY_PRE_CLICK = "593.12.0.1.17126";
        public static final String HOME_PAGE_CLICK_CLOUD_PRE_CLICK = "593.12.0.1.17127";
        public static final String HOME_PAGE_CLICK_MI_VIP_PRE_CLICK = "593.12.0.1.17128";
        public static final String HOME_PAGE_LOGIN_OUT_SUC = "593.12.0.1.21201";
        public static final String HOME_PAGE_CLICK_ABOUT_MI_ACCOUNT_CLICK = "593.12.0.1.20610";

        /**
         * 安全中心
         */
        public static final String LOGIN_SECURITY_PAGE_BROWSE_VIEW = "593.13.0.1.17129";
        public static final String LOGIN_SECURITY_PAGE_VERIFY_GUIDE_EXPOSE = "593.13.0.1.17744";
        public static final String LOGIN_SECURITY_PAGE_CLICK_VERIFY_GUIDE_CLICK = "593.13.0.1.17130";
        public static final String LOGIN_SECURITY_PAGE_CLICK_CLOSE_VERIFY_GUIDE_CLICK = "593.13.0.1.17131";
        public static final String LOGIN_SECURITY_PAGE_CLICK_SAFE_PHONE_PRE_CLICK = "593.13.0.1.17132";
        public static final String LOGIN_SECURITY_PAGE_CLICK_SAFE_EMAIL_PRE_CLICK = "593.13.0.1.17133";
        public static final String LOGIN_SECURITY_PAGE_CLICK_THIRD_AUTH_PRE_CLICK = "593.13.0.1.17134";
        public static final String LOGIN_SECURITY_PAGE_CLICK_PSW_PRE_CLICK = "593.13.0.1.17135";
        public static final String LOGIN_SECURITY_PAGE_CLICK_TWO_AUTH_PRE_CLICK = "593.13.0.1.17136";
        /**
         * 绑定手机
         */
        public static final String BIND_PHONE_PAGE_BROWSE_VIEW = "593.15.0.1.17139";
        public static final String BIND_PHONE_PAGE_CLICK_NEXT_STEP_CLICK = "593.15.0.1.17140";
        public static final String BIND_PHONE_PAGE_CLICK_DEL_COUNTRY_CODE_CLICK = "593.15.0.1.17141";
        public static final String BIND_PHONE_PAGE_CLICK_CHOSE_COUNTRY_CODE_CLICK = "593.15.0.1.17142";
        /**
         * 绑定手机验证码
         */
        public static final String BIND_PHONE_SMS_PAGE_BROWSE_VIEW = "593.16.0.1.17143";
        public static final String BIND_PHONE_SMS_PAGE_CLICK_VERIFY_BTN_CLICK = "593.16.0.1.17144";
        public static final String BIND_PHONE_SMS_PAGE_CLICK_UN_RECEIVE_BTN_CLICK = "593.16.0.1.17145";

        /**
         * 双卡登录
         */
        public static final String DOUBLE_SIM_LOGIN_PAGE_BROWSE_VIEW = "593.28.0.1.17404";
        public static final String DOUBLE_SIM_LOGIN_PAGE_CLICK_SIM_LOGIN_BTN_CLICK = "593.28.0.1.17405";
        public static final String DOUBLE_SIM_LOGIN_PAGE_CLICK_LOGIN_OTHER_BTN_CLICK = "593.28.0.1.17416";
        public static final String DOUBLE_SIM_LOGIN_PAGE_CLICK_SNS_LOGIN_BTN_CLICK = "593.28.0.1.17417";
        /**
         * 单卡登录
         */
        public static final String SINGLE_SIM_LOGIN_PAGE_BROWSE_VIEW = "593.27.0.1.17398";
        public static final String SINGLE_SIM_LOGIN_PAGE_CLICK_LOGIN_OTHER_BTN_CLICK = "593.27.0.1.17402";
        public static final String SINGLE_SIM_LOGIN_PAGE_CLICK_SNS_LOGIN_BTN_CLICK = "593.27.0.1.17403";
        public static final String SINGLE_SIM_LOGIN_PAGE_CLICK_LOGIN_NOW_BTN_CLICK = "593.27.0.1.17400";


        /**
         * From here on, most groups have no Javadoc heading; a group is marked only by the shared
         * start of its constant names.
         */
        public static final String INPUT_LOGIN_TICKET_PAGE_BROWSE_VIEW = "593.30.0.1.17422";
        public static final String INPUT_LOGIN_TICKET_PAGE_CLICK_NEXT_STEP_BTN_CLICK = "593.30.0.1.17423";
        public static final String INPUT_LOGIN_TICKET_PAGE_CLICK_UN_RECEIVE_TICKET_CLICK = "593.30.0.1.17425";

        public static final String SAFE_PHONE_PAGE_BROWSE_VIEW = "593.14.0.1.17137";
        public static final String SAFE_PHONE_PAGE_CLICK_CHANGE_PHONE_BTN_CLICK = "593.14.0.1.17138";

        public static final String LOGIN_TWO_FACTOR_AUTH_PAGE_BROWSE_VIEW = "593.36.0.1.17439";
        public static final String LOGIN_TWO_FACTOR_AUTH_PAGE_CLICK_ENSURE_CLICK = "593.36.0.1.17440";
        public static final String LOGIN_TWO_FACTOR_AUTH_PAGE_CLICK_INPUT_PSW_CLICK = "593.36.0.1.17441";

        public static final String CHANGE_PS_PAGE_BROWSE_VIEW = "593.35.0.1.17437";
        public static final String CHANGE_PS_PAGE_CLICK_ENSURE_CLICK = "593.35.0.1.17438";

        public static final String SYSTEM_AD_PAGE_BROWSE_VIEW = "593.32.0.1.17429";
        public static final String SYSTEM_AD_PAGE_CLICK_AD_CHECK_BOX_CLICK = "593.32.0.1.17430";
        public static final String SYSTEM_AD_PAGE_CLICK_AD_SUMMARY_CLICK = "593.32.0.1.17431";

        public static final String PS_LOGIN_PAGE_BROWSE_VIEW = "593.31.0.1.17426";
        public static final String PS_LOGIN_PAGE_CLICK_LOGIN_BTN_CLICK = "593.31.0.1.17427";
        public static final String PS_LOGIN_PAGE_CLICK_FORGET_PS_BTN_CLICK = "593.31.0.1.17428";
        /**
         * Its final part, 19255, is far from the 17426 to 17428 of its group; values within a
         * group are not consecutive here.
         */
        public static final String PS_LOGIN_PAGE_CLICK_NO_ACCOUNT_OR_FORGET_PS_TXT_CLICK = "593.31.0.1.19255";

        public static final String PHONE_TICKET_LOGIN_PAGE_BROWSE_VIEW = "593.29.0.1.17418";
        public static final String PHONE_TICKET_LOGIN_PAGE_CLICK_NEXT_STEP_BTN_CLICK = "593.29.0.1.17419";
        public static final String PHONE_TICKET_LOGIN_PAGE_CLICK_PS_LOGIN_BTN_CLICK = "593.29.0.1.17420";
        public static final String PHONE_TICKET_LOGIN_PAGE_CLICK_SNS_LOGIN_BTN_CLICK = "593.29.0.1.17421";
        public static final String PHONE_TICKET_LOGIN_PAGE_CLICK_GUIDE_LOGIN_BTN_CLICK = "593.29.0.1.19156";

        public static final String BIND_EMAIL_PAGE_BROWSE_VIEW = "593.33.0.1.17432";
        public static final String BIND_EMAIL_PAGE_CLICK_NEXT_STEP_CLICK = "593.33.0.1.17433";
        /**
         * The email verification constants use a different value prefix from BIND_EMAIL_PAGE ones,
         * although both names start with BIND_EMAIL.
         */
        public static final String BIND_EMAIL_VERIFY_PAGE_BROWSE_VIEW = "593.34.0.1.17434";
        public static final String BIND_EMAIL_VERIFY_PAGE_CLICK_CHANGE_EMAIL_CLICK = "593.34.0.1.17435";
        public static final String BIND_EMAIL_VERIFY_PAGE_CLICK_FINISH_VERIFY_CLICK = "593.34.0.1.17436";

        /**
         * 版本更新
         */
        public static final String ABOUT_MI_ACCOUNT_PAGE_BROWSE_VIEW = "593.65.0.1.20611";
        public static final String ABOUT_MI_ACCOUNT_PAGE_CLICK_UPDATE_CHECK_CLICK = "593.65.0.1.20612";
        /**
         * Its name ends in EXPOSE where the rest of its group ends in VIEW or CLICK, and its final
         * part is out of sequence with them.
         */
        public static final String ABOUT_MI_ACCOUNT_PAGE_EXPOSE_NEWEST_APK_VERSION_EXPOSE = "593.65.0.1.20762";
        /**
         * The update page group has no BROWSE_VIEW constant; this EXPOSE value is its only
         * non-click entry.
         */
        public static final String APK_UPDATE_PAGE_EXPOSE = "593.66.0.1.20613";
        public static final String APK_UPDATE_PAGE_CLICK_UPDATE_NOW_CLICK = "593.66.0.1.20614";
        public static final String APK_UPDATE_PAGE_CLICK_UPDATE_LATER_CLICK = "593.66.0.1.20615";

        /**
         * 红点提醒
         */
        public static final String EXPOSE_RED_POINT_REMINDER_EXPOSE = "593.12.0.1.20609";

        /**
         * 新版引导
         */
        public static final String CLICK_GUIDE_SKIP_CLICK = "593.1.0.1.19161";
        public static final String CLICK_NEED_HELP_CLICK = "593.1.0.1.17219";

        /**
         * 登录推送
         */
        public static final String LOGIN_PUSH_CLICK = "593.64.0.1.20293";
        /**
         * Declared after LOGIN_PUSH_CLICK although its final part is one lower; declaration order
         * says nothing about the values.
         */
        public static final String LOGIN_PUSH_VIEW = "593.64.0.1.20292";
    }
}
