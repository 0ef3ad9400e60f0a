package com.xiaomi.account;

/**
 * Each value is the decimal form of the hex in its field name.
 */
public abstract class ColorRes {


    /**
     * 0x7f060643 is 2131101251. The fields are static but not final, so they are not compile-time
     * constants and cannot be switch case labels.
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
    /**
     * Declaration order is not sorted by value and has no effect on it.
     */
    public static int color_7f06051f = 2131100959;
    public static int color_7f060640 = 2131101248;
    public static int color_7f060641 = 2131101249;
    public static int color_7f060642 = 2131101250;
}
