package com.miui.tsmclientsdk;

/** Stand-in (see {@link b_2}): the TSM service is not available. */
public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }
}
