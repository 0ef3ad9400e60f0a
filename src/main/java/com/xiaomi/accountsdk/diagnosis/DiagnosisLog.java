/*
 * Holds one process-wide diagnosis logger, an EmptyDiagnosisLogger until set() replaces it; get()
 * returns whatever was last set, including null.
 */
package com.xiaomi.accountsdk.diagnosis;

public class DiagnosisLog {
    private static DiagnosisLogInterface sLogger = new EmptyDiagnosisLogger();

    private DiagnosisLog() {
        //no instance
    }

    public static void set(DiagnosisLogInterface logInterface) {
        sLogger = logInterface;
    }

    public static DiagnosisLogInterface get() {
        return sLogger;
    }

}
