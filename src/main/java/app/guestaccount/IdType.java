/*
 * Maps the two id kinds to integer codes and back.
 */
package app.guestaccount;

public enum IdType {
    DEFAULT(1),
    FID(3);

    public final int code;

    private IdType(int code) {
        this.code = code;
    }

    public static IdType fromCode(int code) {
        for (IdType idType : values()) {
            if (idType.code == code) {
                return idType;
            }
        }
        // An unknown code, such as 2, gives null.
        return null;
    }
}
