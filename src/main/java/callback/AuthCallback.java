/*
 * Reports an outcome either as a result Bundle or as an integer error code with a message.
 */
package callback;

import android.os.Bundle;

public interface AuthCallback {
    void onResult(Bundle bundle);

    void onError(int errorCode, String errorMessage);
}
