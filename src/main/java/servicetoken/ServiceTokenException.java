/*
 * Checked exception created from a message alone.
 */
package servicetoken;

public class ServiceTokenException extends Exception {
	private int errorCode = -100;

	public ServiceTokenException(String msg) {
		super(msg);
	}
}
