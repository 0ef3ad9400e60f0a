/*
 * Exposes color resource ids as public, non-final static ints. The first block holds fixed literal
 * values. The second block copies each id from the generated R.color class when ColorRes is
 * initialized, and each field has the same name as its resource.
 */
package com.xiaomi.account;

public abstract class ColorRes {


    /**
     * These literals are not in ascending order, and they do not follow later changes to the
     * generated ids. They match only while the build keeps assigning the same values.
     */
    public static int color_7f060643 = 2131101251;
    public static int color_7f060644 = 2131101252;
    public static int color_7f060032 = 2131099698;
    public static int color_7f060035 = 2131099701;
    public static int color_7f06003d = 2131099709;
    public static int color_7f06003e = 2131099710;
    public static int color_7f06003f = 2131099711;
    public static int color_7f060043 = 2131099715;
    public static int color_7f060044 = 2131099716;
    public static int color_7f060047 = 2131099719;
    public static int color_7f06004e = 2131099726;
    public static int color_7f06004f = 2131099727;
    public static int color_7f060050 = 2131099728;
    public static int color_7f060053 = 2131099731;
    public static int color_7f06005b = 2131099739;
    public static int color_7f06005d = 2131099741;
    public static int color_7f060060 = 2131099744;
    public static int color_7f060061 = 2131099745;
    public static int color_7f060062 = 2131099746;
    public static int color_7f060065 = 2131099749;
    public static int color_7f06006a = 2131099754;
    public static int color_7f06006c = 2131099756;
    public static int color_7f06006e = 2131099758;
    public static int color_7f060070 = 2131099760;
    public static int color_7f06051f = 2131100959;
    public static int color_7f060640 = 2131101248;
    public static int color_7f060641 = 2131101249;
    public static int color_7f060642 = 2131101250;

    // Named ids, from the app's R.
    public static int BACKGROUND = R.color.BACKGROUND;
    public static int b = R.color.b;
    public static int cardBackgroundColor = R.color.cardBackgroundColor;
    public static int common_blue_color = R.color.common_blue_color;
    public static int common_text_color_hint = R.color.common_text_color_hint;
    public static int default_text_color = R.color.default_text_color;
    /**
     * disableSummaryColor and summaryColor are separate resources, so changing one color does not
     * change the other.
     */
    public static int disableSummaryColor = R.color.disableSummaryColor;
    public static int invite_status_accepted = R.color.invite_status_accepted;
    public static int invite_status_default = R.color.invite_status_default;
    public static int invite_status_error = R.color.invite_status_error;
    public static int invite_status_success = R.color.invite_status_success;
    public static int invite_status_waiting = R.color.invite_status_waiting;
    /**
     * linkColor and link_color name two distinct resources despite their similar names, so one
     * cannot stand in for the other.
     */
    public static int linkColor = R.color.linkColor;
    public static int link_color = R.color.link_color;
    public static int login_area_code_text = R.color.login_area_code_text;
    public static int login_background = R.color.login_background;
    public static int login_window_background = R.color.login_window_background;
    /**
     * normal_text_color, default_text_color and text_color are likewise three separate ids.
     */
    public static int normal_text_color = R.color.normal_text_color;
    public static int o = R.color.o;
    public static int operation_link = R.color.operation_link;
    public static int ph_link_color = R.color.ph_link_color;
    public static int r = R.color.r;
    public static int spaceColor = R.color.spaceColor;
    public static int summaryColor = R.color.summaryColor;
    public static int text_color = R.color.text_color;
    public static int titleColor = R.color.titleColor;
    /**
     * Because these fields are non-final, none of them is a compile-time constant, so none can
     * serve as a switch case label.
     */
    public static int warn_text_color = R.color.warn_text_color;
    public static int waterColor = R.color.waterColor;
}
