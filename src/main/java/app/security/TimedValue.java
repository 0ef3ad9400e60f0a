/*
 * Pairs a string value with a long time in final fields.
 */
package app.security;

public class TimedValue {
    public final String value;
    public final long time;

    public TimedValue(String value, long time) {
        this.value = value;
        this.time = time;
    }
}
