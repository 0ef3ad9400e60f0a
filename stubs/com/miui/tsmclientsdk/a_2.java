package com.miui.tsmclientsdk;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/** Stand-in (see {@link b_2}): a pending TSM request; reading its result fails, as no secure element answers. */
public final class a_2 {
    private final String what;

    a_2(String what) {
        this.what = what;
    }

    public Object getResult() throws e_2, d_2, ExecutionException, IOException {
        throw new IOException("no secure element service for " + what);
    }
}
