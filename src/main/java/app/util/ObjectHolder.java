package app.util;

/**
 * Both accessors lock the holder, so a set value is visible to later gets on any thread. A get
 * followed by a set is not atomic.
 */
public class ObjectHolder {
    private Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized void setValue(Object value) {
        this.value = value;
    }
}
