/*
 * Pairs a java.security PrivateKey with a string label in two final public fields.
 */
package app.security;

import java.security.PrivateKey;

public class PrivateKeyHolder {
    public final PrivateKey privateKey;
    public final String label;

    public PrivateKeyHolder(PrivateKey key, String label) {
        this.privateKey = key;
        this.label = label;
    }
}
