package callback;

/**
 * The outcome of a background call: onSuccess with its result, or onError with what it failed with.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
