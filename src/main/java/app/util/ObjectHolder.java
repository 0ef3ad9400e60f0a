/*
 * Holds one reference that any thread can swap; get and set lock the instance.
 */
package app.util;

public class ObjectHolder<T> {
    private T value;

    public ObjectHolder(T value) {
        this.value = value;
    }

    public synchronized T getValue() {
        return value;
    }

    public synchronized void setValue(T value) {
        this.value = value;
    }
}
