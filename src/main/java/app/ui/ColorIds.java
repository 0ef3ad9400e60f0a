/*
 * Holds fourteen literal int values and two named values copied from R.color when the class
 * initializes, all in mutable public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

public abstract class ColorIds {
	/**
	 * Values rise strictly from color0 to color13, so no two numbered fields are equal.
	 */
	public static int color0 = 2131099819;
	public static int color1 = 2131099823;
	public static int color2 = 2131099830;
	public static int color3 = 2131099868;
	public static int color4 = 2131099869;
	public static int color5 = 2131099872;
	public static int color6 = 2131099873;
	public static int color7 = 2131099910;
	public static int color8 = 2131099911;
	public static int color9 = 2131099912;
	public static int color10 = 2131100043;
	public static int color11 = 2131100444;
	public static int color12 = 2131100468;
	public static int color13 = 2131100834;

	// Named ids, from the app's R.
	public static int loading_background_day = R.color.loading_background_day;
	public static int loading_background_night = R.color.loading_background_night;
}
