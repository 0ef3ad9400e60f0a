/*
 * Finds the context able to host UI for a given context. It walks ContextWrapper base contexts and
 * returns the first Activity or InputMethodService found.
 */
package app.display;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.InputMethodService;

import kotlin.jvm.internal.Intrinsics;

public final class UiContextFinder {
    public static final UiContextFinder INSTANCE = new UiContextFinder();

    private UiContextFinder() {
    }

    public final Context findUiContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context iterator = context;
        // Unwraps the context chain until an Activity or InputMethodService is found
        while (iterator instanceof ContextWrapper) {
            if (iterator instanceof Activity) {
                return iterator;
            }
            if (iterator instanceof InputMethodService) {
                return iterator;
            }
            Context base = ((ContextWrapper) iterator).getBaseContext();
            // A wrapper with no base ends the walk and is returned as is, even though it is
            // neither an Activity nor an input method service.
            if (base == null) {
                return iterator;
            }
            iterator = base;
        }
        // Reached when the chain hits a non-wrapper context, for example the plain base at the
        // bottom of an Application's chain.
        throw new IllegalArgumentException("Context " + context + " is not a UiContext");
    }
}
