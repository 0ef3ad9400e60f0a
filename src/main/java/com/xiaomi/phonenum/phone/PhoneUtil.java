package com.xiaomi.phonenum.phone;

import com.xiaomi.phonenum.bean.Sim;

/**
 * What the phone-number code reads about the SIM slots. A slot without a subscription has subId -1.
 */
public interface PhoneUtil {

    int getPhoneCount();

    int getSubIdForSlotId(int slotId);

    /** The SIM of an active subscription, or null if there is none or it can't be read. */
    Sim getSimForSubId(int subId);

    /** MCC+MNC of the network the subscription is registered on, empty when it is on none. */
    String getNetworkMccMncForSubId(int subId);
}
