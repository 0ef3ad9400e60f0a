/*
 * Holds jobTag, a public static non-final string that starts as "Job".
 */
package app.log;

public abstract class LogConstants {

    public static String jobTag = "Job";
}
