package com.xiaomi.accountsdk.diagnosis;

/**
 * The diagnosis log in place until the app sets one: it keeps nothing.
 */
public class EmptyDiagnosisLogger implements DiagnosisLogInterface {
}
