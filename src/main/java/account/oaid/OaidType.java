package account.oaid;

/** The advertising ids the system offers: open (OAID), vendor (VAID) and app (AAID). */
public enum OaidType {
    OAID("getOAID"),
    VAID("getVAID"),
    AAID("getAAID");

    final String getter;

    OaidType(String getter) {
        this.getter = getter;
    }
}
