package identifier;

/**
 * The device identifiers that the system's identifier service gives out.
 */
public enum IdentifierType {
    OAID("getOAID");

    final String getter;

    IdentifierType(String getter) {
        this.getter = getter;
    }
}
