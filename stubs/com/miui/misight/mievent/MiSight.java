/*
 * Stand-in for the maker's system event service client com.miui.misight.mievent.MiSight (not
 * served), called by the short name a. There is no system event service on this machine: an event
 * goes to the platform log as its type and JSON parameters.
 */
package com.miui.misight.mievent;

import android.util.Log;

import bellavex.ParamBuilder;

public class MiSight {
    private static final String TAG = "MiSight";

    /** Sends one event. */
    public static void a(ParamBuilder event) {
        Log.i(TAG, "event " + event.getType() + " " + event.toJsonString());
    }
}
