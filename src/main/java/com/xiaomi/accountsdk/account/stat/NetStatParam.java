package com.xiaomi.accountsdk.account.stat;

/**
 * One request's outcome for the network statistics. resultType: 0 = success, 1 = failed, 2 = timeout.
 */
public class NetStatParam {
    public final String url;
    public final int resultType;
    public final int responseCode;
    public final long requestStartTime;
    public final int retryCount;
    public final long timeCost;
    public final String exception;

    public NetStatParam(String url, int resultType, int responseCode, long requestStartTime, int retryCount,
            long timeCost, String exception) {
        this.url = url;
        this.resultType = resultType;
        this.responseCode = responseCode;
        this.requestStartTime = requestStartTime;
        this.retryCount = retryCount;
        this.timeCost = timeCost;
        this.exception = exception;
    }
}
