/*
 * Stand-in for the maker's payment service client miui.payment.PaymentManager (not served). A
 * payment service is not rebuilt: this one reports the service as disabled and opens nothing.
 */
package miui.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PaymentManager {
    private static final String TAG = "PaymentManager";

    private PaymentManager() {
    }

    public static PaymentManager get(Context context) {
        return new PaymentManager();
    }

    public boolean isMibiServiceDisabled() {
        return true;
    }

    /** The wallet page belongs to the payment service, which is not here. */
    public void gotoMiliCenter(Activity activity) {
        Log.w(TAG, "no payment service: the wallet page is not available");
    }
}
