package tasks;

/**
 * A piece of the application's start that runs off the main thread; the application keeps one for
 * the set-up that waits for the user's agreement.
 */
public abstract class BackgroundTask implements Runnable {
}
