/*
 * Base holder for one object fixed at construction; subclasses read it through getValue.
 */
package app.wrapper;

public abstract class ValueHolder {

    private final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    protected Object getValue() {
        return this.value;
    }
}
