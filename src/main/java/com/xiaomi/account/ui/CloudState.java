/*
 * Abstract state contract: three text getters and a click handler, each given a Context.
 */
package com.xiaomi.account.ui;

import android.content.Context;

public abstract class CloudState {

    /**
     * Package-private abstract methods, so only subclasses in this package can implement them.
     */
    abstract String getStateText(Context context);

    abstract String getAdditionDescText(Context context);

    abstract String getActionText(Context context);

    abstract void onCardClicked(Context context);

}
