package com.xiaomi.accountsdk.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The address, parameters and cookies of one request that a {@link PassportSimpleRequest} sends.
 */
public class PassportRequestArguments {
    private String url;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> cookies = new HashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void putAllParams(Map<String, String> values) {
        params.putAll(values);
    }

    public void putAllCookies(Map<String, String> values) {
        cookies.putAll(values);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }
}
