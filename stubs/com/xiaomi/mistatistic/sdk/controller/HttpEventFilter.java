/*
 * Stand-in for the MiStat statistics SDK's HttpEventFilter (outside code that can't be had): sees each
 * HTTP event before it is recorded and may change it, or drop it by returning null.
 */
package com.xiaomi.mistatistic.sdk.controller;

import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public interface HttpEventFilter {
    HttpEvent onEvent(HttpEvent event);
}
