package account.tasks;

/**
 * Single-method callback; each caller decides what the result object holds.
 */
public interface ResultCallback {

    void onResult(Object result);
}
