/*
 * Holds thirteen literal int values and six named values copied from R.drawable when the class
 * initializes, all in mutable public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

public abstract class DrawableIds {
	public static int drawable0 = 2131230929;
	public static int drawable1 = 2131230930;
	public static int drawable2 = 2131230957;
	public static int drawable3 = 2131230958;
	/**
	 * drawable4 to drawable11 run through eight consecutive values, 2131231178 to 2131231185.
	 */
	public static int drawable4 = 2131231178;
	public static int drawable5 = 2131231179;
	public static int drawable6 = 2131231180;
	public static int drawable7 = 2131231181;
	public static int drawable8 = 2131231182;
	public static int drawable9 = 2131231183;
	public static int drawable10 = 2131231184;
	public static int drawable11 = 2131231185;
	/**
	 * drawable12 sits 544 above drawable11, the widest step between neighbouring numbered fields.
	 */
	public static int drawable12 = 2131231729;

	// Named ids, from the app's R.
	public static int action_bar_back_dark = R.drawable.action_bar_back_dark;
	public static int action_bar_back_light = R.drawable.action_bar_back_light;
	public static int back_dark = R.drawable.back_dark;
	public static int back_light = R.drawable.back_light;
	public static int close_dark = R.drawable.close_dark;
	public static int close_light = R.drawable.close_light;
}
