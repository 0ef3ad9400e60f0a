/*
 * Plain result object with public fields and no logic; string and enum fields start null and
 * booleans false until a caller assigns them.
 */
package com.xiaomi.account.data;

public class PassportCheckFindDeviceResult {

    public String errorDialogTitle;

    public String errorMessage;

    public String displayId;

    public String phone;

    public String email;

    public String sessionUserId;

    public boolean isLocked;

    public boolean isOpen;

    public CheckOperationResult checkOperationResult;

    public boolean isServerOrIOError;

    public String lockMessage;

    public String lockPhone;

    public boolean skipLoginForDebtLock;

    /**
     * Two outcomes; checkOperationResult stays null until assigned.
     */
    public enum CheckOperationResult {
        SUCCESS, FAILED
    }
}
