package com.miui.tsmclientsdk;

/** Stand-in (see {@link b_2}): the TSM service refused the request. */
public class e_2 extends Exception {
    public e_2(String message) {
        super(message);
    }
}
