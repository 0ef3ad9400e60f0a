/*
 * Holds a single literal int value in a mutable public static field.
 */
package app.ui;

public abstract class LayoutIds {
	public static int layout0 = 2130903059;

}
