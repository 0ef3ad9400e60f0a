/*
 * Holds one mutable static integer used as a layout identifier.
 */
package app.resources;

// ID resources
public abstract class ResourceIds {
    public static int layoutId = 2130969743;
}
