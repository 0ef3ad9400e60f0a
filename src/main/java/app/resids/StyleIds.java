/*
 * Holds two public, non-final static int values that any code may read or reassign.
 */
package app.resids;

public abstract class StyleIds {
    public static int secondaryStyleId = 2130969278;
    public static int primaryStyleId = 2130968843;
}
