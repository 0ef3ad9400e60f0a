package com.xiaomi.account.guestaccount;

import com.xiaomi.accountsdk.guestaccount.GuestAccountHttpRequester;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import network.HttpClient;
import network.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PassportHttpClient implements GuestAccountHttpRequester {
    @Override
    public Response post(String url, Map headers, Map params) throws IOException {
        try {
            HttpRequest.ResponseBody responseBody =
                    HttpClient.post(url, headers, params, true);
            return new Response(
                    responseBody.getStatusCode(),
                    responseBody.getBody(),
                    responseBody.getHeader("extension-pragma"),
                    null);
        } catch (AccessDeniedException e) {
            // Access-denied and auth failures become bare 403 and 401 responses with no body, so
            // the SDK sees an HTTP status instead of an exception; IOException still propagates.
            return new Response(403, null, null, null);
        } catch (AuthFailedException e) {
            return new Response(401, null, null, null);
        }
    }

    @Override
    public Response get(String url) throws IOException {
        try {
            HttpRequest.ResponseBody responseBody = HttpClient.get(url, null, null, true);
            Map<String, String> headerMap = new HashMap<>();
            for (String key : responseBody.getHeaderNames()) {
                headerMap.put(
                        key,
                        responseBody.getHeader(key));
            }
            return new Response(
                    responseBody.getStatusCode(),
                    responseBody.getBody(),
                    responseBody.getHeader("extension-pragma"),
                    headerMap);
        } catch (AccessDeniedException e) {
            return new Response(403, null, null, null);
        } catch (AuthFailedException e) {
            return new Response(401, null, null, null);
        }
    }
}
