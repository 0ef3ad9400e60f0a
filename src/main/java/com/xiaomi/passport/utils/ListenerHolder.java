/*
 * Forwards start and stop notifications to a static volatile listener. The listener starts as an
 * implementation that does nothing, so the notify calls never need a null check.
 */
package com.xiaomi.passport.utils;

public abstract class ListenerHolder {

    private static final Listener noOpListener = new NoOpListener();
    private static volatile Listener listener = noOpListener;

    public static void notifyStart() {
        listener.onStart();
    }

    public static void notifyStop() {
        listener.onStop();
    }


    public interface Listener {
        void onStart();

        void onStop();
    }

    private static class NoOpListener implements Listener {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }
    }


}
