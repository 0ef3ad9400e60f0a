/*
 * Holds three literal int values in mutable public static fields.
 */
package app.ui;

public abstract class AnimIds {
	public static int anim0 = 2131427333;
	public static int anim1 = 2131427348;
	public static int anim2 = 2131427362;

}
