package com.xiaomi.accountsdk.account.utils;

import app.util.ObjectHolder;

/**
 * The app's ObjectHolder under the name and accessors these callers use: a reference that a task reads
 * on one thread and another thread may clear, so that a cancelled task lets go of its callbacks.
 */
public class ReferenceHolder<T> extends ObjectHolder<T> {

    public ReferenceHolder(T value) {
        super(value);
    }

    public T get() {
        return getValue();
    }

    public void set(T value) {
        setValue(value);
    }
}
