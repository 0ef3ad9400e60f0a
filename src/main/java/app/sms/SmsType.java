/*
 * Maps numeric codes to SMS types by a linear scan; fromCode returns null for an unknown code such
 * as 2.
 */
package app.sms;

public enum SmsType {
    SMS_CODE(1);

    public final int code;

    private SmsType(int targetCode) {
        this.code = targetCode;
    }

    public static SmsType fromCode(int targetCode) {
        SmsType[] values = values();
        for (SmsType smsType : values) {
            if (smsType.code == targetCode) {
                return smsType;
            }
        }
        return null;
    }
}
