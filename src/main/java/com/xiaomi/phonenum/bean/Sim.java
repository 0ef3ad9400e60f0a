package com.xiaomi.phonenum.bean;

/**
 * A SIM card: its ICCID and the MCC+MNC of the carrier that issued it.
 */
public class Sim {
    public final String iccid;
    public final String mccmnc;

    public Sim(String iccid, String mccmnc) {
        this.iccid = iccid;
        this.mccmnc = mccmnc;
    }
}
