/*
 * Stand-in for the maker's push SDK logger hook com.xiaomi.channel.commonutils.logger.LoggerInterface
 * (not served): where the push SDK's log lines go.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
