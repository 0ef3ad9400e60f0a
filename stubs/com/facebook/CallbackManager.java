/*
 * Stand-in for the Facebook SDK interface com.facebook.CallbackManager (a sign-in SDK, not
 * rebuilt): takes the sign-in activity's result; none comes here, so nothing is handled.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
