/*
 * Holds fifteen literal int values and one named value copied from R.string at class
 * initialization, all in mutable public static fields.
 */
package app.ui;

import com.xiaomi.account.R;

public abstract class IntegerIds {
	public static int integer0 = 2131755008;
	public static int integer1 = 2131755009;
	public static int integer2 = 2131755087;
	public static int integer3 = 2131755197;
	public static int integer4 = 2131755238;
	/**
	 * integer5 to integer9 are five consecutive values, 2131755485 to 2131755489.
	 */
	public static int integer5 = 2131755485;
	public static int integer6 = 2131755486;
	public static int integer7 = 2131755487;
	public static int integer8 = 2131755488;
	public static int integer9 = 2131755489;
	public static int integer10 = 2131755491;
	public static int integer11 = 2131755494;
	public static int integer12 = 2131755505;
	public static int integer13 = 2131755598;
	/**
	 * integer14 sits 632 above integer13.
	 */
	public static int integer14 = 2131756230;

	// Named ids, from the app's R.
	public static int close = R.string.close;
}
