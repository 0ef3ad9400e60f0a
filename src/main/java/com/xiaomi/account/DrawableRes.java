/*
 * Exposes drawable ids as public, non-final static ints for other code to read. The first block
 * holds forty-nine fixed literals. The second block copies ids from the generated R class when
 * DrawableRes is initialized. Most named fields share their resource's name, but A reads
 * R.drawable.a, and notificationLargeIcon and notificationSmallIcon read the snake_case
 * notification_ ids.
 */
package com.xiaomi.account;

public abstract class DrawableRes {


    /**
     * The literals are not sorted: 2131230906 opens the list and 2131230838 appears further down,
     * so search by name or value rather than relying on order.
     */
    public static int drawable_7f0800ba = 2131230906;
    public static int drawable_7f0800bb = 2131230907;
    public static int drawable_7f0800bc = 2131230908;
    public static int drawable_7f0800bd = 2131230909;
    public static int drawable_7f0800bf = 2131230911;
    public static int drawable_7f0800c7 = 2131230919;
    public static int drawable_7f0800ca = 2131230922;
    public static int drawable_7f080452 = 2131231826;
    public static int drawable_7f080453 = 2131231827;
    public static int drawable_7f080454 = 2131231828;
    public static int drawable_7f080468 = 2131231848;
    public static int drawable_7f080469 = 2131231849;
    public static int drawable_7f08046a = 2131231850;
    public static int drawable_7f080482 = 2131231874;
    public static int drawable_7f080483 = 2131231875;
    public static int drawable_7f080484 = 2131231876;
    public static int drawable_7f08048c = 2131231884;
    public static int drawable_7f08048d = 2131231885;
    public static int drawable_7f08049a = 2131231898;
    public static int drawable_7f08049b = 2131231899;
    public static int drawable_7f0804a1 = 2131231905;
    public static int drawable_7f0804a2 = 2131231906;
    public static int drawable_7f0804aa = 2131231914;
    /**
     * From here to the end of the block, the values restart below the first entry. Like the rest,
     * they are fixed literals and do not follow changes to the generated ids.
     */
    public static int drawable_7f080076 = 2131230838;
    public static int drawable_7f08007c = 2131230844;
    public static int drawable_7f08008e = 2131230862;
    public static int drawable_7f08008f = 2131230863;
    public static int drawable_7f080091 = 2131230865;
    public static int drawable_7f080092 = 2131230866;
    public static int drawable_7f080093 = 2131230867;
    public static int drawable_7f080098 = 2131230872;
    public static int drawable_7f0800a3 = 2131230883;
    public static int drawable_7f0800a4 = 2131230884;
    public static int drawable_7f0800a5 = 2131230885;
    public static int drawable_7f0800a7 = 2131230887;
    public static int drawable_7f0800a8 = 2131230888;
    public static int drawable_7f0800a9 = 2131230889;
    public static int drawable_7f0800ab = 2131230891;
    public static int drawable_7f0800ac = 2131230892;
    public static int drawable_7f0800ad = 2131230893;
    public static int drawable_7f0800ae = 2131230894;
    public static int drawable_7f0800b0 = 2131230896;
    public static int drawable_7f0800b2 = 2131230898;
    public static int drawable_7f0800b4 = 2131230900;
    public static int drawable_7f0800b5 = 2131230901;
    public static int drawable_7f0800b6 = 2131230902;
    public static int drawable_7f0800b7 = 2131230903;
    public static int drawable_7f0800b8 = 2131230904;
    public static int drawable_7f0800b9 = 2131230905;

    // Named ids, from the app's R.
    public static int A = R.drawable.a;
    public static int account_invisible_icon = R.drawable.account_invisible_icon;
    public static int account_item_dropview_bg = R.drawable.account_item_dropview_bg;
    public static int account_switch_arrow = R.drawable.account_switch_arrow;
    public static int account_visible_icon = R.drawable.account_visible_icon;
    public static int default_account_icon = R.drawable.default_account_icon;
    public static int default_device_icon = R.drawable.default_device_icon;
    /**
     * The single-letter fields e, f and g here, and v, w, y and z below, are named exactly after
     * their resources and are read like any other field.
     */
    public static int e = R.drawable.e;
    public static int f = R.drawable.f;
    public static int g = R.drawable.g;
    public static int help_icon = R.drawable.help_icon;
    /**
     * ic_empty_device_list and ic_device_empty are two distinct resources despite their similar
     * names.
     */
    public static int ic_device_empty = R.drawable.ic_device_empty;
    public static int ic_device_pc = R.drawable.ic_device_pc;
    public static int ic_device_phone = R.drawable.ic_device_phone;
    public static int ic_device_placeholder = R.drawable.ic_device_placeholder;
    public static int ic_device_tip = R.drawable.ic_device_tip;
    public static int ic_device_warning = R.drawable.ic_device_warning;
    public static int ic_device_watch = R.drawable.ic_device_watch;
    public static int ic_empty_device_list = R.drawable.ic_empty_device_list;
    public static int ic_invite_qrcode = R.drawable.ic_invite_qrcode;
    public static int ic_invite_sms = R.drawable.ic_invite_sms;
    public static int ic_invite_wechat = R.drawable.ic_invite_wechat;
    public static int ic_invite_xiaomi_account = R.drawable.ic_invite_xiaomi_account;
    public static int ic_network_error = R.drawable.ic_network_error;
    /**
     * These two fields use camelCase while their resources use snake_case, so search for
     * notification_large_icon and notification_small_icon when tracing them.
     */
    public static int notificationLargeIcon = R.drawable.notification_large_icon;
    public static int notificationSmallIcon = R.drawable.notification_small_icon;
    /**
     * This is the only field in the class not taken from R.drawable, so any code that walks these
     * fields as a uniform set of drawable ids must handle it separately.
     */
    public static int ph_account_header_bg = R.raw.ph_account_header_bg; // a Lottie animation: its users hand it to setAnimationView
    public static int service_big_card_icon = R.drawable.service_big_card_icon;
    public static int service_small_card_first_icon = R.drawable.service_small_card_first_icon;
    public static int service_small_card_second_icon = R.drawable.service_small_card_second_icon;
    public static int v = R.drawable.v;
    public static int w = R.drawable.w;
    public static int xiaomi_service_address_list_backup = R.drawable.xiaomi_service_address_list_backup;
    /**
     * The normal-mode and small-screen info images are two separate resources.
     */
    public static int xiaomi_service_info_normal_mode = R.drawable.xiaomi_service_info_normal_mode;
    public static int xiaomi_service_info_small_screen = R.drawable.xiaomi_service_info_small_screen;
    /**
     * xiaomi_service_manage_device and its _new variant are distinct ids, so each points to its
     * own image.
     */
    public static int xiaomi_service_manage_device = R.drawable.xiaomi_service_manage_device;
    public static int xiaomi_service_manage_device_new = R.drawable.xiaomi_service_manage_device_new;
    /**
     * Reassigning any of these non-final fields at run time changes the value every later reader
     * sees.
     */
    public static int y = R.drawable.y;
    public static int z = R.drawable.z;
}
