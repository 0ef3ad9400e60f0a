/*
 * Routes event-statistics calls through one process-wide recorder that can be swapped; until
 * setEventStat installs a real one, events are discarded.
 */
package com.xiaomi.passport.utils;

public abstract class EventStatHelper {

    public interface EventStatInterface {
        void recordEvent(int attr);

        void recordEventWithParam(int attr, String param);
    }

    /**
     * Volatile, so a recorder set on one thread is seen by callers on others; the no-op default
     * spares the record methods a null check.
     */
    private static volatile EventStatInterface sEventStat = new NoOpEventStat();

    public static void setEventStat(EventStatInterface eventStat) {
        // Null is rejected, which keeps sEventStat non-null.
        if (eventStat == null)
            throw new IllegalArgumentException("MiEventStatInterfaceImpl == null");
        sEventStat = eventStat;
    }

    public static void recordEvent(int attr) {
        sEventStat.recordEvent(attr);
    }

    public static void recordEventWithParam(int attr, String param) {
        sEventStat.recordEventWithParam(attr, param);
    }

    private static class NoOpEventStat implements EventStatInterface {
        @Override
        public void recordEvent(int attr) {
        }

        @Override
        public void recordEventWithParam(int attr, String param) {
        }
    }
}
