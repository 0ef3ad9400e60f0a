/*
 * Server error from an API call, with a numeric code and a description.
 */
package account.error;

public class ApiException extends ServerException {
    public ApiException(int code, String desc) {
        super(code, desc);
    }
}
