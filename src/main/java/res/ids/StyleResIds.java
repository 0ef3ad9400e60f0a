/*
 * Holds one style resource id as a mutable static int.
 */
package res.ids;

public abstract class StyleResIds {
    public static int styleResId = 2130969743;
}
