/*
 * Declares one no-argument callback, removeCurrentFragmentWhenOnCreate, for implementers to
 * supply.
 */
package com.xiaomi.account.ui;

public interface FragmentRemovalCallback {
    void removeCurrentFragmentWhenOnCreate();
}
