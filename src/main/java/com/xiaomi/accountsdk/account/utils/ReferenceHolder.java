package com.xiaomi.accountsdk.account.utils;

/**
 * Holds a reference that a task reads on one thread and another thread may clear, so that a cancelled
 * task lets go of its callbacks.
 */
public class ReferenceHolder<T> {
    private volatile T value;

    public ReferenceHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
