/*
 * Holds the intent action that ServiceTask.bind tries as its fallback.
 */
package com.xiaomi.accountsdk.activate;

public abstract class ActivateActions {
    public static String activateAction = "android.intent.action.XIAOMI_ACTIVATE_PHONE";
}
