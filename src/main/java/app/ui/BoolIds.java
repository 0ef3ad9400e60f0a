/*
 * Holds four literal int values in mutable public static fields.
 */
package app.ui;

public abstract class BoolIds {
	public static int bool0 = 2131034113;
	public static int bool1 = 2131034115;
	public static int bool2 = 2131034116;
	public static int bool3 = 2131034133;

}
