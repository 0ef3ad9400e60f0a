/*
 * Exposes dimension resource ids as non-final static ints: seventeen fixed literals, then ten
 * fields copied from R.dimen when the class is initialized.
 */
package com.xiaomi.account;

public abstract class DimenRes {


    /**
     * These literals stay as written even if the generated ids change, so they hold only while the
     * build assigns the same values.
     */
    public static int dimen_7f070067 = 2131165287;
    public static int dimen_7f070068 = 2131165288;
    public static int dimen_7f070076 = 2131165302;
    public static int dimen_7f070077 = 2131165303;
    public static int dimen_7f07007c = 2131165308;
    public static int dimen_7f07007d = 2131165309;
    public static int dimen_7f07007e = 2131165310;
    public static int dimen_7f07007f = 2131165311;
    public static int dimen_7f070080 = 2131165312;
    public static int dimen_7f070081 = 2131165313;
    public static int dimen_7f070082 = 2131165314;
    public static int dimen_7f070083 = 2131165315;
    public static int dimen_7f070084 = 2131165316;
    public static int dimen_7f070085 = 2131165317;
    public static int dimen_7f070086 = 2131165318;
    public static int dimen_7f07009b = 2131165339;
    public static int dimen_7f0704a0 = 2131166368;

    // Named ids, from the app's R.
    public static int avatar_crop_size = R.dimen.avatar_crop_size;
    public static int avatar_display_size = R.dimen.avatar_display_size;
    /**
     * deviceIconWidth and deviceIconHeight are different resources from device_icon_width and
     * device_icon_height below, even though the names look alike.
     */
    public static int deviceIconHeight = R.dimen.deviceIconHeight;
    public static int deviceIconWidth = R.dimen.deviceIconWidth;
    public static int device_icon_height = R.dimen.device_icon_height;
    public static int device_icon_width = R.dimen.device_icon_width;
    public static int loading_text_top_margin = R.dimen.loading_text_top_margin;
    public static int passport_input_password_to_optbtn = R.dimen.passport_input_password_to_optbtn;
    /**
     * quota_total_text_size and quota_used_text_size are two separate ids, so the two texts can be
     * sized independently.
     */
    public static int quota_total_text_size = R.dimen.quota_total_text_size;
    public static int quota_used_text_size = R.dimen.quota_used_text_size;
}
