package com.xiaomi.accountsdk.diagnosis;

/**
 * A log for diagnosing the account SDK, set through {@link DiagnosisLog#set}.
 */
public interface DiagnosisLogInterface {
}
