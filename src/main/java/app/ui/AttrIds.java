/*
 * Holds eighteen literal int values, attr0 to attr17, in mutable public static fields.
 */
package app.ui;

public abstract class AttrIds {
	public static int attr0 = 2130772030;
	public static int attr1 = 2130772031;
	public static int attr2 = 2130772032;
	public static int attr3 = 2130772033;
	public static int attr4 = 2130772034;
	public static int attr5 = 2130772035;
	public static int attr6 = 2130772036;
	/**
	 * attr7 and attr8 each step by two, 2130772036 to 2130772038 to 2130772040, while every other
	 * neighbouring pair differs by one.
	 */
	public static int attr7 = 2130772038;
	public static int attr8 = 2130772040;
	public static int attr9 = 2130772041;
	public static int attr10 = 2130772042;
	public static int attr11 = 2130772043;
	public static int attr12 = 2130772044;
	public static int attr13 = 2130772045;
	public static int attr14 = 2130772046;
	public static int attr15 = 2130772047;
	public static int attr16 = 2130772048;
	public static int attr17 = 2130772049;

}
