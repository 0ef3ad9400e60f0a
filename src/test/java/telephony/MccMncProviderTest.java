package telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MCC/MNC check answers the operator code of the SIM that the subscription names. */
@RunWith(RobolectricTestRunner.class)
public class MccMncProviderTest {
    @Test
    public void answersTheOperatorCodeOfTheSubscription() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager sim = context.getSystemService(TelephonyManager.class);
        shadowOf(sim).setNetworkOperator("46000");
        shadowOf(sim).setNetworkOperatorName("Operator");
        shadowOf(sim).setTelephonyManagerForSubscriptionId(2, sim);
        assertEquals("46000", new MccMncProvider().check(context, "2"));
    }
}
