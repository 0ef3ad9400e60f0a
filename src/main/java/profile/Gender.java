package profile;

/**
 * The account's gender as the server and the account's user data keep it ("acc_user_gender").
 */
public enum Gender {
    MALE("m"),
    FEMALE("f");

    private final String value;

    Gender(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
