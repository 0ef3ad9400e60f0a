package passport;

/**
 * The profile field that one upload of the personal-info page changes; the page keeps at most one
 * running upload per field.
 */
public enum ProfileFieldType {
    TYPE_USER_NAME,
    TYPE_GENDER
}
