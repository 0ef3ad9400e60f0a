package resources;

import com.xiaomi.account.R;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class StyleableIds {
    public static int[] phoneCard = R.styleable.phoneCard;
    public static int phoneCardMode = R.styleable.phoneCard_phoneCardMode;
}
