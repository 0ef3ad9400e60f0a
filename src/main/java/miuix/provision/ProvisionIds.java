package miuix.provision;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ProvisionIds {
    public static int provision_container = R.id.provision_container;
    public static int provision_next = R.id.provision_next;
    public static int provision_skip = R.id.provision_skip;
    public static int provision_content = R.id.provision_content;
    public static int provision_lyt = R.id.provision_lyt;
    public static int back_button = R.id.back_button;
    public static int action_bar_end_view = R.id.action_bar_end_view;
    public static int title_space = R.id.title_space;
    public static int lottie_animation_view = R.id.lottie_animation_view;
    public static int title_layout = R.id.title_layout;
    public static int title = R.id.title;
    public static int sub_title_layout = R.id.sub_title_layout;
    public static int sub_title = R.id.sub_title;
    public static int image_view = R.id.image_view;
    public static int display_view = R.id.display_view;
}
