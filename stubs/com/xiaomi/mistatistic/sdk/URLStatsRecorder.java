/*
 * Stand-in for the MiStat statistics SDK's URLStatsRecorder (outside code that can't be had): keeps the
 * HTTP events it is given, after the app's filter, in memory.
 */
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.ArrayList;
import java.util.List;

public class URLStatsRecorder {
    private static volatile boolean sAutoRecord;
    private static volatile HttpEventFilter sFilter;
    private static final List<HttpEvent> sEvents = new ArrayList<>();

    public static void enableAutoRecord() {
        sAutoRecord = true;
    }

    public static boolean isAutoRecord() {
        return sAutoRecord;
    }

    public static void setEventFilter(HttpEventFilter filter) {
        sFilter = filter;
    }

    public static void addHttpEvent(HttpEvent event) {
        HttpEventFilter filter = sFilter;
        HttpEvent kept = filter == null ? event : filter.onEvent(event);
        if (kept != null) {
            synchronized (sEvents) {
                sEvents.add(kept);
            }
        }
    }

    public static List<HttpEvent> getHttpEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
