/*
 * Contract for sinks that accept plain messages and errors with throwables.
 */
package app.log;

public interface Logger {

    void logMessage(String message);

    void logError(String message, Throwable throwable);

}
