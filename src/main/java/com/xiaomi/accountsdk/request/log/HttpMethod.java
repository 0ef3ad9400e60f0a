package com.xiaomi.accountsdk.request.log;

/**
 * The method of a logged request.
 */
public enum HttpMethod {
    GET,
    POST
}
