/*
 * Holds three dimension resource ids as mutable static ints.
 */
package res.ids;

public abstract class DimenResIds {
    public static int dimenOneResId = 2131165323;
    public static int dimenTwoResId = 2131165324;
    public static int dimenThreeResId = 2131165325;
}
