package com.miui.tsmclientsdk;

import android.content.Context;

/**
 * Stand-in for the TSM client SDK (the phone's secure-element service, a device part that is not
 * rebuilt): the client whose requests the app waits on. This machine has no secure element, so each
 * request ends in an {@link java.io.IOException} when its result is read.
 */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 d() {
        return INSTANCE;
    }

    /** The request for the card production life cycle data (CPLC) of the secure element. */
    public a_2 b(Context context) {
        return new a_2("CPLC");
    }
}
