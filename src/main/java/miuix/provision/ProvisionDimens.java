package miuix.provision;

import com.xiaomi.account.R;

/**
 * Resource ids that the setup-wizard pages name through this class; each value is the app's R id of the same resource.
 */
public abstract class ProvisionDimens {
    public static int provision_title_padding_bottom = R.dimen.provision_title_padding_bottom;
    public static int provision_title_space_height = R.dimen.provision_title_space_height;
    public static int provision_subtitle_min_height_lite = R.dimen.provision_subtitle_min_height_lite;
    public static int provision_subtitle_min_height = R.dimen.provision_subtitle_min_height;
    public static int provision_title_padding_top = R.dimen.provision_title_padding_top;
    public static int provision_image_style_bottom_inset = R.dimen.provision_image_style_bottom_inset;
    public static int provision_container_width_fold = R.dimen.provision_container_width_fold;
    public static int provision_container_padding_pad_land = R.dimen.provision_container_padding_pad_land;
    public static int provision_container_padding_pad = R.dimen.provision_container_padding_pad;
    public static int provision_button_padding_bottom = R.dimen.provision_button_padding_bottom;
    public static int provision_button_padding_bottom_pad_land = R.dimen.provision_button_padding_bottom_pad_land;
    public static int provision_button_padding_bottom_pad = R.dimen.provision_button_padding_bottom_pad;
}
