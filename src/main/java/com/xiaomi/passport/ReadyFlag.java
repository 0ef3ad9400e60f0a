/*
 * Keeps a process-wide volatile ready flag, read through getReady.
 */
package com.xiaomi.passport;

public abstract class ReadyFlag {
    private static volatile boolean ready;
    public static boolean getReady(){
        return ready;
    }
}
