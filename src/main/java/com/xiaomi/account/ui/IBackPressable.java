/*
 * Single-method interface whose implementers supply a no-argument onBackPressed callback.
 */
package com.xiaomi.account.ui;

public interface IBackPressable {
    void onBackPressed();
}
