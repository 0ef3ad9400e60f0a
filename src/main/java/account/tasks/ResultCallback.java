/*
 * Generic single-method callback that receives a result of type T.
 */
package account.tasks;

public interface ResultCallback<T> {

    void onResult(T result);
}
