/*
 * Stand-in for the MiStat statistics SDK's HttpEvent (outside code that can't be had): one HTTP request,
 * with its time or the exception it ended in.
 */
package com.xiaomi.mistatistic.sdk.data;

public class HttpEvent {
    private String url;
    private final long timeCost;
    private final String exceptionName;

    public HttpEvent(String url, long timeCost) {
        this.url = url;
        this.timeCost = timeCost;
        this.exceptionName = null;
    }

    public HttpEvent(String url, String exceptionName) {
        this.url = url;
        this.timeCost = -1;
        this.exceptionName = exceptionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimeCost() {
        return timeCost;
    }

    public String getExceptionName() {
        return exceptionName;
    }
}
