/*
 * Stand-in for the maker's UI library class miuix.app.Application (not served): a plain
 * android.app.Application.
 */
package miuix.app;

public class Application extends android.app.Application {
}
