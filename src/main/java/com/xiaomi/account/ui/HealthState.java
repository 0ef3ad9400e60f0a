/*
 * Abstract state type whose subclasses supply state and action strings from a Context and handle
 * clicks on a card.
 */
package com.xiaomi.account.ui;

import android.content.Context;

public abstract class HealthState {

    abstract String getStateText(Context context);

    abstract String getActionText(Context context);

    abstract void onCardClicked(Context context);
}
