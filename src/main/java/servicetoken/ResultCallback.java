/*
 * Receives one operation's outcome: a result on success or a throwable on failure.
 */
package servicetoken;

public interface ResultCallback {
	void onSuccess(OperationResult result);

	void onFailure(Throwable t);
}
