/*
 * Single-method callback that receives an AccountResult when an account operation finishes.
 */
package com.xiaomi.passport.accountmanager;

public interface AccountCallback {
    void run(AccountResult accountResult);
}
