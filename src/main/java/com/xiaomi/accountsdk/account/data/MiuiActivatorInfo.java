package com.xiaomi.accountsdk.account.data;

import android.content.Context;

/**
 * What the SIM activation service knows about one SIM slot: the activated phone number, the
 * hashed SIM id it was activated with, and the vKey2 pair that proves it to the server.
 */
public class MiuiActivatorInfo {
    public final int simIndex;
    public final String phone;
    public final String simId;
    public final String vKey2;
    public final String vKey2Nonce;

    public MiuiActivatorInfo(int simIndex, String phone, String simId, String vKey2, String vKey2Nonce) {
        this.simIndex = simIndex;
        this.phone = phone;
        this.simId = simId;
        this.vKey2 = vKey2;
        this.vKey2Nonce = vKey2Nonce;
    }

    /**
     * Gives the activation info of each SIM slot, indexed by slot.
     */
    public interface Getter {

        MiuiActivatorInfo[] get(Context context);
    }
}
