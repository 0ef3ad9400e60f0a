package com.xiaomi.account.guestaccount;

import com.xiaomi.accountsdk.guestaccount.e_2;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import network.HttpClient;
import network.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PassportHttpClient implements e_2 {
    @Override
    public a_2 a(String url, Map headers, Map params) throws IOException {
        try {
            HttpRequest.ResponseBody responseBody =
                    HttpClient.post(url, headers, params, true);
            a_2 result =
                    new a_2(
                            responseBody.getStatusCode(),
                            responseBody.getBody(),
                            responseBody.getHeader("extension-pragma"),
                            null);
            return result;
        } catch (AccessDeniedException e) {
            return new a_2(403, null, null, null);
        } catch (AuthFailedException e) {
            return new a_2(401, null, null, null);
        }
    }

    @Override
    public a_2 b(String url) throws IOException {
        try {
            HttpRequest.ResponseBody responseBody = HttpClient.get(url, null, null, true);
            Map<String, String> headerMap = new HashMap<>();
            for (String key : (Set<String>) responseBody.getHeaderNames()) {
                headerMap.put(
                        key,
                        responseBody.getHeader(key));
            }
            a_2 result =
                    new a_2(
                            responseBody.getStatusCode(),
                            responseBody.getBody(),
                            responseBody.getHeader("extension-pragma"),
                            headerMap);
            return result;
        } catch (AccessDeniedException e) {
            return new a_2(403, null, null, null);
        } catch (AuthFailedException e) {
            return new a_2(401, null, null, null);
        }
    }
}
