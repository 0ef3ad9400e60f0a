/*
 * Reports the four failure outcomes of an auth service call: auth error, user cancel, service
 * unavailable or a thrown error.
 */
package login.callback;

public interface AuthServiceCallback {
    void onAuthError();

    void onAuthCancel();

    void onServiceUnavailable();

    void onError(Throwable ex);
}
