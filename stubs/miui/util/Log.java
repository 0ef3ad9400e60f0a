/*
 * Stand-in for the maker's system API miui.util.Log (not served): its "full" logger writes every
 * level to the platform log, as the UI library's one does.
 */
package miui.util;

public class Log extends miuix.util.Log {

    public static Logger getFullLogger() {
        return getFullLogger(null);
    }
}
