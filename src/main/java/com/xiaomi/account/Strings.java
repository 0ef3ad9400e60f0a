package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class Strings {
    public static int agree = R.string.agree;
    public static int all_purpose = R.string.all_purpose;
    public static int app_name = R.string.app_name;
    public static int camera_agreement_message = R.string.camera_agreement_message;
    public static int camera_agreement_title = R.string.camera_agreement_title;
    public static int cancel = R.string.cancel;
    public static int clipboard_permission_message = R.string.clipboard_permission_message;
    public static int clipboard_permission_title = R.string.clipboard_permission_title;
    public static int disagree = R.string.disagree;
    public static int gallery_agreement_message = R.string.gallery_agreement_message;
    public static int gallery_agreement_title = R.string.gallery_agreement_title;
    public static int open_permission_editor = R.string.open_permission_editor;
    public static int permission_editor_fallback = R.string.permission_editor_fallback;
}
