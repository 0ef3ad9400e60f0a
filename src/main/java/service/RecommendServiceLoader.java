package service;

import com.xiaomi.telephony.CloudTelephonyManager;

/**
 * Whether the SMS-uplink alternative (the phone sends an SMS instead of receiving a code) can be
 * offered on this device: it needs a SIM that can send.
 */
public final class RecommendServiceLoader {
    private RecommendServiceLoader() {
    }

    /** The number of SIMs that could send the uplink SMS; 0 when none is there. */
    public static int getTorsaTecSupport() {
        try {
            return CloudTelephonyManager.getAvailableSimCount();
        } catch (IllegalStateException e) {
            return 0;
        }
    }
}
