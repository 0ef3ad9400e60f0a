/*
 * Server error with the fixed code 70008 and the given description.
 */
package account.error;

public class ServiceException extends ServerException {
    public ServiceException(String desc) {
        super(70008, desc);
    }
}
