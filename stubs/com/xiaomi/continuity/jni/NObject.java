/*
 * Stand-in for the base of the continuity SDK's native peers, com.xiaomi.continuity.jni.NObject
 * (its native library is not served). It keeps the class loader the native side would use to find
 * the SDK's Java classes; the native methods of its subclasses have no library behind them here.
 */
package com.xiaomi.continuity.jni;

public class NObject {
    private ClassLoader mClassLoader;

    protected void setClassLoader(ClassLoader classLoader) {
        mClassLoader = classLoader;
    }

    protected ClassLoader getClassLoader() {
        return mClassLoader;
    }
}
