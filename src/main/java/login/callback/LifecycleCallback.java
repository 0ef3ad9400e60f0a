/*
 * Marks the start, a failure with its Throwable, and the completion of some operation.
 */
package login.callback;

public interface LifecycleCallback {
    public void onStart();
    public void onError(Throwable t);
    public void onComplete();
}
